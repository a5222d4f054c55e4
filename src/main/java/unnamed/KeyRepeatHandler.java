package unnamed;

/**
 * Key handler that stores the last key character and the press,
 * release and repeat times in its fields.
 */
public final class KeyRepeatHandler extends ElementSelector implements KeyFilter {

	/**
	 * -1 means no key held, 0 held with no repeat, and a positive value is the scene time of the
	 * next repeat.
	 */
	private int repeatDeadline = -1;

	KeyRepeatHandler() {
		super(9);
		super.children[4] = new ValueItem(0);
		super.children[5] = new StringField("");
		super.children[6] = new ValueItem(0);
		super.children[7] = new ValueItem(0);
		super.children[8] = new ValueItem(0);
	}

	final boolean render(RenderContext context, Rect dirtyRect, boolean force)
	{
		if (this.attached) {
			if (this.repeatDeadline > 0 &&
				RenderContext.sceneTime > repeatDeadline)
			{
				/* Schedule the next repeat from this one's due time, so
				   that late frames do not stretch the interval. */
				ValueItem interval = (ValueItem) super.children[6];
				// A non-positive interval stops repeating but keeps the key held (0). Example:
				// deadline 1000, interval 200 and time 1450 give 1000 + (250/200 + 1) * 200 =
				// 1600, skipping 1200 and 1400.
				if (interval.value <= 0) {
					this.repeatDeadline = 0;
				} else {
					/* The next due time after now; missed ones are skipped. */
					this.repeatDeadline += ((RenderContext.sceneTime
						- this.repeatDeadline) / interval.value + 1) * interval.value;
				}
				((ValueItem) super.children[7]).setValue(
					RenderContext.sceneTime);
			}
		} else if (this.repeatDeadline >= 0) {
			((ValueItem) super.children[4]).setValue(
				RenderContext.sceneTime);
			// Detaching while a key is held records the release time in child 4.
			this.repeatDeadline = -1;
		}
		return false;
	}

	/**
	 * Returns true when the event is repeatable and its key character
	 * is one of the selector's characters.
	 */
	public final boolean matchesKey(Clip event) {
		if (event.isRepeatable()) {
			for (int i = 0; i < super.length; i++) {
				if (event.keyChar == super.chars[i]) {
					return true;
				}
			}
		}
		return false;
	}

	public final boolean isSelected(RenderContext ctx) {
		Clip keyEvent = ctx.clip;
		if ((super.selected && keyEvent.source == this) ||
			matchesKey(keyEvent)) {
			if (keyEvent.type == Clip.PRESS) {
				StringField field = (StringField) super.children[5];
				field.setText(String.valueOf(
					(char) keyEvent.keyChar));
				ValueItem time = (ValueItem) super.children[1];
				time.setValue(
					RenderContext.sceneTime);
				ValueItem interval = (ValueItem) super.children[6];
				int deadline = interval.value;
				// A positive child 8 sets the first delay; otherwise the first repeat waits one
				// interval.
				if (deadline > 0) {
					ValueItem delay = (ValueItem) super.children[8];
					if (delay.value > 0) {
						deadline = delay.value;
					}
					this.repeatDeadline = RenderContext.sceneTime + deadline;
				} else {
					this.repeatDeadline = 0;
				}
			} else if (this.repeatDeadline >= 0) {

				StringField field = (StringField) super.children[5];
				field.setText(String.valueOf(
					(char) keyEvent.keyChar));
				ValueItem time = (ValueItem) super.children[4];
				time.setValue(
					RenderContext.sceneTime);
				this.repeatDeadline = -1;
			}
			// Returns the selection state even when the match came from the key list.
			return super.selected;
		}
		return false;
	}
}

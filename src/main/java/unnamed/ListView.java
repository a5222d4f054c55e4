/*
 * Shows the strings of a text-array child as rows of text placed around a local origin, using the
 * alignment codes and font of a font tag. onChanged takes the labels from child 0 and marks the
 * view dirty, and attach sets up the font tag that render and layoutRows read, so it must run
 * first. render lays out the rows after a change and maps them to screen bounds. When the result
 * is translucent, scaled or rotated, it paints them once into an offscreen image, which paint then
 * draws instead of the rows.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ListView extends ChildContainer {


	/**
	 * The label array of the text-array child itself; layoutRows may lower rowCount to the first
	 * null entry.
	 */
	String[] labels;


	/**
	 * Background colour the buffer was last filled for; a different colour makes render repaint
	 * the buffer.
	 */
	private int lastBackground = -1;
	private Image buffer;
	private OffscreenBuffer bufferPainter;


	/**
	 * Union of all row rectangles in local coordinates, widened by one pixel on the left and two
	 * on the right.
	 */
	Rect margin = new Rect();

	/**
	 * Grows as needed and never shrinks; only the first rowCount entries are in use.
	 */
	private Rect[] rows;
	int rowCount;


	FontTag fontStyle;
	private FontHandle font;

	private boolean useBuffer;
	private int rotation;


	ListView() {
		this(2);
	}


	ListView(int type) {
		super(type);

		super.children[0] = new TextArray(this);
		super.children[1] = new ClipChild();
	}


	final void attach(RenderContext rc) {

		// Loads the labels and count and sets the dirty flag, so the first render lays out the
		// rows.
		onChanged(super.children[0]);

		this.fontStyle = (FontTag) ((ClipChild)super.children[1]).block;
		if (this.fontStyle == null) this.fontStyle = new FontTag();
		this.fontStyle.attach(rc);

	}


	final void detach(RenderContext rc) {

		if (this.fontStyle != null)
			this.fontStyle.detach(rc);
	}


	private void paintRows(Graphics g, int background, int offsetX, int offsetY) {

		FontHandle m = this.fontStyle.fontRef;
		m.prepare(g, background);
		int segmentY = g.getClipY();
		int clipBottom = segmentY + g.getClipHeight();
		int i = 0;

		// Rows run downward in order, so the loop stops at the first row whose top is below the
		// clip and skips rows that end above it.
		while (i < this.rowCount && offsetY + this.rows[i].top <= clipBottom) {
			if (offsetY + this.rows[i].bottom > segmentY)
				m.drawLabel(g, this.labels[i], offsetX + this.rows[i].left, offsetY + this.rows[i].top, Graphics.TOP|Graphics.LEFT);
			++i;
		}
	}


	final void paint(RenderContext rc) {

		if (this.useBuffer && this.buffer != null) {
			this.bufferPainter.draw(
					rc.graphics,
					super.bounds.left, super.bounds.top,
					super.bounds.getWidth(), bounds.getHeight(),
					super.layer.alpha, this.rotation);

		} else {
			// Subtracting the margin's left and top moves the rows' local origin to where the
			// bounds place it.
			this.paintRows(
					rc.graphics,
					super.layer.color,
					super.bounds.left - this.margin.left,
					super.bounds.top - this.margin.top);
		}

	}


	final boolean render(RenderContext rc, Rect clip, boolean recurse) {

		// changed gathers the dirty flag, changes in the font tag and a swap of the font handle
		// since the last render.
		boolean changed = this.consumeDirty(false);
		changed |= this.fontStyle.render(rc, clip, false);
		changed |= this.font != this.fontStyle.fontRef;
		this.font = this.fontStyle.fontRef;

		if (this.labels == null)
			return false;

		super.layer = rc.layer;

		if (changed) {
			layoutRows();
			// A new image is made below, sized to the new margin.
			this.buffer = null;
		}

		if (changed || recurse) {

			int w = this.margin.getWidth();
			int h = this.margin.getHeight();

			super.bounds.copyFrom(this.margin);
			// The y values are negated before the shift to 16.16 fixed point, so a margin top of
			// 10 becomes -655360 ahead of the transform.
			super.bounds.top = -super.bounds.top;
			super.bounds.bottom = -super.bounds.bottom;

			super.bounds.left <<= 16;
			super.bounds.top <<= 16;
			super.bounds.right <<= 16;
			super.bounds.bottom <<= 16;

			rc.clipState.transform(super.bounds);

			super.bounds.roundToPixels();

			this.rotation = super.bounds.normalize();
			// Buffering is needed for alpha, for scaling, or for rotation. For example, a
			// 50-pixel-wide margin mapped to 100 pixels is scaled and so is buffered.
			this.useBuffer = super.layer.alpha > 0 || super.bounds.getWidth() != w || super.bounds.getHeight() != h || this.rotation != 0;

			if (this.useBuffer && w > 0 && h > 0) {

				int fresh = 0;

				if (this.buffer == null) {
					this.buffer = Image.createImage(w, h);
					fresh = 1;
				}

				if (this.bufferPainter == null) {
					this.bufferPainter = new OffscreenBuffer();
					fresh = 1;
				}

				if (fresh != 0) {
					this.bufferPainter.setTarget(this.buffer, false);
					this.bufferPainter.setPalette(((BoolField) this.fontStyle.children[4]).value);
				}

				int background = super.layer.color;

				if (fresh != 0 || background != this.lastBackground) {

					// fill with a shade contrasting the background's low byte
					int foreground = (background&255) > 128? 0 : 255;
					// Adds opaque alpha; a background low byte of 0x80 is not above 128, so the
					// fill becomes 0xFF0000FF.
					foreground += 0xFF000000;
					this.lastBackground = background;
					Graphics g = this.buffer.getGraphics();

					g.setColor(foreground);
					g.fillRect(0, 0, w, h);

					// The margin's top-left corner lands at the buffer's (0, 0).
					this.paintRows(g, background, -this.margin.left, -this.margin.top);
					this.bufferPainter.setColors(foreground, background);
				}

			}

		}

		// Off-screen views return without invalidating or being attached.
		if (!overlaps(clip, rc.visibleRect))
			return changed;

		boolean result;
		// The clip is invalidated when something changed, the layer area grew or a full pass was
		// asked for.
		if (result = changed | (super.layer.expand(this.bounds) | recurse))
			super.layer.invalidate(clip, this.bounds);

		rc.attachComponent(this);
		return result;
	}



	protected void layoutRows() {

		FontHandle m = this.fontStyle.fontRef;
		int lineHeight = m.getLineHeight();
		int rowCount = this.labels == null? 0 : this.rowCount;
		int rows = this.rows == null? 0 : this.rows.length;
		int y;

		// The array is rebuilt larger only when needed, and existing Rect objects are reused.
		if (rowCount > 0 && rowCount > rows) {

			Rect[] r = new Rect[rowCount];

			for (int i = 0; i < rowCount; ++i)
				r[i] = i < rows? this.rows[i] : new Rect();

			this.rows = r;
		}


		// Code 4 puts the first baseline at 0, 1 centres the block, 5 ends it at 0, and any other
		// code starts at 0. With lineHeight 12 and 3 rows, code 1 gives y = -18.
		switch (this.fontStyle.valignCode) {

		case 4:
			y = -m.getAscent();
			break;
		
		case 1:
			y = -lineHeight*rowCount / 2;
			break;

		case 5:
			y = -lineHeight*rowCount;
			break;

		default:
			y = 0;
		}


		this.margin.setClamped(10000, 10000, 0, 0);

		for (int i = 0; i < rowCount; ++i) {

			// A null label ends the list here, and later labels are ignored.
			if (this.labels[i] == null) {
				this.rowCount = i;
				break;
			}

			this.rows[i].bottom = lineHeight + y;
			this.rows[i].top = y;
			y += lineHeight;

			// Code 1 centres each row on x 0 (width 40 gives -20 to 20), code 2 ends it at 0, and
			// other codes start it at 0.
			if (this.fontStyle.alignCode == 1) {
				this.rows[i].left = -(m.measureString(this.labels[i])/2);
				this.rows[i].right = this.rows[i].left + m.measureString(this.labels[i]);

			} else if (this.fontStyle.alignCode == 2) {
				this.rows[i].right = 0;
				this.rows[i].left = -m.measureString(this.labels[i]);

			} else {
				this.rows[i].left = 0;
				this.rows[i].right = m.measureString(this.labels[i]);
			}

			this.margin.expandToInclude(
					this.rows[i].left, this.rows[i].top,
					this.rows[i].right, this.rows[i].bottom);
		}

		if (this.rowCount == 0)
			this.margin.set(0, 0, 0, 0);
		// Even an empty list ends up 3 pixels wide.
		--this.margin.left;
		this.margin.right += 2;

	}



	/**
	 * Any child change marks the view dirty, but only the text-array child replaces the labels and
	 * count.
	 */
	public final void onChanged(Child source) {

		super.dirty = true;

		if (source == super.children[0]) {
			this.labels = ((TextArray) super.children[0]).items;
			this.rowCount = ((TextArray) super.children[0]).count;
		}

	}


}

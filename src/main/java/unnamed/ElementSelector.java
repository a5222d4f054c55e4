/*
 * Matches input events against a set of key characters taken from its name field, and reports
 * whether it is selected. attach takes the context's dispatcher and reads the selected flag. It
 * then replays the name and enabled fields through onChanged, which builds the character array and
 * registers or unregisters this object as a dispatcher listener. isSelected matches when the event
 * came from this object or when its key is in the set, and stamps the scene time into the value
 * child. detach unregisters the listener.
 */
package unnamed;

public class ElementSelector extends ChildContainer implements Matcher {

  int[] chars;
  int length;
  boolean attached = false;
  boolean selected;

  Dispatcher host;

  ElementSelector(int fieldCount) {
    super(fieldCount);
    super.children[0] = new StringField("", this);
    super.children[1] = new ValueItem(0, null);
    super.children[2] = new BoolField(true, this);
    super.children[3] = new BoolField(false);
  }

  ElementSelector() {
    this(4);
  }

  final void attach(RenderContext ctx) {
    host = ctx.dispatcher;

    // Read only here, so a later change to the fourth field takes effect at the next attach.
    selected = ((BoolField)super.children[3]).value; //selected

    onChanged(super.children[0]);
    onChanged(super.children[2]);
  }

  final void detach(RenderContext ctx) {
    if (attached) {
      attached = false;
      host.removeListener(this);
    }
  }

  public boolean matchesKey(Clip event) {
    if (event.type == Clip.PRESS) {
      // Only PRESS events match. For example, name "ab" gives chars {'a','b'}, and a press of 'b'
      // matches.
      for (int i = 0; i < length; i++) {
        if (event.keyChar == chars[i]) {
          return true;
        }
      }
    }
    return false;
  }

  public boolean isSelected(RenderContext ctx) {
    if (ctx.clip.source == this || matchesKey(ctx.clip)) {
      ((ValueItem)super.children[1]).setValue(RenderContext.sceneTime);
      return selected; //selected
    }
    return false;
  }

  public final void onChanged(Child child) {
    if (child == super.children[0]) { //name
      String name = ((StringField)super.children[0]).text;
      length = name.length();
      chars = new int[length];
      for (int i = 0; i < length; i++) {
        chars[i] = name.charAt(i);
      }
    } else if (child == super.children[2]) { //enabled
      // Before attach there is no dispatcher, so enabling waits; attach calls this again once host
      // is set.
      if (host == null) return;

      if (((BoolField)child).value) { //if enabled
        // attached guards against adding the same listener twice or removing one that was never
        // added.
        if (!attached) {
          attached = true;
          host.addListener(this);
        }
      } else {
        if (attached) {
          attached = false;
          host.removeListener(this);
        }
      }
    }
  }

}

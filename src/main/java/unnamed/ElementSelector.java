package unnamed;

public class ElementSelector extends ChildContainer implements Matcher {

  int[] chars;
  int length;
  boolean attached = false;
  boolean selected;

  Dispatcher host;

  ElementSelector(int fieldCount) {
    super(fieldCount);
    super.fields[0] = new StringField("", this);
    super.fields[1] = new OutputField(0, null);
    super.fields[2] = new BoolField(true, this);
    super.fields[3] = new BoolField(false);
  }

  ElementSelector() {
    this(4);
  }

  final void attach(RenderContext ctx) {
    host = ctx.dispatcher;

    selected = ((BoolField)super.fields[3]).value; //selected

    onChildChanged(super.fields[0]);
    onChildChanged(super.fields[2]);
  }

  final void detach(RenderContext ctx) {
    if (attached) {
      attached = false;
      host.removeListener((Matcher) this);
    }
  }

  public boolean matchesClass(InputEvent node) {
    if (node.type == 64) {
      for (int i = 0; i < length; i++) {
        if (node.code == chars[i]) {
          return true;
        }
      }
    }
    return false;
  }

  public boolean isSelected(RenderContext ctx) {
    if (ctx.event.target == this || matchesClass(ctx.event)) {
      ((OutputField)super.fields[1]).setValue(RenderContext.now);
      return selected; //selected
    }
    return false;
  }

  public final void onChildChanged(Child child) {
    if (child == super.fields[0]) { //name
      String name = ((StringField)super.fields[0]).value;
      length = name.length();
      chars = new int[length];
      for (int i = 0; i < length; i++) {
        chars[i] = name.charAt(i);
      }
    } else if (child == super.fields[2]) { //enabled
      if (host == null) return;

      if (((BoolField)child).value) { //if enabled
        if (!attached) {
          attached = true;
          host.addListener((Matcher) this);
        }
      } else {
        if (attached) {
          attached = false;
          host.removeListener((Matcher) this);
        }
      }
    }
  }

}

package unnamed;

/**
 * A box with exactly two child fields. The first child prepares the shared
 * band state, which is then handed on to the second child.
 */
public final class DualChildBox extends ChildContainer {

  private BandState state;
  private BandBox firstChild;
  private ChildContainer secondChild;

  DualChildBox() {
    super(2);
    super.fields[0] = new ClipChild();
    super.fields[1] = new ClipChild();

    state = new BandState();
  }

  final void attach(RenderContext ctx) {
    onChildChanged(super.fields[0]);
    onChildChanged(super.fields[1]);
    if (firstChild != null) firstChild.attach(ctx);
    if (secondChild != null) secondChild.attach(ctx);
  }

  final void detach(RenderContext ctx) {
    if (firstChild != null) firstChild.detach(ctx);
    if (secondChild != null) secondChild.detach(ctx);
  }

  final void update(RenderContext ctx) {
    if (firstChild != null) firstChild.update(ctx);
    if (secondChild != null) secondChild.update(ctx);
  }

  final boolean render(RenderContext ctx, Rect canvas, boolean yielded) {
    boolean repaint = renderChildren(yielded);

    ctx.bandState = state;
    state.active = false;
    if (firstChild != null) {
      repaint |= firstChild.render(ctx, canvas, repaint);
    } else {
      state.color = 0x00ffffff;
      state.offset = 0;
      state.content = null;
    }
    if (secondChild != null) {
      secondChild.bandSize = state.bandSize;
      repaint |= secondChild.render(ctx, canvas, repaint);
    }
    ctx.bandState = null;

    return repaint;
  }

  public final void onChildChanged(Child child) {
    dirty = true;
    if (child == super.fields[0]) {
      firstChild = (BandBox) ((ClipChild) child).node;
    } else {
      secondChild = ((ClipChild) child).node;
    }
  }
}

/*
 * Renders two child blocks in order through one shared Layer2 band state, which is placed on the
 * render context while they render. The first child fills the state in, and its band size is
 * copied into the second child before that child renders. Both slots hold ClipChild wrappers.
 * onChanged unwraps their blocks and requires the first to be a BandBox. Lifecycle calls go only
 * to the children that are present.
 */
package unnamed;

/**
 * A box with exactly two child fields. The first child prepares the shared
 * band state, which is then handed on to the second child.
 */
public final class DualChildBox extends ChildContainer {

  private Layer2 state;
  private BandBox firstChild;
  private ChildContainer secondChild;

  DualChildBox() {
    super(2);
    super.children[0] = new ClipChild();
    super.children[1] = new ClipChild();

    state = new Layer2();
  }

  final void attach(RenderContext ctx) {
    // Both slots are replayed first, so the child fields are set before they are attached.
    onChanged(super.children[0]);
    onChanged(super.children[1]);
    if (firstChild != null) firstChild.attach(ctx);
    if (secondChild != null) secondChild.attach(ctx);
  }

  final void detach(RenderContext ctx) {
    if (firstChild != null) firstChild.detach(ctx);
    if (secondChild != null) secondChild.detach(ctx);
  }

  final void hide(RenderContext ctx) {
    if (firstChild != null) firstChild.hide(ctx);
    if (secondChild != null) secondChild.hide(ctx);
  }

  final void show(RenderContext ctx) {
    if (firstChild != null) firstChild.show(ctx);
    if (secondChild != null) secondChild.show(ctx);
  }

  final boolean render(RenderContext ctx, Rect dirtyRect, boolean force) {
    // The repaint flag is passed on as force: a repaint already pending forces the first child,
    // and a repaint from either forces the second.
    boolean repaint = consumeDirty(force);

    ctx.layer = state;
    state.active = false;
    if (firstChild != null) {
      repaint |= firstChild.render(ctx, dirtyRect, repaint);
    } else {
      // Without a first child, the shared band is reset to a colour with zero alpha and no image
      // before the second child renders.
      state.color = 0x00ffffff;
      state.alpha = 0;
      state.image = null;
    }
    if (secondChild != null) {
      secondChild.bandSize = state.bandSize;
      repaint |= secondChild.render(ctx, dirtyRect, repaint);
    }
    // Cleared after both children, so the band state is only on the context while this box
    // renders.
    ctx.layer = null;

    return repaint;
  }

  public final void onChanged(Child child) {
    dirty = true;
    if (child == super.children[0]) {
      firstChild = (BandBox) ((ClipChild) child).block;
    } else {
      secondChild = ((ClipChild) child).block;
    }
  }
}

/*
 * Copies an appearance node's colour, transparency and filled flag into the RenderContext's shared
 * Layer2 on each render, and hands lifecycle calls on to the texture node taken at attach.
 */
package unnamed;

/**
 * The appearance of a shape: fills the shared appearance state from its
 * fields: colour (0..255 components), transparency (16.16, 0 opaque),
 * filled, and a texture node (image, offscreen box, player or HTML view).
 */
final class BandBox extends ChildContainer {
    private ChildContainer texture;

    BandBox() {
        super(4);
        children[0] = new ColorField(255, 255, 255, this);
        children[1] = new ValueLayer(0, this);
        children[2] = new BoolField(true, this);
        children[3] = new ClipChild();
    }

    final void attach(RenderContext ctx) {
        // The texture is read from the fourth field only here, so detach, show, hide and render
        // all use the node present at the last attach.
        texture = ((ClipChild) children[3]).block;
        if (texture != null) texture.attach(ctx);
    }

    final void detach(RenderContext ctx) {
        if (texture != null) texture.detach(ctx);
    }

    final void show(RenderContext ctx) {
        if (texture != null) texture.show(ctx);
    }

    final void hide(RenderContext ctx) {
        if (texture != null) texture.hide(ctx);
    }

    final boolean render(RenderContext ctx, Rect dirtyRect, boolean force) {
        boolean changed = consumeDirty(force);
        Layer2 state = ctx.layer;
        ColorField c = (ColorField) children[0];
        // Packs the 0..255 components as 0xRRGGBB: red 255, green 128, blue 0 gives 0xff8000.
        state.color = (c.red << 16) | (c.green << 8) | c.blue;
        state.alpha = ((ValueLayer) children[1]).value;
        state.filled = ((BoolField) children[2]).value;
        state.active = true;
        if (texture != null) {
            // Passing changed as force makes the texture re-render whenever this appearance's own
            // fields changed.
            changed |= texture.render(ctx, dirtyRect, changed);
        } else {
            // The state is shared, so an image or text left by an earlier appearance is cleared
            // here.
            state.image = null;
            state.text = null;
        }
        return changed;
    }
}

/*
 * Mirrors its two children, a value at slot 0 and a clip child at slot 1, into a flag and a body
 * container. It forwards attach, show and render to that body when one is set.
 */
package unnamed;

public final class BoxLayer extends ChildContainer {
    private ChildContainer body;
    private int layoutFlag;

     BoxLayer() {
        super(2);
        super.children[0] = new ValueLayer(65536, this);
        super.children[1] = new ClipChild(null);
    }

    final void attach(RenderContext context) {
        // Reads both children first, so body is up to date before it is attached.
        this.onChanged(super.children[0]);
        this.onChanged(super.children[1]);
        if (body != null) {
            body.attach(context);
        }
    }

    final void show(RenderContext context) {
        if (body != null) {
            body.show(context);
        }
    }

    final boolean render(RenderContext context, Rect rect, boolean forced) {
        if (this.body != null)
            this.body.render(context, rect, false);
        // The body's result is ignored, so this layer always returns false after clearing dirty.
        dirty = false;
        return false;
    }

    public final void onChanged(Child child) {
        dirty = true;
        if (child == super.children[0]) {
            this.layoutFlag = ((ValueLayer)child).value;
        } else {
            this.body = ((ClipChild)child).block;
        }
    }
}

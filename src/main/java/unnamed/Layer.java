/*
 * A node whose first field is a ChildList; attach, detach, show, hide and render walk its first
 * count items in order, skipping nulls.
 */
package unnamed;

/**
 * The grouping node: children[0] is the list of its child nodes, and each
 * lifecycle and render call is handed on to them in order.
 */
class Layer extends ChildContainer {

    Layer() {
        this(1);
    }

    /**
     * Subclasses ask for more fields; the list always takes index 0.
     */
    Layer(int fieldCount) {
        super(fieldCount);
        children[0] = new ChildList(this);
    }

    final ChildList nodes() {
        return (ChildList) children[0];
    }

    void attach(RenderContext ctx) {
        ChildList list = nodes();
        for (int i = 0; i < list.count; i++) {
            if (list.items[i] != null) list.items[i].attach(ctx);
        }
    }

    void detach(RenderContext ctx) {
        ChildList list = nodes();
        for (int i = 0; i < list.count; i++) {
            if (list.items[i] != null) list.items[i].detach(ctx);
        }
    }

    void show(RenderContext ctx) {
        ChildList list = nodes();
        for (int i = 0; i < list.count; i++) {
            if (list.items[i] != null) list.items[i].show(ctx);
        }
    }

    void hide(RenderContext ctx) {
        ChildList list = nodes();
        for (int i = 0; i < list.count; i++) {
            if (list.items[i] != null) list.items[i].hide(ctx);
        }
    }

    boolean render(RenderContext ctx, Rect dirtyRect, boolean force) {
        ChildList list = nodes();
        boolean changed = false;
        // Folding this node's dirty flag into force makes every child re-render after the list
        // itself changed, for example through ChildList.update.
        force = consumeDirty(force);
        for (int i = 0; i < list.count; i++) {
            if (list.items[i] != null) changed |= list.items[i].render(ctx, dirtyRect, force);
        }
        // Only the children's results count: an emptied list returns false even though its field
        // changed.
        return changed;
    }
}

package unnamed;

import java.io.DataInputStream;

/**
 * A node of the scene: its fields are in children; it takes part in the
 * scene through attach, show, render, paint, hide and detach.
 */
abstract class ChildContainer implements ChangeListener {
    /** The node's fields. */
    Child[] children;
    /** Set when a field changed; taken and cleared by consumeDirty. */
    boolean dirty = true;
    /** Screen bounds of a drawable, in pixels once rendered. */
    Rect bounds = new Rect();
    /** The appearance state a drawable was rendered with. */
    Layer2 layer;
    int zOrder;
    int bandSize;
    int kind;
    boolean flagged;

    ChildContainer(int fieldCount) {
        children = new Child[fieldCount];
    }

    /** Reads a node reference (a node, a USE of a named one, or none). */
    static ChildContainer load(DataInputStream in, ChildContainer[] refs, Loader loader) {
        return loader.readNode(in, refs);
    }

    /** The field at a 0-based index, or null. */
    ValueNode fieldAt(int index) {
        return index >= 0 && index < children.length ? children[index] : null;
    }

    /** Enters the scene. */
    void attach(RenderContext ctx) {
    }

    /** Leaves the scene. */
    void detach(RenderContext ctx) {
    }

    void show(RenderContext ctx) {
    }

    void hide(RenderContext ctx) {
    }

    /**
     * The render pass: updates the node, attaches what it draws and adds
     * what changed to dirtyRect.
     * @return true when something must be repainted.
     */
    boolean render(RenderContext ctx, Rect dirtyRect, boolean force) {
        return consumeDirty(force);
    }

    /** Draws the node, once attached through ctx.attachComponent. */
    void paint(RenderContext ctx) {
    }

    /** Returns dirty or force and clears dirty. */
    final boolean consumeDirty(boolean force) {
        boolean wasDirty = dirty | force;
        dirty = false;
        return wasDirty;
    }

    /** Whether the bounds are on screen. */
    final boolean overlaps(Rect dirtyRect, Rect visible) {
        return clipsTo(visible);
    }

    /** Whether the bounds meet the rectangle. */
    final boolean clipsTo(Rect rect) {
        return bounds.left <= rect.right && bounds.right >= rect.left
            && bounds.top <= rect.bottom && bounds.bottom >= rect.top;
    }

    public void onChanged(Child child) {
        dirty = true;
    }
}

/*
 * Shows at most one child of a list, chosen by the integer held in the first child. A change to
 * either child only sets dirty. The next render reselects, hiding the previous child and attaching
 * the new one, and marks the whole view as the clip area. Painting and rendering are forwarded to
 * the active child only.
 */
package unnamed;

public final class ChildSelector extends ChildContainer {
    private ChildList list;
    private ChildContainer activeChild;

    ChildSelector() {
        super(2);
        children[0] = new ValueItem(0, this);
        children[1] = new ChildList();
    }

    void attach(RenderContext ctx) {
        this.list = (ChildList) children[1];
        selectChild(ctx);
    }

    void hide(RenderContext ctx) {
        if (activeChild != null) {
            activeChild.hide(ctx);
        }
        activeChild = null;
    }

    void detach(RenderContext ctx) {
        if (list != null) {
            for (int i = 0; i < list.count; i++) {
                list.items[i].detach(ctx);
            }
        }
        this.list = null;
    }

    void paint(RenderContext ctx) {
        if (activeChild != null) {
            activeChild.paint(ctx);
        }
    }

    private void selectChild(RenderContext ctx) {
        ValueItem selOption = (ValueItem) children[0];
        int selIndex = selOption.value;
        if (activeChild != null) {
            activeChild.hide(ctx);
        }
        if (list != null) {
            // An index outside 0 to count-1 selects nothing; for example, value 3 with two items
            // leaves no child shown.
            activeChild = (selIndex < 0 || selIndex >= list.count)
                          ? null
                          : list.items[selIndex];
        }
        if (activeChild != null) {
            activeChild.attach(ctx);
        }
    }

    boolean render(RenderContext ctx, Rect clipRect, boolean forceDraw) {
        boolean drawed = forceDraw || this.dirty;
        if (this.dirty) {
            selectChild(ctx);
        }
        if (drawed) {
            clipRect.setClamped(0, 0, ctx.viewWidth, ctx.viewHeight);
            this.dirty = false;
        }
        if (activeChild != null) {
            // The selector's own redraw flag is passed down as the child's force flag, and either
            // side's result counts.
            return activeChild.render(ctx, clipRect, drawed) | drawed;
        }
        return drawed;
    }

    public void onChanged(Child c) {
        this.dirty = true;
    }
}

package unnamed;

public final class ClipLayer extends Layer {

    public final void onChildChanged(Child child) {
        childChanged = true;
        if (child == children[1]) {
            clipX = ((Vec2fField)child).x;
            clipY = ((Vec2fField)child).y;
            clipEnabled = clipX != 0 || clipY != 0;
            return;
        }
        if (child == children[2]) {
            offsetX = ((Vec2fField)child).x;
            offsetY = ((Vec2fField)child).y;
            offsetEnabled = offsetX != 1 || offsetY != 1;
            return;
        }
        alignMode = ((ValueLayer)child).value;
        alignEnabled = alignMode != 0;
    }

    private int clipX;
    private int clipY;
    private int offsetX;
    private int offsetY;
    private int alignMode;
    private boolean clipEnabled;
    private boolean offsetEnabled;
    private boolean alignEnabled;

     ClipLayer() {
        super(4);
        this.children[1] = new Vec2fField(0, 0, this);
        this.children[2] = new Vec2fField(65536, 65536, this);
        this.children[3] = new ValueLayer(0, this);
    }

    final void prepare(RenderContext context) {
        super.prepare(context);
        this.onChildChanged(this.children[1]);
        this.onChildChanged(this.children[2]);
        this.onChildChanged(this.children[3]);
    }

    final boolean paint(RenderContext context, Rect rect, boolean forced) {
        boolean changedNow = childChanged | forced;
        childChanged = false;
        context.painter.reset();
        if (clipEnabled) {
            context.painter.clipTo(clipX, clipY);
        }
        if (alignEnabled) {
            context.painter.align(alignMode);
        }
        if (offsetEnabled) {
            context.painter.offset(offsetX, offsetY);
        }
        boolean result = changedNow | super.paint(context, rect, changedNow);
        context.painter.restore();
        return result;
    }
}

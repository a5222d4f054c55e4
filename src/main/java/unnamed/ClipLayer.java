package unnamed;

public final class ClipLayer extends Layer {

    public final void onChanged(Child child) {
        dirty = true;
        if (child == children[1]) {
            clipX = ((Vec2fField)child).x;
            clipY = ((Vec2fField)child).y;
            clipEnabled = clipX != 0 || clipY != 0;
            return;
        }
        if (child == children[2]) {
            offsetX = ((Vec2fField)child).x;
            offsetY = ((Vec2fField)child).y;
            offsetEnabled = offsetX != 65536 || offsetY != 65536;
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

    final void attach(RenderContext context) {
        super.attach(context);
        this.onChanged(this.children[1]);
        this.onChanged(this.children[2]);
        this.onChanged(this.children[3]);
    }

    final boolean render(RenderContext context, Rect rect, boolean forced) {
        boolean changedNow = consumeDirty(forced);
        context.clipState.save();
        if (clipEnabled) {
            context.clipState.translate(clipX, clipY);
        }
        if (alignEnabled) {
            context.clipState.rotate(alignMode);
        }
        if (offsetEnabled) {
            context.clipState.scale(offsetX, offsetY);
        }
        boolean result = changedNow | super.render(context, rect, changedNow);
        context.clipState.restore();
        return result;
    }
}

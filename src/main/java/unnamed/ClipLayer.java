/*
 * Applies a translate, a rotate and a scale, taken from children 1, 2 and 3, around the rendering
 * of the other children. onChanged copies each child's values into fields and sets one flag per
 * transform, so render skips any transform left at its neutral value. render saves the clip state,
 * applies translate, then rotate, then scale, renders through the superclass and restores the
 * state.
 */
package unnamed;

public final class ClipLayer extends Layer {

    public final void onChanged(Child child) {
        dirty = true;
        if (child == children[1]) {
            translateX = ((Vec2fField)child).x;
            translateY = ((Vec2fField)child).y;
            translated = translateX != 0 || translateY != 0;
            return;
        }
        if (child == children[2]) {
            scaleX = ((Vec2fField)child).x;
            scaleY = ((Vec2fField)child).y;
            // 65536 is the value treated as no scaling, so the default child built in the
            // constructor leaves scaled false.
            scaled = scaleX != 65536 || scaleY != 65536;
            return;
        }
        // Every child other than slots 1 and 2 reaches here and is read as a ValueLayer.
        rotation = ((ValueLayer)child).value;
        rotated = rotation != 0;
    }

    private int translateX;
    private int translateY;
    private int scaleX;
    private int scaleY;
    private int rotation;
    private boolean translated;
    private boolean scaled;
    private boolean rotated;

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
        if (translated) {
            context.clipState.translate(translateX, translateY);
        }
        if (rotated) {
            context.clipState.rotate(rotation);
        }
        if (scaled) {
            context.clipState.scale(scaleX, scaleY);
        }
        // The non-short-circuit | makes super.render run even when changedNow is already true.
        boolean result = changedNow | super.render(context, rect, changedNow);
        context.clipState.restore();
        return result;
    }
}

/*
 * Draws an arc outline or filled sector from three value children holding radius, start angle and
 * sweep. Each child change goes through onChanged, which converts the raw value and sets dirty. On
 * the next render the screen bounds are rebuilt from the radius through the context transform.
 * paint then draws into those bounds, adding the angle offset that bounds normalization returned.
 */
package unnamed;

public final class ArcShape extends ChildContainer {
    private int radius;
    private int startAngle;
    private int arcAngle;
    private int angleOffset;
    private ArcPainter arcPainter;

    ArcShape() {
        super(3);
        children[0] = new ValueLayer(1, this);
        children[1] = new ValueLayer(0, this);
        children[2] = new ValueLayer(0x6487E, this);
        arcPainter = new ArcPainter();
    }

    void attach(RenderContext ctx) {
        // Pushing each child through onChanged fills radius, startAngle and arcAngle before the
        // first render.
        onChanged(children[0]);
        onChanged(children[1]);
        onChanged(children[2]);
    }

    void paint(RenderContext ctx) {
        int w = bounds.right - bounds.left;
        int h = bounds.bottom - bounds.top;
        ctx.graphics.setColor(layer.color);
        // Filled arcs with a positive layer alpha go to the arc painter; other filled arcs use
        // fillArc, and unfilled ones drawArc.
        if (layer.filled) {
            if (layer.alpha > 0) {
                arcPainter.paint(ctx.graphics,
                                           bounds.left, bounds.top, w, h,
                                           layer.color, layer.alpha,
                                           angleOffset + startAngle, arcAngle, 1);
            } else {
                ctx.graphics.fillArc(bounds.left, bounds.top, w, h,
                                     angleOffset + startAngle, arcAngle);
            }
        } else {
            ctx.graphics.drawArc(bounds.left, bounds.top, w, h,
                                 angleOffset + startAngle, arcAngle);
        }
    }

    boolean render(RenderContext ctx, Rect clipRect, boolean forceDirty) {
        boolean needsRepaint = consumeDirty(forceDirty);
        this.layer = ctx.layer;
        if (needsRepaint) {
            // Box spanning -radius to radius on both axes around the local origin; it goes through
            // the transform, so it is rebuilt only when dirty.
            bounds.setFixed(-radius, radius, radius, -radius);
            ctx.clipState.transform(bounds);
            bounds.roundToPixels();
            angleOffset = bounds.normalize();
        }
        // An arc outside the clip skips attaching and invalidation but still reports a pending
        // repaint.
        if (!overlaps(clipRect, ctx.visibleRect)) {
            return needsRepaint;
        }
        needsRepaint |= layer.expand(bounds);
        ctx.attachComponent(this);
        if (needsRepaint) {
            layer.invalidate(clipRect, bounds);
        }
        return needsRepaint;
    }

    public void onChanged(Child changed) {
        this.dirty = true;
        if (changed == children[0]) {
            // Shifting by 16 drops the low bits, so a value of 0x50000 gives a radius of 5.
            radius = ((ValueLayer) changed).value >> 16;
        } else if (changed == children[1]) {
            startAngle = FixedMath.toDegrees(((ValueLayer) changed).value) >> 16;
        } else {
            arcAngle = FixedMath.toDegrees(((ValueLayer) changed).value) >> 16;
        }
    }
}

package unnamed;

/**
 * The appearance state that a shape's appearance fills and its geometry
 * draws with.
 */
final class Layer2 {
    int color = 0xffffff;
    /** Transparency, 16.16: 0 opaque, 65536 invisible. */
    int alpha;
    boolean filled = true;
    /** The texture image, or null. */
    OffscreenBuffer image;
    /** The HTML text to draw, or null. */
    HtmlView text;
    /** Draw a plain rectangle while the texture has no image. */
    boolean plain;
    MediaPlayer player;
    int zOrder;
    int bandSize;
    boolean active;

    private final Rect last = new Rect();
    private final Rect old = new Rect();
    private boolean drawn, moved;

    /** Records where the geometry is drawn; true when that changed. */
    final boolean expand(Rect bounds) {
        if (drawn && last.matches(bounds.left, bounds.top, bounds.right, bounds.bottom)) return false;
        old.copyFrom(last);
        moved = drawn;
        last.copyFrom(bounds);
        drawn = true;
        return true;
    }

    /** Adds the rectangle, and where it was drawn before, to the dirty rectangle. */
    final void invalidate(Rect dirtyRect, Rect r) {
        dirtyRect.unionWith(r);
        if (moved) {
            dirtyRect.unionWith(old);
            moved = false;
        }
    }
}

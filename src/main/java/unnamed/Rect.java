/*
 * An axis-aligned rectangle whose edges are used both in whole pixels and in 16.16 fixed point:
 * setFixed converts pixels to fixed point and roundToPixels converts back. The other methods
 * clamp, compare, intersect, grow and reorder the edges in place. Right and bottom act as
 * exclusive edges, because width is right minus left and an intersection counts as empty when its
 * edges meet.
 */
package unnamed;

public final class Rect {
    final void setFixed(int x1, int y1, int x2, int y2) {
        this.left = x1 << 16;
        this.top = y1 << 16;
        this.right = x2 << 16;
        this.bottom = y2 << 16;
    }
    
    /**
     * Only the origin is clamped to 0, and right and bottom are kept as given. setClamped(-5, 3,
     * 10, 20) gives left 0 and a width of 10.
     */
    final void setClamped(int x1, int y1, int x2, int y2) {
        if (x1 < 0) x1 = 0;
        if (y1 < 0) y1 = 0;
        this.left = x1;
        this.top = y1;
        this.right = x2;
        this.bottom = y2;
    }
    
    final void set(int x1, int y1, int x2, int y2) {
        this.left = x1;
        this.top = y1;
        this.right = x2;
        this.bottom = y2;
    }
    
    final void copyFrom(Rect other) {
        this.left = other.left;
        this.top = other.top;
        this.right = other.right;
        this.bottom = other.bottom;
    }
    
    final int getWidth() {
        return this.right - this.left;
    }
    
    final int getHeight() {
        return this.bottom - this.top;
    }
    
    final boolean matches(int x1, int y1, int x2, int y2) {
        if (this.left == x1 && this.top == y1 && this.right == x2 && this.bottom == y2) return true;
        return false;
    }
    
    /**
     * Stores the overlap of other with the given edges in this rect and reports whether it has
     * area. The clipped edges are kept even when it returns false.
     */
    final boolean intersectRect(Rect other, int x1, int y1, int x2, int y2) {
        this.left = other.left > x1 ? other.left : x1;
        this.right = other.right < x2 ? other.right : x2;
        this.top = other.top > y1 ? other.top : y1;
        this.bottom = other.bottom < y2 ? other.bottom : y2;
        if (this.left < this.right && this.top < this.bottom) return true;
        return false;
    }
    
    final boolean intersectWithRect(Rect rect, Rect clip) {
        return intersectRect(rect, clip.left, clip.top, clip.right, clip.bottom);
    }
    
    /**
     * Runs the same test as intersectRect without changing this rect, because only the parameters
     * are narrowed.
     */
    final boolean intersects(int x1, int y1, int x2, int y2) {
        if (this.left > x1) x1 = this.left;
        if (this.right < x2) x2 = this.right;
        if (this.top > y1) y1 = this.top;
        if (this.bottom < y2) y2 = this.bottom;
        if (x1 < x2 && y1 < y2) return true;
        return false;
    }
    
    // 16.16 fixed point to whole pixels, rounding up
    final void roundToPixels() {
        int x;
        // Adding 32767 and then shifting rounds to the nearest pixel, with an exact half going
        // down: 0x00018000 (1.5) gives 1 and 0x00018001 gives 2.
        this.left = (x = this.left + 32767) >> 16;
        int y;
        this.top = (y = this.top + 32767) >> 16;
        int x2;
        this.right = (x2 = this.right + 32767) >> 16;
        int y2;
        this.bottom = (y2 = this.bottom + 32767) >> 16;
    }
    
    public final String toString() {
        return new StringBuffer().append("[").append(left).append(" ").append(top).append(", ").append(right).append(" ").append(bottom).append(" W:").append(right - left).append(" H:").append(bottom - top).append("]").toString();
    }
    
    /**
     * Grows this rect to cover other. A rect at its defaults is not neutral, because its zero
     * edges still count.
     */
    public final void unionWith(Rect other) {
        this.left = other.left < this.left ? other.left : this.left;
        this.top = other.top < this.top ? other.top : this.top;
        this.right = other.right > this.right ? other.right : this.right;
        this.bottom = other.bottom > this.bottom ? other.bottom : this.bottom;
    }
    
    public final void expandToInclude(int x1, int y1, int x2, int y2) {
        this.left = x1 < this.left ? x1 : this.left;
        this.top = y1 < this.top ? y1 : this.top;
        this.right = x2 > this.right ? x2 : this.right;
        this.bottom = y2 > this.bottom ? y2 : this.bottom;
    }
    
    /**
     * Swaps reversed edges so that left <= right and top <= bottom. It returns 270 for a
     * horizontal flip, 90 for a vertical one and 180 for both; left 10 and right 2 become 2 and 10
     * and return 270.
     */
    final int normalize() {
        boolean flipX = this.right < this.left;
        boolean flipY = this.bottom < this.top;
        int rotation = 0;
        if (flipX) {
            rotation = 270;
            int oldLeft = this.left;
            this.left = this.right;
            this.right = oldLeft;
        }
        if (flipY) {
            rotation = flipX ? 180 : 90;
            int oldTop = this.top;
            this.top = this.bottom;
            this.bottom = oldTop;
        }
        return rotation;
    }
    
    Rect() {}
    
    /**
     * Unlike set, this constructor clamps a negative left or top to 0.
     */
    Rect(int x1, int y1, int x2, int y2) {
        setClamped(x1, y1, x2, y2);
    }

    int left;
    int top;
    int right;
    int bottom;
}

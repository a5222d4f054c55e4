package unnamed;

/**
 * A 2D affine transform in 16.16 fixed point:
 * x' = a*x + c*y + tx, y' = b*x + d*y + ty.
 */
final class Matrix {
    int a, b, c, d, tx, ty;
    private int[] stack;
    private int depth;

    /** A matrix with a stack for save and restore, or without. */
    Matrix(boolean withStack) {
        if (withStack) stack = new int[6 * 8];
        clear();
    }

    final void clear() {
        a = d = 1 << 16;
        b = c = tx = ty = 0;
    }

    final void copyFrom(Matrix m) {
        a = m.a; b = m.b; c = m.c; d = m.d; tx = m.tx; ty = m.ty;
    }

    private static int mul(int x, int y) {
        return (int) (((long) x * y) >> 16);
    }

    final void translate(int x, int y) {
        tx += mul(a, x) + mul(c, y);
        ty += mul(b, x) + mul(d, y);
    }

    final void scale(int sx, int sy) {
        a = mul(a, sx); b = mul(b, sx);
        c = mul(c, sy); d = mul(d, sy);
    }

    /** Rotates by an angle in 16.16 radians, counter-clockwise with y up. */
    final void rotate(int angle) {
        double r = angle / 65536.0;
        int cos = (int) (Math.cos(r) * 65536);
        int sin = (int) (Math.sin(r) * 65536);
        int na = mul(a, cos) + mul(c, sin);
        int nb = mul(b, cos) + mul(d, sin);
        c = mul(c, cos) - mul(a, sin);
        d = mul(d, cos) - mul(b, sin);
        a = na;
        b = nb;
    }

    final void save() {
        if (depth * 6 == stack.length) {
            int[] grown = new int[stack.length * 2];
            System.arraycopy(stack, 0, grown, 0, stack.length);
            stack = grown;
        }
        int i = depth++ * 6;
        stack[i] = a; stack[i + 1] = b; stack[i + 2] = c;
        stack[i + 3] = d; stack[i + 4] = tx; stack[i + 5] = ty;
    }

    final void restore() {
        int i = --depth * 6;
        a = stack[i]; b = stack[i + 1]; c = stack[i + 2];
        d = stack[i + 3]; tx = stack[i + 4]; ty = stack[i + 5];
    }

    final void apply(Point p) {
        int x = p.x;
        p.x = mul(a, x) + mul(c, p.y) + tx;
        p.y = mul(b, x) + mul(d, p.y) + ty;
    }

    /** The inverse of apply. */
    final void revert(Point p) {
        long det = ((long) a * d - (long) b * c) >> 16;
        if (det == 0) return;
        int x = p.x - tx;
        int y = p.y - ty;
        p.x = (int) ((((long) d * x - (long) c * y) >> 16 << 16) / det);
        p.y = (int) ((((long) a * y - (long) b * x) >> 16 << 16) / det);
    }

    /**
     * Transforms a rectangle: the result is the box around its four
     * transformed corners, kept in the order of the transformed
     * (left, top) and (right, bottom) corners, so that a flip shows.
     */
    final void transform(Rect r) {
        int x1 = mul(a, r.left) + mul(c, r.top) + tx;
        int y1 = mul(b, r.left) + mul(d, r.top) + ty;
        int x2 = mul(a, r.right) + mul(c, r.bottom) + tx;
        int y2 = mul(b, r.right) + mul(d, r.bottom) + ty;
        int x3 = mul(a, r.right) + mul(c, r.top) + tx;
        int y3 = mul(b, r.right) + mul(d, r.top) + ty;
        int x4 = mul(a, r.left) + mul(c, r.bottom) + tx;
        int y4 = mul(b, r.left) + mul(d, r.bottom) + ty;
        int minX = Math.min(Math.min(x1, x2), Math.min(x3, x4));
        int maxX = Math.max(Math.max(x1, x2), Math.max(x3, x4));
        int minY = Math.min(Math.min(y1, y2), Math.min(y3, y4));
        int maxY = Math.max(Math.max(y1, y2), Math.max(y3, y4));
        if (x2 >= x1) r.set(minX, 0, maxX, 0); else r.set(maxX, 0, minX, 0);
        if (y2 >= y1) { r.top = minY; r.bottom = maxY; } else { r.top = maxY; r.bottom = minY; }
    }
}

package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A box of an HTML layout: an element (TextBox), a word (TextChunk), an
 * image (ObjectBox), a break or a ruler (SpecialFragment). A TextBox lays
 * its boxes out in lines. position is x + (y << 16): relative to the
 * element laid out once placed, in the document once offset; size is
 * width + (height << 16).
 */
abstract class BoxHolder {
    /** TextBox modes: not shown; laid out as one box (p, div, h1...); its boxes join the lines around it (b, a, span...). */
    static final int HIDDEN = 0, INLINE = 1, BLOCK = 2;

    TextStyle style;
    BoxHolder next;
    /** Set on the last box of a BLOCK element: that element, whose next box follows this one in a line. */
    TextBox up;
    int position;
    int size;
    /** [3] the parent's mode, [4] 1 for a first child, [5] 1 for a last child, [6] border thickness. */
    final byte[] data = new byte[8];

    BoxHolder(TextStyle style) {
        this.style = style;
    }

    /** Computes size for the width available. */
    void layout(RenderContext rc, int width) {
    }

    /** Draws at (offsetX, offsetY) plus position, when it meets the rows clipTop..clipBottom. */
    abstract void draw(Graphics g, TextStyle parentStyle, int offsetX, int offsetY, int clipTop, int clipBottom);

    /** Applies the style sheet. */
    void visit(StyleSheet sheet) {
    }

    /** Takes what the style inherits and chooses its font. */
    void relayout(TextStyle parentStyle) {
        style.inheritFrom(parentStyle);
    }

    /** Moves by the position of the element it was laid out in. */
    void offset(int x, int y) {
        // x is read back as the low 16 bits, unsigned, and y as the signed high half, so x must
        // stay in 0..65535; a negative x borrows from y.
        position += x + (y << 16);
    }

    /** Places it in a line at (x, y), on the line's bottom. */
    final void place(int x, int y, int lineHeight) {
        // The box's bottom meets the line's bottom: at y 10, line height 20 and box height 12, its
        // top is at 18.
        position = x + ((y + lineHeight - getHeight()) << 16);
    }

    /** The first box to lay out from this one on: itself, or for a BLOCK element its first box. */
    BoxHolder findVisible() {
        return this;
    }

    /** The box laid out after this one, or null at the end of the element being laid out. */
    final BoxHolder nextVisible() {
        BoxHolder box = this;
        // At the end of a chain, follow up from the last box of a BLOCK element to that element
        // and carry on with the element's next box.
        while (box.next == null) {
            if (box.up == null) return null;
            box = box.up;
        }
        return box.next.findVisible();
    }

    /** Whether the point lies in the box. */
    boolean hitTest(int x, int y) {
        int left = position & 0xffff;
        int top = position >> 16;
        return x >= left && x < left + getWidth() && y >= top && y < top + getHeight();
    }

    /** Whether the box meets the rows top..bottom. */
    boolean hitTestAny(int top, int bottom) {
        int y = position >> 16;
        // Both ends are inclusive, so a box ending right at top still counts as meeting the rows.
        return y <= bottom && y + getHeight() >= top;
    }

    final int getWidth() {
        // Subclasses override measureWidth, not this.
        return measureWidth();
    }

    int measureWidth() {
        return size & 0xffff;
    }

    final int getHeight() {
        return size >> 16;
    }

    boolean hasSpaceBefore() {
        return false;
    }

    boolean hasSpaceAfter() {
        return false;
    }

    /** The width of the space before this box when there is one. */
    int gapWidth() {
        return 0;
    }

    /** The border thickness. */
    final int paintInset(int width) {
        return style.getEdgeWidth(42, width);
    }

    final void drawBackground(Graphics g, int x, int y, int w, int h) {
        if (style.backgroundColor != -1) {
            g.setColor(style.backgroundColor);
            g.fillRect(x, y, w, h);
        }
    }

    /** Draws the border (unless its style is none or hidden) inside the rectangle. */
    final void drawBorder(Graphics g, int x, int y, int w, int h, int sides) {
        int[] b = style.borders;
        // No border array, or a style code below 2, draws nothing.
        if (b == null || b[3] < 2) return;
        g.setColor(b[2]);
        // Each pass draws one rectangle a pixel further in, t times. It stops early once the
        // rectangle is down to one pixel wide or high.
        for (int t = style.getEdgeWidth(42, w); t > 0 && w > 1 && h > 1; t--, x++, y++, w -= 2, h -= 2) {
            g.drawRect(x, y, w - 1, h - 1);
        }
    }
}

/*
 * Lays out and draws one word as a box. layout packs the font height and the substring width into
 * size. draw paints the substring at the packed position and, for underlined fonts, draws a line
 * under it. The space flags and gapWidth let line layout decide where gaps of one space go.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/** A word of an HTML text, start to end of text, and whether white space stood around it. */
final class TextChunk extends BoxHolder {
    private final String text;
    private final int start;
    private final int end;
    private final boolean spaceBefore;
    private final boolean spaceAfter;
    /** The gap after it that its underline spans (LineBox.fillGap). */
    int fill;

    TextChunk(String text, int start, int end, TextStyle style, boolean spaceBefore, boolean spaceAfter) {
        super(style);
        this.text = text;
        this.start = start;
        this.end = end;
        this.spaceBefore = spaceBefore;
        this.spaceAfter = spaceAfter;
    }

    final void layout(RenderContext rc, int width) {
        Font f = style.font;
        // The gap from an earlier line layout is cleared; line layout may set it again.
        fill = 0;
        // The height goes in the upper 16 bits and the width in the lower 16, e.g. a 12-pixel font
        // and a 30-pixel word give (12 << 16) + 30.
        size = (f.getHeight() << 16) + f.substringWidth(text, start, end - start);
    }

    final void draw(Graphics g, TextStyle parentStyle, int offsetX, int offsetY, int clipTop, int clipBottom) {
        int y = position >> 16;
        // The position holds y above x; a word wholly outside the clip is skipped.
        if (y > clipBottom || y + getHeight() < clipTop) return;
        style.applyPaint(g, null);
        int x = offsetX + (position & 0xffff);
        y += offsetY;
        g.drawSubstring(text, start, end - start, x, y, Graphics.TOP | Graphics.LEFT);
        if (style.font.isUnderlined()) {
            y += style.font.getBaselinePosition() + 1;
            // The line extends over fill as well, so the underline continues under the gap after
            // the word.
            g.drawLine(x, y, x + getWidth() + fill - 1, y);
        }
    }

    final boolean hasSpaceBefore() {
        return spaceBefore;
    }

    final boolean hasSpaceAfter() {
        return spaceAfter;
    }

    final int gapWidth() {
        return style.font.charWidth(' ');
    }
}

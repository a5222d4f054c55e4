package unnamed;

/** The line that TextBox.layout is filling: its boxes, the width left, its height and gaps. */
final class LineBox {
    BoxHolder[] items = new BoxHolder[16];
    int capacity = 16;
    int count;
    /** The width not used yet. */
    int remaining;
    int lineHeight;
    /** The number and total width of the gaps between words. */
    int gapCount;
    int gapTotal;
    /** The line ended because the next box did not fit. */
    boolean overflow;
    BoxHolder last;

    /** Starts an empty line of that width. */
    final void reset(int width) {
        count = 0;
        remaining = width;
        lineHeight = 0;
        gapCount = 0;
        gapTotal = 0;
        overflow = false;
        last = null;
    }

    /** A gap between two words of the same style belongs to the first (its underline spans it). */
    static void fillGap(BoxHolder last, BoxHolder item, int x, int y, int gap, int lineHeight) {
        if (last instanceof TextChunk && last.style == item.style) ((TextChunk) last).fill = gap;
    }
}

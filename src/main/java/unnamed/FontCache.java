package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Holds a 101-entry string table and a small monospace font.
 */
public final class FontCache {

    static private String[] labels;
    static private Font font;

    /** Creates the 101-entry string table and the font, and measures the font. */
    public static void init() {
        // Each call replaces both statics; the table starts with all 101 entries null.
        FontCache.labels = new String[101];
        FontCache.font = Font.getFont(
            Font.FACE_MONOSPACE,
            Font.STYLE_PLAIN,
            Font.SIZE_SMALL
        );

        // Measure the font; the results are not kept
        int width = FontCache.font.charWidth('W');
        int height = FontCache.font.getHeight();
    }
}

/*
 * Parses one CSS value into a type code and a number: hex, rgb() and named colours give type 5,
 * lengths give 16.16 numbers typed by unit, and anything that throws while parsing ends as type 0.
 */
package unnamed;

/**
 * A parsed CSS value: text (trimmed, lower case) and, by type, a number:
 * 1 pixels (or no unit), 2 em, 3 percent, 8 points, all 16.16; 5 a colour
 * 0xRRGGBB; 0 a keyword.
 */
final class CssValue {
    private static final String[] COLOR_NAMES = { "black", "white", "red", "green", "blue", "yellow", "gray", "grey", "silver", "navy", "maroon", "purple", "orange" };
    private static final int[] COLORS = { 0, 0xffffff, 0xff0000, 0x008000, 0x0000ff, 0xffff00, 0x808080, 0x808080, 0xc0c0c0, 0x000080, 0x800000, 0x800080, 0xffa500 };

    int type;
    int number;
    String text;

    CssValue(String value) {
        String t = text = value.trim().toLowerCase();
        try {
            if (t.startsWith("#")) {
                // Three-digit hex is widened by doubling each digit: #f80 becomes #ff8800.
                if (t.length() == 4) t = "#" + t.charAt(1) + t.charAt(1) + t.charAt(2) + t.charAt(2) + t.charAt(3) + t.charAt(3);
                number = Integer.parseInt(t.substring(1), 16);
                type = 5;
            } else if (t.startsWith("rgb(")) {
                int a = t.indexOf(',');
                int b = t.indexOf(',', a + 1);
                // Components are shifted into place unchecked: rgb(255,128,0) gives 0xff8000. A
                // missing comma or parenthesis throws.
                number = (Integer.parseInt(t.substring(4, a).trim()) << 16) + (Integer.parseInt(t.substring(a + 1, b).trim()) << 8)
                    + Integer.parseInt(t.substring(b + 1, t.indexOf(')')).trim());
                type = 5;
            } else {
                for (int i = 0; i < COLOR_NAMES.length; i++) {
                    if (t.equals(COLOR_NAMES[i])) {
                        number = COLORS[i];
                        type = 5;
                        return;
                    }
                }
                parseLength(t);
            }
        } catch (RuntimeException e) {
            // A failed parse ends as a keyword with number 0.
            type = 0;
            number = 0;
        }
    }

    /** A number with an optional fraction and unit. */
    private void parseLength(String t) {
        int i = t.startsWith("-") ? 1 : 0;
        int whole = 0;
        int frac = 0;
        int scale = 1;
        int n = t.length();
        for (; i < n && t.charAt(i) >= '0' && t.charAt(i) <= '9'; i++) whole = whole * 10 + t.charAt(i) - '0';
        if (i < n && t.charAt(i) == '.') {
            for (i++; i < n && t.charAt(i) >= '0' && t.charAt(i) <= '9'; i++) {
                // Only four fraction digits count, keeping frac << 16 within int; later digits are
                // skipped.
                if (scale < 10000) {
                    frac = frac * 10 + t.charAt(i) - '0';
                    scale *= 10;
                }
            }
        }
        // With no digits or point (a keyword such as auto) type and number stay 0.
        if (i == 0 || (i == 1 && t.charAt(0) == '-')) return;
        // For 1.5em: whole 1, frac 5, scale 10, giving 65536 + 32768 = 98304, then type 2.
        number = (whole << 16) + (frac << 16) / scale;
        if (t.charAt(0) == '-') number = -number;
        String unit = t.substring(i);
        // Any other unit, including none or px, counts as pixels.
        type = unit.equals("%") ? 3 : unit.equals("em") ? 2 : unit.equals("pt") ? 8 : 1;
    }
}

package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A font that measures and draws text: a device font, or a bitmap font
 * that the scene embeds. An embedded font is an image resource (PNG)
 * named by the font family: one row of equal cells holding the glyphs of
 * the characters ' ' to '~' (95 cells, so a cell is the image width / 95
 * pixels wide); the line height is the image height, the baseline is just
 * below the lowest inked row of the 'H' cell. Only the glyphs' alpha counts:
 * they are drawn in the text colour. Other characters take a blank cell.
 */
final class FontHandle {
    private static final int FIRST = 32, COUNT = 95;

    private Font font;
    private int[] pixels;
    private Image tinted;
    private int tint, cell, height, ascent;

    /** A device font: face, style and size are the MIDP Font constants. */
    static FontHandle get(int face, int style, int sizeCode) {
        FontHandle f = new FontHandle();
        f.font = Font.getFont(face, style, sizeCode);
        return f;
    }

    /** The font the scene embeds under that name, or null; size is the strip's own. */
    static FontHandle load(ImageLoader scene, String family, int size) {
        Image strip = scene == null ? null : scene.loader.getCachedImage(family);
        // A strip narrower than 95 pixels would give a zero cell width.
        if (strip == null || strip.getWidth() < COUNT) return null;
        FontHandle f = new FontHandle();
        int w = strip.getWidth();
        // Columns left over past the 95 cells are not used.
        f.cell = w / COUNT;
        f.height = strip.getHeight();
        f.pixels = new int[w * f.height];
        strip.getRGB(f.pixels, 0, w, 0, 0, w, f.height);
        // With an empty 'H' cell, the baseline is the strip's bottom.
        f.ascent = f.height;
        int x0 = ('H' - FIRST) * f.cell;
        scan: for (int y = f.height - 1; y >= 0; y--) {
            for (int x = x0; x < x0 + f.cell; x++) {
                // A pixel counts as ink when its alpha is above 127.
                if ((f.pixels[y * w + x] >>> 24) > 127) {
                    f.ascent = y + 1;
                    break scan;
                }
            }
        }
        // -1 never equals a masked 0xRRGGBB colour, so the first prepare always builds the tinted
        // image.
        f.tint = -1;
        return f;
    }

    final void release() {
        font = null;
        pixels = null;
        tinted = null;
    }

    final int charWidth(char c) {
        // An embedded font gives every character the same width.
        return font != null ? font.charWidth(c) : cell;
    }

    final int measureChars(char[] c, int offset, int length) {
        return font != null ? font.charsWidth(c, offset, length) : length * cell;
    }

    final int measureString(String s) {
        return font != null ? font.stringWidth(s) : s.length() * cell;
    }

    final int getAscent() {
        return font != null ? font.getBaselinePosition() : ascent;
    }

    final int getLineHeight() {
        return font != null ? font.getHeight() : height;
    }

    /** Sets up g to draw in that colour (0xRRGGBB). */
    final void prepare(Graphics g, int color) {
        color &= 0xffffff;
        g.setColor(color);
        if (font != null) {
            g.setFont(font);
        } else if (color != tint) {
            int[] argb = new int[pixels.length];
            for (int i = 0; i < argb.length; i++) {
                argb[i] = (pixels[i] & 0xff000000) | color;
            }
            // argb.length / height is the strip width.
            tinted = Image.createRGBImage(argb, argb.length / height, height, true);
            tint = color;
        }
    }

    /** Draws s at (x, y) by the Graphics anchor, in what prepare set. */
    final void drawLabel(Graphics g, String s, int x, int y, int anchor) {
        if (font != null) {
            g.drawString(s, x, y, anchor);
            return;
        }
        if ((anchor & Graphics.HCENTER) != 0) x -= measureString(s) / 2;
        if ((anchor & Graphics.RIGHT) != 0) x -= measureString(s);
        if ((anchor & Graphics.BASELINE) != 0) y -= ascent;
        if ((anchor & Graphics.BOTTOM) != 0) y -= height;
        // Every character advances one cell; space and characters outside ' '..'~' draw nothing.
        for (int i = 0; i < s.length(); i++, x += cell) {
            int c = s.charAt(i) - FIRST;
            if (c > 0 && c < COUNT) {
                g.drawRegion(tinted, c * cell, 0, cell, height, Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
            }
        }
    }
}

package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Draws translucent areas through a buffer of ARGB pixels. */
final class ArcPainter {
    int width;
    int height;
    int[] pixels;
    int cachedAlpha = -1;
    int cachedColor = -1;
    boolean visible;
    private Image mask;

    /** Sizes the pixel buffer; true when it changed (and must be refilled). */
    final boolean ensureSize(int w, int h) {
        if (w == width && h == height && pixels != null) return false;
        width = w;
        height = h;
        pixels = new int[w * h];
        mask = null;
        return true;
    }

    /**
     * Fills a translucent rounded rectangle (mode 0: a and b are the corner
     * width and height) or pie (mode 1: a and b are the start and arc angles
     * in degrees) in the colour, with the transparency alpha (16.16).
     */
    final void paint(Graphics g, int x, int y, int w, int h, int color, int alpha, int a, int b, int mode) {
        if (w <= 0 || h <= 0) return;
        int opacity = 255 - ((alpha * 255) >> 16);
        if (opacity <= 1) return;
        ensureSize(w, h);
        if (mask == null) mask = Image.createImage(w, h);
        Graphics m = mask.getGraphics();
        int key = ~color & 0xffffff;
        m.setColor(key);
        m.fillRect(0, 0, w, h);
        m.setColor(color);
        if (mode == 0) m.fillRoundRect(0, 0, w, h, a, b);
        else m.fillArc(0, 0, w, h, a, b);
        mask.getRGB(pixels, 0, w, 0, 0, w, h);
        int argb = (color & 0xffffff) | (opacity << 24);
        for (int i = w * h - 1; i >= 0; i--) {
            pixels[i] = (pixels[i] & 0xffffff) == key ? 0 : argb;
        }
        cachedAlpha = -1;
        draw(g, x, y, w, h);
    }

    /**
     * Draws the top left w x h of the pixels, blending their alpha (through an
     * RGB image: drawRGB does not blend on every device).
     */
    final void draw(Graphics g, int x, int y, int w, int h) {
        if (w <= 0 || h <= 0) return;
        Image img = Image.createRGBImage(pixels, width, height, true);
        g.drawRegion(img, 0, 0, w, h, 0, x, y, Graphics.TOP | Graphics.LEFT);
    }
}

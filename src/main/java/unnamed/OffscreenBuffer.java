package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Paints an Image as a texture: stretched to the drawn size, turned by
 * 0, 90, 180 or 270 degrees (Rect.normalize), translucent (alpha 16.16,
 * 0 opaque), with one colour keyed out. Painters of named images come
 * from a pool: create, release, clearPool.
 */
final class OffscreenBuffer {
    private static OffscreenBuffer pool;
    private OffscreenBuffer next;

    Image image;
    int width;
    int height;
    private int offsetX, offsetY;
    /** Key out the colour of the image's top left pixel. */
    private boolean transparent;
    /** The keyed out colour (0xRRGGBB), or -1. */
    private int key = -1;
    /** The colour of a palette image's drawing. */
    private int color;
    /** The image is a drawing in color on the key colour: its blue channel is the coverage. */
    private boolean palette;

    /** The image as last drawn (stretched, turned, translucent, keyed), or null. */
    private Image pixels;
    private int drawnW, drawnH, drawnAlpha, drawnRotation;

    /** A painter of the named image (null image when the scene has none), from the pool. */
    static OffscreenBuffer create(RenderContext ctx, String name) {
        OffscreenBuffer b = pool;
        if (b != null) {
            pool = b.next;
            b.next = null;
        } else {
            b = new OffscreenBuffer();
        }
        b.setTarget(name.length() == 0 ? null : ctx.getImage(name), false);
        b.offsetX = b.offsetY = 0;
        b.key = -1;
        b.palette = false;
        return b;
    }

    /** Puts the painter back into the pool. */
    final void release() {
        setTarget(null, false);
        next = pool;
        pool = this;
    }

    static void clearPool() {
        pool = null;
    }

    /** Paints that image from now on (also once redrawn into); transparent as setTransparent. */
    final void setTarget(Image image, boolean transparent) {
        this.image = image;
        width = image == null ? 0 : image.getWidth();
        height = image == null ? 0 : image.getHeight();
        this.transparent = transparent;
        pixels = null;
    }

    /** The image pixel shown at the texture's top left; the image wraps around. */
    final void setOffset(int x, int y) {
        if (x == offsetX && y == offsetY) return;
        offsetX = x;
        offsetY = y;
        pixels = null;
    }

    final void setTransparent(boolean transparent) {
        if (transparent == this.transparent) return;
        this.transparent = transparent;
        pixels = null;
    }

    /** Pixels of the key colour are not drawn; color is what a palette image was drawn in. */
    final void setColors(int key, int color) {
        this.key = key & 0xffffff;
        this.color = color & 0xffffff;
        pixels = null;
    }

    final void setPalette(boolean palette) {
        this.palette = palette;
        pixels = null;
    }

    final void draw(Graphics g, int x, int y, int w, int h, int alpha, int rotation) {
        if (image == null || w <= 0 || h <= 0 || alpha >= 65536) return;
        boolean side = rotation == 90 || rotation == 270;
        if (alpha <= 0 && key < 0 && !transparent && offsetX == 0 && offsetY == 0
                && w == (side ? height : width) && h == (side ? width : height)) {
            g.drawRegion(image, 0, 0, width, height, rotation == 90 ? Sprite.TRANS_ROT270
                    : rotation == 180 ? Sprite.TRANS_ROT180 : rotation == 270 ? Sprite.TRANS_ROT90
                    : Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
            return;
        }
        if (pixels == null || w != drawnW || h != drawnH || alpha != drawnAlpha || rotation != drawnRotation) {
            pixels = build(w, h, alpha, rotation);
        }
        // an RGB image blends where drawRGB (MicroEmulator) would not
        g.drawImage(pixels, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /** Makes the image as drawn in w x h. */
    private Image build(int w, int h, int alpha, int rotation) {
        int[] src = new int[width * height];
        image.getRGB(src, 0, width, 0, 0, width, height);
        int[] pixels = new int[w * h];
        drawnW = w;
        drawnH = h;
        drawnAlpha = alpha;
        drawnRotation = rotation;
        int opacity = alpha <= 0 ? 255 : 255 - ((alpha * 255) >> 16);
        int k = transparent ? src[0] & 0xffffff : key;
        int span = palette && k >= 0 ? (color & 255) - (k & 255) : 0;
        int ox = offsetX % width;
        int oy = offsetY % height;
        if (ox < 0) ox += width;
        if (oy < 0) oy += height;
        int i = 0;
        for (int dy = 0; dy < h; dy++) {
            for (int dx = 0; dx < w; dx++) {
                int u, v;
                if (rotation == 90) {
                    u = (h - 1 - dy) * width / h;
                    v = dx * height / w;
                } else if (rotation == 180) {
                    u = (w - 1 - dx) * width / w;
                    v = (h - 1 - dy) * height / h;
                } else if (rotation == 270) {
                    u = dy * width / h;
                    v = (w - 1 - dx) * height / w;
                } else {
                    u = dx * width / w;
                    v = dy * height / h;
                }
                u += ox;
                v += oy;
                int p = src[(v < height ? v : v - height) * width + (u < width ? u : u - width)];
                int a = p >>> 24;
                if (span != 0) {
                    a = ((p & 255) - (k & 255)) * 255 / span;
                    a = a < 0 ? 0 : a > 255 ? 255 : a;
                    p = color;
                } else if ((p & 0xffffff) == k) {
                    a = 0;
                }
                pixels[i++] = (a * opacity / 255) << 24 | (p & 0xffffff);
            }
        }
        return Image.createRGBImage(pixels, w, h, true);
    }
}

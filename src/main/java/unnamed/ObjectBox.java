package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An img: src in style.src, width and height attributes in
 * style.imageWidth and imageHeight (else the image's own, 16 until it is
 * loaded). An image the scene does not hold loads through a LinkLoader.
 */
final class ObjectBox extends BoxHolder implements ImageConsumer {
    private final HtmlParser owner;
    private Image image;
    private LinkLoader loader;

    ObjectBox(TextStyle style, HtmlParser owner) {
        super(style);
        this.owner = owner;
    }

    final void layout(RenderContext rc, int width) {
        String src = style.src;
        // The scene is looked up once, and only one loader is made, so repeated layouts start no
        // new loads.
        if (image == null && src != null) {
            if (rc.hasImage(src)) image = rc.getImage(src);
            else if (loader == null) loader = new LinkLoader(src, this, rc);
        }
        int w = style.imageWidth > 0 ? style.imageWidth : image != null ? image.getWidth() : 16;
        int h = style.imageHeight > 0 ? style.imageHeight : image != null ? image.getHeight() : 16;
        // Height goes in the high 16 bits and width in the low: 20x10 gives (10 << 16) + 20 =
        // 655380.
        size = (h << 16) + w;
    }

    final void draw(Graphics g, TextStyle parentStyle, int offsetX, int offsetY, int clipTop, int clipBottom) {
        // position is packed the same way: x low, y high.
        int x = offsetX + (position & 0xffff);
        int y = offsetY + (position >> 16);
        if (image != null) {
            g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
        } else {
            g.setColor(0x808080);
            // The outline is one pixel smaller, so it stays inside the box.
            g.drawRect(x, y, getWidth() - 1, getHeight() - 1);
        }
    }

    public final void consume(Image image) {
        // A failed load (null) keeps the grey box. markDirty asks for a new layout at the image's
        // size.
        if (image != null) {
            this.image = image;
            owner.markDirty();
        }
    }
}

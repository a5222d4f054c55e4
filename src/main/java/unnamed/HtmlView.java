package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The HTML view, a texture node of an appearance: it shows HTML in the
 * rectangle of its shape (ShapeItem), on the appearance colour unless the
 * appearance is not filled. children[0]: the markup, or when it does not
 * start with '<' the name or URL of an HTML document; children[1]: set to
 * the href of a link when it is activated (select key, or a tap on it).
 * The down and up keys move between the links in view (the one in focus
 * is orange unless the page styles a:hover), and scroll when there is
 * none further.
 */
final class HtmlView extends ChildContainer implements Matcher, TagListener {
    private RenderContext ctx;
    private String markup = "";
    private HtmlParser parser;
    /** The width laid out for, -1 to parse again; the height shown, the document's and the first row shown. */
    private int width = -1;
    private int height;
    private int docHeight;
    private int scroll;
    private boolean filled;

    HtmlView() {
        super(2);
        children[0] = new StringField("", this);
        children[1] = new StringField("");
    }

    final void attach(RenderContext ctx) {
        this.ctx = ctx;
        ctx.dispatcher.addListener(this);
        onChanged(children[0]);
    }

    final void detach(RenderContext ctx) {
        ctx.dispatcher.removeListener(this);
    }

    public final void onChanged(Child child) {
        String source = ((StringField) children[0]).text;
        markup = "";
        // The old markup is dropped at once so nothing stale shows; a loaded document arrives
        // through setLoadedText.
        if (source.trim().startsWith("<")) markup = source;
        else if (ctx != null && source.length() > 0) new LinkLoader(source, this, ctx);
        // -1 never equals a drawn width, so the next drawText parses again.
        width = -1;
        dirty = true;
    }

    /** The loaded document. */
    public final void setLoadedText(String text) {
        markup = text;
        width = -1;
        dirty = true;
    }

    final boolean render(RenderContext ctx, Rect dirtyRect, boolean force) {
        this.ctx = ctx;
        layer = ctx.layer;
        layer.text = this;
        layer.image = null;
        filled = layer.filled;
        return consumeDirty(force) | (parser != null && parser.isDirty());
    }

    /** 0: the shape fills the background; 1: it does not. */
    final int getLineCount() {
        return filled ? 0 : 1;
    }

    /** Called by the shape as it renders, with its pixel bounds: lays the document out and draws after the shape. */
    final void drawText(int x, int y, int w, int h, int rotation) {
        // A new width means a new parse and a layout from the top.
        if (w != width) {
            width = w;
            scroll = 0;
            parser = new HtmlParser(w, ctx);
            // This default rule goes in before the page's markup, which can restyle a:hover.
            parser.setLoadedText("a:hover { color: #ff8000 }");
            XmlElement root = new XmlTokenizer(markup, 2).root;
            if (root != null) root.writeTo(parser);
            parser.applyStyleSheet();
        }
        if (parser.isDirty()) docHeight = parser.layoutHeight(ctx);
        height = h;
        bounds.set(x, y, x + w, y + h);
        ctx.attachComponent(this);
    }

    final void paint(RenderContext ctx) {
        Graphics g = ctx.graphics;
        int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
        // The +1 keeps the last column and row of the rectangle from being clipped.
        g.clipRect(bounds.left, bounds.top, width + 1, height + 1);
        parser.paint(g, bounds.left, bounds.top, scroll, scroll + height);
        // Restores the caller's clip.
        g.setClip(cx, cy, cw, ch);
    }

    public final boolean isSelected(RenderContext ctx) {
        Clip e = ctx.clip;
        if (parser == null || e.type != Clip.PRESS) return false;
        if (e.kind == Clip.POINTER) {
            if (!e.accepts(bounds)) return false;
            // Pointer coordinates become document coordinates: relative to the view, plus scroll.
            return activate(parser.findAnchorAt(e.x - bounds.left, e.y - bounds.top + scroll));
        }
        int action = 0;
        try {
            action = ctx.canvas.getGameAction(e.keyChar);
        } catch (IllegalArgumentException ex) {
        }
        if (action == Canvas.FIRE) return activate(parser.getActiveAnchor());
        int step = action == Canvas.DOWN ? 1 : action == Canvas.UP ? -1 : 0;
        if (step == 0) return false;
        int from = scroll;
        // from = -1 can never equal scroll, so moving the focus always reports a change.
        if (parser.nextAnchor(step, scroll, scroll + height) != null) from = -1;
        else {
            int to = scroll + step * 16;
            // Clamped to docHeight - height first and to 0 after, so a document shorter than the
            // view stays at 0. With docHeight 100, height 80 and scroll 10, down gives 26, clamped
            // to 20.
            scroll = to > docHeight - height ? docHeight - height : to;
            if (scroll < 0) scroll = 0;
            // Focus on a link scrolled out of view is dropped.
            parser.clearAnchorIfOutside(scroll, scroll + height);
        }
        dirty = true;
        return scroll != from;
    }

    /** Writes the link's href to children[1]. */
    private boolean activate(TextBox link) {
        // A link without an href does nothing and returns false.
        if (link == null || link.style.href == null) return false;
        ((StringField) children[1]).setText(link.style.href);
        return true;
    }
}

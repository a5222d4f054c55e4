package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * One loaded scene document: its Loader and its root node. The scene is
 * read on a thread of its own; getState() is 2 while it loads, 3 once
 * loaded and -1 when it failed (error then tells why).
 */
final class ImageLoader implements NamedObject, Runnable {
    final Loader loader;
    final String name;
    ChildContainer root;
    String error;
    private int state = 2;
    private final Vector inlines = new Vector();
    private final Hashtable images = new Hashtable();
    /** The cache namespace current where the scene was asked for. */
    private final String space = CacheNamespace.getCacheManager().name;

    ImageLoader(Loader parent, String name) {
        this.loader = new Loader(parent);
        this.name = name;
        // The thread starts last, after loader, name and space are set.
        new Thread(this).start();
    }

    public final void run() {
        InputStream in = null;
        try {
            in = open(name, space);
            if (in == null) throw new RuntimeException("cannot open " + name);
            ChildContainer node = loader.read(new DataInputStream(in));
            // root and state change together under the lock, so a state of 3 from getState means
            // root is set.
            synchronized (this) {
                root = node;
                state = 3;
            }
        } catch (Throwable e) {
            synchronized (this) {
                // Some throwables carry no message; their toString is used then.
                error = e.getMessage() == null ? e.toString() : e.getMessage();
                state = -1;
            }
        } finally {
            try {
                if (in != null) in.close();
            } catch (Exception e) {
            }
        }
        // A frame is asked for whether the load worked or failed.
        Flags.changed = true;
    }

    /** Opens a jar resource (a name without a scheme) or a URL, through a data link (unnamed cache namespace). */
    static InputStream open(String name) throws java.io.IOException {
        return open(name, "");
    }

    /** Opens it through a data link whose URL bytes are cached in that namespace. */
    static InputStream open(String name, String space) throws java.io.IOException {
        // Only URL reads are cached; a jar name is read from the jar.
        return new FileWriter(name, 0, space).openStream();
    }

    final synchronized int getState() {
        return state;
    }

    public final String getName() {
        return name;
    }

    final void attach(RenderContext ctx) {
        // root is null until the state is 3, so these calls assume a loaded scene. ctx.resources
        // points at this scene while its nodes run and is put back after.
        ImageLoader saved = enter(ctx);
        root.attach(ctx);
        ctx.resources = saved;
    }

    final void detach(RenderContext ctx) {
        ImageLoader saved = enter(ctx);
        root.detach(ctx);
        ctx.resources = saved;
    }

    final void show(RenderContext ctx) {
        ImageLoader saved = enter(ctx);
        root.show(ctx);
        ctx.resources = saved;
    }

    final void hide(RenderContext ctx) {
        ImageLoader saved = enter(ctx);
        root.hide(ctx);
        ctx.resources = saved;
    }

    final boolean render(RenderContext ctx, Rect dirtyRect, boolean force) {
        ImageLoader saved = enter(ctx);
        boolean changed = root.render(ctx, dirtyRect, force);
        ctx.resources = saved;
        return changed;
    }

    private ImageLoader enter(RenderContext ctx) {
        ImageLoader saved = ctx.resources;
        ctx.resources = this;
        ctx.loader = loader;
        return saved;
    }

    final void register(InlineLocaleHandler handler) {
        // A handler is listed once, however often it registers.
        if (!inlines.contains(handler)) inlines.addElement(handler);
    }

    final void unregister(InlineLocaleHandler handler) {
        inlines.removeElement(handler);
    }

    /** The smallest answer of the inline scenes for that time, or Integer.MAX_VALUE. */
    final int getOffset(int time) {
        int result = Integer.MAX_VALUE;
        for (int i = 0; i < inlines.size(); i++) {
            int t = ((InlineLocaleHandler) inlines.elementAt(i)).getInlineOffset(time);
            // Handlers answering -1 are left out.
            if (t != -1 && t < result) result = t;
        }
        return result;
    }

    final boolean hasImage(String key) {
        return images.containsKey(key);
    }

    final Image loadImage(String key) {
        return (Image) images.get(key);
    }

    final void putImage(String key, Image image) {
        images.put(key, image);
    }
}

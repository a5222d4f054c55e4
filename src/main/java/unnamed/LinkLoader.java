package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Loads a URL (or a jar resource) on a thread of its own and hands the
 * result back between frames: an Image to an ImageConsumer (null when it
 * failed; a loaded image is kept by the scene under its path, see
 * RenderContext.hasImage), the text to a TagListener.
 */
final class LinkLoader implements Runnable {
    final String path;
    private Object consumer;
    private final ImageLoader scene;
    private final Object lock;

    LinkLoader(String url, Object consumer, RenderContext ctx) {
        path = url;
        this.consumer = consumer;
        scene = ctx == null ? null : ctx.resources;
        // the canvas renders its frames holding its own lock
        lock = ctx != null && ctx.canvas != null ? (Object) ctx.canvas : this;
        // The thread starts after every field is set.
        new Thread(this).start();
    }

    /** The result will not be handed back. */
    final void cancel() {
        consumer = null;
    }

    public final void run() {
        Image image = null;
        String text = null;
        InputStream in = null;
        try {
            in = ImageLoader.open(path);
            if (in != null) {
                if (consumer instanceof ImageConsumer) {
                    // Any consumer that is not an ImageConsumer gets the bytes as UTF-8 text.
                    image = Image.createImage(in);
                } else {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buf = new byte[1024];
                    for (int n; (n = in.read(buf)) > 0;) out.write(buf, 0, n);
                    text = new String(out.toByteArray(), "UTF-8");
                }
            }
        } catch (Throwable e) {
        } finally {
            try {
                if (in != null) in.close();
            } catch (Exception e) {
            }
        }
        // Any failure leaves image and text null: an ImageConsumer still gets null, while a
        // TagListener gets nothing.
        synchronized (lock) {
            // The consumer is read once under the lock, so a cancel before this point drops the
            // result.
            Object c = consumer;
            // The image is kept by the scene even when the result was cancelled.
            if (image != null && scene != null) scene.putImage(path, image);
            if (c instanceof ImageConsumer) {
                ((ImageConsumer) c).consume(image);
            } else if (c instanceof TagListener && text != null) {
                ((TagListener) c).setLoadedText(text);
            }
            Flags.changed = true;
        }
    }
}

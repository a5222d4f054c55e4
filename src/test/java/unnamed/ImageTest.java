/*
 * Plays scenes of textured rectangles headless and checks single screen pixels. Images come from
 * embedded PNG resources and from a local HttpServer that holds back one reply until the test
 * releases it, so the loading alternate can be seen first. Other cases cover a 404, an offscreen
 * box with a drawn circle, transparency, stretching, a keyed-out colour and a 90 degree turn. A
 * Probe node put inside an offscreen box records the pointer position as that box maps it.
 */
package unnamed;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/** Images and textures: ImageWidget, LinkLoader, OffscreenBuffer and OffscreenBox, played by the player. */
public class ImageTest {

    /** A w x h PNG of colour rgb, with its right half (inner < 0) or its middle of colour inner. */
    static byte[] png(int w, int h, int rgb, int inner) throws Exception {
        // inner < 0 makes the left half rgb and the right half ~inner, so ~0x0000ff gives a blue
        // right half. Otherwise the middle square is inner: on 20x20 that is x and y from 5 to 14.
        BufferedImage im = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                im.setRGB(x, y, inner < 0 ? (x < w / 2 ? rgb : ~inner)
                    : (x >= w / 4 && x < w * 3 / 4 && y >= h / 4 && y < h * 3 / 4 ? inner : rgb));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(im, "png", out);
        return out.toByteArray();
    }

    /** A rectangle at (x, y) whose appearance has that transparency; the caller writes its texture node. */
    static SceneWriter open(SceneWriter w, double x, double y, double alpha) throws Exception {
        // Leaves field 3 open, so the caller writes the texture node there.
        return SceneTest.at(w, 0, x, y, 1).node(2, 0).field(0).node(3, 0).field(1).fixed(alpha).field(3);
    }

    /** Ends the appearance; the rectangle's size (negative: the image's). */
    static SceneWriter close(SceneWriter w, double width, double height) throws Exception {
        return w.end().field(1).node(4, 0).field(0).vec2(width, height).end().end().end();
    }

    static SceneWriter image(SceneWriter w, int def, String url) throws Exception {
        // Field 2 lists two alternates: the first shows while loading, the second once the URL
        // turns out to be missing.
        return w.node(17, def).field(0).strings(url).field(2).strings("yellow.png", "magenta.png");
    }

    static void tickUntil(SceneCanvas c, int x, int y, int rgb) throws Exception {
        // Ticks for at most 500 times 10 ms; the hex strings make a failing colour readable.
        for (int i = 0; i < 500 && Device.pixel(c, x, y) != rgb; i++) {
            Thread.sleep(10);
            c.tick();
        }
        assertEquals(Integer.toHexString(rgb), Integer.toHexString(Device.pixel(c, x, y)));
    }

    @Test
    public void embeddedServedMissingAndOffscreenTexturesShow() throws Exception {
        // Holds the reply for /blue.png until the test counts down, so the loading state can be
        // checked first.
        final CountDownLatch serve = new CountDownLatch(1);
        final byte[] blue = png(20, 20, 0x0000ff, 0x0000ff);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A thread pool lets the 404 for none.png go out while the blue reply is still held.
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.createContext("/", ex -> {
            boolean found = ex.getRequestURI().getPath().equals("/blue.png");
            try {
                // Waits at most 10 s, and an interrupt only ends the wait.
                if (found) serve.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
            }
            // A length of -1 sends the 404 with no body.
            ex.sendResponseHeaders(found ? 200 : 404, found ? blue.length : -1);
            if (found) ex.getResponseBody().write(blue);
            ex.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            SceneWriter w = new SceneWriter().resource("red.png", 48059, png(20, 10, 0xff0000, 0xff0000))
                .resource("yellow.png", 48059, png(20, 20, 0xffff00, 0xffff00))
                .resource("magenta.png", 48059, png(20, 20, 0xff00ff, 0xff00ff));
            w.node(1, 0).field(0).i32(4);
            // Scene y runs upward: the rectangle at (-60, 60) lands at screen (cx - 60, cy - 60).
            close(image(open(w, -60, 60, 0), 1, "red.png").end(), -1, -1);
            close(image(open(w, 60, 60, 0), 0, base + "/blue.png").end(), -1, -1);
            close(image(open(w, -60, -60, 0), 0, base + "/none.png").end(), -1, -1);
            // A 40x40 offscreen box with one child, the green circle below whose field 0 is 15.
            open(w, 60, -60, 0).node(18, 0).field(1).vec2(40, 40).field(0).i32(1);
            SceneTest.shape(w, 0, 0x00ff00, 0, true).node(5, 0).field(0).fixed(15).end().end();
            close(w.end(), -1, -1).end();
            SceneCanvas c = Device.play(w.save("images.bin"));
            int cx = c.getWidth() / 2, cy = c.getHeight() / 2;
            assertEquals(0xff0000, Device.pixel(c, cx - 60, cy - 60));
            // red.png is 10 pixels tall, so its top edge is 5 above the centre and 7 above is
            // background.
            assertEquals(0xffffff, Device.pixel(c, cx - 60, cy - 67));
            Vec2fField size = (Vec2fField) c.scene.loader.refs[1].children[1];
            // Image-sized rectangles take the image's size in 16.16 fixed point: 20 << 16 =
            // 1310720.
            assertEquals(20 << 16, size.x);
            assertEquals(10 << 16, size.y);
            // loading: the first alternate; a missing URL: the second
            assertEquals(0xffff00, Device.pixel(c, cx + 60, cy - 60));
            // none.png gets a 404, so the second alternate, magenta, shows.
            tickUntil(c, cx - 60, cy + 60, 0xff00ff);
            // Only now is the blue reply released.
            serve.countDown();
            tickUntil(c, cx + 60, cy - 60, 0x0000ff);
            // the circle drawn into the offscreen box, and the box's corner
            assertEquals(0x00ff00, Device.pixel(c, cx + 60, cy + 60));
            assertEquals(0x00ff00, Device.pixel(c, cx + 60 + 13, cy + 60));
            // (17, 17) lies about 24 from the centre, outside a circle of 15 but inside the box,
            // whose half width is 20; 25 lies past the box.
            assertEquals(0xffffff, Device.pixel(c, cx + 60 + 17, cy + 60 + 17));
            assertEquals(0xffffff, Device.pixel(c, cx + 60 + 25, cy + 60));
        } finally {
            // Runs in finally so a failed assertion still frees the port.
            server.stop(0);
        }
    }

    @Test
    public void translucentStretchedKeyedAndTurnedImages() throws Exception {
        SceneWriter w = new SceneWriter().resource("red.png", 48059, png(20, 10, 0xff0000, 0xff0000))
            .resource("framed.png", 48059, png(20, 20, 0x000000, 0xff0000))
            .resource("halves.png", 48059, png(20, 10, 0xff0000, ~0x0000ff));
        w.node(1, 0).field(0).i32(3);
        // half transparent, stretched to 40 x 20
        close(open(w, -60, 60, 0.5).node(17, 0).field(0).strings("red.png").end(), 40, 20);
        // transparency flag: the colour of the top left pixel is keyed out
        close(open(w, 60, 60, 0).node(17, 0).field(0).strings("framed.png").field(4).bool(true).end(), -1, -1);
        // turned by 90 degrees: the right half (blue) on top
        w.node(9, 0).field(1).vec2(0, -60).field(3).fixed(Math.PI / 2).field(0).i32(1).node(2, 0).field(0).node(3, 0).field(3);
        close(w.node(17, 0).field(0).strings("halves.png").end(), -1, -1).end();
        SceneCanvas c = Device.play(w.save("images2.bin"));
        int cx = c.getWidth() / 2, cy = c.getHeight() / 2;
        // Half-transparent red over white: red stays 0xff and blue comes to about 0x80, within 2.
        int pink = Device.pixel(c, cx - 60 + 15, cy - 60 + 5);
        assertEquals(0xff, pink >> 16);
        assertEquals(0x80, pink & 0xff, 2);
        // Stretched to 20 tall, the image reaches 10 pixels from its centre, so 12 below the
        // centre is background.
        assertEquals(0xffffff, Device.pixel(c, cx - 60 + 15, cy - 60 + 12));
        assertEquals(0xff0000, Device.pixel(c, cx + 60, cy - 60));
        // framed.png's top left pixel is black, so its black frame is keyed out and shows white,
        // while the middle stays red.
        assertEquals(0xffffff, Device.pixel(c, cx + 60 - 8, cy - 60 - 8));
        // halves.png is 20x10 with blue on the right; turned by pi/2, the blue half lies 5 above
        // the centre and the red half 5 below.
        assertEquals(0x0000ff, Device.pixel(c, cx, cy + 60 - 5));
        assertEquals(0xff0000, Device.pixel(c, cx, cy + 60 + 5));
        // Turned, the image is only 10 wide, so 8 pixels to the side is background.
        assertEquals(0xffffff, Device.pixel(c, cx + 8, cy + 60));
    }

    /** Records the pointer position that the nodes inside an OffscreenBox see. */
    static final class Probe extends ChildContainer {
        /**
         * -1 marks a probe that never saw a positioned pointer.
         */
        int x = -1, y = -1;

        Probe() {
            super(0);
        }

        boolean render(RenderContext ctx, Rect dirtyRect, boolean force) {
            // Only records while the clip carries a pointer position.
            if (ctx.clip.hasPosition()) {
                x = ctx.clip.x;
                y = ctx.clip.y;
            }
            return false;
        }
    }

    @Test
    public void pointerIsMappedIntoTheOffscreenBox() throws Exception {
        SceneWriter w = new SceneWriter();
        // The box, DEF 2, gets one empty child, which the test replaces with the probe once the
        // scene is loaded.
        open(w, 60, -60, 0).node(18, 2).field(1).vec2(40, 40).field(0).i32(1).node(1, 0).end();
        close(w.end(), -1, -1);
        SceneCanvas c = Device.play(w.save("images3.bin"));
        Probe probe = new Probe();
        ((ChildList) c.scene.loader.refs[2].children[0]).items[0] = probe;
        int cx = c.getWidth() / 2, cy = c.getHeight() / 2;
        // The box is centred at screen (cx + 60, cy + 60) and is 40 wide, so the press lies 5 and
        // 7 from its centre and maps to 20 + 5 = 25 and 20 + 7 = 27 inside it.
        c.pointerPressed(cx + 65, cy + 67);
        c.tick();
        assertEquals(25, probe.x);
        assertEquals(27, probe.y);
        // Outside the box the clip is back in screen coordinates.
        assertEquals(cx + 65, c.ctx.clip.x);
    }
}

/*
 * Runs a local HttpServer that counts requests per path, records each request's Cookie header,
 * delays /a.bin by 300 ms and sets a sid cookie for every path starting with /a. Each test stores
 * the bodies it needs in bodies before a scene asks for them; any other path gets a 404. Scenes
 * with inline nodes, namespaces and scripts are played against the server, while the rest drive
 * TextSlots, the file connector, CookieJar and CacheManager directly.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import org.microemu.cldc.file.FileSystem;
import org.microemu.cldc.file.FileSystemConnectorImpl;

import com.sun.net.httpserver.HttpServer;

/** Inline scenes, locales, cache namespaces and data links, against an http server on 127.0.0.1. */
public class LinkTest {
    private HttpServer server;
    private String base;
    /** Served bodies by path, the hits per path and the Cookie header of each request. */
    private final Hashtable bodies = new Hashtable();
    /**
     * hits and cookies are filled under the test object's monitor, which hits(path) also holds
     * while reading.
     */
    private final Hashtable hits = new Hashtable();
    private final Vector cookies = new Vector();

    @Before
    public void start() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            synchronized (this) {
                Integer n = (Integer) hits.get(path);
                hits.put(path, n == null ? 1 : n + 1);
                // Without a Cookie header the entry reads "path null".
                String c = ex.getRequestHeaders().getFirst("Cookie");
                cookies.addElement(path + " " + c);
            }
            byte[] body = (byte[]) bodies.get(path);
            try {
                if (path.equals("/a.bin")) Thread.sleep(300); // two links for it overlap
            } catch (InterruptedException e) {
            }
            if (path.startsWith("/a")) ex.getResponseHeaders().add("Set-Cookie", "sid=7; Path=/");
            // A length of -1 sends the 404 with no body.
            ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private synchronized int hits(String path) {
        Integer n = (Integer) hits.get(path);
        return n == null ? 0 : n;
    }

    private void serve(String path, int rgb) throws Exception {
        // A scene of one 20x20 rectangle of that colour, served as raw bytes.
        bodies.put(path, SceneTest.rect(new SceneWriter(), rgb, 20, 20).build());
    }

    /** An inline node with a DEF number, its URL, locale table and locales. */
    private static SceneWriter inline(SceneWriter w, int def, String url, String[] table, String... locales) throws Exception {
        w.node(19, def);
        // The URL and locale fields are written only when given; end closes the node.
        if (url != null) w.field(0).strings(url);
        if (table != null) w.field(1).strings(table).field(2).strings(locales);
        return w.end();
    }

    /** Ticks until the pixel at (dx, dy) from the centre has that colour (or 3 s went by). */
    private static int waitFor(SceneCanvas c, int dx, int dy, int rgb) throws Exception {
        // Returns the last pixel read, so a failing assertion shows the colour actually drawn
        // after up to 300 ticks of 10 ms.
        int p = -1;
        for (int i = 0; i < 300 && (p = Device.pixel(c, c.getWidth() / 2 + dx, c.getHeight() / 2 + dy)) != rgb; i++) {
            Thread.sleep(10);
            c.tick();
        }
        return p;
    }

    private static void setUrl(SceneCanvas c, int def, String url) {
        ((TextArray) c.scene.loader.refs[def].children[0]).setItem(0, url);
    }

    @Test
    public void inlineSceneOverHttpShowsItsShapesAndAMissingOneNothing() throws Exception {
        serve("/sub.bin", 0xff0000);
        SceneWriter w = new SceneWriter();
        w.node(1, 0).field(0).i32(3);
        inline(w, 0, base + "/sub.bin", null);
        // Scene y runs upward, so the blue rectangle at (0, -50) shows at screen cy + 50.
        SceneTest.at(w, 0, 50, 0, 1);
        inline(w, 0, base + "/missing.bin", null).end();
        SceneTest.at(w, 0, 0, -50, 1);
        SceneTest.rect(w, 0x0000ff, 20, 20).end();
        w.end();
        SceneCanvas c = Device.play(w.save("inline.bin"));
        assertEquals(0xff0000, waitFor(c, 0, 0, 0xff0000));
        assertEquals(0x0000ff, Device.pixel(c, c.getWidth() / 2, c.getHeight() / 2 + 50));
        assertEquals(0xffffff, Device.pixel(c, c.getWidth() / 2 + 50, c.getHeight() / 2));
        // The missing scene is asked for once and not retried.
        assertEquals(1, hits("/missing.bin"));
    }

    @Test
    public void localeTablePicksTheFrFile() throws Exception {
        serve("/en.bin", 0xff0000);
        serve("/fr.bin", 0x00ff00);
        String saved = System.getProperty("microedition.locale");
        // The locale is restored in finally so other tests keep theirs.
        System.setProperty("microedition.locale", "fr-FR");
        try {
            SceneWriter w = new SceneWriter();
            inline(w, 0, base + "/en.bin", new String[] {"en", base + "/en.bin", "fr", base + "/fr.bin"}, "auto", "en");
            SceneCanvas c = Device.play(w.save("locale.bin"));
            assertEquals(0x00ff00, waitFor(c, 0, 0, 0x00ff00));
            // With locale fr-FR the table's fr entry is loaded, and en.bin is never requested
            // although the URL field names it.
            assertEquals(0, hits("/en.bin"));
        } finally {
            if (saved == null) System.clearProperty("microedition.locale");
            else System.setProperty("microedition.locale", saved);
        }
    }

    @Test
    public void cookiesGoBackAndNamespacesShareTheirCache() throws Exception {
        serve("/a.bin", 0xff0000);
        serve("/b.bin", 0x00ff00);
        SceneWriter w = new SceneWriter();
        w.node(1, 0).field(0).i32(3);
        w.node(20, 0).field(1).strings("ns").field(0).i32(1);
        inline(w, 1, base + "/a.bin", null).end();
        SceneTest.at(w, 0, 50, 0, 1).node(20, 0).field(1).strings("ns").field(0).i32(1);
        // Both nodes in namespace "ns" ask for a.bin at once while its reply is delayed.
        inline(w, 2, base + "/a.bin", null).end().end(); // the same URL at once
        w.node(20, 0).field(1).strings("other").field(0).i32(1);
        // DEF 3 starts with no URL, in a namespace of another name.
        inline(w, 3, null, null).end();
        w.end();
        SceneCanvas c = Device.play(w.save("namespace.bin"));
        assertEquals(0xff0000, waitFor(c, 0, 0, 0xff0000));
        assertEquals(0xff0000, waitFor(c, 50, 0, 0xff0000));
        setUrl(c, 1, base + "/b.bin");
        assertEquals(0x00ff00, waitFor(c, 0, 0, 0x00ff00));
        // The sid cookie set by the a.bin reply goes back with the request for b.bin.
        assertTrue(cookies.toString(), cookies.contains("/b.bin sid=7"));
        setUrl(c, 1, base + "/a.bin");
        assertEquals(0xff0000, waitFor(c, 0, 0, 0xff0000));
        setUrl(c, 3, base + "/b.bin"); // a namespace of another name
        for (int i = 0; i < 30; i++) {
            Thread.sleep(10);
            c.tick();
        }
        // One hit for a.bin: both early nodes and the switch back were served without a second
        // request.
        assertEquals(1, hits("/a.bin"));
        // Two hits for b.bin: namespace "other" does not share the cache of "ns".
        assertEquals(2, hits("/b.bin"));
        // the last namespace "ns" gone, its cache is closed
        c.scene.hide(c.ctx);
        // Acquiring "ns" again gives a manager without a.bin, and the release balances that
        // acquire.
        assertNull(CacheNamespace.acquireCacheManager("ns").get(base + "/a.bin"));
        CacheNamespace.releaseCacheManager("ns");
    }

    @Test
    public void slotLinksLoadOnTheWorkerAndRepeatFromTheCache() throws Exception {
        bodies.put("/t.txt", "hello".getBytes("UTF-8"));
        RenderContext ctx = new RenderContext();
        // Opens a slot for the URL and polls up to 3 s until it finishes.
        int id = TextSlots.open(ctx, base + "/t.txt", 1);
        for (int i = 0; i < 300 && !TextSlots.isFinished(id); i++) Thread.sleep(10);
        assertEquals("hello", TextSlots.drainText(id));
        assertEquals(4, TextSlots.getStatus(id));
        // An open slot registers an object named after its URL in the context; closing both slots
        // removes it.
        assertNotNull(ctx.findNamed(base + "/t.txt"));
        int again = TextSlots.open(ctx, base + "/t.txt", 1);
        for (int i = 0; i < 300 && !TextSlots.isFinished(again); i++) Thread.sleep(10);
        // The second open of the same URL reports 4 with 0x10 added, and the single hit shows that
        // it came from the cache.
        assertEquals(4 | 0x10, TextSlots.getStatus(again));
        assertEquals("hello", TextSlots.readText(again, true, null));
        assertEquals(1, hits("/t.txt"));
        TextSlots.close(ctx, id);
        TextSlots.close(ctx, again);
        assertNull(ctx.findNamed(base + "/t.txt"));
        int missing = TextSlots.open(ctx, base + "/none.txt", 1);
        for (int i = 0; i < 300 && !TextSlots.isFinished(missing); i++) Thread.sleep(10);
        // A 404 ends the slot with status 8.
        assertEquals(8, TextSlots.getStatus(missing));
        TextSlots.close(ctx, missing);
    }

    @Test
    public void aSceneFromAFileClosesItsConnection() throws Exception {
        // The parent of the test class directory becomes the file system root, and reflection
        // reads the connector's private list of open connections.
        String dir = new File(SceneWriter.class.getResource("/").getFile()).getParent();
        FileSystem fs = new FileSystem();
        HashMap p = new HashMap();
        p.put("fsRoot", dir);
        fs.registerImplementation(p);
        Field f = FileSystem.class.getDeclaredField("impl");
        f.setAccessible(true);
        FileSystemConnectorImpl files = (FileSystemConnectorImpl) f.get(fs);
        f = FileSystemConnectorImpl.class.getDeclaredField("openConnection"); // MicroEmulator warns of these at exit
        f.setAccessible(true);
        try {
            SceneCanvas c = Device.play("file:///test-classes" + SceneTest.rect(new SceneWriter(), 0xff0000, 20, 20).save("f.bin"));
            // State 3 after the load, with no file connection left open.
            assertEquals(3, c.scene.getState());
            assertEquals(0, ((List) f.get(files)).size());
        } finally {
            // Unregisters in finally so other tests see no file system.
            files.unregisterImplementation();
        }
    }

    @Test
    public void cookiesGoToTheirHostAndItsSubdomainsOnly() {
        CookieJar.setCookie("k=1", "site.test");
        assertEquals("k=1", CookieJar.getCookies("www.site.test"));
        // mysite.test only ends with the same letters and gets none.
        assertNull(CookieJar.getCookies("mysite.test"));
    }

    @Test
    public void switchingFromAnInlineSceneKeepsTheOuterResources() throws Exception {
        // The inner scene carries its own resource named "s", of another type than the outer one.
        bodies.put("/in.bin", SceneTest.rect(new SceneWriter().resource("s", 52309, new byte[0]), 0xff0000, 20, 20).build());
        SceneWriter w = new SceneWriter().resource("s", 52428, new ScriptTest.Asm().i(0, 5).op(5, 2, 0).entry(0).build());
        inline(w.node(11, 1).field(1).i32(2), 0, base + "/in.bin", null);
        w.node(14, 2).declare(1).field(0).str("s").end().end();
        SceneCanvas c = Device.play(w.save("inline-switch.bin"));
        assertEquals(0xff0000, waitFor(c, 0, 0, 0xff0000));
        ((ValueItem) c.scene.loader.refs[1].children[0]).setValue(1); // the script node, its "s" the outer one
        c.tick();
        // Field 1 of DEF 2 holds 5, the value set by the outer script, though the inline scene
        // also has an "s".
        assertEquals(5, ((ValueItem) c.scene.loader.refs[2].children[1]).value);
    }

    @Test
    public void scriptOpensALinkAndReadsItsTextOnSuccess() throws Exception {
        bodies.put("/s.txt", " hi there ".getBytes("UTF-8"));
        byte[] script = new ScriptTest.Asm()
            .s(0, base + "/s.txt").i(1, 1).op(37, 0, 0)                     // slot = open(url, 1)
            .s(1, "onSuccess").i(2, 10).i(3, 1).op(10, 4, 0).op(37, 8, 0)   // listen(slot, .., id 10, 1, slot)
            .entry(0)
            .i(1, 1).s(2, "").op(37, 4, 0).op(5, 2, 0)                      // id 10: field 2 = readText(slot, trim)
            .entry(9)
            .s(0, "id 11").op(5, 2, 0).entry(10).build();                   // id 11: not listened to
        SceneCanvas c = Device.play(new SceneWriter().resource("s", 52428, script)
            .node(14, 1).declare(3).field(0).str("s").end().save("link-script.bin"));
        StringField text = (StringField) c.scene.loader.refs[1].children[1];
        // Ticks up to 3 s until the listener fills field 1.
        for (int i = 0; i < 300 && text.text.length() == 0; i++) {
            Thread.sleep(10);
            c.tick();
        }
        // The body " hi there " comes back trimmed.
        assertEquals("hi there", text.text);
        assertEquals(1, hits("/s.txt"));
        // the player ends its scene (Exit): no slot stays open
        c.stop();
        c.run();
        // After the scene ends, each of the 32 slots reports -1.
        for (int i = 0; i < 32; i++) assertEquals(-1, TextSlots.getStatus(i));
    }

    @Test
    public void cacheDropsTheOldestPastItsLimit() {
        CacheManager cm = new CacheManager("x");
        // With a limit of 10 bytes, three entries of 4 make 12; dropping the oldest, a, leaves b
        // and c at 8.
        cm.limit = 10;
        cm.put("a", new byte[4]);
        cm.put("b", new byte[4]);
        cm.put("c", new byte[4]);
        assertNull(cm.get("a"));
        assertNotNull(cm.get("b"));
        assertNotNull(cm.get("c"));
    }
}

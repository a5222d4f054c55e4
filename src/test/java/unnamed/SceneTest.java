/*
 * Plays scene files with Device.play and checks the result by sampling pixels and reading nodes
 * back through loader.refs, indexed by DEF number. The static helpers write common node groups
 * into a SceneWriter and leave nodes open for the caller, so every call must be balanced with the
 * matching end calls. Scenes are saved under the class path root before they play. getState()
 * reads 3 for a running scene and -1 after a failed load, with the reason in scene.error.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** The start, the scene file, DEF/USE, routes and the shape nodes, played as the player plays them. */
public class SceneTest {

    /** A shape: appearance colour, transparency and filled, then the geometry (written by the caller). */
    static SceneWriter shape(SceneWriter w, int def, int rgb, double alpha, boolean filled) throws Exception {
        // The colour is written as three ints, one per channel, so 0xff0000 gives 255, 0, 0. The
        // shape stays open after field(1) so the caller can write the geometry and close it.
        return w.node(2, def).field(0).node(3, 0)
            .field(0).i32(rgb >> 16).i32((rgb >> 8) & 255).i32(rgb & 255)
            .field(1).fixed(alpha).field(2).bool(filled).end()
            .field(1);
    }

    static SceneWriter rect(SceneWriter w, int rgb, double width, double height) throws Exception {
        // The first end closes the geometry node, and the second closes the shape.
        return shape(w, 0, rgb, 0, true).node(4, 0).field(0).vec2(width, height).end().end();
    }

    /** A group translated to (x, y) holding the nodes the caller writes next. */
    static SceneWriter at(SceneWriter w, int def, double x, double y, int count) throws Exception {
        // Field 1 is the translation and field 0 the child count. The group is left open, so the
        // caller writes count nodes and then one end.
        return w.node(9, def).field(1).vec2(x, y).field(0).i32(count);
    }

    @Test
    public void shippedSceneShowsItsShapes() throws Exception {
        SceneCanvas c = Device.play("/scene.bin");
        assertEquals(3, c.scene.getState());
        int w = c.getWidth(), h = c.getHeight();
        int coloured = 0;
        // Only every fourth pixel in each direction is sampled; more than 50 non-white samples
        // means shapes were drawn.
        for (int y = 0; y < h; y += 4)
            for (int x = 0; x < w; x += 4)
                if (Device.pixel(c, x, y) != 0xffffff) coloured++;
        assertTrue(coloured > 50);
    }

    @Test
    public void notASceneShowsItsError() throws Exception {
        SceneWriter w = new SceneWriter();
        // Plain text bytes stand where a scene file should be, so the load fails with the error
        // checked below.
        java.io.FileOutputStream f = new java.io.FileOutputStream(
            new java.io.File(SceneWriter.class.getResource("/").getFile(), "junk.bin"));
        f.write("hello, world".getBytes());
        f.close();
        SceneCanvas c = Device.play("/junk.bin");
        assertEquals(-1, c.scene.getState());
        assertEquals("not a scene file", c.scene.error);
        boolean red = false;
        // The top-left 60x14 pixels are searched for the error text colour, 0xcc0000.
        for (int x = 0; x < 60 && !red; x++)
            for (int y = 0; y < 14 && !red; y++) red = Device.pixel(c, x, y) == 0xcc0000;
        assertTrue(red);
    }

    @Test
    public void useSharesANodeAndARouteCarriesAValue() throws Exception {
        SceneWriter w = new SceneWriter();
        // The root has four children: two translated groups, then two switches.
        w.node(1, 0).field(0).i32(4);
        at(w, 0, -40, 40, 1);
        w.node(2, 0).field(0).node(3, 1).field(0).i32(255).i32(0).i32(0).end()
            .field(1).node(4, 0).field(0).vec2(20, 20).end().end().end();
        at(w, 0, 40, 40, 1);
        // use(1) reuses the appearance with DEF 1, so this second rectangle is red even though it
        // sets no colour.
        w.node(2, 0).field(0).use(1).field(1).node(4, 0).field(0).vec2(10, 10).end().end().end();
        // a switch whose index is routed from another one
        w.node(11, 2).field(0).i32(0).field(1).i32(0).end();
        // Switch DEF 3 starts at index 0 and holds two children: a red rectangle, then a blue one.
        w.node(11, 3).field(0).i32(0).field(1).i32(2);
        at(w, 0, 0, -50, 1);
        rect(w, 0xff0000, 20, 20).end();
        at(w, 0, 0, -50, 1);
        rect(w, 0x0000ff, 20, 20).end();
        // The first end closes switch DEF 3, and the second closes the root.
        w.end().end();
        // Field 0 of DEF 2 goes to field 0 of DEF 3; the routes are written after the tree.
        w.route(2, 0, 3, 0);
        SceneCanvas c = Device.play(w.save("use.bin"));
        int cx = c.getWidth() / 2, cy = c.getHeight() / 2;
        assertEquals(0xff0000, Device.pixel(c, cx - 40, cy - 40));
        assertEquals(0xff0000, Device.pixel(c, cx + 40, cy - 40));
        // The group sits at y -50, yet the pixel is found at cy + 50, because screen y grows
        // downward.
        assertEquals(0xff0000, Device.pixel(c, cx, cy + 50));
        ChildContainer from = c.scene.loader.refs[2];
        ((ValueItem) from.children[0]).setValue(1);
        c.tick();
        // The route copied 1 into the target index, which now shows the blue rectangle.
        assertEquals(1, ((ValueItem) c.scene.loader.refs[3].children[0]).value);
        assertEquals(0x0000ff, Device.pixel(c, cx, cy + 50));
    }

    @Test
    public void copyingAnEmptyListClearsTheShownOne() throws Exception {
        SceneWriter w = new SceneWriter().node(1, 0).field(0).i32(2);
        shape(w, 0, 0, 0, true).node(6, 1).field(0).strings("abc").end().end();
        shape(w, 0, 0, 0, true).node(6, 2).end().end().end();
        SceneCanvas c = Device.play(w.save("emptylist.bin"));
        Child[] shown = c.scene.loader.refs[1].children, empty = c.scene.loader.refs[2].children;
        assertNotNull(TextTest.ink(c, 0, 0, c.getWidth(), c.getHeight()));
        // Each list is updated from the other. After the next tick, no ink is left on the canvas.
        shown[0].update(empty[0]);
        empty[0].update(shown[0]);
        c.tick();
        assertNull(TextTest.ink(c, 0, 0, c.getWidth(), c.getHeight()));
    }

    @Test
    public void badRouteFailsTheLoad() throws Exception {
        SceneWriter w = new SceneWriter();
        // No node carries DEF 9, so the route fails and the whole load fails with it.
        w.node(11, 2).end().route(2, 0, 9, 0);
        SceneCanvas c = Device.play(w.save("badroute.bin"));
        assertEquals(-1, c.scene.getState());
        assertEquals("bad route to node 9 field 0", c.scene.error);
    }
}

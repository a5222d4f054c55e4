/*
 * Plays script nodes whose bytecode Asm assembles into a scene resource, then checks what the
 * script changed: field values, the text drawn and node positions. Entries run at load, from a
 * route fed by a key press, or from queueUpdate, and a canvas tick comes before each check of
 * results. A missing or broken script must leave the rest of the scene drawing. The FixedMath
 * helpers are tested on 16.16 values.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Test;

public class ScriptTest {
    /** Assembles a script resource: a ChunkTable of ScriptBytecode entries. */
    static final class Asm {
        private final ByteArrayOutputStream table = new ByteArrayOutputStream();
        private final DataOutputStream t = new DataOutputStream(table);
        private final ByteArrayOutputStream code = new ByteArrayOutputStream();
        /**
         * code collects the bytes of the current entry until entry() moves them, with a header,
         * into the table.
         */
        private final DataOutputStream c = new DataOutputStream(code);

        Asm op(int... b) throws IOException {
            for (int x : b) c.writeByte(x);
            return this;
        }

        Asm i(int local, int v) throws IOException {
            // Opcode 7, then the local slot, then a 4-byte int.
            op(7, local);
            c.writeInt(v);
            return this;
        }

        Asm f(int local, double v) throws IOException {
            op(8, local);
            // Same 16.16 encoding as the scene files: 30 becomes 1966080.
            c.writeInt((int) Math.round(v * 65536));
            return this;
        }

        Asm s(int local, String v) throws IOException {
            op(9, local);
            c.writeUTF(v);
            return this;
        }

        /** Ends the code as entry e (stored under its 1-based number e + 1). */
        Asm entry(int e) throws IOException {
            // The header is the stored number, then the byte count, so entry(2) is written as 3.
            t.writeInt(e + 1);
            t.writeInt(code.size());
            code.writeTo(t);
            // Resetting starts the next entry empty, so entry(7) directly after entry(0) stores a
            // zero-length entry.
            code.reset();
            return this;
        }

        byte[] build() throws IOException {
            // A number of 0 ends the table; an Asm with no entries builds only this, which
            // ChunkTable reads as empty.
            t.writeInt(0);
            return table.toByteArray();
        }
    }

    /** A red 20x20 rectangle. */
    private static SceneWriter rect(SceneWriter w) throws IOException {
        // The end closes the shape.
        return w.node(2, 0).field(0).node(3, 0).field(0).i32(255).i32(0).i32(0).end()
            .field(1).node(4, 0).field(0).vec2(20, 20).end().end();
    }

    /** The dark pixels ('#') of a 60x16 area centred on (x, y). */
    private static String texts(SceneCanvas canvas, int x, int y) {
        StringBuffer sb = new StringBuffer();
        for (int j = y - 8; j < y + 8; j++) {
            // A pixel counts as dark when the whole RGB int is below 0x404040.
            for (int i = x - 30; i < x + 30; i++) sb.append(Device.pixel(canvas, i, j) < 0x404040 ? '#' : '.');
        }
        return sb.toString();
    }

    @Test
    public void keyRunsScriptThatCountsWritesTextAndMovesRectangle() throws Exception {
        // Fields: 1 key time, 2 counter, 3 -> ListView (DEF 2), 4 -> ClipLayer (DEF 3).
        byte[] script = new Asm()
            .op(4, 0, 3, 2, 0).i(3, 1).op(17, 2, 3).op(5, 3, 2)        // counter += 1
            .s(4, "n=").op(17, 4, 2).i(5, 0)
            .op(13, 4, 13, 1, 14, 5, 15, 0, 4)                          // strings[0] = "n=" + counter
            .f(6, 30).op(19, 6, 2).op(13, 5, 13, 2, 15, 1, 6)           // translation.x = 30 * counter
            .entry(2).build();
        SceneWriter w = new SceneWriter().resource("s", 52428, script)
            .node(1, 0).field(0).i32(4)
            .node(15, 1).field(0).str("5").end()
            .node(9, 0).field(0).i32(1).node(2, 0).field(0).node(3, 0).field(0).i32(0).i32(0).i32(0).end()
            .field(1).node(6, 2).field(0).strings("").end().end().field(1).vec2(0, 80).end();
        rect(w.node(9, 3).field(0).i32(1)).end()
            .node(14, 4).declare(1, 1, 9, 9).field(0).str("s").field(3).use(2).field(4).use(3).end()
            .end().route(1, 1, 4, 1);
        SceneCanvas canvas = Device.play(w.save("script-key.bin"));
        ChildContainer[] refs = canvas.scene.loader.refs;
        int cx = canvas.getWidth() / 2, cy = canvas.getHeight() / 2;
        assertEquals(0xff0000, Device.pixel(canvas, cx, cy));
        // Baseline drawing of the empty text, 80 pixels above centre, to compare against after
        // each key press.
        String text = texts(canvas, cx, cy - 80);
        for (int n = 1; n <= 2; n++) {
            canvas.keyPressed('5');
            canvas.tick();
            assertEquals("n=" + n, ((TextArray) refs[2].children[0]).getItem(0));
            String drawn = texts(canvas, cx, cy - 80);
            assertTrue(drawn.indexOf('#') >= 0 && !drawn.equals(text));
            text = drawn;
            assertEquals(n, ((ValueItem) refs[4].children[2]).value);
            // After n presses the rectangle is centred 30n to the right, at cx + 60 after two; 25
            // pixels left of that lies outside its 20-pixel width and is white.
            assertEquals(0xff0000, Device.pixel(canvas, cx + 30 * n, cy));
            assertEquals(0xffffff, Device.pixel(canvas, cx + 30 * n - 25, cy));
        }
        // The key node holds "5", so '7' does not run the script and the counter stays 2.
        canvas.keyPressed('7');
        canvas.tick();
        assertEquals(2, ((ValueItem) refs[4].children[2]).value);
    }

    @Test
    public void arithmeticStringsComparisonsJumpsAndQueuedUpdates() throws Exception {
        // Fields: 1 int, 2 fixed, 3 string, 4 int, 5 bool, 6 int.
        byte[] script = new Asm()
            .i(0, 7).i(1, 3).op(19, 0, 1).i(1, 4).op(18, 0, 1).i(1, 2).op(20, 0, 1).op(5, 2, 0)
            .f(0, 1.5).i(1, 3).op(19, 0, 1).f(1, 1).i(2, 4).op(20, 1, 2).op(17, 0, 1).op(5, 3, 0)
            .s(0, "x").i(1, 2).op(17, 0, 1).f(1, 1.5).op(17, 0, 1)
            .i(1, 3).f(2, 4.5).op(26, 1, 2).op(17, 0, 1).op(5, 4, 0)
            .i(0, 5).i(1, 0).op(20, 0, 1).op(5, 5, 0)
            .s(0, "b").s(1, "a").op(24, 0, 1).op(5, 6, 0)
            .i(0, 0).i(1, 1).i(2, 5).op(3, 0)                          // sum of 1..4
            .op(10, 3, 1).op(26, 3, 2).op(2, 3, 1)
            .op(17, 0, 1).i(4, 1).op(17, 1, 4).op(1, 0)
            .op(3, 1).op(5, 7, 0)
            .entry(0)
            .entry(7)
            .op(5, 2, 0).entry(9)
            .build();
        // Six declared fields; field 4 starts at 99 before the script runs.
        String name = new SceneWriter().resource("s", 52428, script)
            .node(14, 1).declare(1, 2, 3, 1, 10, 1).field(0).str("s").field(4).i32(99).end()
            .save("script-math.bin");
        SceneCanvas canvas = Device.play(name);
        PageController pc = (PageController) canvas.scene.loader.refs[1];
        // These values come from entry 0, which ran during the load.
        assertEquals(8, ((ValueItem) pc.children[1]).value);
        // 4.75 in 16.16 is 311296.
        assertEquals(4.75 * 65536, ((ValueLayer) pc.children[2]).value, 0);
        assertEquals("x21.5true", ((StringField) pc.children[3]).text);
        assertEquals(0, ((ValueItem) pc.children[4]).value);
        assertEquals(true, ((BoolField) pc.children[5]).value);
        assertEquals(10, ((ValueItem) pc.children[6]).value);
        Argument a = new Argument();
        a.setInt(42);
        // Queues entry 9 with 42 as its argument. The value reaches field 1 only after the next
        // tick.
        pc.queueUpdate(9, new Argument[] {a});
        canvas.tick();
        assertEquals(42, ((ValueItem) pc.children[1]).value);
    }

    @Test
    public void missingOrBrokenScriptLeavesSceneRunning() throws Exception {
        // A broken script resource, and a script that names a resource that does not exist.
        SceneWriter w = new SceneWriter().resource("bad", 52428, new byte[] {0, 0, 0, 1, 9})
            .node(1, 0).field(0).i32(3)
            .node(14, 0).declare(1).field(0).str("nope").end()
            .node(14, 0).declare(1).field(0).str("bad").end();
        SceneCanvas canvas = Device.play(rect(w).end().save("script-none.bin"));
        // The state is still 3 with both scripts failed, and the rectangle still draws red at the
        // centre.
        assertEquals(3, canvas.scene.getState());
        assertEquals(0xff0000, Device.pixel(canvas, canvas.getWidth() / 2, canvas.getHeight() / 2));
        assertEquals(0, new ChunkTable(new Asm().build()).entries.length); // an empty table
    }

    @Test
    public void fixedMath() {
        // 3 << 15 = 98304, which is 1.5 in 16.16.
        assertEquals("1.5", FixedMath.format(3 << 15));
        assertEquals("-2", FixedMath.format(-2 << 16));
        // A leading space is accepted; -(5 << 14) = -81920, which is -1.25.
        assertEquals(-(5 << 14), FixedMath.parse(" -1.25"));
        assertEquals(0, FixedMath.parse("abc"));
        // Dividing by zero gives 0 rather than an exception.
        assertEquals(0, FixedMath.div(1 << 16, 0));
        // 1500 ms becomes 1.5 s in fixed point.
        assertEquals(3 << 15, FixedMath.secondsOf(1500));
        // π/3 radians, truncated to 16.16, must come back as exactly 60 degrees, and -π/2 as -90.
        assertEquals(60 << 16, FixedMath.toDegrees((int) (Math.PI / 3 * 65536)));
        assertEquals(-90 << 16, FixedMath.toDegrees((int) (-Math.PI / 2 * 65536)));
    }
}

/*
 * Checks how text is laid out and drawn. Helpers write shapes, fonts and ClipLayer placements with
 * SceneWriter, and each test plays its scene through Device.play. The ink bounds found by scanning
 * pixels are then compared with the rows, labels and size that the loaded TextItem or ListView
 * reports, measured through its FontHandle.
 */
package unnamed;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import javax.imageio.ImageIO;

import org.junit.Test;

public class TextTest {
    /**
     * Too long to fit in two rows at width 100, so the second row is cut and ends in "...".
     */
    static final String LONG = "The quick brown fox jumps over the lazy dog while the cat sleeps";

    /** A shape (colour 0..255, transparency) whose geometry the caller writes next, then end(). */
    static SceneWriter shape(SceneWriter w, int r, int g, int b, double alpha) throws Exception {
        // Returns with the appearance node already closed and the writer positioned in field 1 of
        // the shape, ready for the geometry.
        return w.node(2, 0).field(0).node(3, 0).field(0).i32(r).i32(g).i32(b).field(1).fixed(alpha).end().field(1);
    }

    static SceneWriter font(SceneWriter w, String style, String... justify) throws Exception {
        // Size 12 goes in field 0, the style name in field 1 and the justify strings in field 2;
        // the caller closes the font node.
        return w.node(8, 0).field(0).fixed(12).field(1).str(style).field(2).strings(justify);
    }

    /** A ClipLayer moved by (x, y), turned by rot radians, holding one node: write it, then end(). */
    static SceneWriter moved(SceneWriter w, double x, double y, double rot) throws Exception {
        // Unlike the node 9 written by hand in ShapeTest, no scale field is written here.
        return w.node(9, 0).field(1).vec2(x, y).field(3).fixed(rot).field(0).i32(1);
    }

    /** {minX, minY, maxX, maxY} of the non-white pixels in the box, or null. */
    static int[] ink(SceneCanvas c, int x0, int y0, int x1, int y1) {
        // r stays null until the first non-white pixel. x1 and y1 are exclusive, and the bounds
        // returned are inclusive.
        int[] r = null;
        for (int y = y0; y < y1; y++)
            for (int x = x0; x < x1; x++)
                if (Device.pixel(c, x, y) != 0xffffff) {
                    if (r == null) r = new int[] {x, y, x, y};
                    r[0] = Math.min(r[0], x); r[1] = Math.min(r[1], y);
                    r[2] = Math.max(r[2], x); r[3] = Math.max(r[3], y);
                }
        return r;
    }

    @Test
    public void centredBoldRowsAndCutSentence() throws Exception {
        SceneWriter w = new SceneWriter().node(1, 0).field(0).i32(2);
        shape(moved(w, 0, 50, 0), 0, 0, 0, 0).node(6, 0).field(0).strings("One", "Two", "Three");
        font(w.field(1), "bold", "MIDDLE", "MIDDLE").end().end().end().end();
        // Wrapped text at (-50, -10) with width 100 in field 3 and 2 in field 4, which matches the
        // rowCount of 2 checked below.
        shape(moved(w, -50, -10, 0), 0, 0, 0, 0).node(7, 1).field(0).strings(LONG);
        font(w.field(1), "plain").end().field(3).i32(100).field(4).i32(2).end().end().end().end();
        SceneCanvas c = Device.play(w.save("text1.bin"));
        int cx = c.getWidth() / 2, cy = c.getHeight() / 2;
        TextItem t = (TextItem) c.scene.loader.refs[1];
        int lh = t.fontStyle.fontRef.getLineHeight();
        int[] first = null;
        for (int i = 0; i < 3; i++) {
            // MIDDLE/MIDDLE centres the three-row block on scene y 50, so it begins 3*lh/2 above
            // cy - 50 and each row starts lh lower.
            int top = cy - 50 - 3 * lh / 2 + i * lh;
            int[] box = ink(c, 0, top, c.getWidth(), top + lh);
            assertNotNull("row " + i, box);
            assertEquals("row " + i + " centred", cx, (box[0] + box[2]) / 2.0, 2);
            // Later rows must differ from row 0 in their left or right edge, which shows each row
            // was centred on its own width.
            if (first == null) first = box;
            else assertTrue(box[0] != first[0] || box[2] != first[2]);
        }
        assertEquals(2, t.rowCount);
        assertTrue(t.labels[1], t.labels[1].endsWith("..."));
        Vec2fField size = (Vec2fField) t.children[2];
        // >> 16 turns the 16.16 size into whole pixels.
        int sw = size.x >> 16, sh = size.y >> 16;
        assertEquals(2 * lh, sh);
        assertEquals(Math.max(t.fontStyle.fontRef.measureString(t.labels[0]), t.fontStyle.fontRef.measureString(t.labels[1])), sw);
        assertTrue(sw <= 100 && sw > 80);
        int[] box = ink(c, 0, cy, c.getWidth(), c.getHeight());
        // The text starts at x -50 and hangs down from y -10, so its ink stays in the box from
        // (cx-50, cy+10) of size sw x sh, reaches near the right edge and goes below the first
        // row.
        assertTrue(box[0] >= cx - 50 && box[2] <= cx - 50 + sw && box[2] > cx - 50 + sw - 8);
        assertTrue(box[1] >= cy + 10 && box[3] <= cy + 10 + sh && box[3] > cy + 10 + lh);
    }

    @Test
    public void emptyStringDrawsNothing() throws Exception {
        SceneWriter w = new SceneWriter().node(1, 0).field(0).i32(2);
        shape(w, 0, 0, 0, 0).node(6, 0).field(0).strings("").end().end();
        shape(w, 0, 0, 0, 0.5).node(7, 1).field(0).strings("").field(3).i32(100).field(4).i32(2).end().end().end();
        SceneCanvas c = Device.play(w.save("text2.bin"));
        assertNull(ink(c, 0, 0, c.getWidth(), c.getHeight()));
        TextItem t = (TextItem) c.scene.loader.refs[1];
        Vec2fField size = (Vec2fField) t.children[2];
        // An empty string gives a size of exactly 0 x 0.
        assertEquals("0 x 0", size.x + " x " + size.y);
        ((TextArray) t.children[0]).setItem(0, "Hi");
        // After a string is set, tick must redraw, and ink appears.
        c.tick();
        assertNotNull(ink(c, 0, 0, c.getWidth(), c.getHeight()));
    }

    @Test
    public void longWordIsCutWithDash() throws Exception {
        SceneWriter w = new SceneWriter();
        // Width 60 with 0 in field 4; the long word cannot fit in one row and has to be split.
        shape(w, 0, 0, 0, 0).node(7, 1).field(0).strings("a Pneumonoultramicroscopicsilicovolcanoconiosis b")
            .field(3).i32(60).field(4).i32(0).end().end();
        SceneCanvas c = Device.play(w.save("text3.bin"));
        TextItem t = (TextItem) c.scene.loader.refs[1];
        FontHandle f = t.fontStyle.fontRef;
        assertTrue(t.rowCount > 2);
        StringBuffer all = new StringBuffer();
        for (int i = 0; i < t.rowCount; i++) {
            // Every row, including the pieces of the split word, measures at most 60.
            assertTrue(t.labels[i], f.measureString(t.labels[i]) <= 60);
            all.append(t.labels[i]).append(' ');
        }
        assertTrue(t.labels[1].endsWith("-"));
        assertEquals(t.rowCount * f.getLineHeight(), ((Vec2fField) t.children[2]).y >> 16);
        // Removing each dash together with the joining space after it must rebuild the sentence,
        // so no letters are lost or repeated.
        String joined = all.toString().replace("- ", "");
        assertEquals("a Pneumonoultramicroscopicsilicovolcanoconiosis b ", joined);
    }

    @Test
    public void translucentAndTurnedTextGoesThroughTheBuffer() throws Exception {
        SceneWriter w = new SceneWriter().node(1, 0).field(0).i32(2);
        shape(moved(w, 0, 40, 0), 0, 0, 0, 0.5).node(6, 0).field(0).strings("WWWW");
        font(w.field(1), "bold", "MIDDLE", "MIDDLE").end().end().end().end();
        shape(moved(w, 0, -40, Math.PI / 2), 0, 0, 0, 0).node(6, 0).field(0).strings("WWWWWWWW");
        font(w.field(1), "bold", "MIDDLE", "MIDDLE").end().end().end().end().end();
        SceneCanvas c = Device.play(w.save("text4.bin"));
        int cx = c.getWidth() / 2, cy = c.getHeight() / 2;
        // Scanning only above cy - 15 catches just the upper text at scene y 40.
        int[] box = ink(c, 0, 0, c.getWidth(), cy - 15);
        int darkest = 255;
        for (int y = box[1]; y <= box[3]; y++)
            for (int x = box[0]; x <= box[2]; x++) darkest = Math.min(darkest, Device.pixel(c, x, y) & 255);
        // Black at half alpha over white leaves roughly 128 in the blue channel.
        assertTrue("half transparent: " + darkest, darkest > 90 && darkest < 170);
        box = ink(c, 0, cy, c.getWidth(), c.getHeight());
        // Turned a quarter, the eight-letter row is much taller than it is wide.
        assertTrue("turned: taller than wide", box[3] - box[1] > 2 * (box[2] - box[0]));
        for (int y = box[1]; y <= box[3]; y++)
            for (int x = box[0]; x <= box[2]; x++) {
                int p = Device.pixel(c, x, y);
                // Red and blue must stay within 24 of each other, so pixels drawn through the
                // buffer come out grey.
                assertEquals("grey, no key colour", p & 255, (p >> 16) & 255, 24);
            }
        assertEquals(cx, (box[0] + box[2]) / 2.0, 2);
    }

    @Test
    public void embeddedFontDrawsInTheTextColour() throws Exception {
        // The strip is 95 cells 6 pixels wide. Each cell from 1 on gets a white bar at column 1,
        // rows 1 to 5, and cell 0 is left blank.
        BufferedImage strip = new BufferedImage(95 * 6, 8, BufferedImage.TYPE_INT_ARGB);
        for (int i = 1; i < 95; i++)
            for (int y = 1; y < 6; y++) strip.setRGB(i * 6 + 1, y, Color.WHITE.getRGB());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(strip, "png", png);
        // The PNG is registered under the name "Bars", which the font node gives in field 3.
        SceneWriter w = new SceneWriter().resource("Bars", 48059, png.toByteArray()).node(1, 0).field(0).i32(2);
        shape(w, 255, 0, 0, 0).node(6, 1).field(0).strings("HHH");
        w.field(1).node(8, 0).field(2).strings("END", "BASELINE").field(3).strings("Bars").end().end().end();
        shape(w, 0, 0, 0, 0).node(6, 2).field(0).strings("x");
        // The unknown name "Nope" with TYPEWRITER must still give a font in which 'i' and 'W' are
        // equally wide.
        w.field(1).node(8, 0).field(3).strings("Nope", "TYPEWRITER").end().end().end().end();
        SceneCanvas c = Device.play(w.save("text5.bin"));
        ListView v = (ListView) c.scene.loader.refs[1];
        assertEquals(18, v.fontStyle.fontRef.measureString("HHH"));
        assertEquals(6, v.fontStyle.fontRef.getAscent());
        int cx = c.getWidth() / 2, cy = c.getHeight() / 2;
        int[] box = ink(c, 0, 0, c.getWidth(), c.getHeight() / 2 + 1);
        // END/BASELINE ends "HHH" (18 wide) at cx with baseline cy and ascent 6. The bars at
        // column 1 span cx-18+1 to cx-18+12+1, and rows 1 to 5 span cy-6+1 to cy-6+5.
        assertArrayEquals(new int[] {cx - 17, cy - 5, cx - 5, cy - 1}, box);
        // The white bars are drawn in the shape's colour 255, 0, 0.
        assertEquals(0xff0000, Device.pixel(c, cx - 5, cy - 3));
        ListView other = (ListView) c.scene.loader.refs[2];
        assertEquals(other.fontStyle.fontRef.charWidth('i'), other.fontStyle.fontRef.charWidth('W'));
    }
}

/*
 * Builds small scenes with SceneWriter, using the rect, shape and at helpers from SceneTest, and
 * plays each one with Device.play. It checks the result either by sampling pixels of the
 * SceneCanvas or by reading loaded nodes from c.scene.loader.refs. Pixel checks are offsets from
 * the canvas centre, and scene y points up, so a scene y of 60 is sampled at cy - 60. Some tests
 * change a loaded value with setValue or setItem and then call tick before sampling again.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.SceneTest.*;

import org.junit.Test;

/** Rectangles, pies, transforms, switch and interpolation, played as the player plays them. */
public class ShapeTest {

    /**
     * Writes a switch node with index in field 0, then a count of 3 and three 30x30 rectangles
     * coloured red, green and blue; index 1 picks the green one and index 3 lies past the last
     * child.
     */
    private static SceneWriter switchOf(int index) throws Exception {
        SceneWriter w = new SceneWriter();
        w.node(11, 0).field(0).i32(index).field(1).i32(3);
        rect(w, 0xff0000, 30, 30);
        rect(w, 0x00ff00, 30, 30);
        rect(w, 0x0000ff, 30, 30);
        return w.end();
    }

    @Test
    public void shapesDrawAsTheirFieldsSay() throws Exception {
        SceneWriter w = new SceneWriter();
        // A group of four placed children; each at(...) placement is closed by the end() that
        // follows its child.
        w.node(1, 0).field(0).i32(4);
        at(w, 0, -50, 60, 1);
        rect(w, 0xff0000, 40, 20).end();
        at(w, 0, 30, 60, 1);
        // An unfilled blue shape whose node 4 has 50x30 in field 0 and 16x16 in field 1; at (30,
        // 60) its edges run from x 5 to 55 and y 45 to 75, so the sample at (cx+6, cy-74) sits in
        // the rounded corner.
        shape(w, 0, 0x0000ff, 0, false).node(4, 0).field(0).vec2(50, 30).field(1).vec2(16, 16).end().end().end();
        at(w, 0, -40, -40, 1);
        shape(w, 0, 0x00ff00, 0.5, true).node(5, 0).field(0).fixed(30).field(1).fixed(0)
            .field(2).fixed(Math.PI / 2).end().end().end();
        // Node 9 is written by hand so that field 2 can scale by 2 alongside the pi/4 turn in
        // field 3; field 0 says it holds one child.
        w.node(9, 0).field(1).vec2(40, -40).field(2).vec2(2, 2).field(3).fixed(Math.PI / 4).field(0).i32(1);
        rect(w, 0x000000, 10, 10).end();
        w.end();
        SceneCanvas c = Device.play(w.save("shapes.bin"));
        int cx = c.getWidth() / 2, cy = c.getHeight() / 2;
        // filled red rectangle 40x20 around (-50, 60)
        assertEquals(0xff0000, Device.pixel(c, cx - 50, cy - 60));
        // The rectangle covers y 50 to 70 (60 ± 20/2), so y 75 is outside it and must be white.
        assertEquals(0xffffff, Device.pixel(c, cx - 50, cy - 75));
        // blue outline: its edge is blue, its inside white, its rounded corner white
        assertEquals(0x0000ff, Device.pixel(c, cx + 30, cy - 75));
        assertEquals(0xffffff, Device.pixel(c, cx + 30, cy - 60));
        assertEquals(0xffffff, Device.pixel(c, cx + 6, cy - 74));
        // half transparent green quarter pie: upper right quarter only
        int pie = Device.pixel(c, cx - 40 + 10, cy + 40 - 10);
        // Green at half alpha over white should leave red near 128 and green near 255; the hex
        // string is the failure message.
        assertTrue(Integer.toHexString(pie), (pie >> 16) > 100 && (pie >> 16) < 160 && ((pie >> 8) & 255) > 200);
        assertEquals(0xffffff, Device.pixel(c, cx - 40 - 10, cy + 40 - 10));
        assertEquals(0xffffff, Device.pixel(c, cx - 40 + 10, cy + 40 + 10));
        // 10x10 square, scaled by 2 and turned by 45 degrees: about 26 wide
        assertEquals(0x000000, Device.pixel(c, cx + 40 + 9, cy + 40));
        assertEquals(0x000000, Device.pixel(c, cx + 40 - 12, cy + 40));
        assertEquals(0xffffff, Device.pixel(c, cx + 40 + 16, cy + 40));
    }

    @Test
    public void switchShowsOnlyTheChosenChild() throws Exception {
        // Index 1 shows the green child at the centre. Index 3 matches no child, so the centre
        // stays white.
        SceneCanvas c = Device.play(switchOf(1).save("switch1.bin"));
        int cx = c.getWidth() / 2, cy = c.getHeight() / 2;
        assertEquals(0x00ff00, Device.pixel(c, cx, cy));
        c = Device.play(switchOf(3).save("switch3.bin"));
        assertEquals(0xffffff, Device.pixel(c, cx, cy));
    }

    @Test
    public void interpolatorMovesANodeThroughARoute() throws Exception {
        SceneWriter w = new SceneWriter();
        w.node(1, 0).field(0).i32(2);
        // Keys 0 and 1 in field 2 map to (-60, 0) and (20, 40) in field 3; at key 0.5 the output
        // is (-20, 20).
        w.node(12, 1).field(2).i32(2).fixed(0).fixed(1).field(3).i32(2).vec2(-60, 0).vec2(20, 40).end();
        at(w, 2, 0, 0, 1);
        rect(w, 0xff0000, 6, 6).end();
        // The route links the interpolator, ref 1, to the placement written with id 2, so the
        // interpolator's output moves the rectangle.
        w.end().route(1, 1, 2, 1);
        SceneCanvas c = Device.play(w.save("curve.bin"));
        ((ValueLayer) c.scene.loader.refs[1].children[0]).setValue(1 << 15);
        // 1 << 15 is 0.5 in 16.16 fixed point; tick carries the new value along the route before
        // the pixel check at (cx-20, cy-20).
        c.tick();
        int cx = c.getWidth() / 2, cy = c.getHeight() / 2;
        assertEquals(0xff0000, Device.pixel(c, cx - 20, cy - 20));
        assertEquals(0xffffff, Device.pixel(c, cx, cy));
    }

    @Test
    public void interpolatorTakesTwoEqualKeys() throws Exception {
        SceneWriter w = new SceneWriter();
        // Keys 0, 0, 1 make the first span zero wide; at 0 the output must still be the first key
        // value.
        w.node(12, 1).field(2).i32(3).fixed(0).fixed(0).fixed(1).field(3).i32(3).vec2(-60, 0).vec2(20, 40).vec2(60, 0).end();
        SceneCanvas c = Device.play(w.save("curve2.bin"));
        ((ValueLayer) c.scene.loader.refs[1].children[0]).setValue(0);
        // -60 << 16 is -60 in 16.16 fixed point. It is read right after setValue with no tick.
        assertEquals(-60 << 16, ((Vec2fField) c.scene.loader.refs[1].children[1]).x);
    }

    @Test
    public void switchInATextureRedrawsItWhenItTurnsToAnEmptyGroup() throws Exception {
        SceneWriter w = new SceneWriter();
        // Node 18 is 40x40 inside ImageTest's open/close wrapper and holds a switch with id 1.
        // Choice 0 is a red 40x40 rectangle and choice 1 is an empty group.
        ImageTest.open(w, 0, 0, 0).node(18, 0).field(1).vec2(40, 40).field(0).i32(1);
        w.node(11, 1).field(0).i32(0).field(1).i32(2);
        rect(w, 0xff0000, 40, 40).node(1, 0).end().end();
        SceneCanvas c = Device.play(ImageTest.close(w.end(), -1, -1).save("switch-texture.bin"));
        int cx = c.getWidth() / 2, cy = c.getHeight() / 2;
        assertEquals(0xff0000, Device.pixel(c, cx, cy));
        ((ValueItem) c.scene.loader.refs[1].children[0]).setValue(1);
        // Once the empty group is chosen, the texture must be redrawn on tick; if the red picture
        // stayed, the white check would fail.
        c.tick();
        assertEquals(0xffffff, Device.pixel(c, cx, cy));
    }

    @Test
    public void paletteLoadsAndScriptsReadAndSetItsColours() throws Exception {
        byte[] script = new ScriptTest.Asm()
            .i(0, 1).op(4, 2, 1, 0, 2).op(5, 3, 0)                          // field 2 = green of colour 1
            .i(1, 0).op(14, 1).i(2, 200).op(13, 2, 13, 1, 15, 1, 2)         // red of colour 0 = 200
            .entry(0).build();
        // The script is registered under the name "s", which node 14 gives in its field 0.
        SceneWriter w = new SceneWriter().resource("s", 52428, script);
        // Palette node 13 (ref 1) holds 2 colours of 3 bytes each: (10,20,30) and (40,50,60). Node
        // 14 (ref 2) declares one field and uses ref 1.
        w.node(1, 0).field(0).i32(2).node(13, 1).field(0).bytes(2, 10, 20, 30, 40, 50, 60).end()
            .node(14, 2).declare(9, 1).field(0).str("s").field(1).use(1).end().end();
        SceneCanvas c = Device.play(w.save("palette.bin"));
        PaletteStore colours = (PaletteStore) c.scene.loader.refs[1].children[0];
        assertEquals(2, colours.count);
        // values stores r, g, b for each colour in turn. Index 0 is colour 0's red, which the
        // script set to 200, and index 2 is its blue, still 30.
        assertEquals(200, colours.values[0]);
        assertEquals(30, colours.values[2]);
        // Green of colour 1 is values[4], which is 50; the script copied it into the node's field
        // 2.
        assertEquals(50, ((ValueItem) c.scene.loader.refs[2].children[2]).value);
    }
}

/*
 * Builds a scene holding one key sensor with DEF 1, of the node code given, that listens to the
 * keys "5" and "#". Key events are fed straight to the canvas, and the sensor's ValueItem fields
 * are read back through the loader's references after each tick.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** Key sensors, fed by the canvas's key events as in the player. */
public class KeyTest {

    private static SceneCanvas play(String name, int code, boolean enabled) throws Exception {
        SceneWriter w = new SceneWriter();
        w.node(1, 0).field(0).i32(1).node(code, 1).field(0).str("5#").field(2).bool(enabled);
        // For code 16 this test counts on the first repeat no earlier than 300 ms after the press,
        // then every 100 ms.
        if (code == 16) w.field(6).i32(100).field(8).i32(300);
        w.end().end();
        return Device.play(w.save(name));
    }

    private static int value(SceneCanvas c, int field) {
        return ((ValueItem) c.scene.loader.refs[1].children[field]).value;
    }

    @Test
    public void sensorTakesItsKeysOnly() throws Exception {
        SceneCanvas c = play("sensor.bin", 15, true);
        c.keyPressed('7');
        c.tick();
        // '7' is not among the sensor's keys, so field 1 stays 0.
        assertEquals(0, value(c, 1));
        c.keyPressed('5');
        c.tick();
        // Field 1 takes the scene time of the press.
        assertEquals(RenderContext.sceneTime, value(c, 1));
        assertTrue(value(c, 1) > 0);
    }

    @Test
    public void disabledSensorIgnoresKeysUntilEnabled() throws Exception {
        SceneCanvas c = play("sensoroff.bin", 15, false);
        c.keyPressed('#');
        c.tick();
        assertEquals(0, value(c, 1));
        ((BoolField) c.scene.loader.refs[1].children[2]).setValue(true);
        c.keyPressed('#');
        c.tick();
        assertTrue(value(c, 1) > 0);
    }

    @Test
    public void repeatSensorTellsPressRepeatsAndRelease() throws Exception {
        SceneCanvas c = play("repeat.bin", 16, true);
        c.keyPressed('5');
        c.tick();
        int pressed = value(c, 1);
        assertEquals("5", ((StringField) c.scene.loader.refs[1].children[5]).text);
        Thread.sleep(200);
        c.tick();
        // 200 ms after the press no repeat has yet been reported in field 7.
        assertEquals(0, value(c, 7));
        Thread.sleep(150);
        c.tick();
        int first = value(c, 7);
        assertTrue(first - pressed >= 300);
        Thread.sleep(120);
        c.tick();
        int second = value(c, 7);
        assertTrue(second - first >= 100);
        // Repeats keep to the schedule (press + 300 + k * 100), however late a frame was.
        int due = pressed + 300 + 100 * ((second - pressed - 300) / 100 + 1);
        Thread.sleep(Math.max(0, due - RenderContext.sceneTime) + 10);
        c.tick();
        assertTrue(value(c, 7) > second);
        assertEquals(0, value(c, 4));
        c.keyReleased('5');
        c.tick();
        // Field 4 takes the release time, no earlier than the last repeat.
        assertTrue(value(c, 4) >= value(c, 7));
    }
}

/*
 * Tests media playback nodes end to end. setUp writes generated WAV files next to the test classes
 * and serves two more from a local HTTP server. Each test builds a scene with SceneWriter, plays
 * it with Device.play and drives it by calling tick. Each test reads the player state from a
 * Status child: 0 is opening, 1 playing, 2 stopped, 3 played to its end, and negative codes are
 * errors. A JVM may have no audio mixer, so some checks branch or return early on -3. The server
 * and base URL are static state shared by all tests, from setUp until tearDown.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class MediaTest {
    /**
     * Bound to port 0, so the system picks a free port; it is stopped in tearDown.
     */
    static HttpServer server;
    /**
     * Scheme, loopback host and the port the server was actually given; tests append a context
     * path to it.
     */
    static String base;

    /** A 440 Hz WAV of that many samples at 8 kHz. */
    static byte[] wav(int samples) throws Exception {
        // Two bytes per mono 16-bit sample, so 1600 samples make 3200 bytes, which is 0.2 s at
        // 8000 Hz.
        byte[] pcm = new byte[2 * samples];
        for (int i = 0; i < samples; i++) {
            // The phase advances 2π·440/8000 per sample, and the peak is 8000, well inside the
            // signed 16-bit range, so the cast to 16 bits never clips.
            int v = (int) (Math.sin(i * 2 * Math.PI * 440 / 8000) * 8000);
            // Little-endian: the low byte goes first. The casts keep 8 bits each, and v >> 8 keeps
            // the sign of negative samples in the high byte.
            pcm[2 * i] = (byte) v;
            pcm[2 * i + 1] = (byte) (v >> 8);
        }
        ByteArrayOutputStream wav = new ByteArrayOutputStream();
        // 8000 Hz, 16 bits, one channel, signed and little-endian, which matches the byte order
        // written above.
        AudioFormat f = new AudioFormat(8000, 16, 1, true, false);
        // The length is counted in frames, and a frame here is one 2-byte sample;
        // AudioSystem.write adds the WAVE header in front of the PCM.
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), f, samples), AudioFileFormat.Type.WAVE, wav);
        return wav.toByteArray();
    }

    /**
     * A 0.2 s WAV, as a jar resource (/beep.wav) and from a 127.0.0.1 server; a 60 s one (/long.wav);
     * a 1 s one that the server sends after 0.3 s (/slow.wav).
     */
    @BeforeClass
    public static void setUp() throws Exception {
        // 1600 samples (0.2 s) back both the jar resource and /beep.wav; 8000 samples (1 s) back
        // /slow.wav. Both are final so the handlers can capture them.
        final byte[] bytes = wav(1600);
        final byte[] second = wav(8000);
        // This is the class path root as a file path, so files written here load by resource name,
        // such as /beep.wav.
        String dir = MediaTest.class.getResource("/").getFile();
        FileOutputStream out = new FileOutputStream(new File(dir, "beep.wav"));
        out.write(bytes);
        out.close();
        out = new FileOutputStream(new File(dir, "long.wav"));
        // 8000 * 60 = 480000 samples, or 60 s, so the clip is still playing when tests hide or
        // rename its player.
        out.write(wav(8000 * 60));
        out.close();
        // A backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/beep.wav", new HttpHandler() {
            public void handle(HttpExchange x) throws java.io.IOException {
                x.getResponseHeaders().set("Content-Type", "audio/x-wav");
                // A known length makes the server send a Content-Length header with the whole
                // body.
                x.sendResponseHeaders(200, bytes.length);
                OutputStream o = x.getResponseBody();
                o.write(bytes);
                // Closing the body stream ends the exchange.
                o.close();
            }
        });
        // The answer is held back 300 ms so a test can act while the player is still opening; an
        // interrupt only cuts the wait short.
        server.createContext("/slow.wav", x -> {
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
            }
            // Unlike /beep.wav, no Content-Type header is set.
            x.sendResponseHeaders(200, second.length);
            x.getResponseBody().write(second);
            x.close();
        });
        server.start();
        // getAddress reports the port that was bound, not the 0 that was asked for.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterClass
    public static void tearDown() {
        // A delay of 0 stops at once, without waiting for open exchanges.
        server.stop(0);
    }

    /** Ticks until the player node's Status leaves 0 (opening). */
    static Status settle(SceneCanvas canvas, ChildContainer node) throws InterruptedException {
        // A player node's Status is its second child.
        Status s = (Status) node.children[1];
        // At most 300 ticks 10 ms apart, about 3 s. When time runs out it returns the code as it
        // stands, and the caller's assertion decides.
        for (int i = 0; i < 300 && s.code == 0; i++) {
            canvas.tick();
            Thread.sleep(10);
        }
        // One more tick runs even if the loop never ran, so the caller always sees at least one
        // update.
        canvas.tick();
        return s;
    }

    /** What a WAV player's Status says on this JVM: played, or no sound line. */
    static void assertPlayedOrNoSoundDevice(Status s) {
        // Any mixer counts as a sound device. Code 1 or 3 then passes, because the 0.2 s clip may
        // already have finished when this check runs.
        if (AudioSystem.getMixerInfo().length > 0) {
            assertTrue(s.text, s.code == 1 || s.code == 3);
        } else {
            // s.text is the failure message, so a failed check shows what the Status said.
            assertEquals(s.text, -3, s.code);
            assertTrue(s.text, s.text.startsWith("cannot play"));
        }
    }

    @Test
    public void wavPlaysAndProfileStateSetsLevelAndOnOff() throws Exception {
        String url = base + "/beep.wav";
        // ProfileState comes first: it finds the player once the player has registered
        String scene = new SceneWriter().node(1, 0).field(0).i32(2)
            .node(23, 2).field(0).strings(url).field(6).i32(30).end()
            .node(21, 1).field(0).strings(url).end()
            .end().save("media-wav.bin");
        // The node written with DEF 2 gets 30 in field 6. The node with DEF 1 plays the same URL.
        SceneCanvas canvas = Device.play(scene);
        // refs is indexed by DEF number, so refs[1] is the node written with DEF 1.
        ChildContainer node = canvas.scene.loader.refs[1];
        Status s = settle(canvas, node);
        canvas.tick();
        assertPlayedOrNoSoundDevice(s);
        // The context finds the player by its URL, and it must be the same object that the node
        // holds.
        MediaPlayer player = (MediaPlayer) canvas.ctx.findNamed(url);
        assertSame(((VideoBase) node).player, player);
        // This is the 30 written into field 6 of the profile node.
        assertEquals(30, player.level);

        ChildContainer profile = canvas.scene.loader.refs[2];
        ((ValueItem) profile.children[6]).setValue(250);
        ((BoolField) profile.children[7]).setValue(false);
        canvas.tick();
        // Setting 250 yields level 100, so the level is held at 100 at most.
        assertEquals(100, player.level);
        assertFalse(player.enabled);
        assertTrue(player.state != 1);
        // The scene keeps state 3 and does not fail.
        assertEquals(3, canvas.scene.getState());
    }

    @Test
    public void renamedProfileStatePassesLevelAndOffToTheNewPlayer() throws Exception {
        String scene = new SceneWriter().node(1, 0).field(0).i32(3)
            .node(23, 3).field(0).strings("/beep.wav").field(6).i32(30).end()
            .node(21, 1).field(0).strings("/beep.wav").end()
            .node(21, 2).field(0).strings("/long.wav").end()
            .end().save("media-rename.bin");
        SceneCanvas canvas = Device.play(scene);
        ChildContainer profile = canvas.scene.loader.refs[3];
        ((BoolField) profile.children[7]).setValue(false);
        // Off is applied while the profile still names /beep.wav.
        canvas.tick();
        ((TextArray) profile.children[0]).setItem(0, "/long.wav");
        // The tick after the rename must pass the stored level 30 and the off state to the
        // /long.wav player of DEF 2.
        canvas.tick();
        MediaPlayer player = ((VideoBase) canvas.scene.loader.refs[2]).player;
        assertEquals(30, player.level);
        assertFalse(player.enabled);
    }

    /** Ticks until the Status reads that code (or 3 s went by). */
    static void waitFor(SceneCanvas canvas, Status s, int code) throws InterruptedException {
        // Same wait as settle, but this one fails the test if the code is never reached.
        for (int i = 0; i < 300 && s.code != code; i++) {
            canvas.tick();
            Thread.sleep(10);
        }
        assertEquals(s.text, code, s.code);
    }

    @Test
    public void offWhileOpeningSaysStoppedAndOffThenOnPlaysAgain() throws Exception {
        String url = base + "/slow.wav";
        String scene = new SceneWriter().node(1, 0).field(0).i32(2)
            .node(23, 2).field(0).strings(url).end()
            .node(21, 1).field(0).strings(url).end()
            .end().save("media-onoff.bin");
        SceneCanvas canvas = Device.play(scene);
        Status s = (Status) canvas.scene.loader.refs[1].children[1];
        BoolField on = (BoolField) canvas.scene.loader.refs[2].children[7];
        on.setValue(false); // while the server has not answered yet
        canvas.tick();
        // The server answers after 300 ms, and settle waits until opening ends; because off came
        // first, the code becomes 2 rather than 1.
        settle(canvas, canvas.scene.loader.refs[1]);
        if (s.code == -3) return; // no sound device
        assertEquals(s.text, 2, s.code);
        on.setValue(true);
        waitFor(canvas, s, 1);
        on.setValue(false);
        canvas.tick();
        // Off takes effect within a single tick.
        assertEquals(s.text, 2, s.code);
        Thread.sleep(300);
        on.setValue(true); // the stopped player is opened anew: it plays to its end
        waitFor(canvas, s, 1);
        // The 1 s clip must reach code 3 within the roughly 3 s that waitFor allows.
        waitFor(canvas, s, 3);
    }

    @Test
    public void cameraRefusedStatusSaysSoAndSceneGoesOn() throws Exception {
        // a red rectangle whose texture is a recording VideoCapture asking for a frame at 1 ms
        String scene = new SceneWriter().node(1, 0).field(0).i32(1)
            .node(2, 0)
                .field(0).node(3, 0).field(0).i32(255).i32(0).i32(0)
                    .field(3).node(22, 1).field(3).bool(true).field(2).i32(1).end().end()
                .field(1).node(4, 2).field(0).vec2(40, 40).end()
            .end()
            .end().save("media-camera.bin");
        SceneCanvas canvas = Device.play(scene);
        // DEF 1 is the node nested in the appearance, with true in field 3 and 1 in field 2.
        VideoCapture camera = (VideoCapture) canvas.scene.loader.refs[1];
        Status s = settle(canvas, camera);
        // Code -2, and the text names the capture locator that was refused.
        assertEquals(s.text, -2, s.code);
        assertEquals("refused: capture://video", s.text);
        // Further ticks show that the scene keeps running after the refusal.
        for (int i = 0; i < 5; i++) {
            Thread.sleep(10);
            canvas.tick();
        }
        // The node with DEF 2 reaches the camera's player through its layer, and it must be the
        // same object.
        assertSame(camera.player, canvas.scene.loader.refs[2].layer.player);
        int w = canvas.getWidth(), h = canvas.getHeight();
        // The centre lies inside the 40x40 rectangle and is red; (2, 2) lies outside it and is
        // white.
        assertEquals(0xff0000, Device.pixel(canvas, w / 2, h / 2));
        assertEquals(0xffffff, Device.pixel(canvas, 2, 2));
    }

    @Test
    public void missingMediaSetsStatusAndANewUrlPlays() throws Exception {
        String scene = new SceneWriter().node(1, 0).field(0).i32(2)
            .node(21, 1).field(0).strings("/nothere.wav").end()
            .node(21, 2).field(0).strings(base + "/nothere.wav").end()
            .end().save("media-missing.bin");
        SceneCanvas canvas = Device.play(scene);
        ChildContainer jar = canvas.scene.loader.refs[1];
        ChildContainer http = canvas.scene.loader.refs[2];
        // Both fail with -1: the class path has no such resource, and the server has no
        // /nothere.wav context, so it answers 404.
        assertEquals(-1, settle(canvas, jar).code);
        Status s = settle(canvas, http);
        assertEquals(-1, s.code);
        assertEquals("not found: " + base + "/nothere.wav", s.text);

        // the scene goes on: a new URL replaces the player and its name
        ((TextArray) jar.children[0]).setItem(0, "/beep.wav");
        // The new URL takes effect on the next tick.
        canvas.tick();
        s = settle(canvas, jar);
        assertPlayedOrNoSoundDevice(s);
        // The old name is no longer registered, so the lookup returns null.
        assertNull(canvas.ctx.findNamed("/nothere.wav"));
        assertSame(((VideoBase) jar).player, canvas.ctx.findNamed("/beep.wav"));
    }

    @Test
    public void playerStoppedByHideSaysSoAndStartsAgainOnAttach() throws Exception {
        // The switch node DEF 1 has field 1 set to 2 children. Index 0 selects the player node,
        // and index 1 the empty group.
        String scene = new SceneWriter().node(11, 1).field(1).i32(2)
            .node(21, 2).field(0).strings("/long.wav").end()
            .node(1, 0).end()
            .end().save("media-switch.bin");
        SceneCanvas canvas = Device.play(scene);
        ValueItem index = (ValueItem) canvas.scene.loader.refs[1].children[0];
        ChildContainer node = canvas.scene.loader.refs[2];
        Status s = settle(canvas, node);
        if (s.code == -3) return; // no sound device
        // The 60 s clip must be playing, code 1.
        assertEquals(s.text, 1, s.code);
        index.setValue(1); // switched away: hidden, so stopped, though it no longer renders
        canvas.tick();
        assertEquals(s.text, 2, s.code);
        Thread.sleep(100); // MicroEmulator ends the player it stopped: still "stopped"
        // After the pause, the player object's own code still reads 2.
        canvas.tick();
        assertEquals(2, ((VideoBase) node).player.code);
        index.setValue(0); // attached again: plays again
        canvas.tick();
        assertEquals(s.text, 1, settle(canvas, node).code);
        // The test switches away again, which stops the 60 s clip before the test ends.
        index.setValue(1);
        canvas.tick();
    }
}

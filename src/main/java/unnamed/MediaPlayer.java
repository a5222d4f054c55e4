package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Control;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;

/**
 * A media player over javax.microedition.media, registered by its URL.
 * state: 0 idle or opening, 1 started, 2 stopped, 3 ended, -1 failed.
 * code (what Status shows): the state, or -1 not found, -2 refused (no
 * player for that URL or type, e.g. the camera), -3 cannot play (e.g. no
 * sound device), -1000 stalled (buffering or device taken).
 */
final class MediaPlayer implements NamedObject, PlayerListener, Runnable {
    int state;
    int code;
    String message = "";
    /** Volume 0..100. */
    int level = 100;
    boolean enabled = true;
    private final int loopCount;
    private final int kind;
    private String url;
    private Player player;
    private boolean closed;
    /** Where the picture is shown, or null. */
    private Canvas canvas;

    /**
     * @param loopCount times to play (1 once, -1 forever)
     * @param kind 1 sound, 2 video: the content type assumed for a
     *             streamed URL whose extension does not tell
     */
    MediaPlayer(int loopCount, int kind) {
        this.loopCount = loopCount;
        this.kind = kind;
    }

    public final String getName() {
        return url;
    }

    /** Opens and starts the URL on a thread of its own; a picture goes onto the canvas. */
    final void open(String url, Canvas canvas) {
        // The state and message are set before the thread starts, so Status shows "opening" at
        // once.
        this.url = url;
        this.canvas = canvas;
        set(0, 0, "opening " + url);
        // Creating and realizing a player can block, so it is done off the caller's thread.
        new Thread(this).start();
    }

    public final void run() {
        Player p = null;
        try {
            // Only a URL with a scheme after its first character is tried directly. On a
            // MediaException it is read as a stream below.
            if (url.indexOf(':') > 0) {
                try {
                    p = Manager.createPlayer(url);
                } catch (MediaException e) {
                    // played from a stream below
                }
            }
            // A capture URL cannot be read as a stream, so it stays without a player and is
            // refused.
            if (p == null && !url.startsWith("capture:")) {
                // a resource of the jar, or a URL the device plays only from a stream:
                // read whole, so that a read error shows here (MicroEmulator hides it)
                InputStream in = ImageLoader.open(url);
                // A stream that cannot be opened counts as not found.
                if (in == null) throw new IOException();
                ByteArrayOutputStream all = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                try {
                    for (int n; (n = in.read(buf)) > 0;) all.write(buf, 0, n);
                } finally {
                    in.close();
                }
                p = Manager.createPlayer(new ByteArrayInputStream(all.toByteArray()), contentType());
            }
            if (p == null) {
                set(-1, -2, "refused: " + url);
                return;
            }
            p.addPlayerListener(this);
            p.realize();
            // 1 is already the default, so only other counts are set. The player is only realized,
            // not started, so the count can still be set.
            if (loopCount != 1) p.setLoopCount(loopCount);
        } catch (IOException e) {
            set(-1, -1, "not found: " + url);
            return;
        } catch (MediaException e) {
            if (p != null) p.close();
            set(-1, -2, "refused: " + url + " " + e.getMessage());
            return;
        } catch (RuntimeException e) {
            // MicroEmulator throws IllegalArgumentException when the JVM has no sound line
            if (p != null) p.close();
            set(-1, -3, "cannot play: " + url + " " + e.getMessage());
            return;
        }
        // This shares the lock with close. If close ran while opening, the new player is closed,
        // not kept.
        synchronized (this) {
            if (closed) {
                p.close();
                return;
            }
            player = p;
            // Applies a volume that was set before the player existed.
            setLevel(level);
            VideoControl v = video();
            if (v != null && canvas != null) {
                v.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, canvas);
                v.setVisible(true);
            }
            // enabled may have been turned off while the player was opening.
            if (enabled) {
                start();
            } else {
                set(2, 2, "stopped " + url);
            }
        }
        Flags.changed = true;
    }

    private String contentType() {
        String u = url.toLowerCase();
        if (u.endsWith(".wav")) return "audio/x-wav";
        if (u.endsWith(".mid") || u.endsWith(".midi")) return "audio/midi";
        if (u.endsWith(".mp3")) return "audio/mpeg";
        if (u.endsWith(".au")) return "audio/basic";
        // An unknown extension falls back on kind: video/mpeg for 2, else audio/x-wav.
        return kind == 2 ? "video/mpeg" : "audio/x-wav";
    }

    private synchronized void set(int state, int code, String message) {
        this.state = state;
        this.code = code;
        this.message = message;
        Flags.changed = true;
    }

    /** Starts playing (again, from the start once stopped or ended). */
    final synchronized void start() {
        // With no player yet, this does nothing; run starts the player once it is ready, if
        // enabled.
        if (player == null || state == 1) return;
        if (state == 2 || state == 3) {
            // MicroEmulator closes a sampled player once it stops: open it anew
            player.close();
            player = null;
            // open sets state 0, so the next start after reopening reaches player.start.
            open(url, canvas);
            return;
        }
        try {
            player.start();
            set(1, 1, "playing " + url);
        } catch (Exception e) {
            set(-1, -3, "cannot play: " + url + " " + e.getMessage());
        }
    }

    final synchronized void stop() {
        // Only a playing player is stopped.
        if (player == null || state != 1) return;
        try {
            player.stop();
        } catch (Exception e) {
        }
        set(2, 2, "stopped " + url);
    }

    final synchronized void close() {
        // closed is never cleared, so an opening thread drops its player. code and message keep
        // their last values.
        closed = true;
        if (player != null) player.close();
        player = null;
        state = 0;
    }

    /** On or off: starts or stops the player. */
    final void setEnabled(boolean on) {
        enabled = on;
        if (on) {
            start();
        } else {
            stop();
        }
    }

    /** Sets the volume (0..100), through the player's VolumeControl where it has one. */
    final synchronized void setLevel(int level) {
        // The level is clamped: 150 becomes 100 and -5 becomes 0.
        this.level = level < 0 ? 0 : (level > 100 ? 100 : level);
        Control c = player == null ? null : player.getControl("VolumeControl");
        if (c != null) ((VolumeControl) c).setLevel(this.level);
    }

    /** The player's VideoControl, or null (MicroEmulator's players have none). */
    private VideoControl video() {
        return player == null ? null : (VideoControl) player.getControl("VideoControl");
    }

    /** Shows or hides the picture. */
    final synchronized void setVisible(boolean on) {
        VideoControl v = video();
        if (v != null) v.setVisible(on);
    }

    /** Puts the picture at that rectangle of the canvas (pixels). */
    final synchronized void place(int x, int y, int width, int height) {
        VideoControl v = video();
        if (v == null) return;
        try {
            v.setDisplayLocation(x, y);
            v.setDisplaySize(width, height);
        } catch (MediaException e) {
        }
    }

    /** A picture of the video in that encoding; null without a VideoControl or when it fails. */
    final synchronized byte[] snapshot(String encoding) {
        VideoControl v = video();
        try {
            return v == null ? null : v.getSnapshot(encoding);
        } catch (Exception e) {
            return null;
        }
    }

    public final synchronized void playerUpdate(Player p, String event, Object data) {
        // Events from a player already replaced or closed are ignored.
        if (p != player) return;
        // Buffering and device events change only the code, to -1000, and then back to the state.
        // The state itself stays.
        if (PlayerListener.END_OF_MEDIA.equals(event)) {
            // MicroEmulator ends a player that stop() stopped: it stays "stopped", to open anew
            if (state == 2) {
                set(3, 2, message);
            } else {
                set(3, 3, "ended " + url);
            }
        } else if (PlayerListener.STOPPED.equals(event)) {
            set(2, 2, "stopped " + url);
        } else if (PlayerListener.STARTED.equals(event)) {
            set(1, 1, "playing " + url);
        } else if (PlayerListener.ERROR.equals(event)) {
            set(-1, -3, "error " + url + " " + data);
        } else if ("bufferingStarted".equals(event)
                || PlayerListener.DEVICE_UNAVAILABLE.equals(event)) {
            set(state, -1000, "stalled " + url);
        } else if ("bufferingStopped".equals(event)
                || PlayerListener.DEVICE_AVAILABLE.equals(event)) {
            set(state, state, (state == 0 ? "opening " : state == 1 ? "playing "
                    : state == 2 ? "stopped " : "ended ") + url);
        }
    }
}

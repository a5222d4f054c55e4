/*
 * Drives a device capture player that saves a JPEG snapshot while recording whenever the scene
 * time reaches a new frame time. Child 3 switches recording, child 4 sets the snapshot size, and
 * child 5 is ignored; other children go to the base video class. When not recording, the base
 * render path runs if getSupportedProtocols for video/mpeg returns non-null, and a stalled player
 * is hidden.
 */
package unnamed;

import javax.microedition.media.Manager;

public final class VideoCapture extends VideoBase {

    private boolean stalled = false;
    private boolean recording = false;

    private int  lastFrameTime;
    private int  width;
    private int  height;

    VideoCapture() {
        super(6, 1, 1);
        children[3] = new BoolField(false, this);
        children[4] = new Vec2fField(0x1400000, 0xF00000, this);
        children[5] = new BoolField(true, this);
    }

    void attach(RenderContext ctx) {
        ((TextArray) children[0]).setItem(0, "capture://audio_video");
        super.attach(ctx);
        // Replays children 3 to 5 so recording and size match their values; resetting
        // lastFrameTime lets the next frame time trigger a snapshot.
        onChanged(children[3]);
        onChanged(children[4]);
        onChanged(children[5]);
        lastFrameTime = 0;
    }

    boolean render(RenderContext ctx, Rect clipRect, boolean force) {
        if (recording) {
            // The capture player is opened lazily on the first render while recording.
            if (player == null) {
                player = new MediaPlayer(1, 2);
                player.open("capture://video", ctx.canvas);
            }
            showStatus();
            // lastFrameTime makes each frame time yield one snapshot, taken only once sceneTime
            // has reached it.
            if (frameTime != lastFrameTime &&
                player != null &&
                RenderContext.sceneTime >= frameTime) {
                new StringBuffer().append("RT.compose capture: encoding=jpeg&width=").append(width)
                        .append("height=").append(height).toString();
                // The preview is hidden during the snapshot and shown again after, with the whole
                // view marked dirty for repaint.
                player.setVisible(false);
                byte[] snapshot = player.snapshot("encoding=jpeg&width=" + width + "&height=" + height);
                if (snapshot != null) {
                    FileWriter file = new FileWriter("file:///c:/pictures/cadrephoto.jpg", 20);
                    file.write(snapshot);
                    file.setMode(4);
                }
                lastFrameTime = frameTime;
                ctx.dirtyRect.setClamped(0, 0, ctx.viewWidth, ctx.viewHeight);
                player.setVisible(true);
            }
            if (ctx.layer != null) {
                ctx.layer.player = player;
            }
            this.dirty = false;
        } else {
            // Once recording stops and no player exists, attach runs again unless the capture is
            // stalled.
            if (!stalled && player == null) {
                attach(ctx);
            }
            if (Manager.getSupportedProtocols("video/mpeg") != null && !stalled) {
                return super.render(ctx, clipRect, force);
            }
            if (stalled && player != null && player.state == 1) {
                hide(ctx);
            }
        }
        return false;
    }

    public void onChanged(Child changed) {
        if (changed == children[3]) {
            recording = ((BoolField) changed).value;
        } else if (changed == children[4]) {
            int rawW = ((Vec2fField) changed).x;
            // Shifting drops 16 low bits; the defaults 0x1400000 and 0xF00000 give 320 by 240.
            width = rawW >> 16;
            int rawH = ((Vec2fField) changed).y;
            height = rawH >> 16;
        } else if (changed != children[5]) {
            super.onChanged(changed);
            if (player != null && player.state == 1) {
                Status statusChild = (Status) children[1];
                // With the player in state 1, a status code of -1000 marks the capture stalled;
                // any other outcome clears the flag.
                if (statusChild.code == -1000) {
                    stalled = true;
                    return;
                }
            }
            stalled = false;
        }
    }
}

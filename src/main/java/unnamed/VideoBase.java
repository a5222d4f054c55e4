package unnamed;

/**
 * The player node: plays the URL in children[0] (a TextArray, item 0)
 * through a MediaPlayer registered under that URL, tells how it does in
 * the Status at children[1], and hands the player to the current
 * appearance. children[2] is the frame time (scene ms): a new value asks
 * for a new frame once the scene time reaches it (frameTime).
 */
class VideoBase extends ChildContainer {
    MediaPlayer player;
    /** The scene time of the frame last asked for. */
    int frameTime;
    private final int loopCount;
    private final int kind;

    /** A player node with that many fields of its own after the three base ones. */
    VideoBase(int extraFields) {
        // Three base fields, played once as sound (loopCount 1, kind 1).
        this(3 + extraFields, 1, 1);
    }

    /** fieldCount: all its fields, the three base ones included; loopCount and kind: its MediaPlayer's. */
    VideoBase(int fieldCount, int loopCount, int kind) {
        super(fieldCount);
        this.loopCount = loopCount;
        this.kind = kind;
        children[0] = new TextArray(this);
        children[1] = new Status(this);
        children[2] = new ValueItem(0, this);
    }

    /** The player opens at the next render; one stopped by hide starts again. */
    void attach(RenderContext ctx) {
        // Reads the frame time and marks the node dirty, so the next render opens the player.
        onChanged(children[2]);
        show(ctx);
    }

    void detach(RenderContext ctx) {
        close(ctx);
    }

    void show(RenderContext ctx) {
        if (player != null && player.enabled) player.start();
    }

    /** Stops the player; Status tells so now, as a hidden node does not render. */
    void hide(RenderContext ctx) {
        if (player != null) player.stop();
        showStatus();
    }

    boolean render(RenderContext ctx, Rect dirtyRect, boolean force) {
        boolean changed = consumeDirty(force);
        String url = ((TextArray) children[0]).getItem(0);
        // When the URL changes, the old player is unregistered and closed, and a new one opens in
        // this same render.
        if (player != null && !url.equals(player.getName())) {
            close(ctx);
        }
        // An empty URL makes no player.
        if (player == null && url.length() != 0) {
            player = new MediaPlayer(loopCount, kind);
            ctx.registerNamed(player);
            player.open(url, ctx.canvas);
        }
        showStatus();
        if (ctx.layer != null) {
            // The current layer gets the player every render, null included.
            ctx.layer.player = player;
        }
        return changed;
    }

    /** Copies the player's code and message into the Status field. */
    final void showStatus() {
        if (player != null) {
            ((Status) children[1]).set(player.code, player.message);
        }
    }

    private void close(RenderContext ctx) {
        if (player != null) {
            ctx.unregisterNamed(player);
            player.close();
            player = null;
        }
    }

    public void onChanged(Child child) {
        dirty = true;
        if (child == children[2]) {
            frameTime = ((ValueItem) child).value;
        }
    }
}

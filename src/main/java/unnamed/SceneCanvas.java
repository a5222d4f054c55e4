/*
 * Turns the canvas's key and pointer callbacks into Clip events, queued under the canvas lock. The
 * run loop calls tick until stop. Under that same lock, tick replays each event into the shared
 * ctx.clip, dispatches it once the scene is attached, and renders a frame after each one, then
 * renders one more. frame draws only the dirty part of the offscreen screen image, and paint
 * copies that image to the display. Until getState returns 3, a loading or error message is shown
 * instead. After the loop ends, run hides and detaches the scene and closes the TextSlots.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shows a scene: on its own thread it hands the input events to the
 * dispatcher, advances the scene time and renders a frame into an
 * offscreen image, which paint shows.
 */
final class SceneCanvas extends Canvas implements Runnable {
    final RenderContext ctx = new RenderContext();
    final ImageLoader scene;
    private final Vector events = new Vector();
    Image screen;
    private boolean attached;
    private volatile boolean running = true;
    private final long start = System.currentTimeMillis();

    SceneCanvas(String name) {
        scene = new ImageLoader(null, name);
        ctx.canvas = this;
        ctx.resources = scene;
        ctx.loader = scene.loader;
    }

    public void run() {
        while (running) {
            tick();
            try {
                // Flags.changed is still set here if a change came after the last frame cleared
                // it, and it shortens the wait to 10 ms.
                Thread.sleep(Flags.changed ? 10 : 40);
            } catch (InterruptedException e) {
            }
        }
        // The scene is only hidden and detached if frame attached it.
        if (attached) {
            scene.hide(ctx);
            scene.detach(ctx);
        }
        TextSlots.closeAll(ctx);
    }

    final void stop() {
        running = false;
    }

    /** Advances the scene time, hands on the queued events and draws a frame. */
    final synchronized void tick() {
        RenderContext.sceneTime = (int) (System.currentTimeMillis() - start);
        boolean drawn = false;
        // Each event gets its own dispatch and frame, so the scene sees them one at a time; drawn
        // records whether any of those frames drew.
        while (!events.isEmpty()) {
            ctx.clip.copyFrom((Clip) events.elementAt(0));
            events.removeElementAt(0);
            if (attached) ctx.dispatcher.dispatch(ctx);
            drawn |= frame();
        }
        ctx.clip.kind = 0;
        // The non-short-circuit | makes the closing frame run even when an event frame already
        // drew.
        if (frame() | drawn) {
            repaint();
        }
    }

    /** Renders the scene; returns true when something was drawn. */
    private boolean frame() {
        int w = getWidth();
        int h = getHeight();
        boolean changed = Flags.changed;
        boolean force = false;
        // The flag is cleared before rendering, so a change made during this frame is still seen
        // by the next tick.
        Flags.changed = false;
        // A new buffer, made on first use or after a size change, forces a full redraw.
        if (screen == null || screen.getWidth() != w || screen.getHeight() != h) {
            screen = Image.createImage(w, h);
            force = true;
        }
        Graphics g = screen.getGraphics();
        ctx.begin(g, w, h);
        int state = scene.getState();
        if (state != 3) {
            // While the scene is not ready, the message is only redrawn when forced or changed.
            if (!force && !changed) return false;
            g.setColor(0xffffff);
            g.fillRect(0, 0, w, h);
            g.setColor(state == -1 ? 0xcc0000 : 0);
            showText(g, state == -1 ? "Error: " + scene.error : "Loading " + scene.name, w);
            if (state == -1) System.out.println("Scene " + scene.name + ": " + scene.error);
            return true;
        }
        if (!attached) {
            attached = true;
            force = true;
            scene.attach(ctx);
            scene.show(ctx);
            System.out.println("Scene " + scene.name + " loaded");
        }
        Rect dirty = ctx.dirtyRect;
        // The rect starts empty, and render widens it over what it touches; if it stays empty,
        // nothing is cleared or reported as drawn.
        dirty.set(w, h, 0, 0);
        scene.render(ctx, dirty, force);
        if (force) dirty.set(0, 0, w, h);
        boolean drawn = dirty.left < dirty.right && dirty.top < dirty.bottom;
        if (drawn) {
            if (dirty.left < 0) dirty.left = 0;
            if (dirty.top < 0) dirty.top = 0;
            if (dirty.right > w) dirty.right = w;
            if (dirty.bottom > h) dirty.bottom = h;
            g.setClip(dirty.left, dirty.top, dirty.getWidth() + 1, dirty.getHeight() + 1);
            g.setColor(0xffffff);
            g.fillRect(dirty.left, dirty.top, dirty.getWidth() + 1, dirty.getHeight() + 1);
            ctx.setClipRegion(dirty);
        }
        ctx.releaseAll();
        return drawn;
    }

    /** Writes a message, wrapped to the width, from the top left. */
    private static void showText(Graphics g, String text, int w) {
        Font f = Font.getDefaultFont();
        g.setFont(f);
        int y = 2;
        while (text.length() > 0) {
            int n = text.length();
            while (n > 1 && f.substringWidth(text, 0, n) > w - 4) n--;
            g.drawString(text.substring(0, n), 2, y, Graphics.TOP | Graphics.LEFT);
            text = text.substring(n);
            y += f.getHeight();
        }
    }

    /**
     * Only copies the last finished frame; rendering happens in tick.
     */
    protected void paint(Graphics g) {
        if (screen != null) g.drawImage(screen, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    private void queue(int kind, int type, int key, int x, int y) {
        Clip e = new Clip();
        e.set(kind, type, key, x, y);
        // Locking the canvas, as tick does, makes an event from the UI thread wait until the
        // current tick has finished.
        synchronized (this) {
            events.addElement(e);
        }
    }

    protected void keyPressed(int keyCode) {
        queue(Clip.KEY, Clip.PRESS, keyCode, 0, 0);
    }

    protected void keyReleased(int keyCode) {
        queue(Clip.KEY, Clip.RELEASE, keyCode, 0, 0);
    }

    protected void keyRepeated(int keyCode) {
        queue(Clip.KEY, Clip.REPEAT, keyCode, 0, 0);
    }

    protected void pointerPressed(int x, int y) {
        queue(Clip.POINTER, Clip.PRESS, 0, x, y);
    }

    protected void pointerReleased(int x, int y) {
        queue(Clip.POINTER, Clip.RELEASE, 0, x, y);
    }
}

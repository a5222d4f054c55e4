/*
 * Carries the per-frame drawing state passed down the scene: graphics target, loaders, base and
 * working transforms, visible and dirty rectangles, and components attached this frame. begin
 * resets it for a frame, and copyTo hands the same state to another context. attachComponent
 * records each rendered component and binds or saves a pending change waiting under a pointer
 * clip. A separate list of named objects supports lookup by name.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RenderContext {

    Canvas canvas;
    Graphics graphics;
    ImageLoader resources;
    Loader loader;
    PageController pageController;

    CookieEntry activeEntries;

    private CookieEntry entries;

    /**
     * Working transform used to map component bounds to screen; restoreState resets it from
     * baseState.
     */
    Matrix clipState;

    private Matrix baseState;

    static int sceneTime;

    int viewWidth;
    int viewHeight;

    Clip clip;
    boolean clipped;
    String label;
    int depth;

    Rect dirtyRect;

    Rect bounds;
    Rect visibleRect;

    private boolean clipDirty;
    Layer2 layer;

    private boolean drawing = false;

    boolean focused;
    Layer rootLayer = null;
    PendingChange pendingLayer = null;
    ChildContainer pendingTarget = null;
    PendingChange savedLayer;
    ImageLoader savedResources = null;
    Clip savedClip = null;
    ChildContainer savedTarget = null;
    Matrix savedState = null;
    int scrollX;
    int scrollY;
    Dispatcher dispatcher = new Dispatcher();
    PageController currentController;
    String currentName;
    boolean flagged;

    RenderContext() {
        this.layer = null;
        this.clipState = new Matrix(true);
        this.dirtyRect = new Rect();
        this.visibleRect = new Rect();
        this.bounds = new Rect();
        this.bounds.setFixed(0, 0, -1, -1);
        this.clip = new Clip();
        this.savedClip = new Clip();
        this.baseState = new Matrix(false);
        this.savedState = new Matrix(false);
    }

    /**
     * Transforms, clip and visible rect go through copyFrom, but dirtyRect and bounds are assigned
     * as references, so both contexts share them. Pending and saved fields, scroll offsets and the
     * dispatcher are not carried over.
     */
    final void copyTo(RenderContext dst) {
        dst.canvas = this.canvas;
        dst.graphics = this.graphics;
        dst.resources = this.resources;
        dst.loader = this.loader;
        dst.activeEntries = this.activeEntries;
        dst.entries = this.entries;
        dst.clipState.copyFrom(this.clipState);
        dst.baseState.copyFrom(this.baseState);
        dst.viewWidth = this.viewWidth;
        dst.viewHeight = this.viewHeight;
        dst.clip.copyFrom(this.clip);
        dst.clipped = this.clipped;
        dst.label = this.label;
        dst.depth = this.depth;
        dst.dirtyRect = this.dirtyRect;
        dst.visibleRect.copyFrom(this.visibleRect);
        dst.bounds = this.bounds;
        dst.clipDirty = this.clipDirty;
        dst.layer = this.layer;
        dst.drawing = this.drawing;
        dst.focused = this.focused;
    }

    final void begin(Graphics gc, int width, int height) {
        this.graphics = gc;
        this.activeEntries = null;
        this.viewWidth = width;
        this.viewHeight = height;
        this.baseState.clear();
        // Moves the origin to the view centre, shifted by 16 like the other values, and flips the
        // y axis; a 240 by 320 view puts (0,0) at pixel (120,160).
        this.baseState.translate((width / 2) << 16, (height / 2) << 16);
        this.baseState.scale(1 << 16, -(1 << 16));
        this.visibleRect.setClamped(0, 0, width, height);
        restoreState();
    }

    final void restoreState() {
        this.clipState.copyFrom(this.baseState);
    }

    final void setBuffer(OffscreenBuffer buffer) {
        this.layer.image = buffer;
    }

    final Image getImage(String name) {
        // The loader's cache is tried first; only a miss goes to the image loader.
        Image img = this.loader.getCachedImage(name);
        if (img == null) {
            img = this.resources.loadImage(name);
        }
        return img;
    }

    final boolean hasImage(String key) {
        if (this.loader.hasCachedImage(key)) {
            return true;
        }
        return this.resources.hasImage(key);
    }

    final void releaseAll() {
        CookieEntry.recycleChain(this.activeEntries);
        this.activeEntries = null;
    }

    final void attachComponent(ChildContainer component) {
        // Pushes onto the head, so activeEntries lists components in reverse attach order.
        this.activeEntries = CookieEntry.obtain(component, component.layer, this.activeEntries);
        if (this.pendingLayer != null && this.clip.isActive()) {
            // A layer change waits for its own layerTarget; other changes wait for pendingTarget.
            ChildContainer layerTarget = this.pendingLayer.isLayer
                                  ? this.pendingLayer.layerTarget : this.pendingTarget;
            if (layerTarget == null) {
                // With no target yet, only a pointer clip whose test accepts this component's
                // bounds binds it.
                if (this.clip.kind == Clip.POINTER && this.clip.accepts(component.bounds)) {
                    this.pendingLayer.target = component.bounds;
                    if (this.pendingLayer.isLayer) {
                        // A layer change binds the component and applies at once.
                        this.pendingLayer.layerTarget = component;
                        this.pendingLayer.apply(this, this.clip);
                        return;
                    }
                    // Other changes are deferred: resources, clip, transform and component are
                    // saved, and restoreRequested is set for later handling.
                    this.savedLayer = this.pendingLayer;
                    this.savedResources = this.resources;
                    this.savedClip.copyFrom(this.clip);
                    this.savedState.copyFrom(this.clipState);
                    this.savedTarget = component;
                    Flags.restoreRequested = true;
                }
            } else if (layerTarget == component) {
                this.pendingLayer.target = component.bounds;
                this.pendingLayer.apply(this, this.clip);
            }
        }
    }

    final void setClipRegion(Rect rect) {
        Graphics g = this.graphics;
        // Rect edges are inclusive, so width is right-left+1; left 10 and right 19 give 10 pixels.
        g.setClip(rect.left, rect.top, rect.right - rect.left + 1, rect.bottom - rect.top + 1);
        if (this.activeEntries != null) {
            this.activeEntries.apply(this, rect);
        }
    }

    final void registerNamed(NamedObject obj) {
        // Prepends, and findNamed walks from the head, so the most recently registered object wins
        // when names repeat.
        this.entries = CookieEntry.obtain(obj, this.entries);
    }

    final void unregisterNamed(NamedObject obj) {
        if (this.entries != null) {
            this.entries = this.entries.remove(obj);
        }
    }

    final NamedObject findNamed(String name) {
        for (CookieEntry node = this.entries; node != null; node = node.next) {
            NamedObject item = (NamedObject) node.target;
            if (name.equals(item.getName())) {
                return item;
            }
        }
        return null;
    }
}

/*
 * Keeps an axis-aligned box or rounded box in step with its layer and draws it as an image, a text
 * area, or a solid, translucent or outlined rectangle. The two child fields give the size and the
 * corner size in 16.16 fixed point. onChanged turns them into integers and marks the item dirty.
 * render then recomputes the kind and the pixel bounds through rc.clipState, invalidates the
 * changed screen area and places any player. paint draws according to the kind and bounds that
 * render last set, so render must run first.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ShapeItem extends ChildContainer {
    /**
     * Integer size taken from the first child; for an image layer a negative value means the
     * image's own width or height is used.
     */
    private int width;
    private int height;
    private int cornerWidth;
    private int cornerHeight;
    /**
     * Null when both corner sizes are zero, which selects the plain rectangle paths; otherwise it
     * holds the corner size in view space and its width and height become the arc sizes.
     */
    private Rect corners;
    private int rotation;
    /**
     * Rotation last used for text drawing; render compares it with rotation to decide whether the
     * whole view must be invalidated.
     */
    private int drawnRotation;
    private ArcPainter pixelBuffer;

    ShapeItem() {
        super(2);
        this.rotation = drawnRotation = 0;
        this.children[0] = new Vec2fField(0, 0, this);
        this.children[1] = new Vec2fField(0, 0, this);
        this.pixelBuffer = new ArcPainter();
    }

    /**
     * Replays both children through onChanged so the size and corner fields are loaded and dirty
     * is set before the first render.
     */
    final void attach(RenderContext rc) {
        onChanged(this.children[0]);
        onChanged(this.children[1]);
    }

    final void paint(RenderContext rc) {
        // Bounds are inclusive on both edges, so the pixel count is the difference plus one.
        int nWidth = this.bounds.right - this.bounds.left + 1;
        int nHeight = this.bounds.bottom - this.bounds.top + 1;

        if (this.kind == 2) {
            this.layer.image.draw(rc.graphics, this.bounds.left, this.bounds.top, nWidth, nHeight, this.layer.alpha, this.rotation);
            return;
        }

        // Multi-line text is drawn as a block of the layer color; single-line text falls through
        // and draws nothing here, because render draws it.
        if (this.kind == 3 && this.layer.text.getLineCount() != 1) {
            rc.graphics.setColor(this.layer.color);
            rc.graphics.fillRect(this.bounds.left, this.bounds.top, nWidth, nHeight);
            return;
        }

        // alpha counts transparency in 16.16, so 65536 gives an opacity of 0 by the formula below
        // and nothing is drawn.
        if (this.kind != 1 || this.layer.alpha == 65536)
            return;

        rc.graphics.setColor(this.layer.color);
        if (this.corners == null) {
            if (this.layer.filled) {
                if (this.layer.alpha > 0) {
                    ArcPainter painter = this.pixelBuffer;
                    Graphics g = rc.graphics;
                    int x = this.bounds.left;
                    int y = this.bounds.top;
                    int color = this.layer.color;
                    int alpha = this.layer.alpha;
                    // refill the translucent pixel buffer when size, alpha or color changed
                    if (painter.ensureSize(nWidth, nHeight) || alpha != painter.cachedAlpha || color != painter.cachedColor) {
                        // With alpha 32768: (32768*255)>>16 = 127, so opacity is 128 and the
                        // buffer is filled with 0x80 in the top byte over the RGB color.
                        painter.cachedAlpha = alpha;
                        painter.cachedColor = color;
                        int opacity = 255 - ((alpha * 255) >> 16);
                        // An opacity of 0 or 1 is treated as invisible and the draw is skipped,
                        // while the buffer stays cached.
                        painter.visible = opacity > 1;
                        int argb = color & 0xffffff | opacity << 24;
                        int count = painter.width * painter.height;
                        for (int n = 0; n < count; n++) {
                            painter.pixels[n] = argb;
                        }
                    }
                    if (painter.visible) {
                        int drawWidth = nWidth;
                        int drawHeight = nHeight;
                        // Negative origins are clipped to the screen edge: with x = -3 and nWidth
                        // = 20 the draw starts at 0 with width 17.
                        if (x < 0) {
                            drawWidth = nWidth + x;
                            x = 0;
                        }
                        if (y < 0) {
                            drawHeight = nHeight + y;
                            y = 0;
                        }
                        painter.draw(g, x, y, drawWidth, drawHeight);
                    }
                } else
                    rc.graphics.fillRect(this.bounds.left, this.bounds.top, nWidth, nHeight);
            } else {
                // drawRect covers width + 1 pixels, hence the minus one to match the inclusive
                // bounds.
                rc.graphics.drawRect(this.bounds.left, this.bounds.top, nWidth - 1, nHeight - 1);
            }
        } else {
            int nArcW = this.corners.right - this.corners.left;
            int nArcH = this.corners.bottom - this.corners.top;
            if (this.layer.filled) {
                if (this.layer.alpha > 0) {
                    // Translucent rounded fills go through the pixel buffer; opaque ones (alpha 0)
                    // use the plain Graphics call.
                    this.pixelBuffer.paint(rc.graphics, this.bounds.left, this.bounds.top, nWidth, nHeight, this.layer.color, this.layer.alpha, nArcW, nArcH, 0);
                } else
                    rc.graphics.fillRoundRect(this.bounds.left, this.bounds.top, nWidth, nHeight, nArcW, nArcH);
            } else {
                rc.graphics.drawRoundRect(this.bounds.left, this.bounds.top, nWidth - 1, nHeight - 1, nArcW, nArcH);
            }
        }
    }

    final boolean render(RenderContext rc, Rect dirtyRect, boolean force) {
        // force redoes the layout even when no child changed; the flag is cleared here, so later
        // changes set it again.
        boolean dirty = this.dirty | force;
        this.dirty = false;
        this.layer = rc.layer;

        if (dirty) {
            // Kind 3 is text, kind 2 is image, and kind 1 is a plain box; an image whose width is
            // zero falls back to kind 1 only when the layer is plain.
            if (this.layer.text != null) {
                this.kind = 3;
                this.bounds.setFixed(-this.width / 2, this.height / 2, this.width / 2 + 1, -this.height / 2 - 1);
            } else {
                if (this.layer.image != null) {
                    this.kind = 2;
                    int lWidth = this.width;
                    int lHeight = this.height;
                    if (this.layer.image.width != 0) {
                        if (this.width < 0) lWidth = this.layer.image.width;
                        if (this.height < 0) lHeight = this.layer.image.height;
                    } else if (this.layer.plain) {
                        this.kind = 1;
                    }
                    // For odd sizes the right edge is pulled in so the span stays lWidth units:
                    // lWidth 9 gives -4..4, and lWidth 10 gives -5..4.
                    this.bounds.setFixed(-lWidth / 2, lHeight / 2, lWidth / 2 - (lWidth + 1) % 2, -lHeight / 2 + (lHeight + 1) % 2);
                } else {
                    this.kind = 1;
                    this.bounds.setFixed(-this.width / 2, this.height / 2, this.width / 2 - 1, -this.height / 2 + 1);
                }
            }

            if (this.cornerWidth == 0 && this.cornerHeight == 0)
                this.corners = null;
            else {
                if (this.corners == null)
                    this.corners = new Rect();

                this.corners.setFixed(-this.cornerWidth / 2, this.cornerHeight / 2, this.cornerWidth / 2, -this.cornerHeight / 2);
                // Corners go through the same transform, rounding and normalize as the bounds, so
                // the arc size is in screen pixels.
                rc.clipState.transform(this.corners);
                this.corners.roundToPixels();
                this.corners.normalize();
            }

            rc.clipState.transform(this.bounds);
            this.bounds.roundToPixels();
            // normalize's return value is kept as the rotation that image and text drawing use.
            this.rotation = this.bounds.normalize();
        }

        // Attaching, invalidation and player placement happen only when dirtyRect overlaps the
        // visible area; dirty is still returned otherwise.
        if (overlaps(dirtyRect, rc.visibleRect)) {
            rc.attachComponent(this);
            if (this.kind == 3) {
                // A rotation change can move text anywhere, so the whole view rectangle is
                // invalidated.
                if (this.rotation != this.drawnRotation) {
                    this.drawnRotation = this.rotation;
                    this.layer.invalidate(dirtyRect, new Rect(0, 0, rc.viewWidth, rc.viewHeight));
                    dirty = true;
                }

                // rc.flagged reports single-line text to the caller; entering single-line mode
                // invalidates the bounds once, and leaving it only marks the item dirty.
                if (this.layer.text.getLineCount() == 1) {
                    rc.flagged = true;
                    if (!this.flagged) {
                        this.flagged = true;
                        this.layer.invalidate(dirtyRect, this.bounds);
                        dirty = true;
                    }
                } else {
                    rc.flagged = false;
                    if (this.flagged) {
                        dirty = true;
                        this.flagged = false;
                    }
                }

                this.layer.text.drawText(this.bounds.left, this.bounds.top, this.bounds.right - this.bounds.left - 1, this.bounds.bottom - this.bounds.top - 1, this.rotation);
                // When nothing changed, this returns before the invalidation and before the
                // temporary edge increment below.
                if (!dirty)
                    return dirty;
                int height = rc.viewHeight;
                // rcFrom is this.bounds itself, so the vertical clamp to [0, viewHeight] changes
                // both the copy in rc.bounds and the item's own bounds.
                Rect rcFrom = this.bounds;
                Rect rcTo = rc.bounds;
                rcTo.left = rcFrom.left;
                rcTo.top = rcFrom.top;
                rcTo.right = rcFrom.right;
                rcTo.bottom = rcFrom.bottom;
                if (rcTo.top < 0) {
                    rcFrom.top = 0;
                    rcTo.top = 0;
                }
                if (rcTo.bottom > height) {
                    rcFrom.bottom = height;
                    rcTo.bottom = height;
                }
            }

            // The edges are made exclusive for expand, invalidate and place, then restored so
            // paint keeps its inclusive bounds.
            this.bounds.right++;
            this.bounds.bottom++;
            dirty |= this.layer.expand(this.bounds);
            if (dirty) {
                this.layer.invalidate(dirtyRect, this.bounds);
                if (this.layer.player != null)
                    this.layer.player.place(this.bounds.left, this.bounds.top, this.bounds.getWidth(), this.bounds.getHeight());
            }
            this.bounds.right--;
            this.bounds.bottom--;
        }

        return dirty;
    }

    /**
     * Any child other than the first is taken as the corner field; >>16 keeps the integer part, so
     * 0x000A8000 (10.5) becomes 10.
     */
    public final void onChanged(Child child) {
        this.dirty = true;
        if (child == this.children[0]) {
            this.width = ((Vec2fField) child).x >> 16;
            this.height = ((Vec2fField) child).y >> 16;
        } else {
            this.cornerWidth = ((Vec2fField) child).x >> 16;
            this.cornerHeight = ((Vec2fField) child).y >> 16;
        }
    }

}

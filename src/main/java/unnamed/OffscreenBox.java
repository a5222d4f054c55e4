/*
 * Renders its children into an offscreen image sized by a 16.16 size field, then installs a buffer
 * painter holding that image on the caller's context. attach creates the image and its graphics
 * and detach drops them, so render relies on attach having run first. render saves the caller's
 * context and redirects drawing to the image with its own dirty rect and no pending layer. It maps
 * any pointer position into image pixels and renders the children, then restores the context and
 * sets the painter as its buffer.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class OffscreenBox extends Layer {

  private int width;
  private int height;
  private int bufferWidth;
  private int bufferHeight;
  private Image buffer;
  private Rect bufferCanvas = new Rect();
  private Graphics bufferGraphics;
  private OffscreenBuffer bufferPainter;
  private RenderContext context;
  private Point offset;

  OffscreenBox() {
    super(2);
    super.children[1] = new Vec2fField(
      8388608,
      8388608, null);
    context = new RenderContext();
    offset = new Point();
  }

  final void attach(RenderContext ctx) {
    super.attach(ctx);

    // The field is 16.16: the default 8388608 >> 16 gives 128 pixels. Anything below one pixel is
    // raised to 1, since Image.createImage rejects sizes of zero or less.
    width = Math.max(1, ((Vec2fField)super.children[1]).x >> 16);
    height = Math.max(1, ((Vec2fField)super.children[1]).y >> 16);
    bufferWidth = width;
    bufferHeight = height;

    buffer = Image.createImage(bufferWidth, bufferHeight);
    bufferGraphics = buffer.getGraphics();
    bufferPainter = new OffscreenBuffer();
  }

  final void detach(RenderContext ctx) {
    super.detach(ctx);

    buffer = null;
    bufferPainter = null;
    bufferGraphics = null;
  }

  final boolean render(RenderContext ctx, Rect dirtyRect, boolean changed) {
    boolean hasPosition;

    if (hasPosition = ctx.clip.hasPosition()) {
      // the pointer, from the screen into the texture's local space
      offset.set(ctx.clip.x << 16, ctx.clip.y << 16);
      ctx.clipState.revert(offset);
    }
    
    // keep the caller's context, it is restored at the end
    ctx.copyTo(context);
    // The pending layer is held aside and cleared for the children, then put back after the
    // context copy.
    PendingChange pending = ctx.pendingLayer;

    // render to the offscreen buffer
    ctx.begin(bufferGraphics, width, height);

    ctx.dirtyRect = bufferCanvas;
    ctx.dirtyRect.set(width, height, 0, 0);
    ctx.pendingLayer = null;

    if (hasPosition) {
      // and from there into the image's pixels
      ctx.clipState.apply(offset);
      // Back to whole pixels after the transform.
      ctx.clip.x = offset.x >> 16;
      ctx.clip.y = offset.y >> 16;
    }

    // The children render unforced, so only changes inside this box redraw the buffer.
    if (changed = super.render(ctx, ctx.dirtyRect, false)) {
      Rect r = ctx.dirtyRect;
      bufferGraphics.setClip(0, 0, width, height);
      bufferGraphics.setColor(0xffffff);
      // The rect's right and bottom edges are inclusive, hence the +1; left 0 and right 9 fill 10
      // pixels.
      bufferGraphics.fillRect(r.left, r.top, r.right - r.left + 1, r.bottom - r.top + 1);
      ctx.setClipRegion(r);

      ctx.graphics.setClip(0, 0, 0, 0);

      // hand the rendered buffer to the painter
      bufferPainter.setTarget(buffer, false);
    }

    ctx.releaseAll();
    // Restores the state saved before rendering; the painter is set afterwards so it survives the
    // restore.
    context.copyTo(ctx);
    ctx.pendingLayer = pending;
    ctx.setBuffer(bufferPainter);

    return changed;
  }
}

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
  private ImagePainter bufferPainter;
  private RenderContext context;
  private Point offset;

  OffscreenBox() {
    super(2);
    super.fields[1] = new Vec2fField(
      8388608,
      8388608, null);
    context = new RenderContext();
    offset = new Point();
  }

  final void attach(RenderContext ctx) {
    super.attach(ctx);

    width = ((Vec2fField)super.fields[1]).x >> 16;
    height = ((Vec2fField)super.fields[1]).y >> 16;
    bufferWidth = width;
    bufferHeight = height;

    buffer = Image.createImage(bufferWidth, bufferHeight);
    bufferGraphics = buffer.getGraphics();
    bufferPainter = new ImagePainter();
  }

  final void detach(RenderContext ctx) {
    super.detach(ctx);

    buffer = null;
    bufferPainter = null;
    bufferGraphics = null;
  }

  final boolean render(RenderContext ctx, Rect canvas, boolean yielded) {
    boolean hasPosition;

    if (hasPosition = ctx.event.hasPosition()) {
      offset.set(ctx.event.x << 16, ctx.event.y << 16);
      ctx.transform.apply(offset);
    }
    
    // keep the caller's context, it is restored at the end
    ctx.copyTo(context);

    // render to the offscreen buffer
    ctx.setTarget(bufferGraphics, width, height);
    ctx.begin();

    ctx.clip = bufferCanvas;
    ctx.clip.set(ctx.originX, ctx.originY, 0, 0);
    ctx.pending = null;

    if (hasPosition) {
      ctx.transform.revert(offset);
      ctx.event.x = offset.x >> 16;
      ctx.event.y = offset.y >> 16;
    }

    if (yielded = super.render(ctx, ctx.clip, false)) {
      ctx.paint(ctx.clip);

      ctx.graphics.setClip(0, 0, 0, 0);

      // hand the rendered buffer to the painter
      bufferPainter.setImage(buffer, false);
    }

    ctx.end();
    context.copyTo(ctx);
    ctx.addPainter(bufferPainter);

    return yielded;
  }
}

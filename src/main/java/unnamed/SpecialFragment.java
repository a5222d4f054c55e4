package unnamed;

import javax.microedition.lcdui.Graphics;

/** Special fragment: a line break, a horizontal ruler or a leaf box painting its background and border. */
final class SpecialFragment extends BoxHolder {

  /**
   * One of the KIND constants.
   */
  private int kind;

  /**
   * A line break fragment.
   */
  static final int KIND_BREAK = 1;

  /**
   * A horizontal ruler.
   */
  static final int KIND_RULER = 2;

  /**
   * A leaf box that paints its background and border.
   */
  static final int KIND_LEAF = 3;

  /*
   * The inherited color the ruler colors were last computed from,
   * so they are only recomputed when it changes.
   */
  private int cachedSourceColor = -1;

  /**
   * The color of the ruler line.
   */
  private int rulerColor;

  /**
   * The color of the ruler shadow.
   */
  private int rulerShadowColor;

  /**
   * Construct a SpecialFragment leaf box.
   * @param style the text style of the fragment
   * @param kind a special kind constant, such as: <code>KIND_BREAK</code> for
   *             a mere "break" fragment, or  <code>KIND_RULER</code> in the
   *             case of an horizontal ruler fragment.
   */
  SpecialFragment(TextStyle style, int kind) {
    super(style);
    this.kind = kind;
    this.rulerColor = 0;
    this.rulerShadowColor = 0x808080;
  }

  final int measureHeight() {
    return 0;
  }


  final void layout(RenderContext ctx, int width) {
    position = 0;

    if (kind == KIND_RULER) {
      /* the ruler takes the height of one text line */
      this.size = (style.font.getHeight() << 16) + width;
    } else if (kind != KIND_LEAF) {
      this.size = width;
    }
  }

  private static int shadeColor(int color, int brightness) {
    // Brightness is in 1/256 steps: 128 halves each channel and 384 scales it by 1.5. For example,
    // 0x808080 becomes 0x404040 and 0xC0C0C0.
    int r = (((color >> 16) & 0xff) * brightness) >> 8;
    int g = (((color >> 8) & 0xff) * brightness) >> 8;
    int b = ((color & 0xff) * brightness) >> 8;
    // Clamping keeps each channel within 0..255, so the sum below cannot carry into the next
    // channel.
    r = r < 0 ? 0 : (r > 255 ? 255 : r);
    g = g < 0 ? 0 : (g > 255 ? 255 : g);
    b = b < 0 ? 0 : (b > 255 ? 255 : b);
    return (r << 16) + (g << 8) + b;
  }

  final int measureWidth() {
    return kind == KIND_LEAF ? 0 : super.measureWidth();
  }


  /** 
   * Paint the box content fragment at its position, moved by the offset.
   */
  final void draw(Graphics g, TextStyle parentStyle, int offsetX, int offsetY, int clipTop, int clipBottom)
  {
    if (kind == KIND_BREAK) {
      // nothing to paint
    } else if (kind == KIND_LEAF) {
      int width = this.size & 0xffff;
      int height = this.size >> 16;
      int x = offsetX + (position & 0xffff);
      int y = offsetY + (position >> 16);

      // The border is drawn outside the content by its thickness on every side.
      byte borderThickness = super.data[6];
      drawBackground(g, x, y, width, height);
      drawBorder(g, x - borderThickness, y - borderThickness, width + (borderThickness << 1), height + (borderThickness << 1), 4);

    } else if (kind == KIND_RULER) {
      // Without a parent style the last colors are kept, which at first are black over grey.
      if (parentStyle != null && parentStyle.color != cachedSourceColor) {
        cachedSourceColor = parentStyle.color;
        rulerColor = shadeColor(cachedSourceColor, 128);
        rulerShadowColor = shadeColor(cachedSourceColor, 384);
      }
      g.setColor(rulerColor);
      int x = offsetX + (position & 0xffff);
      // The line sits at half the line height, with its shadow one pixel below.
      int y = offsetY + (position >> 16) + (this.size >> 16) / 2;
      g.drawLine(x, y, x + (this.size & 0xffff) - 1, y);
      g.setColor(rulerShadowColor);
      g.drawLine(x, y + 1, x + (this.size & 0xffff) - 1, y + 1);
    }
  }

  public final String toString() {
    return "SpecialFragment: " + (kind == KIND_BREAK ? "break" : "ruler");
  }
  
}

/*
 * Holds one element's computed style. The apply methods turn parsed CSS values into fields and set
 * bits in styleFlags and changeFlags for what they set. inheritFrom fills each font property not
 * marked in changeFlags from the parent, then picks a platform font. Under a non-static pseudo
 * class, colour and background changes go into per-class patch lists instead of the fields, and
 * applyPaint reads a link's colour patch when painting. Lengths are 16.16 fixed point with unit
 * codes 1, 2 and 3, which getEdgeWidth and getWidthPixels turn into pixels once inheritFrom has
 * set fontHeight.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Font, color and box properties of a styled element. Properties set
 * while a pseudo class is active are kept as patches for that pseudo
 * class.
 */
final class TextStyle {

  /**
   * Groups that were set: 1 font, 2 background, 0x10 border.
   */
  int styleFlags;
  /**
   * Properties set on this element itself, which inheritFrom does not take from the parent: 0x20
   * colour, 0x40 size, 0x80 decoration, 0x4000 style, 0x10000 weight.
   */
  int changeFlags;
  StyleRule attributeRule;
  StyleRule defaultRule;
  
  /**
   * Default font color.
   */
  int color = 0x000000;
  private boolean bold; //fontWeight
  private boolean italic; //fontStyle
  private boolean underline; //textDecoration

  int fontSize = 12; //fontSize

  /**
   * Set by inheritFrom; until then, lengths in unit 2 come out as 0.
   */
  private int fontHeight;
  private int sizeDelta = 0; //fontSizeDelta

  String src;
  String href;
  
  int imageWidth = -1;
  int marginBottom = -1;
  int imageHeight = -1;
  
  /**
   * A border style code is its index here, so "none" is 0 and "solid" is 4.
   */
  private static String[] borderStyles = new String[]{
    "none", "hidden", "dotted", "dashed", "solid", "double", "groove", "ridge", "inset", "outset"
  };

  /**
   * The box border: [thickness, thickness_unit, color, style].
   */
  int[] borders;
  private int[] margins; // values at 0..3, units at 4..7
  private int[] paddings; // values at 0..3, units at 4..7
  private int widthValue; //width
  private int widthUnit;

  int pseudoClass = 0;
  int textAlign = 1; //text-align

  static final int STATIC = 0;

  private StylePatch[] patches;

  /**
   * -1 means no background; copy resets it to -1 for each child.
   */
  int backgroundColor = -1; //background-color
  private int bgPositionY; //background-position

  TextStyle parent;
  Font font;
  /** The style of the link (a with href) this element is in, or null; set as it inherits. */
  private TextStyle link;

  /**
   * The child starts with this style's font, colour, size and alignment, but with no background,
   * patches, borders, margins or paddings, and with this style as its parent.
   */
  final TextStyle copy() {
    TextStyle ts = new TextStyle();

    ts.font = font;
    ts.color = color;
    ts.bold = bold;
    ts.italic = italic;
    ts.underline = underline;
    ts.fontSize = fontSize;
    ts.fontHeight = fontHeight;
    ts.sizeDelta = sizeDelta;
    ts.underline = underline;

    ts.backgroundColor = -1;
    ts.textAlign = textAlign;

    ts.pseudoClass = 0;
    ts.patches = null;
    ts.parent = this;

    return ts;
  }

  public final String toString() {
    return "color:"+Integer.toHexString(color)+", bold:"+bold+", ital:"+italic+" / "+super.toString();
  }

  /**
   * Stores a property value in the override rule of this style.
   */
  final void setDefaultProperty(int key, String value) {
    if (defaultRule == null) {
      defaultRule = new StyleRule("", "", null);
    }
    
    // The key is turned into its index in propertyKeys; a key not in the table is ignored.
    for (int i=0; i < StyleRule.propertyKeys.length; i++) {
      if (StyleRule.propertyKeys[i] == key) {
        defaultRule.setProperty(i, value);
        return;
      }
    }
  }

  /**
   * Selects the pseudo class that following property changes apply to;
   * changes for a pseudo class other than <code>STATIC</code> are
   * recorded as patches.
   */
  final void setPseudoClass(int pseudoClass) {
    new StringBuffer().append("setPseudoClassmode ").append(pseudoClass).append(" for ").append(this).toString();

    this.pseudoClass = pseudoClass;

    // Four lists, indexed by pseudoClass - 1, hold the patches for pseudo classes 1 to 4.
    if (pseudoClass != STATIC && patches == null) {
      patches = new StylePatch[4];
    }
  }

  private void addPatch(StylePatch patch) {
    new StringBuffer().append("addPatch ").append(patch).append(" for ").append(this).toString();

    // Prepends, so the most recent patch of a class is found first when the list is walked.
    patch.next = patches[pseudoClass - 1]; // linked list
    patches[pseudoClass - 1] = patch;
  }

  final void applyColorValue(CssValue v) {
    // Only type 5 carries a colour number; any other value gives black.
    int color = (v.type == 5 ? v.number : 0x000000);

    if (pseudoClass == TextStyle.STATIC) {
      this.color = color;
      changeFlags |= 0x20;
    } else {
      new StringBuffer().append("setColor: adding a color patch to ").append(this).toString();

      // Kind 1 marks a colour patch, the kind applyPaint looks for.
      addPatch(new StylePatch(color, 1));
    }
  }

  final void applyBackgroundColor(CssValue v) {
    int bgcol;
    String bgcolText;

    if ((bgcolText = v.text).equals("transparent")) {
      // As an int, 0xffffffff equals -1, the same value backgroundColor uses for no background.
      bgcol = 0xffffffff;
    } else {
      bgcol = (v.type == 5 ? v.number : 0x000000);
    }

    if (pseudoClass == TextStyle.STATIC) {
      backgroundColor = bgcol;
      styleFlags |= 2;
    } else {
      // Kind 2 marks a background patch.
      addPatch(new StylePatch(bgcol, 2));
    }
  }

  final void applyBackgroundImage(CssValue v) {
    styleFlags |= 2;
  }

  final void applyBackgroundRepeat(CssValue v) {
    String bgrep;

    // the repeat mode is recognized but not applied
    if ((bgrep = v.text).equals("repeat")) {
      // repeat
    } else if (bgrep.equals("repeat-x")) {
      // repeat-x
    } else if (bgrep.equals("repeat-y")) {
      // repeat-y
    }
  }

  final void applyBackgroundAttachment(CssValue v) {
    String bgattach;

    bgattach = v.text;

    // the attachment is recognized but not applied
    if (bgattach.equals("fixed")) {
      //background image is fixed
    }
  }

  final void applyBackgroundPosition(CssValue v) {
    String bgpos;

    bgpos = v.text;

    // The keywords top, center and bottom all give 1, like type 1; type 3 gives 3 and type 2 gives
    // 2. Any other value leaves the field unchanged.
    if (bgpos.startsWith("top")) {
      bgPositionY = 1;
    } else if (bgpos.startsWith("center")) {
      bgPositionY = 1;
    } else if (bgpos.startsWith("bottom")) {
      bgPositionY = 1;
    } else if (v.type == 3) {
      bgPositionY = 3;
    } else if (v.type == 1) {
      bgPositionY = 1;
    } else if (v.type == 2) {
      bgPositionY = 2;
    }

    // the horizontal keywords are recognized but not applied
    if (bgPositionY == 1 && bgpos.indexOf("left", 3) == -1) {
      bgpos.indexOf("right", 3);
    }
  }

  final void applyFontWeight(CssValue v) {

    String fontWeight = v.text;

    // Bold for bold or bolder, or for a 16.16 number above 500; 600 << 16 is bold, 500 << 16 is
    // not.
    bold = (fontWeight.equals("bold") || fontWeight.equals("bolder")
            || v.number > (500 << 16));

    styleFlags |= 1;
    changeFlags |= 0x10000;
  }

  final void applyFontStyle(CssValue v) {

    String fontStyle = v.text;

    italic = (fontStyle.equals("italic") || fontStyle.equals("oblique"));

    styleFlags |= 1;
    changeFlags |= 0x4000;
  }

  final void applyFontFamily(CssValue v) {
    String family;

    // the family is recognized but the font face is not changed
    if (!(family = v.text).startsWith("times") && !family.equals("serif")
        && !family.startsWith("helvetica") && !family.startsWith("geneva")) {
      family.equals("sans");
    }
    if (!family.equals("courrier")) {
      family.equals("");
    }
    styleFlags |= 1;
  }

  final void applyFontSize(CssValue v) {

    sizeDelta = 0;

    String fontSize = v.text;

    // Types 8 and 1 set an absolute size. Type 3 keeps the 16.16 percentage as a delta for
    // inheritFrom. Keywords ending in small or large match by suffix. An unrecognized value
    // returns before any flag is set, so the parent's size is inherited.
    if (v.type == 8 || v.type == 1) {
      this.fontSize = v.number >> 16;
    } else if (v.type == 3) {
      sizeDelta = v.number;
    } else if (fontSize.equals("medium")) {
      this.fontSize = 16;
    } else if (fontSize.endsWith("small")) {
      this.fontSize = 10;
    } else if (fontSize.endsWith("large")) {
      this.fontSize = 20;
    } else if (fontSize.equals("larger")) {
      sizeDelta = +1;
    } else if (fontSize.equals("smaller")) {
      sizeDelta = -1;
    } else {
      return;
    }

    styleFlags |= 1;
    changeFlags |= 0x40;
  }

  final void applyBorderWidth(CssValue v) {

    int bw;
    String borderWidth;

    borderWidth = v.text;

    if (borders == null) {
      borders = new int[4];
    }

    // Keywords give 1, 2 or 4 pixels in 16.16 with unit 1. Numbers keep their type as the unit,
    // and anything else gives zero width.
    bw = 1;
    if (borderWidth.equals("thin")) {
      borders[0] = 1 << 16;
    } else if (borderWidth.equals("medium")) {
      borders[0] = 2 << 16;
    } else if (borderWidth.equals("thick")) {
      borders[0] = 4 << 16;
    } else if (v.type == 3) {
      bw = 3;
      borders[0] = v.number;
    } else if (v.type == 1) {
      bw = 1;
      borders[0] = v.number;
    } else if (v.type == 2) {
      bw = 2;
      borders[0] = v.number;
    } else {
      borders[0] = 0;
    }
    borders[1] = bw;
    styleFlags |= 0x10;
  }

  final void applyBorderStyle(CssValue v) {

    int bs;
    String borderStyle;

    borderStyle = v.text;

    if (borders == null) borders = new int[4];

    bs = 0;
    // A name not in the table gives 0, the index of "none".
    for (int i=0; i < 10; i++) {
      if (borderStyle.equals(borderStyles[i])) {
        bs = i;
        break;
      }
    }

    borders[3] = bs;
    styleFlags |= 0x10;
  }

  final void applyBorderColor(CssValue v) {

    int bc;

    if (borders == null) borders = new int[4];

    bc = (v.type == 5 ? v.number : 0x000000);
    borders[2] = bc;
    styleFlags |= 0x10;
  }

  final void applyTextAlign(CssValue v) {

    String typeText;

    typeText = v.text;

    setTextAlign(typeText);
  }

  final void setTextAlign(String listTypeText) { // only the first letter is significant, in either case
    char typeChar;

    // The text must have at least one character. The codes are 1 left, 2 right, 4 justify and 8
    // centre or middle; an unknown letter leaves textAlign unchanged.
    typeChar = listTypeText.charAt(0);

    if (typeChar == 'L' || typeChar == 'l') {
      textAlign = 1;
    } else if (typeChar == 'R' || typeChar == 'r') {
      textAlign = 2;
    } else if (typeChar == 'J' || typeChar == 'j') {
      textAlign = 4;
    } else if (typeChar == 'C' || typeChar == 'c' || typeChar == 'M' || typeChar == 'm') {
      textAlign = 8;
    }
  }

  final void applyTextDecoration(CssValue v) {

    String txd;

    if ((txd = v.text).equalsIgnoreCase("underline")) {
      underline = true;
    } else {
      underline = false;
    }
    styleFlags |= 1;
    changeFlags |= 0x80;
  }

  final void applyMargin(CssValue v, int key) {

    int w;
    int wu;

    if (margins == null) margins = new int[8];
    // An unsupported value type stores value 0 with unit 0, which getEdgeWidth turns into 0
    // pixels.
    wu = w = 0;

    if (v.type == 3) {
      wu = 3;
      w = v.number;
    } else if (v.type == 1) {
      wu = 1;
      w = v.number;
    } else if (v.type == 2) {
      wu = 2;
      w = v.number;
    }

    // Keys 31 to 34 fill value slots 1, 3, 0 and 2, each with its unit four slots later.
    switch (key) {
      case 31:
        margins[1] = w; //value
        margins[5] = wu; //unit
        break;

      case 32:
        margins[3] = w;
        margins[7] = wu;
        break;

      case 33:
        margins[0] = w;
        margins[4] = wu;
        break;

      case 34:
        margins[2] = w;
        margins[6] = wu;
        break;
    }
  }

  final void applyPadding(CssValue v, int key) {

    int w;
    int wu;

    if (paddings == null) paddings = new int[8];

    w = wu = 0;
    // Unlike margins, an unsupported type keeps unit 1; with value 0 it still gives 0 pixels.
    wu = 1;

    if (v.type == 3) {
      wu = 3;
      w = v.number;
    } else if (v.type == 1) {
      wu = 1;
      w = v.number;
    } else if (v.type == 2) {
      wu = 2;
      w = v.number;
    }

    // Keys 35 to 38 use the same slot order as the margin keys 31 to 34.
    switch (key) {
      case 35:
        paddings[1] = w;
        paddings[5] = wu;
        break;

      case 36:
        paddings[3] = w;
        paddings[7] = wu;
        break;

      case 37:
        paddings[0] = w;
        paddings[4] = wu;
        break;

      case 38:
        paddings[2] = w;
        paddings[6] = wu;
        break;
    }
  }

  final void applyWidth(CssValue v) {

    if (v.type == 3) {
      widthUnit = 3;
      widthValue = v.number;
    } else if (v.type == 1) {
      widthUnit = 1;
      widthValue = v.number;
    } else if (v.type == 2) {
      widthUnit = 2;
      widthValue = v.number;
    } else {
      // Unit 0 means no width, which getWidthPixels resolves to the full box width.
      widthUnit = 0;
      widthValue = 0;
    }
  }

  /**
   * Takes the font properties and colour this element does not set itself
   * (changeFlags) from its parent's style and chooses the font; the same
   * on every layout.
   */
  final void inheritFrom(TextStyle style) {
    if ((changeFlags & 0x10000) == 0) { //fontWeight
      this.bold = style.bold;
    }
    if ((changeFlags & 0x20) == 0) {
      this.color = style.color;
    }
    if ((changeFlags & 0x4000) == 0) { //fontStyle
      this.italic = style.italic;
    }
    if ((changeFlags & 0x40) == 0) { //fontSize
      this.fontSize = style.fontSize;
    } else if (sizeDelta != 0 && style != this) { // larger, smaller (1, -1) or a percentage (16.16) of the parent's size
      // Parent size 12: larger gives 12 * 12 / 10 = 14, smaller gives 12 * 10 / 12 = 10. For 150%
      // the delta is 150 << 16, and 12 * (delta >> 8) / 100 >> 8 gives 18. The style != this test
      // skips this when a style inherits from itself.
      this.fontSize = sizeDelta == 1 || sizeDelta == -1 ? style.fontSize * (11 + sizeDelta) / (11 - sizeDelta) : style.fontSize * (sizeDelta >> 8) / 100 >> 8;
    }
    if ((changeFlags & 0x80) == 0) { //textDecoration, drawn across the content
      this.underline = style.underline;
    }
    // A style with href is its own link; any other style takes its parent's link, so the parent
    // must inherit first.
    link = href != null ? this : style.link;
    // The face is always proportional, with style bits 1 bold, 2 italic and 4 underlined; text
    // inside a link is underlined. Sizes of 12 or less are small, 13 to 19 medium, and 20 or more
    // large.
    font = Font.getFont(
        Font.FACE_PROPORTIONAL,
        (bold ? 1 : 0) | (italic ? 2 : 0)
          | (underline || link != null ? 4 : 0),
        fontSize > 12
          ? (fontSize < 20 ? Font.SIZE_MEDIUM : Font.SIZE_LARGE)
          : Font.SIZE_SMALL);
    fontHeight = font.getHeight();
  }

  final void applyPaint(Graphics g, TextStyle oldStyle) {

    int col;

    // The colour is set only when href (compared by reference) or colour differs from the style
    // painted before; the font is always set.
    if (oldStyle == null
        || oldStyle.href != href
        || oldStyle.color != color) {

      // inside a link, unless it sets its own colour: the link's colour
      TextStyle a = link == this || (changeFlags & 0x20) == 0 ? link : null;
      if (a != null) {
        // blue, unless a color patch of the link's current pseudo class applies
        if (a.patches == null || a.pseudoClass == TextStyle.STATIC) {
          g.setColor(0xff);
        } else {
          col = 0xff;
          StylePatch patch;
          // The first colour patch in the current pseudo class's list wins, which is the most
          // recently added.
          for (patch = a.patches[a.pseudoClass - 1]; patch != null; patch = patch.next) {
            if (patch.kind == 1) // color patch
            {
              col = patch.value;
              break;
            }
          }
          g.setColor(col);
        }
      } else {
        g.setColor(color);
      }
    }

    g.setFont(font);
  }

  final int getEdgeWidth(int key, int size) {
    int wu;
    int w;

    // a key whose table is missing has no width
    if (key < 35 ? margins == null : key < 42 && paddings == null) {
      return 0;
    }
    // The test above has already settled the null checks inside the cases, so each case reads its
    // own slots and breaks. Key 42 reads the border thickness and unit.
    switch (key) {
      case 31:
        if (margins != null) {
          w = margins[1];
          wu = margins[5];
          break;
        }
      case 32:
        if (margins != null) {
          w = margins[3];
          wu = margins[7];
          break;
        }
      case 33:
        if (margins != null) {
          w = margins[0];
          wu = margins[4];
          break;
        }
      case 34:
        if (margins != null) {
          w = margins[2];
          wu = margins[6];
          break;
        }
      case 35:
        if (paddings != null) {
          w = paddings[1];
          wu = paddings[5];
          break;
        }
      case 36:
        if (paddings != null) {
          w = paddings[3];
          wu = paddings[7];
          break;
        }
      case 37:
        if (paddings != null) {
          w = paddings[0];
          wu = paddings[4];
          break;
        }
      case 38:
        if (paddings != null) {
          w = paddings[2];
          wu = paddings[6];
          break;
        }
      case 42:
        if (borders == null) {
          return 0;
        }

        w = borders[0];
        wu = borders[1];

        break;

      default:
        return 0;
    }

    // Unit 2 scales by fontHeight: 98304 (1.5 in 16.16) with height 16 gives 24. Unit 3 is a
    // percentage of size: 50 << 16 of 200 gives 100. Unit 1 is plain pixels in 16.16.
    if (wu == 2) {
      return (w * fontHeight) >> 16;
    } else if (wu == 3) {
      return (w * size) / 100 >> 16;
    } else if (wu == 1) {
      return w >> 16;
    } else {
      return 0;
    }
  }


  /**
   * Uses the same unit rules as getEdgeWidth; unit 0 returns the whole box width.
   */
  final int getWidthPixels(int boxWidth) {
    if (widthUnit == 2) {
      return (widthValue * fontHeight) >> 16;
    } else if (widthUnit == 3) {
      return (widthValue * boxWidth / 100) >> 16;
    } else if (widthUnit == 1) {
      return widthValue >> 16;
    } else {
      return boxWidth;
    }
  }

}

/*
 * Turns size, style, alignment and family fields into a font handle, resolved lazily in render
 * whenever any field has changed. onChanged only marks the tag dirty. render then releases the
 * previous handle through detach and maps the 16.16 size to a small, medium or large code and the
 * style word to LCDUI style bits. It reads horizontal and vertical alignment codes from the first
 * two items of the third child and walks the family list: generic names pick a built-in face, and
 * other names try to load a font resource at the integer size. If no resource loads, a system
 * handle is fetched from the face, style and size codes.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public final class FontTag extends ChildContainer {

  FontHandle fontRef;
  private int fontSizeCode = 0;
  private int fontStyleCode = 1;
  private int fontFamilyCode = 0;
  int alignCode = 1;
  int valignCode = 3;

  FontTag() {
    super(5);
    super.children[0] = new ValueLayer(12 << 16, this);
    super.children[1] = new StringField("plain", this);
    super.children[2] = new TextArray(this);
    super.children[3] = new TextArray(this);
    super.children[4] = new BoolField(true, null);
  }

  final void attach(RenderContext ctx) {
    // Marking the tag dirty makes the first render resolve the font.
    onChanged(super.children[0]);
  }

  final void detach(RenderContext ctx) {
    if (fontRef != null) {
      fontRef.release();
      fontRef = null;
    }
  }

  public final void onChanged(Child child) {
    dirty = true;
  }

  final boolean render(RenderContext ctx, Rect dirtyRect, boolean force) {
    if (dirty) {
      // Releases the old handle, so fontRef is null until a family resource loads or the fallback
      // below fills it.
      detach(ctx);

      int size;
      ValueLayer sizeV = (ValueLayer)super.children[0];

      // the size field is a 16.16 fixed point value
      if ((size = sizeV.value >> 16) < 10) {
        fontSizeCode = Font.SIZE_SMALL;
      } else {
        fontSizeCode = size > 14 ? Font.SIZE_LARGE : Font.SIZE_MEDIUM;
      }

      String style;
      StringField styleV = (StringField)super.children[1];
      
      // A null style or any unlisted word falls back to plain.
      if ((style = styleV.text) != null) {
        if (style.equals("bold")) {
          fontStyleCode = Font.STYLE_BOLD;
        } else if (style.equals("italic")) {
          fontStyleCode = Font.STYLE_ITALIC;
        } else if (style.equals("bolditalic")) {
          fontStyleCode = Font.STYLE_BOLD | Font.STYLE_ITALIC;
        } else {
          fontStyleCode = Font.STYLE_PLAIN;
        }
      } else {
        fontStyleCode = Font.STYLE_PLAIN;
      }

      String align;
      // Both alignment codes come from the same array: item 0 is horizontal and item 1 is
      // vertical. A missing or unknown word gives 0 or 3.
      if ((align = ((TextArray)super.children[2]).getItem(0)) != null) {
        if (align.equalsIgnoreCase("MIDDLE")) {
          alignCode = 1;
        } else if (align.equalsIgnoreCase("END") || align.equalsIgnoreCase("RIGHT")) {
          alignCode = 2;
        } else {
          alignCode = 0;
        }
      } else {
        alignCode = 0;
      }

      String valign;
      if ((valign = ((TextArray)super.children[2]).getItem(1)) != null) {
        if (valign.equalsIgnoreCase("BOTTOM")) {
          valignCode = 5;
        } else if (valign.equalsIgnoreCase("BASELINE")) {
          valignCode = 4;
        } else if (valign.equalsIgnoreCase("MIDDLE")) {
          valignCode = 1;
        } else {
          valignCode = 3;
        }
      } else {
        valignCode = 3;
      }

      String family;
      fontFamilyCode = 0;
      int familyVCount = ((TextArray)super.children[3]).count;
      // The first generic name, or a null entry, ends the search with a built-in face; only
      // unknown names go on to a resource load.
      for (int i=0; i < familyVCount; i++) {
        family = ((TextArray)super.children[3]).getItem(i);

        if (family == null) {
          fontFamilyCode = 0;
          break;
        } else if (family.equalsIgnoreCase("SERIF")) {
          fontFamilyCode = 0;
          break;
        } else if (family.equalsIgnoreCase("SANS")) {
          fontFamilyCode = Font.FACE_PROPORTIONAL;
          break;
        } else if (family.equalsIgnoreCase("TYPEWRITER")) {
          fontFamilyCode = Font.FACE_MONOSPACE;
          break;
        } else {
          // -1 marks a specific family waiting for a resource load.
          fontFamilyCode = -1;

          int slash;
          // Example: "a/b" is cut to "a". A slash at index 0 leaves the name whole.
          if ((slash = family.indexOf('/')) > 0) {
            // take only the first one
            family = family.substring(0, slash);
          }

          // Loads at the integer size taken from the field, not the coarse size code. A hit ends
          // the loop; a miss resets the face to 0 and tries the next name.
          if ((fontRef = FontHandle.load(
                ctx.resources,
                family,
                size))
              != null)
          {
            break;
          } else {
            fontFamilyCode = 0;
          }
        }
      }

      // Reached when no resource loaded; the face code is the one left by the loop, or 0 for an
      // empty list.
      if (fontRef == null) {
        fontRef = FontHandle.get(fontFamilyCode, fontStyleCode, fontSizeCode);
      }
    }

    return consumeDirty(force);
  }
}

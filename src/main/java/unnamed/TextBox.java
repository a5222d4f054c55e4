/*
 * Lays out an element box whose children form a singly linked list of fragments, breaking them
 * into lines and placing each line by the text-align code. Position and size are each packed into
 * one int, with x or width in the low 16 bits and y or height in the high 16 bits. visit applies
 * style rules from the top down and relayout passes the inherited style down. layout fills lines
 * with the visible fragments reached through findVisible and nextVisible, and draw and hitTest
 * walk the same child list.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class TextBox extends BoxHolder {

	TextBox parent;

	/**
	 * lastChild makes appending a constant-time step and is where unlink attaches the
	 * continuation.
	 */
	private BoxHolder firstChild;
	private BoxHolder lastChild;

	private int mode;
	private int innerWidth, innerHeight;

	int tagIndex;
	String classNames;

	int extra = 0;

	/** For a link: 1 not visited, 2 visited. */
	int selectState;


	/**
	 * Scratch state reused for every line during layout.
	 */
	private LineBox lineBox;

	/**
	 * Set by layout: the box is painted at the margin offsets with the size of its padding area.
	 */
	private int leftOffset, topOffset;
	private int paintWidth, paintHeight;

	private TextBox(
		TextStyle prototype, int size, boolean inline)
	{
		super(prototype);
		this.size = size;
		tagIndex = 0;
		mode = inline? INLINE:BLOCK;
		lineBox = new LineBox();
	}


	TextBox(TextStyle prototype, int size, boolean inline, int nodeIndex) {

		this(prototype, size, inline);
		this.tagIndex = nodeIndex;
	}


	/**
	 * An inline box is its own first fragment. A block with children links its last child back to
	 * itself and descends into its first child, so the walk passes through the children and then
	 * continues after this block.
	 */
	final BoxHolder findVisible() {

		if (mode == INLINE) return this;
		if (firstChild == null) return nextVisible();
		unlink(this);
		return firstChild.findVisible();
	}


	/** Takes this element out of the line: its last box continues with what follows it. */
	private void unlink(TextBox box) {
		lastChild.up = box;
	}


	/**
	 * data[4] is set only on the first child, and data[5] is held only by the current last child.
	 */
	final void appendChild(BoxHolder child) {

		child.next = null;
		if (firstChild == null) {
			firstChild = child;
			child.data[4] = 1;
			child.data[5] = 1;
		} else {
			lastChild.data[5] = 0;
			lastChild.next = child;
			child.data[5] = 1;
		}
		lastChild = child;
	}


	/**
	 * A block takes the offset as its absolute position, while an inline box adds it. Children are
	 * then offset from this box's unpacked x and y. For example, x 10 and y 20 pack to 10 +
	 * (20<<16) = 1310730. x must stay within 0..65535 to unpack correctly.
	 */
	final void offset(int offsetX, int offsetY) {
		if (mode == BLOCK)
			position = offsetX + (offsetY << 16);
		else
			position += offsetX + (offsetY << 16);
		BoxHolder child = firstChild;
		offsetX = position&65535;
		offsetY = position >> 16;
		while (child != null) {
			child.offset(offsetX, offsetY);
			child = child.next;
		}
	}

	

	final void visit(StyleSheet sheet) {

		// Rules are applied in this order: the default rule, linked CSS, the style tag, the
		// attribute rule and hover CSS.
		String tagName = HtmlParser.TAG_NAMES[tagIndex];
				
		if (this.style.defaultRule != null)
			StyleSheet.applyRule(this.style.defaultRule, this, null);

		sheet.applyRules(sheet.linkedCss, tagName, classNames, this);
		sheet.applyRules(sheet.styleTag, tagName, classNames, this);

		if (this.style.attributeRule != null)
			StyleSheet.applyRule(this.style.attributeRule, this, null);

		sheet.applyRules(sheet.hoverCss, tagName, classNames, this);

		BoxHolder child = firstChild;
		while (child != null) {
			// Each child learns its parent's mode before its own rules are applied.
			child.data[3] = (byte) mode;
			child.visit(sheet);
			child = child.next;
		}

	}


	final void relayout(TextStyle parentStyle) {

		// The parent's style must be complete before children inherit from it, so the walk runs
		// top-down.
		style.inheritFrom(parentStyle);

		BoxHolder child = firstChild;
		while (child != null) {
			child.relayout(style);
			child = child.next;
		}
	}


	final void draw(
			Graphics g,
			TextStyle parentStyle,
			int offsetX,
			int offsetY,
			int clipTop,
			int clipBottom)
	{
		int y = position >> 16;
		// Inline boxes lying wholly above or below the clip band are skipped, with size>>16 used
		// as the height; blocks are always drawn.
		if (mode == INLINE && (y > clipBottom || y + (size>>16) < clipTop))
			return;

		int boxLeft= offsetX + (position&65535) + leftOffset;
		int boxTop = y + offsetY + topOffset;

		drawBackground(g, boxLeft, boxTop, paintWidth, paintHeight);
		drawBorder(g, boxLeft, boxTop, paintWidth, paintHeight, 7);

		BoxHolder child = firstChild;

		while (child != null) {
			child.draw(g, parentStyle, offsetX, offsetY, clipTop, clipBottom);
			child = child.next;
		}

	}


	final void layout(RenderContext rc, int containerWidth) {

		position = 0;

		int width = style.getWidthPixels(containerWidth);
		int marLeft = style.getEdgeWidth(31, containerWidth);
		int marRight = style.getEdgeWidth(32, containerWidth);
		int marTop = style.getEdgeWidth(33, containerWidth);
		int marBottom = style.getEdgeWidth(34, containerWidth);

		int padLeft = style.getEdgeWidth(35, containerWidth);
		int padRight = style.getEdgeWidth(36, containerWidth);
		int padTop = style.getEdgeWidth(37, containerWidth);
		int padBottom = style.getEdgeWidth(38, containerWidth);
		int paintInset = paintInset(containerWidth);

		// Width 200 with margins 10 and 10, paddings 5 and 5 and an inset of 2 leaves 200 - 34 =
		// 166.
		innerWidth = width - (marLeft + marRight + padLeft + padRight + (paintInset<<1));
		BoxHolder child = firstChild == null? null : firstChild.findVisible();
		if (child == null) return;

		int y = marTop + padTop + paintInset;

		if (child != null) {
			child.position = 0;
			child.layout(rc, innerWidth);
		}

		// Each pass of the outer loop builds and places one line.
		while (child != null) {

			lineBox.reset(innerWidth);
			while (child != null) {

				// append the fragment to the current line; stop once it no longer fits
				if (lineBox.count >= lineBox.capacity) {
					// The fragment array grows 64 slots at a time.
					lineBox.capacity += 64;
					BoxHolder[] grown = new BoxHolder[lineBox.capacity];
					System.arraycopy(lineBox.items, 0, grown, 0, lineBox.count);
					lineBox.items = grown;
				}

				int gap = 0;
				int advance;
				boolean added;
				// Zero-width fragments are accepted without being stored, so they are never
				// placed.
				if ((advance = child.getWidth()) == 0) {
					added = true;
				} else {
					if (lineBox.last != null && (lineBox.last.hasSpaceAfter() || child.hasSpaceBefore())) {
						gap = child.gapWidth();
						advance += gap;
					}
					// A fragment that does not fit ends the line unless the line is empty. It
					// stays in child, already laid out, and starts the next line.
					if (lineBox.remaining < advance && lineBox.count > 0) {
						lineBox.overflow = true;
						added = false;
					} else {
						lineBox.gapCount += gap > 0? 1 : 0;
						lineBox.gapTotal += gap;
						lineBox.remaining -= advance;
						if (child.getHeight() > lineBox.lineHeight)
							lineBox.lineHeight = child.getHeight();
						lineBox.items[lineBox.count++] = child;
						lineBox.last = child;
						added = true;
					}
				}

				if (!added) break;

				child = child.nextVisible();
				if (child != null) {
					child.position = 0;
					child.layout(rc, innerWidth);
				}
			}

			// place the collected fragments along the line
			int align = style.textAlign;
			int lineLeft = marLeft + padLeft + paintInset;
			int offset = 0;
			lineBox.last = null;

			// Only lines that broke on overflow are justified, so the last line of a paragraph
			// keeps the start alignment. With remaining 20 and gapTotal 12 over 3 gaps, each gap
			// becomes 10; integer division drops any remainder.
			if (align == 4 && lineBox.overflow) {

				// justified: the leftover width is spread over the gaps
				int gap = lineBox.gapCount == 0? 0 : (lineBox.remaining + lineBox.gapTotal) / lineBox.gapCount;
				for (int n = 0; n < lineBox.count; ++n) {
					BoxHolder item = lineBox.items[n];
					if (lineBox.last != null && (lineBox.last.hasSpaceAfter() || item.hasSpaceBefore())) {
						LineBox.fillGap(lineBox.last, item, lineLeft + offset, y, gap, lineBox.lineHeight);
						offset += gap;
					}
					item.place(lineLeft + offset, y, lineBox.lineHeight);
					offset += item.getWidth();
					lineBox.last = item;
				}

			} else {

				// Code 2 pushes the line right by the leftover width and code 8 centres it; other
				// codes start at the left.
				if (align == 2)
					offset = lineBox.remaining;
				else if (align == 8)
					offset = lineBox.remaining / 2;

				for (int n = 0; n < lineBox.count; ++n) {
					BoxHolder item = lineBox.items[n];
					int gap = item.gapWidth();
					if (lineBox.last != null && (lineBox.last.hasSpaceAfter() || item.hasSpaceBefore())) {
						LineBox.fillGap(lineBox.last, item, lineLeft + offset, y, gap, lineBox.lineHeight);
						offset += gap;
					}
					item.place(lineLeft + offset, y, lineBox.lineHeight);
					offset += item.getWidth();
					lineBox.last = item;
				}
			}

			// Lines stack by the height of their tallest fragment.
			y += lineBox.lineHeight;
		}

		y += marBottom + padBottom + paintInset;

		innerHeight = y - (marTop + marBottom + padTop + padBottom + (paintInset<<1));
		// Packs the total height, margins included, above the width.
		size = (y << 16) + width;

		leftOffset = marLeft;
		topOffset = marTop;
		paintWidth = padLeft + innerWidth + padRight + (paintInset<<1);
		paintHeight = innerHeight + padTop + padBottom + (paintInset<<1);
	}



	/**
	 * Hidden boxes never hit, and inline boxes reject y outside their vertical span; x is checked
	 * only by the children.
	 */
	final boolean hitTest(int x, int y) {

		int fragmentY = position >> 16;

		if (mode == HIDDEN || (mode == INLINE && (
					fragmentY > y ||
					fragmentY + (size>>16) < y))) return false;

		BoxHolder child = firstChild;

		while (child != null) {
			if (child.hitTest(x, y)) return true;
			child = child.next;
		}

		return false;
	}


	/**
	 * Unlike hitTest, the mode and span of this box are ignored and every child is tried.
	 */
	final boolean hitTestAny(int x, int y) {

		BoxHolder child = firstChild;

		while (child != null) {
			if (child.hitTestAny(x, y)) return true;
			child = child.next;
		}

		return false;
	}


	public final String toString() {

		return "BlockFragment: " +
			HtmlParser.TAG_NAMES[tagIndex] +
			" / " +
			(mode == INLINE? "INLINE" : "BLOCK") +
			"[" + (position&65535) + ", " + (position>>16) +
			" x " + (size&65535) + ", " + (size>>16) + "] : " +
			super.toString();
	}

}

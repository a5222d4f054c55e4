/*
 * Builds a box tree from parser callbacks that arrive in document order: startTag, setAttribute,
 * closeStartTag, text and endTag. A stack of tag ids and a chain of copied styles track the open
 * elements, and new boxes are nested under currentBox. Each start tag pushes one style and one
 * tag, which endTag, or closeStartTag with pop set, must undo. Anchor boxes are collected in
 * document order, and the hit-test and stepping methods move a selection through them by changing
 * pseudo-class values and marking the parser dirty. layoutHeight lays the tree out and paint draws
 * it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class HtmlParser implements TagListener, Paintable {
    final synchronized void markDirty() {
        dirty = true;
    }
    
    final synchronized boolean isDirty() {
        return dirty;
    }
    
    private void popStyle() {
        currentStyle = currentStyle.parent;
    }
    
    /**
     * Links the box both ways and makes it the parent for what follows. endTag or closeStartTag
     * later moves currentBox back to the parent.
     */
    private void pushBox(TextBox box) {
        currentBox.appendChild(box);
        box.parent = currentBox;
        currentBox = box;
    }
    
    /**
     * When the stack is full it grows by 64 slots, so nesting depth is not capped at the initial
     * 256.
     */
    private void pushTag(int tag) {
        if (stackSize == tagStack.length) {
            int[] grown = new int[stackSize + 64];
            System.arraycopy(tagStack, 0, grown, 0, stackSize);
            tagStack = grown;
        }
        tagStack[stackSize++] = tag;
    }
    
    /**
     * The constructor pushes a 0, so the stack is not empty unless more tags close than open.
     */
    private int peekTag() {
        return tagStack[stackSize - 1];
    }
    
    private int popTag() {
        return tagStack[--stackSize];
    }
    
    /**
     * Returns the first anchor, in document order, whose hitTest accepts the point. It first
     * commits any earlier selection, then makes the hit anchor active; getActiveAnchor then sets
     * its selectState to 2 and its pseudo-class to 4.
     */
    final TextBox findAnchorAt(int x, int y) {
        commitSelection();
        for (int i = 0; i < anchorCount; i++) {
            TextBox box;
            if ((box = anchors[i]).hitTest(x, y)) {
                activeAnchor = i;
                anchorActive = true;
                getActiveAnchor();
                return box;
            }
        }
        return null;
    }
    
    /**
     * Once the point leaves the active anchor, this restores the anchor's committed pseudo-class
     * if it is still active, then clears activeAnchor and resets lastAnchorIndex to its start
     * value.
     */
    final void clearAnchorIfOutside(int x, int y) {
        if (activeAnchor != -1 && !anchors[activeAnchor].hitTestAny(x, y)) {
            if (anchorActive) commitSelection();
            activeAnchor = -1;
            lastAnchorIndex = -13;
        }
    }
    
    /**
     * With no active anchor, this returns the first anchor that hitTestAny accepts. Otherwise it
     * moves by step only if the anchor is active or lastAnchorIndex already equals the target. If
     * neither holds, the same index is tried again: with activeAnchor 2, anchorActive false and
     * step 1, anchor 2 is reselected. A target outside 0..anchorCount-1 returns null and leaves
     * the state unchanged.
     */
    final TextBox nextAnchor(int step, int x, int y) {
        TextBox box = null;
        if (activeAnchor == -1) {
            commitSelection();
            for (int k = 0; k < anchorCount && (box = selectAnchor(k, x, y)) == null; k++)
                ;
        } else {
            int next = activeAnchor;
            if (anchorActive || lastAnchorIndex == activeAnchor + step) next += step;
            if (next >= 0 && next < anchorCount) {
                commitSelection();
                lastAnchorIndex = next;
                box = selectAnchor(next, x, y);
            }
        }
        return box;
    }
    
    /**
     * Sets pseudo-class 3 only when hitTestAny accepts the point, and leaves selectState as it is.
     */
    private TextBox selectAnchor(int index, int x, int y) {
        TextBox box;
        if ((box = anchors[index]).hitTestAny(x, y)) {
            anchorActive = true;
            activeAnchor = index;
            box.style.pseudoClass = 3;
            markDirty();
            return box;
        }
        return null;
    }
    
    /**
     * An anchor that was ever activated (selectState 2) returns to pseudo-class 2, any other
     * anchor to 1. activeAnchor is kept, and only the active flag drops.
     */
    private void commitSelection() {
        if (anchorActive) {
            TextBox box = anchors[activeAnchor];
            BoxHolder holder = box;
            if (box.selectState == 2) holder.style.pseudoClass = 2;
            else holder.style.pseudoClass = 1;
            markDirty();
            anchorActive = false;
        }
    }
    
    /**
     * Returns null when no anchor is active. selectState 2 persists after the anchor loses focus.
     */
    final TextBox getActiveAnchor() {
        TextBox box = null;
        if (anchorActive) {
            (box = anchors[activeAnchor]).selectState = 2;
            box.style.pseudoClass = 4;
            markDirty();
        }
        return box;
    }
    
    private static boolean isWhitespace(char c) {
        if (c == ' ' || c == '\n' || c == '\t' || c == '\r') return true;
        return false;
    }
    
    /**
     * Ignores text inside tag 3 and turns text inside tag 9 into the stylesheet's style rule. Any
     * other text becomes one TextChunk per run of non-whitespace, each sharing the original
     * string. For "  a b" with leadingSpace false, "a" gets a leading space from the skipped
     * blanks, and "b" gets one from the blank after "a".
     */
    public final void text(String text, boolean leadingSpace, boolean trailingSpace) {
        if (peekTag() == 3) return;
        if (peekTag() == 9) {
            styleSheet.styleTag = new StyleParser(text, 2).currentRule;
            return;
        }
        boolean endsWithSpace = false;
        int length = text.length();
        for (int i = 0; i < length; i++) {
            boolean hadSpace = endsWithSpace;
            while (i < length && isWhitespace(text.charAt(i))) {
                i++;
                hadSpace = true;
            }
            int start = i;
            for (; i < length && !isWhitespace(text.charAt(i)); i++)
                ;
            // The loop's i++ then steps past this blank, and the flag carries it into the next
            // word's hadSpace.
            endsWithSpace = i < length && isWhitespace(text.charAt(i));
            if (start < length) {
                // A word starting at index 0 takes the caller's leadingSpace, and one ending the
                // string takes trailingSpace.
                currentBox.appendChild(new TextChunk(text, start, i, currentStyle, start == 0 ? leadingSpace : hadSpace, i >= length ? trailingSpace : endsWithSpace));
            }
        }
    }
    
    /**
     * Every start tag, known or not, pushes a copied style and a tag id, which keeps the pops in
     * endTag and closeStartTag paired.
     */
    public final void startTag(String tagName) {
        currentStyle = currentStyle.copy();
        int low = 0;
        int high = TAG_NAMES.length - 1;
        int found;
        while (true) {
            if (low > high) {
                found = -1;
                break;
            }
            // Binary search over TAG_NAMES, which the constructor sorted. The name is lowercased
            // first, so "DIV" finds "div".
            int mid = low + (high - low) / 2;
            int cmp;
            if ((cmp = tagName.toLowerCase().compareTo(TAG_NAMES[mid])) == 0) {
                found = mid;
                break;
            }
            if (cmp < 0) {
                high = mid - 1;
                continue;
            }
            low = mid + 1;
        }
        int index = found;
        if (found < 0) {
            pushTag(0);
            return;
        }
        int tagId = TAG_IDS[index];
        pushTag(tagId);
        switch (tagId) {
            case 3:
                return;
            case 4:
                // index is the sorted TAG_NAMES position, which endTag compares with the closing
                // name.
                pushBox(new TextBox(currentStyle, baseSize, true, index));
                return;
            case 5:
                pushBox(new TextBox(currentStyle, baseSize, false, index));
                return;
            case 6:
                currentBox.appendChild(new ObjectBox(currentStyle, this));
                return;
            // An anchor starts at selectState 1 and pseudo-class 1 and gets a default underline.
            // It is then appended to anchors, which grows to anchorCount + 16 once the count
            // reaches its length.
            case 7: {
                pushBox(new TextBox(currentStyle, baseSize, false, index));
                currentBox.selectState = 1;
                currentBox.style.pseudoClass = 1;
                currentStyle.setDefaultProperty(25, "underline");
                TextBox box = currentBox;
                this.anchorCount++;
                if (this.anchorCount >= this.anchors.length) {
                    TextBox[] grown = new TextBox[this.anchorCount + 16];
                    System.arraycopy(this.anchors, 0, grown, 0, this.anchorCount);
                    this.anchors = grown;
                }
                this.anchors[this.anchorCount - 1] = box;
                new StringBuffer().append("adding anchor ").append(box).append("at index ").append(this.anchorCount - 1).append(" with context ").append(currentBox.style).toString();
                return;
            }
            case 8:
                pushBox(new TextBox(currentStyle, baseSize, true, index));
                return;
            case 9:
                return;
            case 10:
                currentBox.appendChild(new SpecialFragment(currentStyle, SpecialFragment.KIND_BREAK));
                return;
            case 11:
                currentBox.appendChild(new SpecialFragment(currentStyle, SpecialFragment.KIND_RULER));
                break;
            case 12:
                return;
            case 13:
                pushBox(new TextBox(currentStyle, baseSize, true, index));
                currentStyle.setDefaultProperty(33, "1em");
                currentStyle.setDefaultProperty(34, "1em");
                currentStyle.setDefaultProperty(31, "8px");
                currentStyle.setDefaultProperty(32, "8px");
                return;
            case 14:
                pushBox(new TextBox(currentStyle, baseSize, false, index));
                return;
            case 15:
                pushBox(new TextBox(currentStyle, baseSize, false, index));
                currentStyle.setDefaultProperty(1, "bold");
                return;
            case 16:
                pushBox(new TextBox(currentStyle, baseSize, false, index));
                currentStyle.setDefaultProperty(25, "underline");
                return;
            case 17:
                pushBox(new TextBox(currentStyle, baseSize, false, index));
                currentStyle.setDefaultProperty(2, "italic");
                return;
            case 18:
                pushBox(new TextBox(currentStyle, baseSize, true, index));
                currentStyle.setDefaultProperty(1, "bold");
                currentStyle.setDefaultProperty(3, "x-large");
                return;
            case 19:
                pushBox(new TextBox(currentStyle, baseSize, true, index));
                currentStyle.setDefaultProperty(1, "bold");
                currentStyle.setDefaultProperty(3, "large");
                return;
            case 20:
                pushBox(new TextBox(currentStyle, baseSize, true, index));
                currentStyle.setDefaultProperty(1, "bold");
                currentStyle.setDefaultProperty(3, "medium");
                return;
            case 21:
                pushBox(new TextBox(currentStyle, baseSize, true, index));
                currentStyle.setDefaultProperty(1, "bold");
                currentStyle.setDefaultProperty(3, "medium");
                return;
            case 22:
                pushBox(new TextBox(currentStyle, baseSize, true, index));
                currentStyle.setDefaultProperty(1, "bold");
                currentStyle.setDefaultProperty(3, "small");
                return;
            case 23:
                pushBox(new TextBox(currentStyle, baseSize, true, index));
                currentStyle.setDefaultProperty(1, "bold");
                currentStyle.setDefaultProperty(3, "small");
                return;
            case 24:
                pushBox(new TextBox(currentStyle, baseSize, true, index));
                currentStyle.setDefaultProperty(22, "center");
                return;
            default:
                break;
        }
    }
    
    /**
     * class is stored only when the current box was opened with this very style, that is, when
     * this element made a box. Other attributes are read according to the tag on top of the stack.
     */
    public final void setAttribute(String name, String value) {
        if (name.equalsIgnoreCase("class")) {
            if (currentBox.style == currentStyle) currentBox.classNames = value;
            return;
        }
        if (name.equalsIgnoreCase("style")) {
            currentStyle.attributeRule = styleSheet.parser.parseText(value);
            return;
        }
        if (peekTag() == 5) {
            if (name.equalsIgnoreCase("color")) {
                currentStyle.changeFlags |= 0x20;
                try {
                    CssValue v = new CssValue(value); // #rrggbb or a name, else hex digits alone
                    // A CssValue of type 5 supplies its number. Any other value is parsed as hex,
                    // and any failure sets a fixed fallback color.
                    currentStyle.color = v.type == 5 ? v.number : Integer.parseInt(value, 16);
                } catch (Exception ex) {
                    currentStyle.color = 16711680;
                }
            }
            if (name.equalsIgnoreCase("size")) {
                currentStyle.changeFlags |= 0x40;
                try {
                    // Unparsable numbers fall back to 12 for size and 16 for image width and
                    // height.
                    currentStyle.fontSize = Integer.parseInt(value);
                    return;
                } catch (Exception ex) {
                    currentStyle.fontSize = 12;
                    return;
                }
            }
        } else if (peekTag() == 6) {
            if (name.equalsIgnoreCase("src")) {
                currentStyle.src = value;
                return;
            }
            if (name.equalsIgnoreCase("width")) {
                try {
                    currentStyle.imageWidth = Integer.parseInt(value);
                    return;
                } catch (Exception ex) {
                    currentStyle.imageWidth = 16;
                    return;
                }
            }
            if (name.equalsIgnoreCase("height")) {
                try {
                    currentStyle.imageHeight = Integer.parseInt(value);
                    return;
                } catch (Exception ex) {
                    currentStyle.imageHeight = 16;
                    return;
                }
            }
        } else if (peekTag() == 7) {
            if (name.equalsIgnoreCase("href")) {
                currentStyle.href = value;
                return;
            }
        } else if (peekTag() == 12) {
            if (name.equalsIgnoreCase("href")) {
                currentStyle.href = value;
                return;
            }
        } else if (peekTag() == 13) {
            if (name.equalsIgnoreCase("align") && value != null && value.length() > 0) {
                currentStyle.setTextAlign(value);
                return;
            }
        }
    }
    
    /**
     * With pop set, the element has no body, so this undoes its startTag pushes at once.
     */
    public final void closeStartTag(boolean pop) {
        if (peekTag() == 12) {
            String href = currentStyle.href;
            new LinkLoader(href, this, canvas);
        }
        if (pop) {
            // A box opened by startTag shares currentStyle, so comparing the two styles tells
            // whether this element made a box.
            if (currentBox.style == currentStyle) currentBox = currentBox.parent;
            popStyle();
            popTag();
        }
    }
    
    /**
     * Moves currentBox up only when the closing name matches the box's tag name, but pops style
     * and tag on every end tag. For </b> inside <p>, the b box matches and currentBox returns to
     * the p box. The root box uses index 0, which after sorting holds the empty name.
     */
    public final void endTag(String name) {
        int t = this.currentBox == null ? 0 : this.currentBox.tagIndex;
        if (name.equalsIgnoreCase(TAG_NAMES[t])) this.currentBox = this.currentBox.parent;
        popStyle();
        popTag();
    }
    
    /**
     * Replaces the linked CSS rule, reapplies the stylesheet and marks the parser dirty.
     */
    public final void setLoadedText(String css) {
        styleSheet.linkedCss = new StyleParser(css, 2).currentRule;
        applyStyleSheet();
        markDirty();
    }
    
    final void setHoverStyle(String css) {
        styleSheet.hoverCss = new StyleParser(css, 2).currentRule;
        markDirty();
    }
    
    final void applyStyleSheet() {
        // Covers only boxes under currentBox, which is the whole tree once parsing has closed
        // every box.
        currentBox.visit(styleSheet);
    }
    
    final void paint(Graphics graphics, int x, int y, int clipTop, int clipBottom) {
        // Shifting y by clipTop draws the region that starts at clipTop at position y.
        currentBox.draw(graphics, null, x, y - clipTop, clipTop, clipBottom);
    }
    
    /**
     * Clears dirty before layout. size is read as 16.16 fixed point, so 0x00140000 gives 20
     * pixels.
     */
    final int layoutHeight(RenderContext context) {
        dirty = false;
        if (currentBox != null) {
            currentBox.relayout(currentStyle);
            currentBox.layout(context, baseSize);
            currentBox.offset(0, 0);
            return currentBox.size >> 16;
        }
        return 0;
    }
    
    HtmlParser(int baseSize, RenderContext canvas) {
        currentStyle = new TextStyle();
        this.baseSize = baseSize;
        currentBox = new TextBox(currentStyle, baseSize, false, 0);
        tagStack = new int[256];
        stackSize = 0;
        pushTag(0);
        this.canvas = canvas;
        styleSheet = new StyleSheet();
        // sort tag names, keeping their ids in step, for the binary search in openTag
        String[] names = TAG_NAMES;
        int[] ids = TAG_IDS;
        // Bubble sort runs passes until one makes no swap. The arrays are static and sorted in
        // place, so later instances find them already in order.
        int swapped = 1;
        int last = names.length - 1;
        while (swapped != 0) {
            swapped = 0;
            for (int j = 0; j < last; j++) {
                if (names[j].compareTo(names[j + 1]) > 0) {
                    String tmpName = names[j + 1];
                    names[j + 1] = names[j];
                    names[j] = tmpName;
                    int tmpId = ids[j + 1];
                    ids[j + 1] = ids[j];
                    ids[j] = tmpId;
                    swapped = 1;
                }
            }
        }
        anchors = new TextBox[16];
    }
    
    /**
     * The sorted position in this array is the index stored on boxes, while TAG_IDS holds the id
     * that startTag switches on.
     */
    static final String[] TAG_NAMES = { "", "html", "head", "title", "body", "font", "img", "a", "div", "style", "br", "hr", "link", "p", "span", "b", "u", "i", "h1", "h2", "h3", "h4", "h5", "h6", "center" };
    private static int[] TAG_IDS = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24 };
    private int[] tagStack;
    private int stackSize;
    private int baseSize = 0;
    private TextStyle currentStyle = null;
    private TextBox currentBox = null;
    private boolean dirty = true;
    private RenderContext canvas;
    private StyleSheet styleSheet;
    private int anchorCount = 0;
    private TextBox[] anchors = null;
    /**
     * -1 means no anchor is selected. anchorActive tells whether that anchor still shows
     * pseudo-class 3 or 4 rather than its committed one.
     */
    private int activeAnchor = -1;
    private boolean anchorActive = false;
    private int lastAnchorIndex = -13;
}

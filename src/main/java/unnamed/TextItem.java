package unnamed;

/**
 * Wraps the text of children[0] into labels for the width in children[3] and the row limit in
 * children[4]. The resulting size goes to children[2].
 */
public final class TextItem extends ListView {
    private StringBuffer lineBuffer;

    TextItem() {
        super(5);
        this.lineBuffer = new StringBuffer();
        this.children[2] = new Vec2fField(0, 0, null);
        this.children[3] = new ValueItem(0, this);
        this.children[4] = new ValueItem(0, this);
    }

    protected final void layoutRows() {
        int lWidth = ((ValueItem) this.children[3]).value;
        int maxLines = ((ValueItem) this.children[4]).value;
        // Without a positive width and a non-negative row limit, the source items are used
        // unchanged as rows.
        if (lWidth > 0 && maxLines >= 0) {
            int maxWidth = lWidth;
            int lines = maxLines;
            // When labels is the source array itself, a new array is needed so that wrapping does
            // not overwrite the source items.
            boolean runs = this.labels == ((TextArray) this.children[0]).items;
            FontHandle font = this.fontStyle.fontRef;
            int wordCount = ((TextArray) this.children[0]).count;
            String[] words = ((TextArray) this.children[0]).items;
            this.lineBuffer.setLength(0);
            String text = null;
            if (wordCount > 1) {
                this.lineBuffer.append(words[0]);

                for (int i = 1; i < wordCount; ++i) {
                    if (words[i] != null) {
                        this.lineBuffer.append(new StringBuffer().append('\n').append(words[i]).toString());
                    }
                }
                text = this.lineBuffer.toString().trim();
            } else {
                text = wordCount > 0 ? words[0].trim() : "";
            }

            if (text.length() == 0) {
                // nothing to draw: no rows, so the reported size is 0 x 0
                this.rowCount = 0;
            } else {
                char[] chars = text.toCharArray();
                int j = chars.length;
                int x = 0;
                int wWidth = maxWidth;
                // The width of 'W' is the minimum room needed before part of a word is placed.
                int width = font.charWidth('W');
                int spacewidth = font.charWidth(' ');
                boolean growable = false;
                int start = 0;
                // A row limit of 0 means unlimited: the array starts at 30 rows and doubles as
                // needed.
                if (lines == 0) {
                    growable = true;
                    lines = 30;
                }

                if (runs || this.labels.length < lines) {
                    this.labels = new String[lines];
                }

                this.rowCount = 0;
                this.lineBuffer.setLength(0);

                for (int idx = 0; idx <= j; ++idx) {
                    // Any char up to ' ' ends a word. idx == j flushes the last word.
                    if (idx == j || chars[idx] <= ' ') {
                        int e = idx - start;
                        if (e > 0) {
                            int wordWidth = font.measureChars(chars, start, e);
                            if (x + wordWidth <= wWidth) {
                                if (x != 0) {
                                    this.lineBuffer.append(' ');
                                }

                                this.lineBuffer.append(chars, start, e);
                                // wWidth is the room left and x the space needed before the next
                                // word. With maxWidth 100 and space 4, a 30-wide word leaves 70,
                                // and a following 20-wide word leaves 46.
                                wWidth -= wordWidth + x;
                                x = spacewidth;
                            } else {
                                if (this.rowCount + 1 >= lines) {
                                    if (!growable) {
                                        // last allowed row: shorten the word and end with an ellipsis
                                        int ellipsisWidth = font.measureString("...");
                                        // The word is shortened only if there is room for one 'W'
                                        // and the ellipsis. If even the ellipsis does not fit, up
                                        // to three chars are removed from the line.
                                        if (wWidth >= x + width + ellipsisWidth) {
                                            // Drops chars until the word plus the ellipsis fit,
                                            // keeping at least one char.
                                            for (; wWidth < x + wordWidth + ellipsisWidth && --e > 1; wordWidth = font.measureChars(chars, start, e)) {
                                                ;
                                            }

                                            if (x != 0) {
                                                this.lineBuffer.append(' ');
                                            }

                                            this.lineBuffer.append(chars, start, e);
                                        } else if (wWidth < ellipsisWidth) {
                                            int len = this.lineBuffer.length();
                                            this.lineBuffer.setLength(len - (len < 3 ? len : 3));
                                        }

                                        this.lineBuffer.append("...");
                                        break;
                                    }

                                    String[] oldLabels = this.labels;
                                    lines <<= 1;
                                    this.labels = new String[lines];
                                    System.arraycopy(oldLabels, 0, this.labels, 0, oldLabels.length);
                                }

                                // A word wider than a full row is hyphenated when room for three
                                // 'W' widths and a dash remains. Otherwise it is retried on a
                                // fresh row.
                                if (wordWidth >= maxWidth) {
                                    int dashWidth = font.charWidth('-');
                                    if (wWidth > x + width * 3 + dashWidth) {
                                        int fullLength = e;

                                        for (; wWidth < x + wordWidth + dashWidth && --e > 1; wordWidth = font.measureChars(chars, start, e)) {
                                            ;
                                        }

                                        if (x != 0) {
                                            this.lineBuffer.append(' ');
                                        }

                                        this.lineBuffer.append(chars, start, e);
                                        this.lineBuffer.append('-');
                                        x = spacewidth;
                                        // Moves idx back so the scan resumes at start + e,
                                        // re-reading the rest of the word as a new word.
                                        idx -= fullLength - e + 1;
                                        e = 0;
                                    } else if (x != 0) {
                                        // Resets so the whole word is scanned again on the next
                                        // row.
                                        idx -= e + 1;
                                        e = 0;
                                    }
                                }

                                if (x != 0) {
                                    this.labels[this.rowCount++] = this.lineBuffer.toString();
                                    this.lineBuffer.setLength(0);
                                    x = 0;
                                }

                                // A word placed on an empty row may be wider than the row, leaving
                                // wWidth negative.
                                if (e != 0) {
                                    this.lineBuffer.append(chars, start, e);
                                    wWidth = maxWidth - wordWidth;
                                    x = spacewidth;
                                } else {
                                    wWidth = maxWidth;
                                }
                            }
                        }

                        // CR, LF and CRLF each end one row.
                        if (idx != j && (chars[idx] == '\r' || chars[idx] == '\n')) {
                            if (this.rowCount + 1 >= lines) {
                                if (!growable) {
                                    cut(font, maxWidth);
                                    break;
                                }

                                String[] oldLabels = this.labels;
                                lines <<= 1;
                                this.labels = new String[lines];
                                System.arraycopy(oldLabels, 0, this.labels, 0, oldLabels.length);
                            }

                            this.labels[this.rowCount++] = this.lineBuffer.toString();
                            this.lineBuffer.setLength(0);
                            wWidth = maxWidth;
                            x = 0;
                            if (idx + 1 < j && chars[idx] == '\r' && chars[idx + 1] == '\n') {
                                ++idx;
                            }
                        }

                        start = idx + 1;
                    }
                }

                // Adds the last unfinished row if the array still has room.
                if (this.lineBuffer.length() != 0 && this.rowCount < lines) {
                    this.labels[this.rowCount++] = this.lineBuffer.toString();
                }
            }

            this.lineBuffer.setLength(0);
        } else {
            this.labels = ((TextArray) this.children[0]).items;
            this.rowCount = ((TextArray) this.children[0]).count;
            // A single empty item counts as no rows.
            if (this.rowCount == 1 && "".equals(this.labels[0])) this.rowCount = 0;
        }

        super.layoutRows();
        ((Vec2fField) this.children[2]).setValue((this.margin.getWidth() - 3) << 16, this.margin.getHeight() << 16);
    }

    /** Ends the line in lineBuffer with "...", shortened to fit the width. */
    private void cut(FontHandle font, int maxWidth) {
        // Removes one char at a time. The line can shrink down to "..." alone.
        while (lineBuffer.length() > 0 && font.measureString(lineBuffer.toString() + "...") > maxWidth) {
            lineBuffer.setLength(lineBuffer.length() - 1);
        }
        lineBuffer.append("...");
    }

}

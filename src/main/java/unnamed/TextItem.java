package unnamed;

public final class TextItem extends ListView {
    private StringBuffer buffer2;

    TextItem() {
        super(5);
        this.buffer2 = new StringBuffer();
        this.children[2] = new Vec2fField(0, 0, null);
        this.children[3] = new ValueItem(0, this);
        this.children[4] = new ValueItem(0, this);
    }

    protected final void layoutRows() {
        int lWidth = ((ValueItem) this.children[3]).value;
        int maxLines = ((ValueItem) this.children[4]).value;
        if (lWidth > 0 && maxLines >= 0) {
            int maxWidth = lWidth;
            int lines = maxLines;
            TextItem person = this;
            boolean runs = person.labels == ((TextArray) person.children[0]).items;
            FontHandle font = person.scene.fontRef;
            TextItem k = person;
            int wordCount = ((TextArray) person.children[0]).count;
            String[] words = ((TextArray) k.children[0]).items;
            k.buffer2.setLength(0);
            String text = null;
            if (wordCount > 1) {
                k.buffer2.append(words[0]);

                for (int i = 1; i < wordCount; ++i) {
                    if (words[i] != null) {
                        k.buffer2.append(new StringBuffer().append('\n').append(words[i]).toString());
                    }
                }
                text = k.buffer2.toString().trim();
            } else {
                text = wordCount > 0 ? words[0].trim() : "";
            }

            if (text.length() == 0) {
                // nothing to draw: no rows, so the reported size is 0 x 0
                person.rowCount = 0;
            } else {
                TextItem lectureNote = person;
                TextItem teacher = person;
                char[] chars = text.toCharArray();
                int j = chars.length;
                int x = 0;
                int wWidth = maxWidth;
                int width = font.charWidth('W');
                int spacewidth = font.charWidth(' ');
                boolean growable = false;
                int start = 0;
                if (lines == 0) {
                    growable = true;
                    lines = 30;
                }

                if (runs || teacher.labels.length < lines) {
                    teacher.labels = new String[lines];
                }

                teacher.rowCount = 0;
                teacher.buffer2.setLength(0);

                for (int idx = 0; idx <= j; ++idx) {
                    if (idx == j || chars[idx] <= ' ') {
                        int e = idx - start;
                        if (e > 0) {
                            int width1 = font.measureChars(chars, start, e);
                            if (x + width1 <= wWidth) {
                                if (x != 0) {
                                    lectureNote.buffer2.append(' ');
                                }

                                lectureNote.buffer2.append(chars, start, e);
                                wWidth -= width1 + x;
                                x = spacewidth;
                            } else {
                                if (lectureNote.rowCount + 1 >= lines) {
                                    if (!growable) {
                                        // last allowed row: shorten the word and end with an ellipsis
                                        int ellipsisWidth = font.measureString("...");
                                        if (wWidth >= x + width + ellipsisWidth) {
                                            for (; wWidth < x + width1 + ellipsisWidth && --e > 1; width1 = font.measureChars(chars, start, e)) {
                                                ;
                                            }

                                            if (x != 0) {
                                                lectureNote.buffer2.append(' ');
                                            }

                                            lectureNote.buffer2.append(chars, start, e);
                                        } else if (wWidth < ellipsisWidth) {
                                            int len = lectureNote.buffer2.length();
                                            lectureNote.buffer2.setLength(len - (len < 3 ? len : 3));
                                        }

                                        lectureNote.buffer2.append("...");
                                        break;
                                    }

                                    String[] oldLabels = teacher.labels;
                                    lines <<= 1;
                                    lectureNote.labels = new String[lines];
                                    System.arraycopy(oldLabels, 0, lectureNote.labels, 0, oldLabels.length);
                                }

                                if (width1 >= maxWidth) {
                                    int dashWidth = font.charWidth('-');
                                    if (wWidth > x + width * 3 + dashWidth) {
                                        int fullLength = e;

                                        for (; wWidth < x + width1 + dashWidth && --e > 1; width1 = font.measureChars(chars, start, e)) {
                                            ;
                                        }

                                        if (x != 0) {
                                            lectureNote.buffer2.append(' ');
                                        }

                                        lectureNote.buffer2.append(chars, start, e);
                                        lectureNote.buffer2.append('-');
                                        x = spacewidth;
                                        idx -= fullLength - e + 1;
                                        e = 0;
                                    } else if (x != 0) {
                                        idx -= e + 1;
                                        e = 0;
                                    }
                                }

                                if (x != 0) {
                                    teacher.labels[lectureNote.rowCount++] = lectureNote.buffer2.toString();
                                    lectureNote.buffer2.setLength(0);
                                    x = 0;
                                }

                                if (e != 0) {
                                    lectureNote.buffer2.append(chars, start, e);
                                    wWidth = maxWidth - width1;
                                    x = spacewidth;
                                } else {
                                    wWidth = maxWidth;
                                }
                            }
                        }

                        if (idx != j && (chars[idx] == '\r' || chars[idx] == '\n')) {
                            if (lectureNote.rowCount + 1 >= lines) {
                                if (!growable) {
                                    cut(font, maxWidth);
                                    break;
                                }

                                String[] oldLabels = teacher.labels;
                                lines <<= 1;
                                lectureNote.labels = new String[lines];
                                System.arraycopy(oldLabels, 0, lectureNote.labels, 0, oldLabels.length);
                            }

                            teacher.labels[lectureNote.rowCount++] = lectureNote.buffer2.toString();
                            lectureNote.buffer2.setLength(0);
                            wWidth = maxWidth;
                            x = 0;
                            if (idx + 1 < j && chars[idx] == '\r' && chars[idx + 1] == '\n') {
                                ++idx;
                            }
                        }

                        start = idx + 1;
                    }
                }

                if (lectureNote.buffer2.length() != 0 && lectureNote.rowCount < lines) {
                    teacher.labels[lectureNote.rowCount++] = lectureNote.buffer2.toString();
                }
            }

            person.buffer2.setLength(0);
        } else {
            this.labels = ((TextArray) this.children[0]).items;
            this.rowCount = ((TextArray) this.children[0]).count;
            if (this.rowCount == 1 && "".equals(this.labels[0])) this.rowCount = 0;
        }

        super.layoutRows();
        ((Vec2fField) this.children[2]).setValue((this.margin.getWidth() - 3) << 16, this.margin.getHeight() << 16);
    }

    /** Ends the line in buffer2 with "...", shortened to fit the width. */
    private void cut(FontHandle font, int maxWidth) {
        while (buffer2.length() > 0 && font.measureString(buffer2.toString() + "...") > maxWidth) {
            buffer2.setLength(buffer2.length() - 1);
        }
        buffer2.append("...");
    }

}

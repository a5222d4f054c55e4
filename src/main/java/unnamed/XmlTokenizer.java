package unnamed;

/**
 * Reads XML, or HTML as it is often written, into a tree of XmlElements:
 * root and its siblings. An end tag closes the open element it names and
 * the ones inside it, an end tag that names none is ignored, elements
 * still open at the end close there; p, li, tr, td and option close an
 * open one of their name; br, hr, img, link, meta and input hold no
 * children; comments, doctype and processing instructions are
 * skipped; style holds its text as it is; script is dropped.
 */
final class XmlTokenizer extends XmlParser {
    /**
     * The names are padded with spaces and searched as " name ", so "b" does not match "br".
     */
    private static final String VOID = " br hr img link meta input ";
    private static final String SIBLING = " p li tr td option ";

    /** The first top-level node, or null (set while the constructor parses). */
    XmlElement root;
    /** White space stood before the next text. */
    private boolean space;

    XmlTokenizer(String source, int mode) {
        super(source, mode);
    }

    final void reset() {
        root = null;
    }

    final boolean parseBody() {
        XmlElement document = new XmlElement("", 0);
        XmlElement open = document;
        while (pos < length) {
            char c = currentChar();
            if (c == '<') c = advance();
            else {
                readText(open);
                continue;
            }
            if (c == '!' || c == '?') {
                // A comment runs to "-->" and then to its '>'. Other '!' or '?' tags run to the
                // next '>'. An unclosed one runs to the end.
                int end = input.startsWith("!--", pos) ? input.indexOf("-->", pos) : pos;
                end = end < 0 ? -1 : input.indexOf('>', end);
                pos = end < 0 ? length : end + 1;
            } else if (c == '/') {
                advance();
                XmlElement end = new XmlElement(readNextName(), 2);
                skipTag();
                // Searches the open elements from the innermost out. An end tag matching none, or
                // with no name, changes nothing.
                for (XmlElement e = open; e != document && end.name != null; e = e.parent) {
                    if (end.matches(e)) {
                        open = e.parent;
                        break;
                    }
                }
            } else {
                String name = readName(true);
                if (name == null) {
                    // A '<' with no name after it is text. pos steps back onto the '<', and
                    // readText takes at least that one character.
                    pos--;
                    readText(open);
                    continue;
                }
                XmlElement e = new XmlElement(name, 1);
                // For example, "<li>a<li>b" makes two sibling li elements, not nested ones.
                if (name.equalsIgnoreCase(open.name) && SIBLING.indexOf(" " + name.toLowerCase() + " ") >= 0) open = open.parent;
                e.parseAttributes(this);
                // A tag that ends in "/>", or a void element, gets kind 3 and never becomes the
                // open element.
                if (skipTag() || VOID.indexOf(" " + name.toLowerCase() + " ") >= 0) e.kind = 3;
                open.appendChild(e);
                if (e.kind == 1) open = e;
                String lower = name.toLowerCase();
                if (e.kind == 1 && (lower.equals("style") || lower.equals("script"))) {
                    // The raw text runs to "</style" or "</script", in any case, else to the end.
                    // Its end tag is then read as an ordinary end tag.
                    int end = input.toLowerCase().indexOf("</" + lower, pos);
                    if (end < 0) end = length;
                    if (lower.equals("style")) e.appendChild(new XmlElement(input.substring(pos, end), 4));
                    pos = end;
                }
            }
        }
        root = document.firstChild;
        return true;
    }

    /** Goes past the '>' that ends a tag; true when a '/' comes right before it. */
    private boolean skipTag() {
        int end = input.indexOf('>', pos);
        pos = end < 0 ? length : end + 1;
        // end > 0 keeps charAt away from index -1 when there is no '>'.
        return end > 0 && input.charAt(end - 1) == '/';
    }

    /** Reads text up to the next tag, entities decoded; adds it trimmed, or notes that white space came. */
    private void readText(XmlElement open) {
        StringBuffer b = textBuffer;
        b.setLength(0);
        // do-while takes at least one character, so a '<' passed in as text is consumed.
        do {
            appendChar(b);
        } while (pos < length && currentChar() != '<');
        String s = b.toString();
        String t = s.trim();
        if (t.length() == 0) {
            space = true;
            return;
        }
        // Marks white space before the text, from a previous piece or its own start, and after it.
        open.appendChild(new XmlElement(t, 4, space || s.charAt(0) <= ' ', s.charAt(s.length() - 1) <= ' '));
        space = false;
    }

    private void appendChar(StringBuffer b) {
        char c = currentChar();
        if (c == '&') {
            b.append(readEntity());
            // The ';' is optional, so an entity without it still decodes.
            if (currentChar() == ';') advance();
        } else {
            b.append(c);
            advance();
        }
    }

    /** An attribute value: quoted with " or ', or up to white space or '>'; entities decoded. */
    final String readValue() {
        char quote = skipWhitespace();
        if (quote == '"' || quote == '\'') advance();
        else quote = 0;
        StringBuffer b = new StringBuffer();
        // Unquoted values stop at white space or '>'. Quoted ones stop only at the closing quote
        // or char 0.
        for (char c = currentChar(); c != 0 && (quote != 0 ? c != quote : c != '>' && !isWhitespace(c)); c = currentChar()) {
            appendChar(b);
        }
        if (quote != 0) advance();
        return b.toString();
    }
}

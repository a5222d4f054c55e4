/*
 * Parses CSS-like text into StyleRule objects. parseBody reads blocks of the form
 * name.class:pseudo { declarations }. Each block creates a rule that links the previous one, so
 * currentRule ends as the head of a chain. readProperties fills one rule from a declaration list.
 * It spreads the background, margin, padding and border shorthands into numbered property slots
 * and stores other names as text. parseText runs only the declaration reader on a bare string.
 */
package unnamed;

public final class StyleParser extends XmlParser {
    /**
     * The most recently parsed rule; each new rule receives it as its link, and reset or an
     * exception clears it.
     */
    StyleRule currentRule;

    public StyleParser(String text, int mode) {
        super(text, 2);
    }

    public StyleParser() {
        super(null, 0);
    }

    /**
     * Reuses the parser on a bare declaration list and returns an unnamed rule, or null on a
     * syntax error.
     */
    final StyleRule parseText(String text) {
        this.input = text;
        this.pos = 0;
        this.length = text.length();
        return readProperties(new StyleRule(null, null, null));
    }

    final void reset() {
        currentRule = null;
    }

    final boolean parseBody() {
        try {
            String name;
            String className;
            String pseudo;
            for (; ; ) {
                skipComments();
                name = readIdentifier();
                className = pseudo = null;
                skipWhitespace();
                if (consume('.'))
                    className = readNextName();
                // The loop ends when no selector name or class is found, which includes the end of
                // input.
                if (name == null && className == null)
                    break;

                if (consume(':'))
                    pseudo = readNextName();

                skipWhitespace();
                // A syntax error stops parsing but still returns true, keeping the rules already
                // built.
                if (!consume('{')) {
                    new StringBuffer().append("CSSReader: { expected line #").append(this.line).toString();
                    break;
                }
                currentRule = new StyleRule(name, className, currentRule);
                currentRule.pseudo = pseudo;
                if (readProperties(currentRule) == null || !consume('}')) {
                    new StringBuffer().append("CSSReader: bad propertiy definition or } expected instead of '").append(currentChar()).append("', line #").append(this.line).toString();
                    break;
                }
            }
        } catch (Exception ex) {
            currentRule = null;
            new StringBuffer().append("CssReader: Exception while parsing: ").append(ex).toString();
            ex.printStackTrace();
            return false;
        }
        if (this.currentRule != null && this.verbose)
            this.currentRule.finish();
        return true;
    }

    private void skipComments() {
        outer:
        while (true) {
            skipWhitespace();
            if (!consume('/'))
                return;
            if (consume('/')) {
                char c;
                // Skips to the newline but does not consume it, and counts one line.
                for (c = currentChar(); c != 0 && c != '\n'; c = advance()) ;
                this.line++;
                continue;
            }
            if (!consume('*')) {
                // A lone '/' is not a comment, so it is put back for the caller.
                this.pos--;
                return;
            }
            char c = currentChar();
            while (c != 0) {
                if (c == '*') {
                    if ((c = advance()) == '/') {
                        this.pos++;
                        continue outer;
                    }
                } else {
                    c = advance();
                }
            }
            // unterminated block comment: end of input reached
            return;
        }
    }

    private String readValue() {
        skipComments();
        char c = currentChar();
        String result;
        if (c == '"') result = readQuotedString();
        else {
            int nStart = this.pos;
            // rgb(...) and url(...) values can hold spaces, so they run to ';' or '}' instead of
            // to whitespace.
            if (this.input.startsWith("rgb(", nStart) ||
                    this.input.startsWith("url(", nStart))
                while (c != 0 && c != ';' && c != '}')
                    c = advance();
            else
                while (c != 0 && c != ' ' && c != '\r' && c != '\n' && c != ';' && c != '}')
                    c = advance();
            // Null when nothing was consumed; the shorthand loops stop on it.
            result = (nStart == this.pos) ?
                    null : this.input.substring(nStart, this.pos);
        }
        return result;
    }

    /** Sets the four edges from first on (top, right, bottom, left) from n values, as CSS spreads them. */
    private static void setEdges(StyleRule rule, int first, String[] values, int n) {
        // Two values "1" "2" give top 1, right 2, bottom 1, left 2; three values give top 1, right
        // 2, bottom 3, left 2.
        rule.setProperty(first, values[0]);
        rule.setProperty(first + 1, values[n > 1 ? 1 : 0]);
        rule.setProperty(first + 2, values[n > 2 ? 2 : 0]);
        rule.setProperty(first + 3, values[n > 3 ? 3 : n > 1 ? 1 : 0]);
    }

    private StyleRule readProperties(StyleRule forRule) {
        while (true) {
            String propName;
            skipComments();
            propName = readIdentifier();
            if (propName == null || propName.length() == 0) break;
            skipWhitespace();
            if (consume(':')) {
                skipWhitespace();
                if (propName.equalsIgnoreCase("background")) {
                    String propValue;
                    int nNext = 4;
                    // At most five background values are stored, in slots 4 through 8.
                    for (int k = 0; (propValue = readValue()) != null && k++ < 5; )
                        forRule.setProperty(nNext++, propValue);
                } else if (propName.equalsIgnoreCase("margin")) {
                    String[] propValue = new String[4];
                    String valueStr;
                    int i = 0;
                    for (; (valueStr = readValue()) != null && i < 4; )
                        propValue[i++] = valueStr;
                    if (i > 0) {
                        // Margin fills slots 14–17; padding below uses 18–21, and border stores up
                        // to three values in 22–24.
                        setEdges(forRule, 14, propValue, i);
                    }
                } else if (propName.equalsIgnoreCase("padding")) {
                    String[] propValue = new String[4];
                    String valueStr;
                    int i = 0;
                    for (; (valueStr = readValue()) != null && i < 4; )
                        propValue[i++] = valueStr;
                    if (i > 0) {
                        setEdges(forRule, 18, propValue, i);
                    }
                } else if (propName.equalsIgnoreCase("border")) {
                    String propValue;
                    int nNext = 22;
                    for (int k = 0; (propValue = readValue()) != null && k++ < 3; )
                        forRule.setProperty(nNext++, propValue);
                } else {
                    // generic value: runs up to ';' or '}', spaces included
                    skipComments();
                    char c = currentChar();
                    String propValue;
                    if (c == '"') {
                        propValue = readQuotedString();
                    } else {
                        int nStart = this.pos;
                        while (c != 0 && c != ';' && c != '}')
                            c = advance();
                        propValue = (nStart == this.pos) ?
                                null : this.input.substring(nStart, this.pos);
                    }
                    // An empty generic value fails the whole list, which parseBody reports as an
                    // error.
                    if (propValue == null || propValue.length() == 0)
                        return null;
                    forRule.setProperty(propName, propValue);
                }
            } else {
                new StringBuffer().append("Syntax error ': value' expected after ").append(propName).toString();
                return null;
            }
            skipWhitespace();
            // A declaration without ';' ends the list, so the last one may omit it; the caller
            // then expects '}'.
            if (!consume(';'))
                return forRule;
        }
        return forRule;
    }
}

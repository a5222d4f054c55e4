package unnamed;

/**
 * A CSS rule: selector (tag name, class and pseudo class, each null for
 * any) and the values of its properties by index in NAMES; the rules of
 * a style sheet are chained through next, the last one read first.
 */
final class StyleRule {
    /** The properties; StyleParser sets the shorthands' parts by index (background 4-8, margin 14-17, padding 18-21, border 22-24). */
    static final String[] NAMES = { "color", "font-weight", "font-style", "font-size",
        "background-color", "background-image", "background-repeat", "background-attachment", "background-position",
        "font-family", "text-decoration", "text-align", "width", null,
        "margin-top", "margin-right", "margin-bottom", "margin-left",
        "padding-top", "padding-right", "padding-bottom", "padding-left",
        "border-width", "border-style", "border-color" };
    /** The key of each property, as StyleSheet.applyRule and TextStyle know them. */
    static final int[] propertyKeys = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 25, 22, 12, 13, 33, 32, 34, 31, 37, 36, 38, 35, 42, 43, 44 };

    final String name;
    final String className;
    String pseudo;
    final StyleRule next;
    final CssValue[] values = new CssValue[NAMES.length];

    StyleRule(String name, String className, StyleRule next) {
        this.name = name;
        this.className = className;
        this.next = next;
    }

    final void setProperty(int index, String value) {
        values[index] = new CssValue(value);
    }

    /** Sets a property by name; unknown properties are ignored. */
    final void setProperty(String property, String value) {
        for (int i = 0; i < NAMES.length; i++) {
            if (property.equalsIgnoreCase(NAMES[i])) setProperty(i, value);
        }
    }

    /** Prints the rules read (StyleParser's verbose mode). */
    final void finish() {
        for (StyleRule r = this; r != null; r = r.next) {
            System.out.println("CSS rule " + r.name + "." + r.className + ":" + r.pseudo);
        }
    }
}

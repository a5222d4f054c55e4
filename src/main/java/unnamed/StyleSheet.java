package unnamed;

/**
 * The rules that style an HtmlParser's boxes, applied by TextBox.visit in
 * this order: the element's own defaults, linkedCss (link href), styleTag
 * (style element), its style attribute, hoverCss.
 */
final class StyleSheet {
    private static final String[] PSEUDO = { "link", "visited", "hover", "active" };

    StyleRule linkedCss;
    StyleRule styleTag;
    StyleRule hoverCss;
    /** Reads style attributes. */
    final StyleParser parser = new StyleParser();

    /** Applies the rules of the chain that match the tag and classes, the first read first. */
    final void applyRules(StyleRule rule, String tag, String classes, TextBox box) {
        if (rule == null) return;
        // The rest of the chain is applied first, so the head, the rule read last, is applied last
        // and wins.
        applyRules(rule.next, tag, classes, box);
        if ((rule.name == null || rule.name.equalsIgnoreCase(tag)) && (rule.className == null
                || (classes != null && (" " + classes + " ").indexOf(" " + rule.className + " ") >= 0))) {
            applyRule(rule, box, rule.pseudo);
        }
    }

    /**
     * Applies a rule's properties to the box's style; under a pseudo class
     * (null: the style's current one), colours are kept as patches for it.
     */
    static void applyRule(StyleRule rule, TextBox box, String pseudo) {
        TextStyle s = box.style;
        int saved = s.pseudoClass;
        int pc = saved;
        if (pseudo != null) {
            // Finds the pseudo class by name. The index is stored plus one, so "hover" gives 3.
            for (pc = 0; pc < PSEUDO.length && !pseudo.equalsIgnoreCase(PSEUDO[pc]); pc++) ;
            // An unknown pseudo class skips the whole rule.
            if (pc++ == PSEUDO.length) return;
        }
        s.setPseudoClass(pc);
        for (int i = 0; i < rule.values.length; i++) {
            CssValue v = rule.values[i];
            if (v == null) continue;
            int key = StyleRule.propertyKeys[i];
            switch (key) {
                case 0: s.applyColorValue(v); break;
                case 1: s.applyFontWeight(v); break;
                case 2: s.applyFontStyle(v); break;
                case 3: s.applyFontSize(v); break;
                case 4: s.applyBackgroundColor(v); break;
                case 5: s.applyBackgroundImage(v); break;
                case 6: s.applyBackgroundRepeat(v); break;
                case 7: s.applyBackgroundAttachment(v); break;
                case 8: s.applyBackgroundPosition(v); break;
                case 9: s.applyFontFamily(v); break;
                case 12: s.applyWidth(v); break;
                case 22: s.applyTextAlign(v); break;
                case 25: s.applyTextDecoration(v); break;
                case 42: s.applyBorderWidth(v); break;
                case 43: s.applyBorderStyle(v); break;
                case 44: s.applyBorderColor(v); break;
                default:
                    // Any other key below 35 is a margin side; 35 and above is padding.
                    if (key < 35) s.applyMargin(v, key);
                    else s.applyPadding(v, key);
            }
        }
        // Puts back the style's pseudo class, so it does not carry over to later rules.
        s.setPseudoClass(saved);
    }
}

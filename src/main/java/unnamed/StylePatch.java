package unnamed;

/** A property value kept for a pseudo class of a TextStyle; kind 1 colour, 2 background colour. */
final class StylePatch {
    final int value;
    final int kind;
    StylePatch next;

    StylePatch(int value, int kind) {
        this.value = value;
        this.kind = kind;
    }
}

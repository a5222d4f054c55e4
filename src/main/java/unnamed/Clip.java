package unnamed;

/** An input event: a key (press, release or repeat) or a pointer event. */
final class Clip {
    static final int KEY = 0x10;
    static final int POINTER = 0x20;
    static final int PRESS = 64;
    static final int RELEASE = 128;
    static final int REPEAT = 192;

    /** KEY, POINTER, or 0 for no event. */
    int kind;
    /** PRESS, RELEASE or REPEAT. */
    int type;
    /** The key's code (its character for the number keys, * and #). */
    int keyChar;
    /** Pointer position in pixels, or in the node's image once mapped. */
    int x, y;
    /** The node the event is meant for, or null for any. */
    Object source;

    final void set(int kind, int type, int keyChar, int x, int y) {
        this.kind = kind;
        this.type = type;
        this.keyChar = keyChar;
        this.x = x;
        this.y = y;
        this.source = null;
    }

    final void copyFrom(Clip other) {
        kind = other.kind;
        type = other.type;
        keyChar = other.keyChar;
        x = other.x;
        y = other.y;
        source = other.source;
    }

    final boolean isActive() {
        return kind != 0;
    }

    final boolean hasPosition() {
        return kind == POINTER;
    }

    /** A key press or release: the events that start and end a repeat. */
    final boolean isRepeatable() {
        return kind == KEY && type != REPEAT;
    }

    /** Whether the pointer lies in the rectangle (in pixels). */
    final boolean accepts(Rect r) {
        return kind == POINTER && x >= r.left && x <= r.right && y >= r.top && y <= r.bottom;
    }
}

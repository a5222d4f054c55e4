/*
 * A node's boolean field: loaded from one byte, set from or written to script Arguments, with each
 * setValue notifying the listener.
 */
package unnamed;

import java.io.DataInputStream;

/** Field holding one boolean. */
final class BoolField extends Child {
    boolean value;

    BoolField(boolean value, ChangeListener listener) {
        super(listener);
        this.value = value;
    }

    BoolField(boolean value) {
        this.value = value;
    }

    final void load(DataInputStream in, ChildContainer[] refs, Loader loader) {
        // Any nonzero byte reads as true; loading skips markDirtyAndNotify.
        value = Loader.readByte(in) != 0;
    }

    final void setValue(boolean value) {
        this.value = value;
        markDirtyAndNotify();
    }

    final void update(Child other) {
        setValue(((BoolField) other).value);
    }

    public final void readValue(int index, Argument arg, int argIndex) {
        // Any nonzero whole number is true; a fixed 0.5 truncates to 0 and gives false.
        setValue(arg.intValue() != 0);
    }

    public final void writeValue(int index, Argument arg, int argIndex) {
        arg.setBool(value);
    }
}

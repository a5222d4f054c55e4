/*
 * Holds a single int child value. Changes arriving through setValue, update or readValue mark it
 * dirty and notify the listener, while load sets the value silently.
 */
package unnamed;

import java.io.DataInputStream;

final class ValueItem extends Child {
    int value;

    ValueItem(int nValue, ChangeListener listener) {
        super(listener);
        this.value = nValue;
    }

    ValueItem(int nValue) {
        this(nValue, null);
    }

    final void load(DataInputStream in, ChildContainer[] refs, Loader loader) {
        // Loading stores the value without notifying, unlike the other setters.
        this.value = Loader.readInt(in);
    }

    final void setValue(int nValue) {
        this.value = nValue;
        markDirtyAndNotify();
    }

    final void update(Child other) {
        // other must be a ValueItem, or the cast throws.
        ValueItem snap = (ValueItem) other;
        setValue(snap.value);
    }

    public final void readValue(int index, Argument arg, int argIndex) {
        this.value = arg.intValue();
        markDirtyAndNotify();
    }

    public final void writeValue(int index, Argument arg, int argIndex) {
        arg.setInt(this.value);
    }
}

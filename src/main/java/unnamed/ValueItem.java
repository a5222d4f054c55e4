package unnamed;

import java.io.DataInputStream;

final class ValueItem extends Child {
    int value;

    ValueItem(int nValue, ChangeListener parent) {
        super(parent);
        this.value = nValue;
    }

    ValueItem(int nValue) {
        this(nValue, null);
    }

    final void load(DataInputStream in, ChildContainer[] refs, Loader loader) {
        this.value = Loader.readInt(in);
    }

    final void setValue(int nValue) {
        this.value = nValue;
        markDirtyAndNotify();
    }

    final void update(Child name) {
        ValueItem snap = (ValueItem) name;
        setValue(snap.value);
    }

    public final void readValue(int flags, Argument context, int offset) {
        this.value = context.intValue();
        markDirtyAndNotify();
    }

    public final void writeValue(int flags, Argument context, int offset) {
        context.setInt(this.value);
    }
}

package unnamed;

import java.io.DataInputStream;

/** Field holding a list of int entries, each of stride values. */
abstract class ValueArray extends Child {
    int count;
    int[] values;
    final int stride;

    ValueArray(int stride, ChangeListener listener) {
        super(listener);
        this.stride = stride;
    }

    /** Makes room for that many entries; new ones are 0. */
    final void ensureSize(int entries) {
        if (values == null || values.length < entries * stride) {
            int[] grown = new int[entries * stride];
            if (values != null) System.arraycopy(values, 0, grown, 0, count * stride);
            values = grown;
        }
        count = entries;
    }

    /** Reads a count, then count times stride ints. */
    void load(DataInputStream in, ChildContainer[] refs, Loader loader) {
        int n = Loader.readInt(in);
        values = null;
        ensureSize(n);
        for (int i = 0; i < n * stride; i++) {
            values[i] = Loader.readInt(in);
        }
    }

    final void update(Child other) {
        ValueArray src = (ValueArray) other;
        values = null;
        ensureSize(src.count);
        if (src.count > 0) System.arraycopy(src.values, 0, values, 0, src.count * stride);
        markDirtyAndNotify();
    }
}

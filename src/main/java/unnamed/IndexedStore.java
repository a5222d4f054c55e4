/*
 * Indexed list of fixed-point values that grows on demand. readValue stores an argument into a
 * slot and notifies; writeValue reports a slot into the argument.
 */
package unnamed;

final class IndexedStore extends ValueArray {

    IndexedStore(ChangeListener listener) {
        super(1, listener);
    }

    IndexedStore() {
        super(1, null);
    }

    public void readValue(int op, Argument args, int index) {
        if (index < 0) return;
        if (index >= count) ensureSize(index + 1);
        values[index] = args.getFixed();
        markDirtyAndNotify();
    }

    public void writeValue(int op, Argument args, int index) {
        // Op 255 yields the count and op 254 the store itself; otherwise an out-of-range index
        // reads as 0.
        if (op == 255) {
            args.setInt(count);
            return;
        }
        if (op == 254) {
            args.setObject(this);
            return;
        }
        if (index >= 0 && index < count) {
            args.setFixed(values[index]);
            return;
        }
        args.setFixed(0);
    }
}

package unnamed;

final class IndexedStore extends ValueArray {

    IndexedStore(ChangeListener listener) {
        super(1, null);
    }

    IndexedStore() {
        super(1, null);
    }

    public void setAt(int op, Argument args, int index) {
        if (index < 0) return;
        if (index >= count) ensureSize(index + 1);
        values[index] = args.readInt();
        notifyChanged();
    }

    public void getAt(int op, Argument args, int index) {
        if (op == 255) {
            args.pushInt(count);
            return;
        }
        if (op == 254) {
            args.pushArray(this);
            return;
        }
        if (index >= 0 && index < count) {
            args.pushValue(values[index]);
            return;
        }
        args.pushValue(0);
    }
}

/*
 * Holds one int value, loaded from a stream or set through setValue, update or readValue, each of
 * which marks it dirty and notifies its listener. writeValue reports it back as fixed-point.
 */
package unnamed;

import java.io.DataInputStream;

final class ValueLayer extends Child {
    int value;

    ValueLayer(int value, ChangeListener listener) {
        super(listener);
        this.value = value;
    }

    ValueLayer(int i) {
        this(i, null);
    }

    final void load(DataInputStream stream, ChildContainer[] children, Loader resources) {
        value = Loader.readInt(stream);
    }

    final void setValue(int val) {
        this.value = val;
        markDirtyAndNotify();
    }

    /**
     * Copies from another ValueLayer; passing any other Child type throws ClassCastException.
     */
    final void update(Child from) {
        this.value = ((ValueLayer) from).value;
        markDirtyAndNotify();
    }

    public void readValue(int op, Argument args, int index) {
        this.value = args.getFixed();
        markDirtyAndNotify();
    }

    public void writeValue(int op, Argument args, int index) {
        args.setFixed(this.value);
    }
}

/*
 * A field holding node references, whose count is read before the nodes and kept beside the items
 * array.
 */
package unnamed;

import java.io.DataInputStream;

/** Field holding a list of nodes. */
final class ChildList extends Child {
    int count;
    ChildContainer[] items = new ChildContainer[0];

    ChildList(ChangeListener listener) {
        super(listener);
    }

    ChildList() {
    }

    /** Reads a count, then that many node references. */
    final void load(DataInputStream in, ChildContainer[] refs, Loader loader) {
        count = Loader.readInt(in);
        // items is sized to count, so loops bounded by count stay inside it.
        items = new ChildContainer[count];
        for (int i = 0; i < count; i++) {
            items[i] = ChildContainer.load(in, refs, loader);
        }
    }

    final void update(Child other) {
        ChildList list = (ChildList) other;
        count = list.count;
        // The other list's array is shared rather than copied.
        items = list.items;
        markDirtyAndNotify();
    }
}

package unnamed;

import java.io.DataInputStream;

/**
 * Leaf holding a reference to a single child container.
 */
final class ClipChild extends Child {
    /** Child, non-null once set by loading, {@link #update(Child)} or a read. */
    ChildContainer block;

    /** Creates a leaf; the listener is ignored and none is attached. */
    ClipChild(ChangeListener listener) {
        super(null);
    }

    /** Creates a detached leaf with no listener for the notification. */
    ClipChild() {
        super();

        this.block = null;
    }

    /**
     * Loads the child container from a stream.
     */
    final void load(DataInputStream in, ChildContainer[] refs, Loader context)
    {
        this.block = ChildContainer.load(in, refs, context);
    }

    /** Copies the child container of the source leaf. */
    final void update(Child copy) {
        // Shares the source's container rather than copying it; any other leaf type throws
        // ClassCastException.
        this.block = ((ClipChild)copy).block;
    }

    /**
     * Returns the owned container's node at {@code index - 1}, or null
     * without a container.
     */
    public final ValueNode childAt(int index) {
        if(this.block != null) {
            // The index is 1-based here, so index 1 reads field 0.
            return this.block.fieldAt(index - 1);
        }

        return null;
    }

    /** Replaces the owned child from the argument, then marks the leaf dirty. */
    public final void readValue(int index, Argument arg, int depth) {
        // index and depth are ignored; the cast throws if the argument holds something other than
        // a container.
        this.block = (ChildContainer) arg.getObject();

        // Mark the leaf dirty
        markDirtyAndNotify();
    }

    /** Hands over the owned child to the argument. */
    public final void writeValue(int index, Argument arg, int depth) {
        // Hands over the same container, not a copy.
        arg.setObject(this.block);
    }
}

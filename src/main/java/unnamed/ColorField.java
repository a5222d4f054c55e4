package unnamed;

import java.io.DataInputStream;

/**
 * Leaf with three integer components exposed through the value bridge.
 *
 * <p>The {@code update} method copies values from another leaf of the
 * same type.</p>
 */
final class ColorField extends Child {

    /** Component values; {@code update} overwrites them from another leaf. */
    int red, green, blue;

    /** Creates a leaf with the provided components and mutation listener. */
    ColorField(int red, int green, int blue, ChangeListener listener) {
        super(listener);

        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    /** Creates a detached leaf with all components zero; the arguments are ignored. */
    ColorField(int red, int green, int blue) {
        this(0, 0, 0, null);
    }

    /** Assigns leaf values from an input stream, reading no reference or children. */
    final void load(DataInputStream in, ChildContainer[] refs, Loader context)
    {
        // Read order red, green, blue must match the stream layout.
        this.red = Loader.readInt(in);
        this.green = Loader.readInt(in);
        this.blue = Loader.readInt(in);
    }

    /** Updates the components in a single mutation and marks the leaf dirty. */
    final void setColor(int red, int green, int blue) {
        this.red = red;
        this.green = green;
        this.blue = blue;

        // Report the change
        markDirtyAndNotify();
    }

    /** Copies the components from the source leaf. */
    final void update(Child update) {
        try {
            // A source of another type throws ClassCastException, which is caught; the components
            // stay unchanged and no change is reported.
            ColorField color = (ColorField)update;
            setColor(color.red, color.green, color.blue);
        } catch(Exception error) {
            new StringBuffer()
                .append("SFColor.copyValue")
                .append(": bad source field ")
                .append(update)
                .toString();
        }
    }

    /** Fills the full leaf or a component from the argument, then marks dirty. */
    public final void readValue(int index, Argument arg, int depth) {
        // Index 0 is the whole leaf, 1 red and 2 green. Any other index, including negative ones
        // or those above 3, means blue.
        if(index == 0) {
            // The notification comes from setColor inside update, so this branch does not report
            // again.
            update((Child) arg.getObject());
        } else {
            int component = arg.intValue();

            if(index == 1) {
                this.red = component;
            } else if(index == 2) {
                this.green = component;
            } else {
                this.blue = component;
            }

            // A component value changed
            markDirtyAndNotify();
        }
    }

    /** Hands over the full leaf or a single component to the argument. */
    public final void writeValue(int index, Argument arg, int depth) {
        if(index == 0) {
            // Passes this leaf itself, so the receiver holds a live reference.
            arg.setObject(this);
        } else {
            int component;

            if(index == 1) {
                component = this.red;
            } else if(index == 2) {
                component = this.green;
            } else {
                component = this.blue;
            }

            arg.setInt(component);
        }
    }
}

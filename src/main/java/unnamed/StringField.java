package unnamed;

import java.io.DataInputStream;

/**
 * Leaf holding a single string value.
 */
public final class StringField extends Child {
    String text;

    StringField(String text, ChangeListener listener) {
        super(listener);

        this.text = text;
    }

    StringField(String text) {
        // Has no listener argument.
        this.text = text;
    }

    /** Reads the text from the stream. */
    final void load(DataInputStream in, ChildContainer[] refs, Loader context)
    {
        this.text = context.readUtf(in);
    }

    /** Sets the text and marks the leaf dirty. */
    final void setText(String text) {
        this.text = text;

        // Report the change
        markDirtyAndNotify();
    }

    /** Copies the text of the source leaf. */
    final void update(Child update) {
        // Unlike ColorField, a source of another type throws ClassCastException out of this
        // method.
        StringField src = (StringField)update;
        setText(src.text);
    }

    /** Always reads the entire string from the argument, then marks dirty. */
    public final void readValue(int index, Argument arg, int depth) {
        // index and depth are ignored; the whole text is replaced.
        this.text = arg.asString();

        // The text value changed
        markDirtyAndNotify();
    }

    /** Always hands over the entire string to the argument. */
    public final void writeValue(int index, Argument arg, int depth) {
        arg.setString(this.text);
    }
}

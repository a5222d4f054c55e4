package unnamed;

import java.io.DataInputStream;

/**
 * Field telling how a player does: code (see MediaPlayer) and a message.
 * Scripts read the code at index 0 and the message at index 1.
 */
final class Status extends Child {
    int code;
    String text = "";

    Status(ChangeListener listener) {
        super(listener);
    }

    final void load(DataInputStream in, ChildContainer[] refs, Loader loader) {
        code = Loader.readInt(in);
    }

    /** Sets code and message; tells the listeners when they changed. */
    final void set(int code, String text) {
        if (code != this.code || !text.equals(this.text)) {
            this.code = code;
            this.text = text;
            markDirtyAndNotify();
        }
    }

    final void update(Child other) {
        set(((Status) other).code, ((Status) other).text);
    }

    public final void readValue(int index, Argument arg, int argIndex) {
        set(arg.intValue(), text);
    }

    public final void writeValue(int index, Argument arg, int argIndex) {
        if (index == 1) {
            arg.setString(text);
        } else {
            arg.setInt(code);
        }
    }
}

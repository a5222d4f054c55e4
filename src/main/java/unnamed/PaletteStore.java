/*
 * Stores entries of three ints each, loaded from a byte stream or set and read one component at a
 * time, with op 1 to 3 picking the component.
 */
package unnamed;

import java.io.DataInputStream;

final class PaletteStore extends ValueArray {

    PaletteStore(ChangeListener listener) {
        super(3, null);
    }

    PaletteStore() {
        super(3, null);
    }

    void load(DataInputStream stream, ChildContainer[] children, Loader resources) {
        int entryCount = Loader.readByte(stream);
        if (entryCount == 255) {
            // A first byte of 255 escapes to a two-byte count of high*255+low; for example, bytes
            // 255,1,10 give 265 entries.
            entryCount = Loader.readByte(stream) * 255
                       + Loader.readByte(stream);
        }
        if (entryCount > 0) {
            ensureSize(entryCount);
            for (int i = 0; i < count; i++) {
                values[i * 3]     = Loader.readByte(stream);
                values[i * 3 + 1] = Loader.readByte(stream);
                values[i * 3 + 2] = Loader.readByte(stream);
            }
        }
    }

    public void readValue(int op, Argument args, int entryIndex) {
        // Op 255 writes the count into the argument instead of storing anything.
        if (op == 255) {
            args.setInt(count);
        } else {
            if (entryIndex >= 0) {
                if (entryIndex >= count) {
                    ensureSize(entryIndex + 1);
                }
                // Op 1 to 3 selects the component; for example, entry 2 with op 3 writes
                // values[2*stride+2]. Setting an entry past the end grows the store first.
                values[entryIndex * stride + (op - 1)] = args.intValue();
                markDirtyAndNotify();
            }
        }
    }

    public void writeValue(int op, Argument args, int entryIndex) {
        if (op == 255) {
            args.setInt(count);
            return;
        }
        if (op == 254) {
            args.setObject(this);
            return;
        }
        if (entryIndex >= 0 && entryIndex < count) {
            args.setInt(values[entryIndex * stride + (op - 1)]);
        } else {
            args.setInt(0);
        }
    }
}

package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

/**
 * Table of {@code ScriptBytecode} entries read from a byte array,
 * stored at their 1-based index minus one.
 */
final class ChunkTable {
    ScriptBytecode[] entries;

    int pageSize = 16;

    ChunkTable(byte[] data) {
        parse(data);
    }

    /**
     * Reads the entries; each is preceded by its 1-based index and a
     * non-positive index ends the list. A leading 255 is followed by
     * the page size.
     */
    private void parse(byte[] data) {
        // Indices above 255 are still parsed, which keeps the stream aligned, but they are
        // dropped.
        ScriptBytecode[] scratch = new ScriptBytecode[255];
        int limit = 0;

        DataInputStream in = new DataInputStream(
            new ByteArrayInputStream(data));

        // A leading 255 marks that a page size value follows
        int count = Loader.readInt(in);
        if(count == 255) {
            // Read the page size
            this.pageSize = Loader.readInt(in);

            // Read the first entry index
            count = Loader.readInt(in);
        }

        while(count > 0) {
            // Read the entry
            ScriptBytecode entry = new ScriptBytecode(in);

            // The entry is read before this check, so skipping it does not desynchronise the
            // stream.
            if(count <= scratch.length) {
                // Track the largest index used
                if(count > limit) {
                    limit = count;
                }

                // Store the entry in its slot
                scratch[count - 1] = entry;
            }

            // Read the next entry index
            count = Loader.readInt(in);
        }

        // Keep the slots up to the largest index
        this.entries = new ScriptBytecode[limit];
        // The length is the largest index seen, and gaps stay null. Example: indices 1 and 3 give
        // length 3 with slot 1 null.
        System.arraycopy(scratch, 0, entries, 0, limit);
    }

    /** Returns {@code true} when a non-null chunk occupies the bin. */
    final boolean hasEntry(int index) {
        // Takes the 0-based slot, one less than the stored index.
        if(index < 0) {
            return false;
        } else if(index >= entries.length) {
            return false;
        } else if(entries[index] == null) {
            return false;
        }

        return true;
    }
}

package unnamed;

/** Frame-wide flags. */
final class Flags {
    /** Set when any field changed: a new frame is needed. */
    static boolean changed;
    /** Set when a pointer selection waits to be replayed. */
    static boolean restoreRequested;
}

package unnamed;

/** An entry of an EntryStack. */
class StackEntry {
    /**
     * Links the entries into a chain; null ends it.
     */
    StackEntry next;
}

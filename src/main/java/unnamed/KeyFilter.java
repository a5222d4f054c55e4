package unnamed;

/** A Matcher that picks its events by key. */
interface KeyFilter extends Matcher {
    /**
     * Whether the filter takes the event, judged by its key.
     */
    boolean matchesKey(Clip event);
}

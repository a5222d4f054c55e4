package unnamed;

/** Immutable list of the listeners of a field. */
final class ListenerNode {
    final ChangeListener listener;
    final ListenerNode next;

    ListenerNode(ChangeListener listener, ListenerNode next) {
        this.listener = listener;
        this.next = next;
    }

    final int count() {
        return next == null ? 1 : 1 + next.count();
    }

    /** The list less the first node holding that listener. */
    final ListenerNode without(ChangeListener other) {
        if (listener == other) return next;
        if (next == null) return this;
        ListenerNode rest = next.without(other);
        return rest == next ? this : new ListenerNode(listener, rest);
    }
}

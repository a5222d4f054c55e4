package unnamed;

/**
 * A place a script writes to: a node or a field, reached from the script
 * node by select (childAt); send writes one part of the field.
 */
final class EventOut {
    final ValueNode target;

    EventOut(ValueNode target) {
        this.target = target;
    }

    /** The field or node at that 1-based index (childAt), or null. */
    final EventOut select(int index) {
        ValueNode child = target.childAt(index);
        return child == null ? null : new EventOut(child);
    }

    /** Sets the part (0 the whole value) of element element from the value. */
    final void send(int part, Argument value, int element) {
        write(target, part, value, element);
    }

    /** Sends only when the value differs from the one the field holds. */
    final void sendChecked(int part, Argument value, int element) {
        Argument old = new Argument();
        target.writeValue(part, old, element);
        if (old.compare(value) != 0) {
            write(target, part, value, element);
        }
    }

    /** Sets a field from a value; a field of the same class is copied whole. */
    static void write(ValueNode field, int part, Argument value, int element) {
        Object o = value.getObject();
        if (part == 0 && field instanceof Child && o != null && o != field && o.getClass() == field.getClass()) {
            ((Child) field).update((Child) o);
        } else {
            field.readValue(part, value, element);
        }
    }
}

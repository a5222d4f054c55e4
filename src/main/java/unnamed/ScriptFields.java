package unnamed;

/** Reads fields into a script's locals. */
final class ScriptFields {
    private ScriptFields() {
    }

    /**
     * Reads part of a field into stack[index]: field fieldRef (childAt) of
     * the script node when nodeRef is 0, else of the node held by the
     * script's node field nodeRef. The local's value on entry is the
     * element index for lists.
     */
    static void copyToLocal(ScriptProto proto, EventModel model, int nodeRef, int fieldRef,
                            Argument[] stack, int index, int part) {
        ValueNode node = model.eventOut.target;
        if (nodeRef != 0) node = node.childAt(nodeRef);
        if (node != null) node = node.childAt(fieldRef);
        Argument local = stack[index];
        if (node == null) {
            local.setInt(0);
        } else {
            node.writeValue(part, local, local.intValue());
        }
    }
}

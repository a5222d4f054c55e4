package unnamed;

/** The locals a script runs on. */
class ScriptProto {
    Argument[] stack = new Argument[0];

    /** Sets the script node's field at fieldRef (childAt) from a local. */
    final void copyFromLocal(EventModel model, int fieldRef, int index) {
        ValueNode field = model.eventOut.target.childAt(fieldRef);
        if (field != null) {
            EventOut.write(field, 0, stack[index], 0);
        }
    }
}

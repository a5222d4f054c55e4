package unnamed;

/**
 * A script node's script: runs the entries of its ChunkTable on frames of
 * 256 locals; a run from inside another run gets the next frame.
 */
final class Script extends ScriptProto {
    private static final int FRAME = 256;
    private static final int MAX_DEPTH = 8;

    private final ChunkTable table;
    private final EventModel model = new EventModel();
    /** The locals of the next run at base 0 (the stack itself). */
    Argument[] inputs;
    /** Base of the next frame. */
    private int top;

    Script(ChunkTable table) {
        this.table = table;
        grow(FRAME);
    }

    final boolean hasEntryPoint(int entry) {
        return table.hasEntry(entry);
    }

    /**
     * Runs an entry with the changed field's value (when there is one) in
     * local 0 and then the time (16.16 seconds) in the next local.
     */
    final void run(RenderContext ctx, int entry, Child changed, int time) {
        int base = top;
        if (base >= FRAME * MAX_DEPTH || !hasEntryPoint(entry)) return;
        grow(base + FRAME);
        int i = base;
        if (changed != null) {
            boolean list = changed instanceof ValueArray || changed instanceof TextArray;
            changed.writeValue(list ? 254 : 0, stack[i++], 0);
        }
        stack[i].setFixed(time);
        run(ctx, entry, base);
    }

    /** Runs an entry on the frame at base, for the script node ctx.currentController. */
    final void run(RenderContext ctx, int entry, int base) {
        if (!hasEntryPoint(entry)) return;
        int saved = top;
        top = base + FRAME;
        grow(top);
        model.eventOut = new EventOut(ctx.currentController);
        model.context = ctx;
        try {
            table.entries[entry].execute(this, model, base);
        } catch (RuntimeException e) {
            // A broken script stops; the scene goes on.
        }
        top = saved;
    }

    private void grow(int size) {
        if (stack.length < size) {
            Argument[] a = new Argument[size];
            System.arraycopy(stack, 0, a, 0, stack.length);
            for (int i = stack.length; i < size; i++) a[i] = new Argument();
            stack = a;
            inputs = a;
        }
    }
}

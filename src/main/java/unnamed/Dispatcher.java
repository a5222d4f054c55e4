package unnamed;

import java.util.Vector;

/** Hands each input event to the registered Matchers, in order, until one is selected. */
final class Dispatcher {
    private final Vector listeners = new Vector();

    final void addListener(Matcher m) {
        if (!listeners.contains(m)) listeners.addElement(m);
    }

    final void removeListener(Matcher m) {
        listeners.removeElement(m);
    }

    /** Dispatches ctx.clip; returns true when a Matcher was selected by it. */
    final boolean dispatch(RenderContext ctx) {
        Matcher[] all = new Matcher[listeners.size()];
        listeners.copyInto(all);
        for (int i = 0; i < all.length; i++) {
            if (all[i].isSelected(ctx)) return true;
        }
        return false;
    }
}

/*
 * Container whose only child is a palette store with no change listener.
 */
package unnamed;

public final class PaletteHolder extends ChildContainer {

    PaletteHolder() {
        super(1);
        children[0] = new PaletteStore(null);
    }
}

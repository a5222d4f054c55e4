package unnamed;

/**
 * VideoBase subclass constructed with 0.
 */
public final class DefaultFieldGroup extends VideoBase {

    /**
     * Passes 0 to the base constructor.
     */
    DefaultFieldGroup() {
        // The only constructor, so every instance passes 0 to the base.
        super(0);
    }
}

package unnamed;

/** A pointer event waiting for the drawable it falls on. */
final class PendingChange {
    /** True: the event goes to layerTarget, once found. */
    boolean isLayer;
    ChildContainer layerTarget;
    /** The bounds of the drawable that was hit. */
    Rect target;

    /** The pointer hit a drawable: the event is now meant for it. */
    final void apply(RenderContext ctx, Clip clip) {
        clip.source = layerTarget != null ? layerTarget : ctx.savedTarget;
    }
}

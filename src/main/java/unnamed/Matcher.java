package unnamed;

/** Receives the input events of the RenderContext's dispatcher. */
interface Matcher {
    /** Looks at ctx.clip; true when the event selected this one. */
    boolean isSelected(RenderContext ctx);
}

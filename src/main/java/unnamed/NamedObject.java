package unnamed;

/** An object registered by name in the RenderContext. */
interface NamedObject {
    String getName();
}

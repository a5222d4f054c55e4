package unnamed;

/** Receives the text that a LinkLoader loaded (a linked stylesheet, or an HtmlView's markup). */
interface TagListener {
    /**
     * Called with the text the loader read.
     */
    void setLoadedText(String text);
}

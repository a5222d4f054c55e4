package unnamed;

/**
 * Receives a document as XmlElement.writeTo walks it: HtmlParser builds
 * its boxes from it, IndentedXmlWriter indents it.
 */
interface Paintable {
    /** Text, trimmed; the flags tell whether white space stood before and after it. */
    void text(String text, boolean spaceBefore, boolean spaceAfter);

    /** An element starts; its attributes and closeStartTag follow. */
    void startTag(String name);

    void setAttribute(String name, String value);

    /** The start tag ends; empty: the element has no children and no endTag. */
    void closeStartTag(boolean empty);

    void endTag(String name);
}

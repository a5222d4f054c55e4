package unnamed;

/** An attribute of an XmlElement; the element's attributes are chained through next. */
final class XmlAttribute {
    final String name;
    final String value;
    XmlAttribute next;

    XmlAttribute(String name, String value) {
        this.name = name;
        this.value = value;
    }

    /** Writes this attribute and the following ones. */
    final void writeTo(Paintable out) {
        for (XmlAttribute a = this; a != null; a = a.next) {
            out.setAttribute(a.name, a.value);
        }
    }
}

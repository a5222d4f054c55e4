package unnamed;

// A parsed XML element; siblings are chained through nextSibling.
final class XmlElement
{
	String name;
	int    kind;
	int    attributeCount;
	int    childCount;
	private boolean spaceBefore;
	private boolean spaceAfter;
	XmlAttribute attributes;
	XmlElement nextSibling;
	XmlElement firstChild;
	XmlElement parent;

	XmlElement (String name, int kind, boolean spaceBefore, boolean spaceAfter)
	{
		this.name = name;
		this.kind = kind;
		this.spaceBefore = spaceBefore;
		this.spaceAfter = spaceAfter;
	}

	XmlElement (String name, int kind)
	{
		this(name, kind, false, false);
	}

	// Writes 'this' and all of its following siblings.
	final void writeTo (Paintable out)
	{
		for (XmlElement element = this; element != null; element = element.nextSibling) {
			// Kind 4 is text, kind 3 is an element with no children or end tag, and kind 1 has
			// children. Any other kind writes nothing.
			if (element.kind == 4)
				out.text(element.name, element.spaceBefore, element.spaceAfter);
			else if (element.kind == 3) {	// element without children or end tag
				out.startTag(element.name);
				if (element.attributes != null)
					element.attributes.writeTo(out);
				out.closeStartTag(true);
			} else if (element.kind == 1) {
				out.startTag(element.name);
				// print out the attributes
				if (element.attributes != null)
					element.attributes.writeTo(out);
				out.closeStartTag(false);
				// print out the children
				if (element.firstChild != null)
					element.firstChild.writeTo(out);
				out.endTag(element.name);
			}
		}
	}

	// Whether this is a kind 2 element whose name equals the other's, ignoring case.
	final boolean matches (XmlElement other)
	{
		// Only kind 2 elements can match.
		if (other != null && kind == 2 &&
							  name.equalsIgnoreCase(other.name))
			return true;
		return false;
	}

	// "this" is the parent element.
	final void appendChild (XmlElement child)
	{
		if (child != null) {
			// Appending walks the whole sibling chain, so each append costs time proportional to
			// the child count.
			if (firstChild == null)
				firstChild = child;
			else
				// loop through all children and add it to the end of the chain.
				for (XmlElement x = firstChild; ; x = x.nextSibling)
					if (x.nextSibling == null) {
						x.nextSibling = child;
						break;
					}
			// Clearing nextSibling cuts off anything the child was previously followed by.
			child.nextSibling = null;
			child.parent = this;
			++childCount;
		}
	}

	private void addAttribute (XmlAttribute attr)
	{
		if (attributes == null)
			attributes = attr;
		else
			for (XmlAttribute x = attributes; ; x = x.next)
				if (x.next == null) {
					x.next = attr;
					break;
				}
		attr.next = null;	// attr might already be part of a chain.
		++attributeCount;
	}

	// Reads name=value pairs up to the end of the tag and appends them as attributes.
	final boolean parseAttributes (XmlTokenizer ts)
	{
		char c = ts.skipWhitespace();
		// A 0 character ends the loop as well as '/' or '>'.
		while (c != 0 && c != '/' && c != '>') {
			String attribute = ts.readNextName();	// name of the attribute
			if (attribute == null || attribute.length() == 0)
				return false;
			if (ts.skipWhitespace() != '=') {
				new StringBuffer().append("parseAttributes: '=' expected after ").append(attribute).toString();
				return false;
			} else
				ts.advance();
			String value = ts.readValue();
			addAttribute(new XmlAttribute(attribute, value));
			c = ts.skipWhitespace();
		}
		return true;
	}

	/*
	 * Return the level-th element, counting this one and its following siblings, whose name
	 * matches ("*" matches any name). If there is none, null is returned.
	 */
	final XmlElement findByName (String name, int level)
	{
		XmlElement outElem   = this;
		XmlElement curElem   = null;

			// Level 1 returns the first match and level 2 the second. A level of 0 or less always
			// gives null.
			while (level > 0) {
				// Names are case-sensitive.
				if (name.equals("*") || outElem.name.equals(name)) {
					curElem = outElem;
					--level;
					if (level == 0)
						return curElem;
				}
				if (outElem.nextSibling == null)
					return null;
				outElem = outElem.nextSibling;
			}
		return null;
	}
}

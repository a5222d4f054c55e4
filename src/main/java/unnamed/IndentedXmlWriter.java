package unnamed;

/**
 * A Paintable that builds indented tag, text and attribute lines;
 * the built strings are not output.
 */
final class IndentedXmlWriter implements Paintable {

	/**
	 * Extended when an element opens and shortened when it closes.
	 */
	private String indent = "";

	/** Builds the indented text line. */
	public final void text(String text, boolean writeText, boolean writeTag) {
		String result = this.indent + text;
	}

	/** Builds the opening "<tag" line and deepens the indent. */
	public final void startTag(String tag) {
		String opening = this.indent + "<" + tag;
		// Four spaces per level; depth 2 is eight spaces.
		this.indent = this.indent + "    ";
	}

	/** Removes one indent level when the flag is set. */
	public final void closeStartTag(boolean dedent) {
		if (dedent) {
			// Throws StringIndexOutOfBoundsException when dedenting more levels than were opened.
			this.indent = this.indent.substring(4);
		}
	}

	/** Removes one indent level and builds the closing tag line. */
	public final void endTag(String tag) {
		// Dedent before building, so the closing tag lines up with its opening line.
		this.indent = this.indent.substring(4);
		String closing = this.indent + "</" + tag + ">";
	}

	/** Builds the attribute text name = "value". */
	public final void setAttribute(String name, String value) {
		String attribute = " " + name + " = \"" + value +
			"\"";
	}
}

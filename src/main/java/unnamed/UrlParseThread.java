package unnamed;

/** Reads XML off the caller's thread: from a data link, or (mode 16) from a socket kept open for pushed XML. */
final class UrlParseThread extends Thread {
    private final XmlParser parser;
    private final int mode;
    private final String source;

    UrlParseThread(XmlParser parser, int mode, String source) {
        this.parser = parser;
        this.mode = mode;
        this.source = source;
    }

    public void run() {
        if ((mode & 16) != 0) {
            parser.pollUrl(source);
        } else {
            parser.parseString(source);
        }
    }
}

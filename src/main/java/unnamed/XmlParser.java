package unnamed;

import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

public abstract class XmlParser {
    protected int flags;
    protected String input;
    protected int pos;
    protected int length;

    protected int line;

    protected StringBuffer textBuffer;
    private StringBuffer entityBuffer;
    protected boolean verbose;
    private volatile boolean running;
    private boolean parsed = false;

    XmlParser(String source, int mode) {
        if (source == null) return;
        textBuffer = new StringBuffer();
        entityBuffer = new StringBuffer();
        flags = mode;
        line = 1;
        verbose = (mode & 8) == 8;
        if ((mode & 2) == 2) {
            parseText(source);
        } else if ((mode & 16) != 16 && (mode & 4) != 4) {
            parseString(source);
        } else {
            UrlParseThread urlThread = new UrlParseThread(this, mode, source);
            urlThread.start();
        }
    }

    abstract boolean parseBody();

    abstract void reset();

    private synchronized boolean parseText(String text) {
        input = text;
        pos = 0;
        length = text.length();
        parsed = parseBody();
        return parsed;
    }

    public final synchronized void stop() {
        running = false;
        input = null;
        textBuffer = null;
        parsed = false;
        reset();
    }

    final synchronized boolean isParsed() {
        return parsed;
    }

    public final void parseString(String resourceName) {
        FileWriter writer = new FileWriter(resourceName);
        if (writer.getStatus() == 0) {
            String content = writer.getContent();
            parsed = parseText(content);
            writer.setMode(4);
        }
    }

    public final void pollUrl(String url) {
    	StringBuffer urlSb = new StringBuffer();
        SocketConnection socketConnexion = null;
        InputStream iStream = null;
        OutputStream osStream = null;
        try {
            socketConnexion = (SocketConnection)Connector.open(url, Connector.READ_WRITE);
            iStream = socketConnexion.openInputStream();
            osStream = socketConnexion.openOutputStream();

            byte[] buffer = null;
            running = true;
            while(running) {
                int nbAvail = iStream.available();
                new StringBuffer().append("XParsePush.openUrlAndKeepAlive: nb chars avail: ").append(nbAvail).toString();
                if(nbAvail > 0) {
                    if((buffer == null) || (buffer.length < nbAvail)) {
                        buffer = new byte[nbAvail];
                    }
                    int nbRead = iStream.read(buffer);
                    if(nbAvail > 5) {
                        urlSb.append(new String(buffer, 0, nbRead > 0 ? nbRead : 0, "UTF-8"));
                    } else {
                        new StringBuffer().append("XParsePush.openUrlAndKeepAlive: ignoring: ").append(buffer).toString();
                    }

                    if(urlSb.length() > 10) {
                        try {
                            parsed = parseText(urlSb.toString());
                        } catch(Exception ex) {
                            stop();
                            parsed = false;
                        }
                        urlSb.setLength(0);
                    }
                }
                Thread.sleep(1000L);
            }
        } catch(Exception ex) {
            stop();
            if(verbose) {
                new StringBuffer().append("XParsePush.openUrlAndKeepAlive: Exception ").append(ex).toString();
                ex.printStackTrace();
            }
        }

        try {
            if(iStream != null) {
                iStream.close();
            }
            if(osStream != null) {
                osStream.close();
            }
            if(socketConnexion != null) {
                socketConnexion.close();
            }
        } catch(Exception e2) {
            new StringBuffer().append("--").append(e2.getMessage()).toString();
        }
    }

    final char currentChar() {
        return (pos < length) ? input.charAt(pos) : '\u0000';
    }

    final char advance() {
        ++pos;
        return currentChar();
    }

    final boolean consume(char chr) {
        if (currentChar() == chr) {
            ++pos;
            return true;
        }
        return false;
    }

    final char skipWhitespace() {
        char ch = currentChar();
        while (ch == ' ' || ch == '\t' || ch == '\n' || ch == '\r') {
            if (ch == '\n') ++line;
            ch = advance();
        }
        return ch;
    }

    // Builds the character from a two-byte UTF-8 sequence.
    private static char utf2Char(int lead, int trail) {
        return (char) (((lead & 0x1f) << 6) | (trail & 0x3f));
    }

    final char readEntity() {
        entityBuffer.setLength(0);
        int startPos = pos;
        int entityLen = 0;
        char ch;
        if ((ch = advance()) == '#') {
            int radix = 10;
            ch = advance();
            if (ch == 'x') {
                radix = 16;
                ch = advance();
            }
            char value = 0;
            while ((ch >= '0' && ch <= '9')
                   || (radix == 16 && ch >= 'a' && ch <= 'f')
                   || (radix == 16 && ch >= 'A' && ch <= 'F')) {
                if (ch >= '0' && ch <= '9') {
                    value = (char)(radix * value + (ch - '0'));
                } else if (ch >= 'A' && ch <= 'F') {
                    value = (char)(radix * value + (10 + ch - 'A'));
                } else if (ch >= 'a' && ch <= 'f') {
                    value = (char)(radix * value + (10 + ch - 'a'));
                }
                ch = advance();
            }

            if (ch != ';') {
                new StringBuffer().append("getString: expecting ';' instead of '").append(ch)
                        .append("' while parsing &#xyz;").toString();
            }
            return value;
        }
        while (ch != ';' && ch != '\u0000' && entityLen++ < 10) {
            entityBuffer.append(ch);
            ch = advance();
        }
        String entityName = entityBuffer.toString();
        if (entityName.equals("amp")) return '&';
        if (entityName.equals("lt")) return '<';
        if (entityName.equals("gt")) return '>';
        if (entityName.equals("apos")) return '\'';
        if (entityName.equals("quot") || entityName.equals("quote")) return '"';
        if (entityName.equals("deg")) return utf2Char(194, 176);
        if (entityName.equals("nbsp")) return utf2Char(194, 160);
        if (entityName.equals("ecirc")) return utf2Char(195, 170);
        if (entityName.equals("eacute")) return utf2Char(195, 169);
        if (entityName.equals("egrave")) return utf2Char(195, 168);
        if (entityName.equals("agrave")) return utf2Char(195, 224);
        if (entityName.equals("ccedil")) return utf2Char(195, 231);
        pos = startPos + 1;
        return '&';
    }

    protected final String readQuotedString() {
        skipWhitespace();
        if (!consume('"')) {
            return null;
        }
        textBuffer.setLength(0);
        char ch = currentChar();
        while (ch != 0 && ch != '"') {
            if (ch == '\\') {
                ch = advance();
                switch (ch) {
                    case '"':
                        ch = '"';
                        break;
                    case '\\':
                        ch = '\\';
                        break;
                    case '/':
                        ch = '/';
                        break;
                    case 'b':
                        ch = '\b';
                        break;
                    case 'f':
                        ch = '\f';
                        break;
                    case 'n':
                        ch = '\n';
                        break;
                    case 'r':
                        ch = '\r';
                        break;
                    case 't':
                        ch = '\t';
                        break;
                    case 'u':
                        int hex = Character.digit(advance(), 16) << 12;
                        hex += Character.digit(advance(), 16) << 8;
                        hex += Character.digit(advance(), 16) << 4;
                        ch = (char)(hex += Character.digit(advance(), 16));
                        break;
                }
                
            }
            textBuffer.append(ch);
            ch = advance();
        }
        if (consume('"')) {
            return textBuffer.toString();
        }
        return null;
    }

    final String readName(boolean startRequired) {
        int start = pos;
        char ch = currentChar();
        if (startRequired && !isLetter(ch)) {
            return null;
        }
        while (true) {
            if (!isLetter(ch) && !isDigit(ch)
                    && ch != '-' && ch != ':' && ch != '.' && ch != '#' && ch != '%') {
                return input.substring(start, pos);
            }
            ch = advance();
        }
    }

    final String readNextName() {
        skipWhitespace();
        return readName(true);
    }

    final String readIdentifier() {
        skipWhitespace();
        int start = pos;
        char ch = currentChar();
        if (!isLetter(ch)) {
            return null;
        }
        while (isLetter(ch) || isDigit(ch) || ch == '-') {
            ch = advance();
        }
        return input.substring(start, pos);
    }

    static boolean isWhitespace(char ch) {
        return ch == ' ' || ch == '\n' || ch == '\t' || ch == '\r';
    }

    private static boolean isDigit(char ch) {
        return ch >= '0' && ch <= '9';
    }

    private static boolean isLetter(char ch) {
        return (ch >= 'A' && ch <= 'Z') || (ch >= 'a' && ch <= 'z') || ch == '_';
    }

    // Number between the first '[' and the following ']'; -1 if it is not a number, 1 without a '['.
    static int parseIndex(String text) {
        int index;
        int bracketPos = index = text.indexOf('[');
        index++;
        if (bracketPos > -1) {
            int len = text.length();
            int value = 0;
            while (index < len) {
                char ch = text.charAt(index++);
                if (ch == ']') {
                    return value;
                }
                if (ch < '0' || ch > '9') {
                    return -1;
                }
                value = value * 10 + ch - '0';
            }
        }
        return 1;
    }
}

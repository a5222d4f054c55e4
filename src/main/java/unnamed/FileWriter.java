package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.file.FileConnection;

/**
 * A data link to one resource: a jar resource name, a file:// or an
 * http:// URL. Mode bits: 1 load at once (on ParserDispatcher's worker
 * thread); 4 end the link: the bytes collected by write or submitValue
 * and not sent yet are saved to the file or posted, then it closes
 * (VideoCapture's 20 = 16 | 4 is such a write link).
 * Phases (status, flags, Event values): 2 started, 4 loaded, 8 failed;
 * flags also has 0x10 when the bytes came from the cache namespace.
 */
final class FileWriter implements NamedObject {
    final String url;
    int mode;
    int flags;
    /** TextSlots' drained text and the bytes it took. */
    StringBuffer buffer;
    int consumed;
    /** The cache namespace the link reads into. */
    String cacheKey;
    /** Next link waiting for the worker thread. */
    FileWriter next;
    private int phase;
    private byte[] data = new byte[0];
    private int count;
    private ByteArrayOutputStream out;
    private String contentType;
    private boolean closing;
    private Vector callbacks;
    /** The connection a post is answered on, closed once load has read its stream. */
    private Connection connection;

    /** A link read at once, on the caller's thread. */
    FileWriter(String resourceName) {
        this(resourceName, 0);
        // Mode 0 is not dispatched; load runs here, so the caller waits for the whole read.
        load();
    }

    /** A link in the current cache namespace (drawing thread). */
    FileWriter(String uri, int mode) {
        this(uri, mode, CacheNamespace.getCacheManager().name);
    }

    FileWriter(String uri, int mode, String space) {
        url = uri;
        this.mode = mode;
        cacheKey = space;
        // Mode bit 1 queues the link on the worker thread, which calls run.
        if ((mode & 1) != 0) ParserDispatcher.dispatch(this);
    }

    public final String getName() {
        return url;
    }

    /** Runs on the worker thread: loads, or ends the link. */
    final void run() {
        if (closing) {
            finish(mode);
        } else {
            load();
        }
    }

    /** Reads the resource (posting what was submitted), firing the phases. */
    final void load() {
        // Phase 2 is fired before opening, so callbacks see it even when the open fails.
        fire(2, 0x10);
        InputStream in = null;
        // Stays 8 (failed) unless the stream is read to its end.
        int result = 8;
        try {
            if ((in = openStream()) == null) throw new IOException("no resource " + url);
            byte[] chunk = new byte[1024];
            for (int n; (n = in.read(chunk, 0, chunk.length)) > 0;) {
                // text and drainInto read data and count from other threads, hence the lock. The
                // buffer grows to twice what is needed, so later 1024-byte reads rarely copy it
                // again.
                synchronized (this) {
                    if (count + n > data.length) {
                        byte[] grown = new byte[(count + n) * 2];
                        System.arraycopy(data, 0, grown, 0, count);
                        data = grown;
                    }
                    System.arraycopy(chunk, 0, data, count, n);
                    count += n;
                }
                // Progress events carry the byte count so far, not a phase.
                fire(count, 0x20);
            }
            result = 4;
        } catch (Throwable e) {
            new StringBuffer().append("Datalink ").append(url).append(": ").append(e).toString();
        }
        try {
            if (in != null) in.close();
            // A post's connection is closed only here, after its answer was read.
            if (connection != null) connection.close();
        } catch (IOException e) {
        }
        fire(result, 0x10);
    }

    /**
     * Opens the resource for reading: from the cache namespace when it holds
     * the URL, else the jar, the file or the http server (sending the host's
     * cookies and the submitted bytes, keeping the cookies it sets); the
     * bytes read from a URL go to the cache namespace.
     */
    final InputStream openStream() throws IOException {
        if (url.indexOf(':') < 0) {
            // A name without a scheme is a jar resource, looked up from the jar root.
            return FileWriter.class.getResourceAsStream(url.startsWith("/") ? url : "/" + url);
        }
        byte[] body = out == null ? null : out.toByteArray();
        // Only plain reads use the cache namespace; a post always goes to the server.
        if (body == null) {
            // a link reading this URL in the namespace now is waited for
            byte[] cached = CacheManager.begin(cacheKey, url);
            if (cached != null) {
                synchronized (this) {
                    flags |= 0x10;
                }
                return new ByteArrayInputStream(cached);
            }
        }
        Connection c = null;
        boolean reading = false;
        try {
            c = Connector.open(url, body == null ? Connector.READ : Connector.READ_WRITE);
            InputStream in;
            int length = 0;
            if (c instanceof HttpConnection) {
                HttpConnection http = (HttpConnection) c;
                String cookies = CookieJar.getCookies(http.getHost());
                if (cookies != null) http.setRequestProperty("Cookie", cookies);
                if (body != null) {
                    http.setRequestMethod(HttpConnection.POST);
                    if (contentType != null) http.setRequestProperty("Content-Type", contentType);
                    OutputStream os = http.openOutputStream();
                    os.write(body);
                    os.close();
                }
                int code = http.getResponseCode();
                // Cookies are stored before the status check, so an error answer still sets them.
                // Only the name=value part before the first ';' is kept.
                for (int i = 0; http.getHeaderFieldKey(i) != null; i++) {
                    String cookie = http.getHeaderField(i);
                    if (http.getHeaderFieldKey(i).equalsIgnoreCase("set-cookie") && cookie.indexOf('=') > 0) {
                        CookieJar.setCookie(CookieJar.splitPair(cookie, ';')[0], http.getHost());
                    }
                }
                if (code >= 400) throw new IOException("http " + code + " " + url);
                // getLength is -1 when the server sends no length.
                length = (int) http.getLength();
                in = http.openInputStream();
            } else if (body != null) {
                // A non-http link with bytes to send is a file write: the file is replaced and an
                // empty stream is returned.
                save((FileConnection) c, body);
                return new ByteArrayInputStream(new byte[0]);
            } else {
                in = ((InputConnection) c).openInputStream();
            }
            // the connection stays open while its stream is read (closing it closes the stream);
            // load or the CachingInputStream closes it after the stream
            reading = true;
            // A post's answer is not cached.
            if (body != null) {
                connection = c;
                return in;
            }
            CachingInputStream caching = new CachingInputStream(in, url, length);
            caching.cacheKey = cacheKey;
            caching.connection = c;
            return caching;
        } finally {
            // On failure, or after the file write, the namespace claim is released (reads only)
            // and the connection is closed.
            if (!reading) {
                if (body == null) CacheManager.loaded(cacheKey, url);
                if (c != null) c.close();
            }
        }
    }

    private static void save(FileConnection file, byte[] body) throws IOException {
        // An existing file is emptied first so that shorter content leaves no old tail.
        if (file.exists()) file.truncate(0);
        else file.create();
        OutputStream os = file.openOutputStream();
        os.write(body);
        os.close();
    }

    /** Adds bytes to save (write link) or to post. */
    final synchronized void write(byte[] bytes) {
        if (out == null) out = new ByteArrayOutputStream();
        out.write(bytes, 0, bytes.length);
    }

    /**
     * Adds a value of that content type to the bytes to send; with send
     * the request starts on the worker thread. False once it has started.
     */
    final boolean submitValue(String type, boolean send, String value) {
        // Each call appends to the bytes to send; the last type given wins.
        if (phase != 0) return false;
        try {
            write(value.getBytes("UTF-8"));
        } catch (IOException e) {
            return false;
        }
        contentType = type;
        if (send) ParserDispatcher.dispatch(this);
        return true;
    }

    /** Sets the mode; with 4 the link ends on the worker thread. */
    final void setMode(int mode) {
        this.mode = mode;
        if ((mode & 4) != 0) {
            closing = true;
            // With nothing written there is nothing to save, so the link ends on the caller's
            // thread.
            if (out == null) finish(mode);
            else ParserDispatcher.dispatch(this);
        }
    }

    /** Sets the mode; with 4 saves what a write link holds and ends the link now. */
    final void finish(int mode) {
        this.mode = mode;
        if ((mode & 4) == 0) return;
        try {
            // Only a write link that has not started sends its bytes; load then saves or posts
            // them through openStream.
            if (out != null && phase == 0) {
                closing = false;
                load();
            }
        } finally {
            // Even if the save fails, the callbacks are cleared and dropped and the bytes are
            // discarded.
            synchronized (this) {
                for (int i = 0; callbacks != null && i < callbacks.size(); i++) {
                    ((CallbackHandler) callbacks.elementAt(i)).clear();
                }
                callbacks = null;
                out = null;
            }
        }
    }

    /** Hands a phase (type 0x10) or the bytes read so far (0x20) to the callbacks. */
    private void fire(int value, int type) {
        Event event = new Event(value);
        synchronized (this) {
            if (type == 0x10) {
                // Phase and flag bits change under the lock so that status and currentFlags agree;
                // flags keeps every phase passed.
                phase = value;
                flags |= value;
            }
            for (int i = 0; callbacks != null && i < callbacks.size(); i++) {
                ((CallbackHandler) callbacks.elementAt(i)).dispatch(event, type);
            }
        }
        // Any event asks for a new frame.
        Flags.changed = true;
    }

    /** Adds a callback; it hears at once the phases already passed. */
    final synchronized void addCallback(CallbackHandler handler) {
        if (callbacks == null) callbacks = new Vector();
        callbacks.addElement(handler);
        // Replays phases 2, 4 and 8 in that order.
        for (int p = 2; p <= 8; p <<= 1) {
            if ((flags & p) != 0) handler.dispatch(new Event(p), 0x10);
        }
    }

    final synchronized int status() {
        return phase;
    }

    /** 0 once loaded, else -1. */
    final int getStatus() {
        return status() == 4 ? 0 : -1;
    }

    final synchronized int currentFlags() {
        return flags;
    }

    final boolean isDone() {
        return status() >= 4;
    }

    /** The bytes read, as text in that encoding (null: UTF-8), trimmed if asked. */
    final synchronized String text(boolean trim, String encoding) {
        String s;
        try {
            // A null or empty encoding means UTF-8; an unsupported one falls back to the platform
            // default.
            s = new String(data, 0, count, encoding == null || encoding.length() == 0 ? "UTF-8" : encoding);
        } catch (IOException e) {
            s = new String(data, 0, count);
        }
        return trim ? s.trim() : s;
    }

    final String getContent() {
        return text(false, null);
    }

    /**
     * Appends the text read since consumed bytes (whole characters only while
     * loading) and returns the bytes it took.
     */
    final synchronized int drainInto(StringBuffer into) {
        int end = count;
        if (phase < 4) {
            while (end > consumed && (data[end - 1] & 0x80) != 0) end--;
        }
        try {
            into.append(new String(data, consumed, end - consumed, "UTF-8"));
        } catch (IOException e) {
            return 0;
        }
        // consumed is not advanced here; the caller adds the result.
        return end - consumed;
    }
}

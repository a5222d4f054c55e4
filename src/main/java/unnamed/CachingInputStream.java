package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Input stream decorator that caches all read bytes and
 * stores them in the global cache when the stream closes.
 */
public final class CachingInputStream extends InputStream {

    /** Key under which the cached bytes will be stored. */
    private String entryName;

    /** Underlying stream being read, or null after close. */
    private InputStream source;

    /** Read buffer written through as bytes are consumed. */
    private byte[] buffer;

    /** Number of bytes currently buffered. */
    private int count;

    /** Cache key for the cache manager. */
    String cacheKey;

    /** The connection the source came from, closed with it. */
    javax.microedition.io.Connection connection;

    /** Creates a caching stream with the given initial buffer capacity. */
    public CachingInputStream(InputStream source, String entryName, int capacity) {
        this.entryName = entryName;
        this.source = source;
        // A non-positive capacity falls back to 1024, so doubling in read() never stays at zero.
        this.buffer = new byte[capacity <= 0 ? 1024 : capacity];
    }

    /**
     * Closes this stream: reads what the reader left (a part is not cached),
     * stores the bytes in the cache and closes the source and its connection.
     */
    public final void close() throws IOException {
        if(source != null) {
            try {
                // Drain the rest so the cache holds the whole resource, not just what the reader
                // consumed.
                byte[] rest = new byte[1024];
                while(read(rest, 0, rest.length) > 0) {
                }
                // An empty stream stores nothing but is still reported as loaded.
                if(count > 0) {
                    // Trim the buffer to the actual number of bytes read
                    if(count < buffer.length) {
                        // Trimming makes the stored array length equal the byte count.
                        byte[] resized = new byte[count];
                        System.arraycopy(buffer, 0, resized, 0, count);
                        buffer = resized;
                    }

                    // Store the bytes in the cache
                    CacheNamespace.acquireCacheManager(cacheKey).put(entryName, buffer);
                    // Every acquire is paired with this release.
                    CacheNamespace.releaseCacheManager(cacheKey);
                }
            } finally {
                InputStream in = source;
                // Nulling source first makes a second close() do nothing.
                source = null;
                // Reported even when draining or storing throws.
                CacheManager.loaded(cacheKey, entryName);
                in.close();
                if(connection != null) connection.close();
            }
        }
    }

    /** Reads bytes, capturing them in the buffer. */
    public final int read(byte[] b, int off, int len) throws IOException {
        int n = source.read(b, off, len);
        if(n > 0) {
            if(count + n > buffer.length) {
                // Grows to at least count + n. Example: count 1024 and n 3000 give 4024, not 2048.
                byte[] grown = new byte[Math.max(count << 1, count + n)];
                System.arraycopy(buffer, 0, grown, 0, count);
                buffer = grown;
            }
            System.arraycopy(b, off, buffer, count, n);
            count += n;
        }
        return n;
    }

    /** Reads one byte, capturing it in the buffer and doubling capacity as needed. */
    public final int read() throws IOException {
        int octet = source.read();

        if(octet != -1) {
            // Grow the buffer when full
            if(count == buffer.length) {
                byte[] grown = new byte[count << 1];
                System.arraycopy(buffer, 0, grown, 0, count);
                buffer = grown;
            }

            buffer[count++] = (byte)octet;
        }

        return octet;
    }
}

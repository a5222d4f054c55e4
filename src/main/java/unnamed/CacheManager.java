package unnamed;

/**
 * The bytes that data links read in one cache namespace, by URL: a CacheNode
 * list, newest first, that drops the oldest past limit bytes.
 */
final class CacheManager {
    private static CacheManager defaultManager;
    String name;
    CacheManager next;
    /** The namespaces holding this manager; it closes when the last lets go. */
    int refCount = 1;
    int limit = 256 * 1024;
    private CacheNode entries;

    CacheManager(String name) {
        this.name = name;
    }

    /** The manager of the unnamed namespace, never closed. */
    static synchronized CacheManager getDefault() {
        if (defaultManager == null) defaultManager = new CacheManager("");
        return defaultManager;
    }

    final synchronized void put(String key, byte[] data) {
        CacheNode node = entries == null ? null : entries.findByName(key);
        if (node != null) {
            node.data = data;
        } else {
            entries = new CacheNode(key, data, 0, entries);
        }
        entries = entries.evict(0, limit);
    }

    final synchronized byte[] get(String key) {
        CacheNode node = entries == null ? null : entries.findByName(key);
        return node == null ? null : node.data;
    }

    final synchronized void close() {
        entries = null;
    }
}

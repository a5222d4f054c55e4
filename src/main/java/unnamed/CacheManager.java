package unnamed;

import java.util.Hashtable;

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
    /** The URLs links read into a namespace now, by "namespace\nurl". */
    private static final Hashtable loading = new Hashtable();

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

    /**
     * The cached bytes of url in that namespace, once a link reading it now
     * is done (waiting 10 s at most). With none, the caller reads it and calls
     * loaded after: a second link for it meanwhile waits and takes the cache.
     */
    static byte[] begin(String space, String url) {
        String key = space + '\n' + url;
        synchronized (loading) {
            long end = System.currentTimeMillis() + 10000;
            for (long left; loading.containsKey(key) && (left = end - System.currentTimeMillis()) > 0;) {
                try {
                    loading.wait(left);
                } catch (InterruptedException e) {
                    break;
                }
            }
            byte[] cached = CacheNamespace.acquireCacheManager(space).get(url);
            CacheNamespace.releaseCacheManager(space);
            if (cached == null) loading.put(key, key);
            return cached;
        }
    }

    /** The link that began reading url in that namespace is done with it. */
    static void loaded(String space, String url) {
        synchronized (loading) {
            loading.remove(space + '\n' + url);
            loading.notifyAll();
        }
    }

    final synchronized void close() {
        entries = null;
    }
}

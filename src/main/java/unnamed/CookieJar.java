/*
 * Keeps one class-wide singly linked list of cookies, each tagged with a domain and with a
 * last-use time in seconds as its priority. setCookie replaces a same-named value for the exact
 * domain, or else prepends a new entry. getCookies prunes stale entries while it collects matches.
 * Both methods are synchronized on the class because they share the list head.
 */
package unnamed;

public final class CookieJar {
    // Drops entries unused for more than 600 seconds and joins the values whose domain is the host or ends it after a dot.
    public static synchronized String getCookies(String host) {
        StringBuffer buffer = new StringBuffer();
        CookieEntry entry = head;
        CookieEntry prev = null;
        double cutoff = System.currentTimeMillis() / 1000L - 600L;
        for (; entry != null; entry = entry.next) {
            if (entry.priority < cutoff) {
                if (prev != null) prev.next = entry.next;
                else if (entry == head) head = entry.next;
                continue; // a dropped entry is nobody's prev
            } else if (host.equals(entry.target) || host.endsWith("." + entry.target)) {
                entry.priority = System.currentTimeMillis() / 1000L;
                if (buffer.length() != 0) buffer.append(';');
                buffer.append((String) entry.value);
            }
            prev = entry;
        }
        if (buffer.length() != 0) return buffer.toString();
        return null;
    }

    public static synchronized void setCookie(String cookie, String domain) {
        // The name is the text before the first '='. With no '=' present, indexOf returns -1 and
        // substring throws.
        String name = cookie.substring(0, cookie.indexOf('='));
        double now = System.currentTimeMillis() / 1000L;
        for (CookieEntry entry = head; entry != null; entry = entry.next) {
            // Only an exact domain match counts here, unlike the suffix match in getCookies.
            if (domain.equals(entry.target)) {
                String existingValue = (String) entry.value;
                if (name.equals(existingValue.substring(0, existingValue.indexOf('=')))) {
                    entry.value = cookie;
                    entry.priority = now;
                    return;
                }
            }
        }
        new StringBuffer().append("SmartHttpCookies: add new cookie ").append(cookie).append(" for ").append(domain).toString();
        // New entries go to the head, so getCookies lists the newest cookies first.
        head = CookieEntry.obtain(domain, cookie, now, head);
    }

    private static CookieEntry head;

    /**
     * Splits at the first separator and trims both halves. With no separator, or with one only at
     * the very end, the second element is null; "a = b" split on '=' gives {"a", "b"}.
     */
    static String[] splitPair(String text, char separator) {
        String second = null;
        int indexOf;
        String first;
        if ((indexOf = text.indexOf(separator)) != -1) {
            first = text.substring(0, indexOf).trim();
            if (indexOf < text.length() - 1) second = text.substring(indexOf + 1).trim();
        } else {
            first = text.trim();
        }
        return new String[] { first, second };
    }
}

package unnamed;

import java.lang.ref.WeakReference;

import javax.microedition.lcdui.Image;

/**
 * Single node in the cache's singly-linked list, pairing a data key
 * with its byte data, a type tag, and a weak object reference.
 */
public final class CacheNode {

	/**
	 * Set to null on eviction, so findByName must not reach an evicted node.
	 */
	private String name;
	byte[] data;

	int type;

	private CacheNode next;

	WeakReference cached;

	CacheNode(String name, byte[] data, int type, CacheNode next) {
		this.name = name;
		this.data = data;

		this.type = type;

		this.next = next;
	}

	/**
	 * Returns the node whose name matches, or null when the end of
	 * the list is reached without finding one.
	 */
	final CacheNode findByName(String key) {
		CacheNode node = this;
		for (;;) {
			if (node.name.equals(key)) {
				return node;
			}
			if (node.next == null) {
				return null;
			}
			node = node.next;
		}
	}

	/**
	 * Returns the matching node furthest down the list with the given
	 * type, or null.
	 */
	final CacheNode findByType(int id) {
		// Recursing first makes the deepest match win; recursion depth equals the remaining list
		// length.
		CacheNode match = null;
		if (next != null)
			match = next.findByType(id);
		if (match != null)
			return match;
		if (type == id)
			return this;
		return null;
	}

	/**
	 * When the accumulated size exceeds the limit, clears this node's
	 * contents and splices it out of the list.
	 */
	final CacheNode evict(int used, int limit) {
		/* Accumulate data into used. */
		if (data != null) {
			// used is the running total from the head down to this node, so only nodes past the
			// point where the total exceeds limit are evicted. Example: limit 100 and sizes 60,
			// 30, 20 give totals 60, 90 and 110, so only the third node goes.
			used += data.length;
		}
		Object object = getCached();
		if (object != null && object instanceof Image) {
			Image image = (Image) object;
			/* Assume 32 bit format. */
			used += (image.getWidth() * image.getHeight()) << 2;
		}
		// Recurse before deciding about this node, so the tail is trimmed first.
		if (next != null) {
			next = next.evict(used, limit);
		}
		if (used > limit) {
			/* Clear contents so they can be garbage collected. */
			name = null;
			data = null;
			if (cached != null) {
				cached.clear();
				cached = null;
			}
			// Returning next splices this node out; the caller must store the result.
			return next;
		}
		return this;
	}

	/**
	 * Returns the data decoded as UTF-8 when the type is 52309,
	 * else null; "" when decoding fails.
	 */
	final String asText() {
		try {
			if (type == 52309) {
				String encoded = new String(
					data, "utf8");
				return encoded;
			} else {
				return null;
			}
		} catch (Exception exception) {
		}
		return "";
	}

	final Object getCached() {
		Object object = null;
		// A cleared reference is dropped, so later calls skip get().
		if (cached != null &&
			(object = cached.get()) == null) {
			cached = null;
		}
		return object;
	}

	final void setCached(Object object) {
		cached = new WeakReference(object);
	}

	final Image getImage() {
		Image image;
		if ((image = (Image) getCached()) != null) {
			return image;
		}
		// On a decode failure image stays null and nothing is cached, so the next call tries
		// again.
		if (data != null && this.type == 48059) {
			try {
				image = Image.createImage(
					data, 0, data.length);
				setCached(image);
			} catch (Throwable exception) {
				String msg = new StringBuffer()
					.append("Datalink.getImage")
					.append("(): Could not "+
						"create image for ")
					.append(name).append(" ")
					.append(data.length)
					.append(" => ")
					.append(exception)
					.toString();
			}
			return image;
		}
		return null;
	}
}

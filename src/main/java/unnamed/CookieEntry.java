package unnamed;

/**
 * Pooled singly-linked list node that pairs a target object and a
 * value with a priority.
 */
public final class CookieEntry {

	Object value;
	double priority = -3f;
	Object target;

	CookieEntry next;

	private static CookieEntry pool;

	public static CookieEntry obtain(
		Object target,
		CookieEntry next
	) {
		// Priority marks the overload used: -2 without a value, -1 with one.
		return obtain(
			target, null, -2f, next);
	}

	/** Obtains a node holding a value, with priority -1. */
	public static CookieEntry obtain(
		Object target,
		Object value,
		CookieEntry next
	) {
		return obtain(
			target, value, -1f, next);
	}

	public static synchronized CookieEntry obtain(
		Object target,
		Object value,
		double priority,
		CookieEntry next
	) {
		// synchronized guards the shared pool; an empty pool allocates, otherwise the head is
		// reused.
		if (pool == null) {
			return new CookieEntry(
				target, value, priority, next
				);
		} else {
			CookieEntry cookie = pool;
			pool = pool.next;
			cookie.target = target;
			cookie.value = value;
			cookie.priority = priority;
			cookie.next = next;
			return cookie;
		}
	}

	private static synchronized void recycle(
		CookieEntry cookie
	) {
		// Priority is not reset, because obtain always overwrites it.
		cookie.value = null;
		cookie.target = null;
		cookie.next = pool;
		pool = cookie;
	}

	public static void recycleChain(
		CookieEntry cookie
	) {
		while (cookie != null) {
			// next must be taken before recycle, which overwrites it with the pool head.
			CookieEntry next = cookie;
			cookie = cookie.next;
			recycle(next);
		}
	}

	/**
	 * Recycles the node whose target is the given object and returns
	 * the new head of the list.
	 */
	public final CookieEntry remove(Object target) {
		CookieEntry cookie;
		// Identity compare; only the first matching node is removed.
		if (target == this.target) {
			cookie = this.next;
			recycle(this);
		} else {
			if (this.next != null) {
				this.next = this.next.remove(target);
			}
			cookie = this;
		}
		return cookie;
	}

	/**
	 * Recycles this node and every node after it; returns null for
	 * the caller to assign.
	 */
	public final CookieEntry release() {
		if (this.next != null) {
			this.next = this.next.release();
		}
		// Nodes are recycled from the tail toward the head.
		recycle(this);
		return null;
	}

	/**
	 * Applies the list from its tail: copies each layer's order to its
	 * container and attaches the container when it clips to the rect.
	 */
	public final void apply(RenderContext ctx, Rect dirtyRect) {
		if (this.next != null) {
			/* Apply the rest of the list first. */
			this.next.apply(ctx, dirtyRect);
		}
		// value must be a Layer2 and target a ChildContainer, otherwise ClassCastException.
		Layer2 layer = (Layer2) this.value;
		int order = layer.zOrder;
		ChildContainer composite = (ChildContainer) this.target;
		composite.zOrder = order;
		if (composite.clipsTo(dirtyRect)) {
			composite.layer = layer;
			composite.paint(ctx);
		}
	}

	private CookieEntry(
		Object target, Object value, double priority, CookieEntry next
	) {
		this.target = target;
		this.value = value;
		this.priority = priority;
		this.next = next;
	}
}

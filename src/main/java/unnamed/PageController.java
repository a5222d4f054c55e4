package unnamed;

public final class PageController
extends ChildContainer implements ValueNode {
	private Update pendingUpdates;
	// Ensures the script is only set up once.
	private boolean initialized = false;
	public boolean isEmpty;
	private StringField rootNode;
	private Script renderer;
	private RenderContext context;
	// Index recorded by childAt and reported by writeValue.
	private int lastIndex;
	// Number of fields in children: the script resource and the declared ones.
	int childCount;

	final void queueUpdate(int index, Argument[] args) {
		Update u1;
		(u1 = new Update(this)).index = index;
		u1.args = args;
		synchronized(this) {
			// queued last: the updates run in the order they came
			Update u2 = pendingUpdates;
			while (u2 != null && u2.next != null) u2 = u2.next;
			if (u2 == null) pendingUpdates = u1;
			else u2.next = u1;
		}
	}

	PageController() {
		super(64);
		super.children[0] = rootNode = new StringField("", null);
		childCount = 1;
	}

	final void attach(RenderContext rc1) {
		context = rc1;
		if (!initialized) {
			initialized = true;
			String n1;
			CacheNode cn1;
			if ((cn1 = rc1.loader.findCacheNode(n1 = rootNode.text)) != null) {
				ChunkTable ct1;
				byte[] b1;
				try {
				if ((ct1 = (ChunkTable) cn1.getCached()) == null
				    && (b1 = (cn1.type == 52428 ? cn1.data : null)) != null) {
					ct1 = new ChunkTable(b1);
					cn1.setCached(ct1);
				}
				} catch (RuntimeException e) {
					// Not a script, or a broken one: run without it.
					ct1 = null;
				}
				if (ct1 != null) {
					renderer = new Script(ct1);
				}
			}
			if (renderer != null) {
				isEmpty = true;
				for (int i = 1; i < childCount; i++) {
					if (renderer.hasEntryPoint(i + 1)) {
						super.children[i].addListener(this);
						super.children[i].flags = (super.children[i].flags == 0 ? i + 1 : -1);
						isEmpty = false;
					}
				}
				if (renderer.hasEntryPoint(0)) {
					PageController pc2 = rc1.currentController;
					rc1.currentController = this;
					renderer.run(rc1, 0, null, 0);
					rc1.currentController = pc2;
				}
				// Drop the script if no child has a handler in it.
				if (isEmpty) {
					renderer = null;
				}
			}
		}
	}

	final void detach(RenderContext rc1) {
		if (renderer != null) {
			renderer = null;
		}
		rootNode = null;
		context = null;
	}

	final boolean render(RenderContext rc1, Rect r1, boolean b1) {
		if (pendingUpdates != null && renderer != null) {
			PageController pc1, pc2;
			
			pc1 = this;
			// Apply the queued updates to the inputs of our script.
			pc2 = rc1.currentController;
			rc1.currentController = pc1;
			Update u1;
			synchronized(pc1) {
				u1 = pc1.pendingUpdates;
				pc1.pendingUpdates = null;
			}
			while (u1 != null) {
				Script r2 = pc1.renderer;
				int i1 = u1.index;
				Argument[] a1 = u1.args;
				RenderContext rc2 = rc1;
				int i2 = i1;
				Script r3 = r2;
				Argument[] a2 = a1;
				int i3 = 0, i4 = 0;
				while (i4 < a2.length) {
					if (a2[i4] != null) {
						r3.inputs[i3++].assign(a2[i4]);
					}
					i4++;
				}
				r3.inputs[i3].setFixed(FixedMath.secondsOf(RenderContext.sceneTime));
				r3.run(rc2, i2, 0);
				// Release the arguments of the handled update.
				u1.args = null;
				u1 = u1.next;
			}
			rc1.currentController = pc2;
		}
		return false;
	}

	public final void onChanged(Child c1) {
		PageController pc1, pc2;
		if (renderer != null && c1 != rootNode) {
			pc1 = this;
			pc2 = context.currentController;
			context.currentController = pc1;
			if (c1.flags <= 0) {
				int i1 = 1;
				do {
					if (i1 >= childCount) {
						break;
					}
					if (super.children[i1] == c1) {
						renderer.run(context, i1 + 1, c1, FixedMath.secondsOf(RenderContext.sceneTime));
						break;
					} else {
						i1++;
					}
				} while (true);
			} else {
				renderer.run(context, c1.flags, c1, FixedMath.secondsOf(RenderContext.sceneTime));
			}
			context.currentController = pc2;
		}
	}

	public final ValueNode childAt(int i1) {
		if (--i1 > 0 && i1 < childCount) {
			return super.children[i1];
		} else {
			lastIndex = i1 + 1;
			return this;
		}
	}

	public final void readValue(int i1, Argument a1, int i2) { }

	public final void writeValue(int i1, Argument a1, int i2) {
		a1.setInt(lastIndex);
	}
}

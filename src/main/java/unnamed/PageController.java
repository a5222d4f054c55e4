/*
 * Binds a Script, named by the string in child 0, to the declared child fields. attach runs once:
 * it parses the named cache node into a ChunkTable, caches it on the node, and listens on every
 * child that has a handler at entry point i+1. It then runs entry point 0. Child changes run their
 * handler through onChanged. queueUpdate may be called from other threads, and render later feeds
 * those argument lists into the script's inputs. Each run sets ctx.currentController to this and
 * restores the previous one afterwards.
 */
package unnamed;

public final class PageController
extends ChildContainer implements ValueNode {
	private Update pendingUpdates;
	// Ensures the script is only set up once.
	private boolean initialized = false;
	public boolean isEmpty;
	private StringField scriptName;
	private Script script;
	private RenderContext context;
	// Index recorded by childAt and reported by writeValue.
	private int lastIndex;
	// Number of fields in children: the script resource and the declared ones.
	int childCount;

	/**
	 * Appends under the lock by walking to the tail, so the cost grows with the queue length.
	 */
	final void queueUpdate(int index, Argument[] args) {
		Update update;
		(update = new Update(this)).index = index;
		update.args = args;
		synchronized(this) {
			// queued last: the updates run in the order they came
			Update last = pendingUpdates;
			while (last != null && last.next != null) last = last.next;
			if (last == null) pendingUpdates = update;
			else last.next = update;
		}
	}

	PageController() {
		super(64);
		super.children[0] = scriptName = new StringField("", null);
		childCount = 1;
	}

	final void attach(RenderContext ctx) {
		context = ctx;
		if (!initialized) {
			initialized = true;
			CacheNode node;
			if ((node = ctx.loader.findCacheNode(scriptName.text)) != null) {
				ChunkTable table;
				byte[] data;
				try {
				// A table is built only when none is cached and the node has the expected type;
				// otherwise table stays null.
				if ((table = (ChunkTable) node.getCached()) == null
				    && (data = (node.type == 52428 ? node.data : null)) != null) {
					table = new ChunkTable(data);
					node.setCached(table);
				}
				} catch (RuntimeException e) {
					// Not a script, or a broken one: run without it.
					table = null;
				}
				if (table != null) {
					script = new Script(table);
				}
			}
			if (script != null) {
				isEmpty = true;
				for (int i = 1; i < childCount; i++) {
					if (script.hasEntryPoint(i + 1)) {
						super.children[i].addListener(this);
						// A child listened on by no one else stores its entry point directly: the
						// child at index 3 gets flags 4. A child already flagged gets -1, so
						// onChanged must search for it.
						super.children[i].flags = (super.children[i].flags == 0 ? i + 1 : -1);
						isEmpty = false;
					}
				}
				if (script.hasEntryPoint(0)) {
					PageController saved = ctx.currentController;
					ctx.currentController = this;
					script.run(ctx, 0, null, 0);
					ctx.currentController = saved;
				}
				// Drop the script if no child has a handler in it.
				if (isEmpty) {
					script = null;
				}
			}
		}
	}

	final void detach(RenderContext ctx) {
		if (script != null) {
			script = null;
		}
		scriptName = null;
		context = null;
	}

	final boolean render(RenderContext ctx, Rect dirtyRect, boolean force) {
		if (pendingUpdates != null && script != null) {
			PageController saved;
			
			// Apply the queued updates to the inputs of our script.
			saved = ctx.currentController;
			ctx.currentController = this;
			Update update;
			synchronized(this) {
				// The whole list is taken under the lock, so queueUpdate can start a new list
				// while this one runs.
				update = pendingUpdates;
				pendingUpdates = null;
			}
			while (update != null) {
				Argument[] args = update.args;
				int input = 0, i = 0;
				// Non-null arguments fill consecutive inputs and the scene time goes into the next
				// one: arguments a, null, b fill inputs 0 and 1, and the time fills input 2.
				while (i < args.length) {
					if (args[i] != null) {
						script.inputs[input++].assign(args[i]);
					}
					i++;
				}
				script.inputs[input].setFixed(FixedMath.secondsOf(RenderContext.sceneTime));
				script.run(ctx, update.index, 0);
				// Release the arguments of the handled update.
				update.args = null;
				update = update.next;
			}
			ctx.currentController = saved;
		}
		return false;
	}

	public final void onChanged(Child child) {
		PageController saved;
		if (script != null && child != scriptName) {
			saved = context.currentController;
			context.currentController = this;
			// Flags of 0 or less mean no stored entry point, so the child's index is searched and
			// index+1 used, the same mapping attach applies.
			if (child.flags <= 0) {
				int index = 1;
				do {
					if (index >= childCount) {
						break;
					}
					if (super.children[index] == child) {
						script.run(context, index + 1, child, FixedMath.secondsOf(RenderContext.sceneTime));
						break;
					} else {
						index++;
					}
				} while (true);
			} else {
				script.run(context, child.flags, child, FixedMath.secondsOf(RenderContext.sceneTime));
			}
			context.currentController = saved;
		}
	}

	public final ValueNode childAt(int index) {
		// Indexes are one-based: childAt(3) returns children[2]. Index 1, out-of-range indexes and
		// anything naming child 0 return this and record index, which writeValue reports;
		// childAt(1) records 1.
		if (--index > 0 && index < childCount) {
			return super.children[index];
		} else {
			lastIndex = index + 1;
			return this;
		}
	}

	public final void readValue(int index, Argument arg, int argIndex) { }

	public final void writeValue(int index, Argument arg, int argIndex) {
		arg.setInt(lastIndex);
	}
}

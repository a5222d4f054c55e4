package unnamed;

/**
 * Static facade over a pool of 32 FileWriter slots, addressed by
 * integer id.
 */
public final class TextSlots {
	/** Sparse pool of file slots, allocated on first use. */
	private static FileWriter[] slots = null;

	TextSlots() {}

	/**
	 * Closes every slot; with a non-null RenderContext,
	 * closed slots are deregistered from it.
	 */
	public static void closeAll(RenderContext context) {
		// Unopened indices are skipped by isOpen, so this is valid before any open.
		for (int i = 0; i < 32; i += 1) {
			close(context, i);
		}
	}

	/** Is the slot at index open and in range. */
	private static boolean isOpen(int fileid) {
		if (fileid < 0) {
			return false;
		} else if (fileid >= 32) {
			return false;
		} else if (slots == null) {
			return false;
		} else if (slots[fileid] == null) {
			return false;
		}
		return true;
	}

	/**
	 * Allocates a free slot for the given URI and mode and returns
	 * the slot index, or -1 if none is available.
	 */
	static int open(RenderContext context, String uri, int mode) {
		int fileid;
		// The first open creates the table and takes slot 0.
		if (slots == null) {
			slots = new FileWriter[32];
			for (int i = 0; i < 32; i += 1) {
				slots[i] = null;
			} fileid = 0;
		} else
			fileid = SlotAllocator.firstFree(slots);
		// A negative result means no free slot.
		if (fileid < 0){return -1;}
		if (fileid >= 32) {return -1;}
		slots[fileid] = new FileWriter(uri, mode);
		if (context != null) {
			context.registerNamed(slots[fileid]);
		}
		return fileid;
	}

	/**
	 * Finishes and, when context is non-null, unregisters
	 * the slot, then nulls its entry.
	 */
	static void close(RenderContext context, int fileid) {
		if (isOpen(fileid)) {
			try {
				// Errors from finish are swallowed so the slot is still unregistered and freed.
				slots[fileid].finish(4);
			} catch (Exception error) {
				/* suppress */
			}
			if (context != null) {
				context.unregisterNamed(slots[fileid]);
			}
			// Freeing after unregistering lets a later open reuse this index.
			slots[fileid] = null;
		}
	}

	/**
	 * Drains pending text into the slot buffer and
	 * returns the accumulated text, or "" if closed.
	 */
	static String drainText(int fileid) {
		if (isOpen(fileid)) {
			FileWriter slot = slots[fileid];
			// The buffer persists across calls, so each call returns all text drained so far.
			if (slot.buffer == null) {
				slot.buffer = new StringBuffer();
			}
			int delta = slot.drainInto(slot.buffer);
			slot.consumed += delta;
			return slot.buffer.toString();
		}
		return "";
	}

	/** Is the slot load complete, or true if not open. */
	static boolean isFinished(int fileid) {
		if (isOpen(fileid)) {
			return slots[fileid].isDone();
		}
		// A closed slot reports finished, so polling stops.
		return true;
	}

	/**
	 * Returns the slot's text for the given options,
	 * or "" for a closed slot.
	 */
	static String readText(int fileid, boolean trim, String encoding) {
		if (isOpen(fileid)) {
			return slots[fileid].text(trim, encoding);
		}
		return "";
	}

	/**
	 * Returns the slot status ORed with bit 0x10 of its
	 * current flags, or -1 if closed.
	 */
	static int getStatus(int fileid) {
		if (isOpen(fileid)) {
			int status = slots[fileid].status();
			// Example: status 2 with flag 0x10 set returns 0x12.
			int isLink = slots[fileid].currentFlags() & 0x10;
			return status | isLink;
		}
		return -1;
	}

	/**
	 * Makes the running script (ctx.currentController) hear the slot's
	 * phase: methodId runs with args on "onStart", "onSuccess", "onError",
	 * "onProgress", or on each phase (written into the last argument) for
	 * any other name. False for a closed slot or outside a script.
	 */
	static boolean listen(RenderContext context, int fileid, String phase, int methodId, Argument[] args) {
		// Unlike the other methods, context must not be null here.
		if (!isOpen(fileid) || context.currentController == null) {
			return false;
		}
		slots[fileid].addCallback(new CallbackHandler(context.currentController, methodId, args, phase));
		// The entry it runs is a handler: the script node keeps its script.
		context.currentController.isEmpty = false;
		return true;
	}

	/** Returns the slot's raw flags, or -1 if closed. */
	static int getFlags(int fileid) {
		if (isOpen(fileid)) {
			return slots[fileid].flags;
		}
		return -1;
	}

	/**
	 * Passes a typed value to the slot, or returns false if the
	 * slot is closed.
	 */
	static boolean submit(int fileid, String type, boolean trim, String value) {
		if (isOpen(fileid)) {
			return slots[fileid].submitValue(
				type, trim, value
			);
		}
		return false;
	}

	/**
	 * Script opcode 37 (function, local): runs the function on the locals
	 * args[at...] and puts its result into args[at]:
	 * 0 open(url, mode) slot, 1 close(slot), 2 drainText(slot) string,
	 * 3 isFinished(slot) bool, 4 readText(slot, trim, encoding) string,
	 * 5 getStatus(slot) int, 6 getFlags(slot) int,
	 * 7 submit(slot, type, send, value) bool,
	 * 8 listen(slot, phase, entry, n, value1..valueN) bool: the entry runs
	 * with the n values, then the phase (an any-phase listener) or 0, then the time.
	 */
	static void call(RenderContext context, int function, Argument[] args, int at) {
		Argument result = args[at];
		// Read before the switch; for open, args[at] holds the URL instead.
		int fileid = result.intValue();
		// Unknown function codes leave the result untouched.
		switch (function) {
		case 0:
			result.setInt(open(context, result.asString(), args[at + 1].intValue()));
			break;
		case 1:
			close(context, fileid);
			break;
		case 2:
			result.setString(drainText(fileid));
			break;
		case 3:
			result.setBool(isFinished(fileid));
			break;
		case 4:
			// Any nonzero int counts as true.
			result.setString(readText(fileid, args[at + 1].intValue() != 0, args[at + 2].asString()));
			break;
		case 5:
			result.setInt(getStatus(fileid));
			break;
		case 6:
			result.setInt(getFlags(fileid));
			break;
		case 7:
			result.setBool(submit(fileid, args[at + 1].asString(), args[at + 2].intValue() != 0, args[at + 3].asString()));
			break;
		case 8: {
			// The n values come from args[at + 4] onward. The extra last slot is left blank for
			// the phase. Example: n = 2 copies args[at + 4] and args[at + 5] into an array of
			// length 3.
			int n = args[at + 3].intValue();
			Argument[] values = new Argument[n + 1];
			for (int i = 0; i <= n; i++) {
				values[i] = new Argument();
				if (i < n) values[i].assign(args[at + 4 + i]);
			}
			// the entry's id N is its index N - 1 (ChunkTable), as PageController runs it
			result.setBool(listen(context, fileid, args[at + 1].asString(), args[at + 2].intValue() - 1, values));
			break;
		}
		}
	}
}

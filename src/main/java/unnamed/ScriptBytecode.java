/*
 * Converts a script's serialized byte code into a compact in-memory form and then interprets it
 * against a stack of Argument values. The constructor reads the source opcodes once. It copies
 * most of them through `emit`, moves inline int and string constants into the `ints` and `strings`
 * tables, and turns label markers into entries in `labels` instead of emitting them. `execute`
 * then walks the compacted `code` array. Each operand byte is an offset from the frame's base
 * slot, and most operations overwrite the slot named by their first operand.
 */
package unnamed;

import java.io.DataInputStream;

final class ScriptBytecode {
	// Instead of storing field references, eventName, etc. in the code stream, we store
	// an index into a table of these values.
	// All opcodes and operands are stored in a single byte.

	private byte[]   code;
	/**
	 * Serves both as the next write position for `emit` and, while loading, as the offset that a
	 * label marker records for the next instruction.
	 */
	private int      codeLength;		// current length of code
	private int      codeCapacity;	// max size before needing realloc
	/**
	 * Maps a label number to an offset in the compacted `code`; filled by source opcode 3 and read
	 * by jump opcodes 1 and 2.
	 */
	private int[]    labels;
	private int      labelCapacity;
	/**
	 * Constant pool for opcode 9; the instruction stores only the index, as one byte read back
	 * unsigned.
	 */
	private String[] strings;
	private int      stringCount;
	private int      stringCapacity;
	/**
	 * Constant pool shared by opcodes 7 and 8, holding both plain ints and fixed-point values.
	 */
	private int[]    ints;
	private int      intCount;
	private int      intCapacity;

	// Shared buffer that string operands are read into.
	private static StringBuffer scratch = new StringBuffer();

	// Add one byte to code [].
	private void emit (int c)
	{
		// Grows in steps of 64. For example, with capacity 10 and length 10, capacity becomes 74,
		// the 10 existing bytes are copied, and the new byte lands at index 10.
		if (codeLength >= codeCapacity) {
			int oldCapacity = codeCapacity;
			codeCapacity += 64;
			byte[] copy = new byte[codeCapacity];
			System.arraycopy(code, 0, copy, 0, oldCapacity);
			code = copy;
		}
		code[codeLength++] = (byte) c;
	}

	private int emitOneOperand (int c, DataInputStream s)
	{
		emit(c);
		emit(Loader.readByte(s));			// operand
		// The count is in source bytes (opcode plus one operand), which the constructor adds to
		// its source position.
		return 2;				// bytes read.
	}

	private int emitTwoOperands (int c, DataInputStream s)
	{
		emitOneOperand(c, s);
		emit(Loader.readByte(s));		// second operand
		return 3;				// bytes read.
	}

	// Runs the code on the stack frame starting at base; always returns true.
	final boolean execute (ScriptProto proto, EventModel eventModel,
									int base)
	{
		// Every operand slot is `base` plus an unsigned operand byte, so one frame can address at
		// most 256 slots past `base`.
		Argument[] stack = proto.stack;
		Argument   Op0, Op1;
		Argument   topOfStack;
		int intVal;

		// Target selection for event sends: opcode 13 narrows `currentEventOut`, opcode 14 sets
		// `eventOutArg`, and opcodes 15 and 16 send and then reset both.
		EventOut currentEventOut   = eventModel.eventOut;
		EventOut previousEventOut = null;
		int    eventOutArg   = -1;
		int    prevEventOutArg = -1;
		// The loop leaves only through opcode 255 or opcode 6, so the code must end with the 255
		// marker appended by the constructor.
		for(int pc = 0; true; ) {
			int c = code[pc++] & 255;
			switch (c) {
			case 255:	// end marker
				return true;
			case 0:		// no-op
				break;
			case 1:		// jump
				// The operand is a label number, not an offset. `labels` turns it into the `code`
				// offset recorded when the label marker was read, so `pc` is not advanced past the
				// operand.
				pc = labels[code[pc] & 255];
				break;
			case 2:		// jump if zero
				Op0 = stack [base + (code [pc++] & 255)];
				// Second operand is the label number to jump to when the tested slot's int value
				// is zero; otherwise execution falls through past both operands.
				intVal = code[pc++] & 255;
				if (Op0.intValue() == 0)
					pc = labels[intVal];
				break;
			case 4: {	// copy to local
				int srcNodeRef  = code [pc++] & 255;
				int srcFieldRef = code [pc++] & 255;
				int localRef    = code [pc++] & 255;
				int type        = code [pc++] & 255;
				ScriptFields.copyToLocal(proto, eventModel, srcNodeRef, srcFieldRef, stack, base+localRef, type);
				break;
			}
			case 5: {	// copy from local
				int destFieldRef = code [pc++] & 255;
				int localRef     = code [pc++] & 255;
				proto.copyFromLocal(eventModel, destFieldRef, base+localRef);
				break;
			}
			case 6:		// return
				// The return value replaces the first operand.
				Op0 = stack [base + (code [pc] & 255)];
				// The result always goes into the frame's first slot, whichever slot the operand
				// names.
				stack [base].assign(Op0);
				return true;

			case 7: {	// assign int constant
				int stackRef = code [pc++] & 255;
				int intRef   = code [pc++] & 255;
				Op0 = stack [base + stackRef];
				// The operand is an index into `ints`, not the constant itself; the constructor
				// replaced the 4-byte inline value with that index.
				Op0.setInt(ints [intRef]);
				break;
			}
			case 8: {	// assign fixed-point constant
				int stackRef = code [pc++] & 255;
				int fixedRef = code [pc++] & 255;
				Op0 = stack [base + stackRef];
				Op0.setFixed(ints [fixedRef]);
				break;
			}
			case 9: {	// assign string constant
				int stackRef   = code [pc++] & 255;
				int stringRef  = code [pc++] & 255;
				Op0 = stack [base + stackRef];
				Op0.setString(strings [stringRef]);
				break;
			}
			case 10: {	// assign from local
					int stackRef1 = code [pc++] & 255;
					int stackRef2 = code [pc++] & 255;
					Op0 = stack [base + stackRef1];
					Op1 = stack [base + stackRef2];
					Op0.assign(Op1);
				}
				break;

			case 11:	// save event out
				// Only one saved state is kept, so a second save before a restore overwrites the
				// first. `eventOutArg` is left as it was.
				previousEventOut = currentEventOut;
				prevEventOutArg  = eventOutArg;
				currentEventOut  = eventModel.eventOut;
				break;
			case 12:	// restore event out
				currentEventOut  = previousEventOut;
				eventOutArg      = prevEventOutArg;
				break;

			case 13:	// Index was precomputed.
				intVal = code [pc++] & 255;
				if (currentEventOut != null)
					currentEventOut = currentEventOut.select(intVal);
				break;
			case 14:	// event index
				// Stored as an int and handed to the next send; -1 means no index was given.
				eventOutArg = stack [base + (code [pc++] & 255)].intValue();
				break;

			case 15: {	// distribute event
				int nodeRef = code [pc++] & 255;
				int srcRef  = code [pc++] & 255;
				if (currentEventOut != null)
					currentEventOut.send(nodeRef, stack[base+srcRef], eventOutArg);
				// Selectively reset the EventOut array.
				eventOutArg = -1;
				// Resetting after each send means every later send starts from the model's root
				// target with no index, unless opcodes 13 and 14 run again.
				currentEventOut = eventModel.eventOut;
				break;
			}
			case 16: {	// checked distribute
				int nodeRef = code [pc++] & 255;
				int srcRef  = code [pc++] & 255;
				if (currentEventOut != null)
					currentEventOut.sendChecked(nodeRef, stack[base+srcRef], eventOutArg);
				eventOutArg = -1;
				currentEventOut = eventModel.eventOut;
				break;
			}

			case 17: {	// add
				int op0Ref = code [pc++] & 255;
				int op1Ref = code [pc++] & 255;
				topOfStack = Op0 = stack [base+op0Ref];
				Op1 = stack [base+op1Ref];
				// An int paired with a fixed value is shifted left 16 bits first. For example, int
				// 3 plus fixed 0x8000 gives (3 << 16) + 0x8000 = 0x38000, which is 3.5. If either
				// side is a string, the sum is text concatenation.
				if (Op0.type == Argument.INT) {
					if (Op1.type == Argument.INT)
						topOfStack.setInt(Op0.value + Op1.value);
					else if (Op1.type == Argument.FIXED)
						topOfStack.setFixed((Op0.value << 16) + Op1.value);
					else if (Op1.type == Argument.STRING)
						topOfStack.setString(
										topOfStack.asString() +
										Op1.text);
					else
						topOfStack.setString(
										topOfStack.asString() +
										Op1.asString());
				} else if (Op0.type == Argument.FIXED) {
					if (Op1.type == Argument.INT)
						topOfStack.setFixed(Op0.value + (Op1.value << 16));
					else if (Op1.type == Argument.FIXED)
						topOfStack.setFixed(Op0.value + Op1.value);
					else if (Op1.type == Argument.STRING)
						topOfStack.setString(
										FixedMath.format(Op0.value) +
										Op1.text);
					else
						topOfStack.setString(
										FixedMath.format(Op0.value) +
										Op1.asString());
				} else if (Op0.type == Argument.STRING) {
					if (Op1.type == Argument.INT)
						topOfStack.setString(Op0.text +
										Integer.toString(Op1.value));
					else if (Op1.type == Argument.FIXED)
						topOfStack.setString(Op0.text +
										FixedMath.format(Op1.value));
					else if (Op1.type == Argument.STRING)
						topOfStack.setString(Op0.text +
										Op1.text);
					else
						topOfStack.setString(Op0.text +
										Op1.asString());
				} else {
					// A first operand that is none of int, fixed or string becomes int 0.
					topOfStack.setInt(0);
				}
				break;
			}
			case 18: {	// subtract
				int op0Ref = code [pc++] & 255;
				int op1Ref = code [pc++] & 255;
				topOfStack = Op0 = stack [base+op0Ref];
				Op1 = stack [base+op1Ref];
				// Only int and fixed combinations are handled; any other pairing leaves the first
				// slot unchanged. The same holds for multiply and divide.
				if (Op0.type == Argument.INT) {
					if (Op1.type == Argument.INT)
						topOfStack.setInt(Op0.value - Op1.value);
					else if (Op1.type == Argument.FIXED)
						topOfStack.setFixed((Op0.value << 16) - Op1.value);
				} else if (Op0.type == Argument.FIXED) {
					if (Op1.type == Argument.INT)
						topOfStack.setFixed(Op0.value - (Op1.value << 16));
					else if (Op1.type == Argument.FIXED)
						topOfStack.setFixed(Op0.value - Op1.value);
				}
				break;
			}
			case 19: {	// multiply
				int op0Ref = code [pc++] & 255;
				int op1Ref = code [pc++] & 255;
				topOfStack = Op0 = stack [base+op0Ref];
				Op1 = stack [base+op1Ref];
				if (Op0.type == Argument.INT) {
					if (Op1.type == Argument.INT)
						topOfStack.setInt(Op0.value * Op1.value);
					else if (Op1.type == Argument.FIXED)
						topOfStack.setFixed(FixedMath.mul(Op0.value << 16,Op1.value));
				} else if (Op0.type == Argument.FIXED) {
					if (Op1.type == Argument.INT)
						topOfStack.setFixed(FixedMath.mul(Op0.value, Op1.value << 16));
					else if (Op1.type == Argument.FIXED)
						topOfStack.setFixed(FixedMath.mul(Op0.value, Op1.value));
				}
				break;
			}
			case 20: {	// divide
				int divisor;
				int op0Ref = code [pc++] & 255;
				int op1Ref = code [pc++] & 255;
				topOfStack = Op0 = stack [base+op0Ref];
				Op1 = stack [base+op1Ref];
				// The zero check runs on the raw value before the types are looked at, so a zero
				// divisor of any type makes the result int 0. INT / INT truncates toward zero, so
				// 7 / 2 gives 3.
				if ((divisor = Op1.value) == 0)
					topOfStack.setInt(0);	// 'divide by zero' => 0
				else if (Op0.type == Argument.INT) {
					if (Op1.type == Argument.INT)
						topOfStack.setInt(Op0.value / divisor);
					else if (Op1.type == Argument.FIXED)
						topOfStack.setFixed(FixedMath.div(Op0.value << 16, divisor));
				} else if (Op0.type == Argument.FIXED) {
					if (Op1.type == Argument.INT)
						topOfStack.setFixed(FixedMath.div(Op0.value, divisor << 16));
					else if (Op1.type == Argument.FIXED)
						topOfStack.setFixed(FixedMath.div(Op0.value, divisor));
				}
				break;
			}
			case 21: {	// remainder
				int op0Ref = code [pc++] & 255;
				int op1Ref = code [pc++] & 255;
				topOfStack = Op0 = stack [base+op0Ref];
				Op1 = stack [base+op1Ref];
				intVal = Op1.intValue();
				// A zero divisor leaves the dividend's int value. For example, 7 % 0 gives 7,
				// while 7 % 3 gives 1.
				topOfStack.setInt((intVal != 0) ?  (Op0.intValue() % intVal) :
										Op0.intValue());
				break;
			}

			case 22: {	// equal
				int op0Ref = code [pc++] & 255;
				int op1Ref = code [pc++] & 255;
				topOfStack = Op0 = stack [base+op0Ref];
				// Each comparison replaces the first operand with a boolean built from the sign of
				// `compare`, so the left value is lost after the test.
				Op0.setBool(Op0.compare(stack[base+op1Ref]) == 0);
				break;
			}
			case 23: {	// not equal
				int op0Ref = code [pc++] & 255;
				int op1Ref = code [pc++] & 255;
				topOfStack = Op0 = stack [base+op0Ref];
				Op0.setBool(Op0.compare(stack[base+op1Ref]) != 0);
				break;
			}
			case 24: {	// greater
				int op0Ref = code [pc++] & 255;
				int op1Ref = code [pc++] & 255;
				topOfStack = Op0 = stack [base+op0Ref];
				Op0.setBool(Op0.compare(stack[base+op1Ref]) > 0);
				break;
			}
			case 25: {	// greater or equal
				int op0Ref = code [pc++] & 255;
				int op1Ref = code [pc++] & 255;
				topOfStack = Op0 = stack [base+op0Ref];
				Op0.setBool(Op0.compare(stack[base+op1Ref]) >= 0);
				break;
			}
			case 26: {	// less
				int op0Ref = code [pc++] & 255;
				int op1Ref = code [pc++] & 255;
				topOfStack = Op0 = stack [base+op0Ref];
				Op0.setBool(Op0.compare(stack[base+op1Ref]) < 0);
				break;
			}
			case 27: {	// less or equal
				int op0Ref = code [pc++] & 255;
				int op1Ref = code [pc++] & 255;
				topOfStack = Op0 = stack [base+op0Ref];
				Op0.setBool(Op0.compare(stack[base+op1Ref]) <= 0);
				break;
			}
			case 28: {	// logical and
				int op0Ref = code [pc++] & 255;
				int op1Ref = code [pc++] & 255;
				topOfStack = Op0 = stack [base+op0Ref];
				// Java's && skips reading the second slot when the first is zero; either way a
				// boolean replaces the first operand.
				Op0.setBool(Op0.intValue() != 0 &&
								stack[base+op1Ref].intValue() != 0);
				break;
			}
			case 29: {	// logical or
				int op0Ref = code [pc++] & 255;
				int op1Ref = code [pc++] & 255;
				topOfStack = Op0 = stack [base+op0Ref];
				Op0.setBool(Op0.intValue() != 0 ||
								stack[base+op1Ref].intValue() != 0);
				break;
			}
			case 30: {	// bitwise and
				int op0Ref = code [pc++] & 255;
				int op1Ref = code [pc++] & 255;
				topOfStack = Op0 = stack [base+op0Ref];
				Op0.setInt(Op0.intValue() & stack[base+op1Ref].intValue());
				break;
			}
			case 31: {	// bitwise or
				int op0Ref = code [pc++] & 255;
				int op1Ref = code [pc++] & 255;
				topOfStack = Op0 = stack [base+op0Ref];
				Op0.setInt(Op0.intValue() | stack[base+op1Ref].intValue());
				break;
			}
			case 32: {	// bitwise xor
				int op0Ref = code [pc++] & 255;
				int op1Ref = code [pc++] & 255;
				topOfStack = Op0 = stack [base+op0Ref];
				Op0.setInt(Op0.intValue() ^ stack[base+op1Ref].intValue());
				break;
			}
			case 33: {	// complement
				topOfStack = Op0 = stack [base+(code [pc++] & 255)];
				Op0.setInt(~Op0.intValue());
				break;
			}
			case 34: {	// shift left
				int op0Ref = code [pc++] & 255;
				int op1Ref = code [pc++] & 255;
				topOfStack = Op0 = stack [base+op0Ref];
				// Java uses only the low five bits of an int shift count, so a count of 33 shifts
				// by 1.
				Op0.setInt(Op0.intValue() << stack[base+op1Ref].intValue());
				break;
			}
			case 35: {	// signed shift right
				int op0Ref = code [pc++] & 255;
				int op1Ref = code [pc++] & 255;
				topOfStack = Op0 = stack [base+op0Ref];
				Op0.setInt(Op0.intValue() >> stack[base+op1Ref].intValue());
				break;
			}
			case 36: {	// unsigned shift right
				int op0Ref = code [pc++] & 255;
				int op1Ref = code [pc++] & 255;
				topOfStack = Op0 = stack [base+op0Ref];
				Op0.setInt(Op0.intValue() >>> stack[base+op1Ref].intValue());
				break;
			}
			case 37: {	// call a data link function (TextSlots.call)
				int function = code [pc++] & 255;
				int argRef   = code [pc++] & 255;
				// Passes the whole slot array and an absolute slot index, so the called function
				// reads its arguments from that slot onward.
				TextSlots.call(eventModel.context, function, stack, base+argRef);
				break;
			}

			default:
				new StringBuffer().append("Unknown op code: ").append(c).toString();
				break;
			}
		}
	}


	/**
	 * Reads a 4-byte source length and then that many source bytes, keeping `i` and the source
	 * position in step through the byte count of each case.
	 */
	ScriptBytecode (DataInputStream in)
	{
		int srcLength;
		int c;

		srcLength = Loader.readInt(in);
		// Sized to the source length, which is usually enough because constants and labels shrink.
		// `emit` still grows the array if needed, for instance for the end marker.
		codeCapacity = srcLength;
		code = new byte [codeCapacity];
		labelCapacity    = 4;
		labels = new int [labelCapacity];
		intCapacity      = 16;
		ints   = new int [intCapacity];
		stringCapacity   = 16;
		strings = new String [stringCapacity];

		// Read in the opcodes and make certain substitutions.
		for (int i = 0; i < srcLength; ) {
			c = Loader.readByte(in);
			switch (c) {
				case 0:
				case 11:
				case 12:
					emit(c);
					++i;
					break;
				case 1:
				case 6:
				case 13:
				case 14:
				case 33:
					i += emitOneOperand(c, in);
					break;
				case 2:
				case 5:
				case 10:
				case 15:
				case 16:
				case 17:
				case 18:
				case 19:
				case 20:
				case 21:
				case 22:
				case 23:
				case 24:
				case 25:
				case 26:
				case 27:
				case 28:
				case 29:
				case 30:
				case 31:
				case 32:
				case 34:
				case 35:
				case 36:
				case 37:
					i += emitTwoOperands(c, in);
					break;
				case 4:
				{
					// Copy-to-local carries four operands, so 5 source bytes, matching the four
					// reads in `execute`.
					emitTwoOperands(c, in);
					emit(Loader.readByte(in));
					emit(Loader.readByte(in));
					i += 5;		// bytes read
					break;
				}
				case 7:
				case 8:
					// Source form is opcode, slot byte and a 4-byte int (6 bytes). Output is
					// opcode, slot byte and a one-byte index into `ints`. So the third constant
					// becomes index 2.
					emitOneOperand(c, in);
					{
					// take an int from *in* and store it in ints [].
						int x = Loader.readInt(in);
						// Grows by 8 entries at a time from the initial 16.
						if (intCount >= intCapacity) {
							int oldCapacity = intCapacity;
							intCapacity += 8;
							int[] copy = new int [intCapacity];
							System.arraycopy(ints, 0, copy, 0, oldCapacity);
							ints = copy;
						}
						ints [intCount++] = x;

						// Now replace the int operand with the appropriate index into ints [].
						emit (intCount-1);
					}
					i += 6;		// bytes read
					break;

				case 9:
					emitOneOperand(c, in);
					{
						int nBytesRead;
						String x;

						// The string goes through the shared static `scratch` buffer and is copied
						// out with `toString` before the next read. `nBytesRead` plus the opcode
						// and slot bytes gives the source advance.
						nBytesRead = Loader.readString(in, scratch);

						x = scratch.toString();

						if (stringCount >= stringCapacity) {
							int oldCapacity = stringCapacity;
							stringCapacity += 8;
							String[] copy = new String [stringCapacity];
							System.arraycopy(strings, 0, copy, 0, oldCapacity);
							strings = copy;
						}
						strings [stringCount++] = x;
						emit (stringCount-1);
					i += (nBytesRead+2);
					}
					break;

				case 3:
			// A label was encountered.
					{
						// A label marker emits nothing. It records the current `codeLength`, the
						// offset of the next emitted instruction, as that label's jump target. For
						// example, label 5 with capacity 4 grows `labels` to 13.
						int destLabel = Loader.readByte(in);
						if (destLabel >= labelCapacity) {
							int oldCapacity = labelCapacity;
							labelCapacity = destLabel + 8;
							int[] copy = new int [labelCapacity];
							System.arraycopy(labels, 0, copy, 0, oldCapacity);
							labels = copy;
						}
					labels [destLabel] = codeLength;
					}
					i += 2;
					break;

				default:
					new StringBuffer().append("Decoding unknown code: ").append(c).toString();
					++i;
					break;
			}
		}
		// Guarantees `execute` stops even if the source has no return.
		emit (255);		// end marker
		// re-allocate *code* and *ints* to reduce the array size to a minimum.
		{
			// Only `code` and `ints` are trimmed to their used length; `strings` and `labels` keep
			// their spare capacity.
			byte[] reduced = new byte [codeLength];
			System.arraycopy(code, 0, reduced, 0, codeLength);
			code = reduced;
			int[] reducedInts = new int [intCount];
			System.arraycopy(ints, 0, reducedInts, 0, intCount);
			ints = reducedInts;
		}
	}
}

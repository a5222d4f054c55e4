/*
 * Holds a growable list of strings whose first count slots are in use. The list is filled from a
 * stream, read and written by scripts through readValue and writeValue, or copied from another
 * TextArray. Each change made through setItem, copyFrom or readValue's item write calls
 * markDirtyAndNotify.
 */
package unnamed;

import java.io.DataInputStream;

final class TextArray extends Child {
	int count;
	String[] items;

	TextArray(ChangeListener listener) {
		super(listener);
	}

	TextArray() {
		super(null);
	}

	TextArray(int size) {
		super(null);
		resize(size);
	}

	final void load(DataInputStream in, ChildContainer[] refs, Loader loader) {
		int n;
		// The length is one byte, and 255 escapes to two bytes read as high*255+low: the bytes
		// 255, 2, 10 give 520. A length of 0 leaves the items as they were.
		if ((n = Loader.readByte(in)) == 255) {
			n = (Loader.readByte(in) * 255) + Loader.readByte(in);
		}
		if (n > 0) {
			count = n;
			items = new String[count];
			for (n = 0; n < count; n++) {
				items[n] = Loader.readUtf(in);
			}
		}
	}

	final String getItem(int index) {
		// Missing items read as the empty string rather than failing.
		return (items != null && index < count ? items[index] : "");
	}

	final void setItem(int index, String text) {
		if (index >= count) {
			resize(index + 1);
		}
		items[index] = text;
		markDirtyAndNotify();
	}

	final void copyFrom(TextArray other) {
		resize(other.count);
		// Copies the string references, not the strings.
		if (count > 0) System.arraycopy(other.items, 0, items, 0, count);
		markDirtyAndNotify();
	}

	final void update(Child other) {
		copyFrom((TextArray) other);
	}

	public final void readValue(int index, Argument arg, int argIndex) {
		// 255 selects the array length
		if (index == 255) {
			// Index 255 resizes to the argument's integer, and a non-negative argIndex is still
			// written afterwards.
			resize(arg.intValue());
		}
		if (argIndex >= 0) {
			if (argIndex >= count) {
				resize(argIndex + 1);
			}
			items[argIndex] = arg.asString();
			markDirtyAndNotify();
		}
	}

	public final void writeValue(int index, Argument arg, int argIndex) {
		// 255 selects the array length, 254 the array itself
		if (index == 255) {
			arg.setInt(count);
		} else if (index == 254) {
			arg.setObject(this);
		} else if (argIndex < 0 || argIndex >= count) {
			arg.setString("");
		} else {
			arg.setString(items[argIndex]);
		}
	}

	private void resize(int size) {
		// Growing reuses spare capacity, copies into a larger array only when needed, and fills
		// new slots with "". Shrinking nulls the dropped slots but keeps the array, so a later
		// grow refills them.
		if (size > count) {
			if (items == null) {
				items = new String[size];
			} else if (size > items.length) {
				String[] array = new String[size];
				System.arraycopy(items, 0, array, 0, count);
				items = array;
			}
			for (int i = count; i < size; i++) {
				items[i] = "";
			}
		} else if (size < count) {
			for (int i = size; i < count; i++) {
				items[i] = null;
			}
		}
		count = size;
	}
}

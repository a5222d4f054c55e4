package unnamed;

import java.io.DataInputStream;

final class TextArray extends Child {
	int count;
	String[] items;

	TextArray(ChangeListener cl1) {
		super(cl1);
	}

	TextArray() {
		super(null);
	}

	TextArray(int i1) {
		super(null);
		resize(i1);
	}

	final void load(DataInputStream s1, ChildContainer[] c1, Loader l1) {
		int i1;
		if ((i1 = Loader.readByte(s1)) == 255) {
			i1 = (Loader.readByte(s1) * 255) + Loader.readByte(s1);
		}
		if (i1 > 0) {
			count = i1;
			items = new String[count];
			for (i1 = 0; i1 < count; i1++) {
				items[i1] = Loader.readUtf(s1);
			}
		}
	}

	final String getItem(int i1) {
		return (items != null && i1 < count ? items[i1] : "");
	}

	final void setItem(int i1, String s1) {
		if (i1 >= count) {
			resize(i1 + 1);
		}
		items[i1] = s1;
		markDirtyAndNotify();
	}

	final void copyFrom(TextArray ct1) {
		resize(ct1.count);
		if (count > 0) System.arraycopy(ct1.items, 0, items, 0, count);
		markDirtyAndNotify();
	}

	final void update(Child c1) {
		copyFrom((TextArray) c1);
	}

	public final void readValue(int i1, Argument a1, int i2) {
		// 255 selects the array length
		if (i1 == 255) {
			resize(a1.intValue());
		}
		if (i2 >= 0) {
			if (i2 >= count) {
				resize(i2 + 1);
			}
			items[i2] = a1.asString();
			markDirtyAndNotify();
		}
	}

	public final void writeValue(int i1, Argument a1, int i2) {
		// 255 selects the array length, 254 the array itself
		if (i1 == 255) {
			a1.setInt(count);
		} else if (i1 == 254) {
			a1.setObject(this);
		} else if (i2 < 0 || i2 >= count) {
			a1.setString("");
		} else {
			a1.setString(items[i2]);
		}
	}

	private void resize(int i1) {
		if (i1 > count) {
			if (items == null) {
				items = new String[i1];
			} else if (i1 > items.length) {
				String[] array = new String[i1];
				System.arraycopy(items, 0, array, 0, count);
				items = array;
			}
			for (int i2 = count; i2 < i1; i2++) {
				items[i2] = "";
			}
		} else if (i1 < count) {
			for (int i2 = i1; i2 < count; i2++) {
				items[i2] = null;
			}
		}
		count = i1;
	}
}

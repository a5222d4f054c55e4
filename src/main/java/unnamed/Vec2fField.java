/*
 * Stores a two-component vector as two ints and exchanges it with script Arguments by index: 0
 * moves the whole field object, 1 the x component and any other index the y component, as
 * fixed-point values. Changes through `setValue` and `readValue` call `markDirtyAndNotify`, but
 * `load` does not.
 */
package unnamed;

import java.io.DataInputStream;

// Always of type SFVEC2F.
class Vec2fField extends Child {

	// For now, just store as integers.
	int x, y;

	Vec2fField (int x, int y, ChangeListener owner)
	{
		super(owner);
		this.x = x;
		this.y = y;
	}

	// Reads both components from the stream.
	void load (DataInputStream in, ChildContainer[] scope,
										Loader tables)
	{
		x = Loader.readInt(in);
		y = Loader.readInt(in);
	}

	final void setValue (int inX, int inY)
	{
		x = inX;
		y = inY;
		markDirtyAndNotify();
	}

	void update (Child src)
	{
		Vec2fField v2;
		try {
			// If the source is not a Vec2fField, the cast throws before `setValue`, so x and y
			// stay unchanged and no notification is sent.
			v2 = (Vec2fField) src;
			setValue (v2.x, v2.y);
		}
		catch (Exception e) {
			new StringBuffer().append("SFVec2f.copyValue: bad source field ").append(src).toString();
		}

	}

	public void readValue (int index, Argument arg, int argIndex)
	{
		if (index == 0)
			update((Child) arg.getObject());
		else {
			if (index == 1)
				x = arg.getFixed();
			else
				y = arg.getFixed();
			markDirtyAndNotify();
		}
	}

	public void writeValue (int index, Argument arg, int argIndex)
	{
		if (index == 0)
			arg.setObject(this);
		else if (index == 1)
			arg.setFixed(x);
		else
			arg.setFixed(y);
	}
}

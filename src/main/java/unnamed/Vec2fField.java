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
			v2 = (Vec2fField) src;
			setValue (v2.x, v2.y);
		}
		catch (Exception e) {
			new StringBuffer().append("SFVec2f.copyValue: bad source field ").append(src).toString();
		}

	}

	public void readValue (int in, Argument val, int val2)
	{
		if (in == 0)
			update((Child) val.getObject());
		else {
			if (in == 1)
				x = val.getFixed();
			else
				y = val.getFixed();
			markDirtyAndNotify();
		}
	}

	public void writeValue (int in, Argument Op0, int unused)
	{
		if (in == 0)
			Op0.setObject(this);
		else if (in == 1)
			Op0.setFixed(x);
		else
			Op0.setFixed(y);
	}
}

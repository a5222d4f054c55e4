package unnamed;

import java.io.DataInputStream;

// Always of type SFVEC2F.
class Vec2fField extends Child {

	// For now, just store as integers.
	int x, y;

	Vec2fField (int x, int y, FieldOwner owner)
	{
		super(owner);
		this.x = x;
		this.y = y;
	}

	// Reads both components from the stream.
	void read (DataInputStream in, ChildContainer[] scope,
										SceneLoader tables)
	{
		x = SceneLoader.readInt(in);
		y = SceneLoader.readInt(in);
	}

	final void setValue (int inX, int inY)
	{
		x = inX;
		y = inY;
		notifyChanged();
	}

	void copyValue (Child src)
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

	public void setField (int in, ScriptValue val, int val2)
	{
		if (in == 0)
			copyValue(val.getChild());
		else {
			if (in == 1)
				x = val.getFixed();
			else
				y = val.getFixed();
			notifyChanged();
		}
	}

	public void getField (int in, ScriptValue Op0, int unused)
	{
		if (in == 0)
			Op0.setChild(this);
		else if (in == 1)
			Op0.setFixed(x);
		else
			Op0.setFixed(y);
	}
}

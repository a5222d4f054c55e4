package unnamed;

public final class CurveSource extends Curve {

	CurveSource() {
		super(4);

		super.children[1] = new Vec2fField(0, 0, null);
		super.children[3] = new Table(null);
	}


	// interpolates between key pairs i and i+1, v being the 1/64 fraction
	final void setSegment(int i, int v) {

		Table range = (Table) super.children[3];
		int[] k = range.values;

		// Keys are stored flat as x,y pairs, so pair i starts at 2i and pair i+1 starts two slots
		// later.
		int index = i << 1;

		int x = k[index];
		// Widening to long keeps a key difference times up to 64 from overflowing int; v of 64
		// lands exactly on the next key.
		x += ((long) (k[index+2] - x)*v)>>6;
		++index;
		int y = k[index];
		y += ((long) (k[index+2] - y)*v)>>6;

		((Vec2fField)super.children[1]).setValue(x, y);
	}

}

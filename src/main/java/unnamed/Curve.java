/*
 * Finds the first key pair in child 2 that brackets the value of child 0 and passes that segment
 * to setSegment.
 */
package unnamed;

public abstract class Curve extends ChildContainer {

	private IndexedStore range;



	Curve(int count) {
		super(4);

		super.children[0] = new ValueLayer(0, this);
		super.children[2] = range = new IndexedStore(null);
	}


	abstract void setSegment(int i, int v);

	public final void onChanged(Child source) {

		ValueLayer value = (ValueLayer) source;

		int v = value.value;
		int[] k = range.values;

		if (k != null) {
			int i = 0;
			int n = k.length - 1;

			// find the segment holding v and pass its position in 1/64 steps
			while (i < n) {
				if (v >= k[i] && v <= k[i+1]) {
					// Keys 0 and 100 with v 50 give (50<<6)/100 = 32, halfway; equal keys pass 0
					// instead of dividing by zero.
					setSegment(i, k[i+1] == k[i] ? 0 : ((v - k[i])<<6)/(k[i+1] - k[i]));
					return;
				}
				++i;
			}
		}
	}

}

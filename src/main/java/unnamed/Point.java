package unnamed;

/** A point, in 16.16 fixed point where a Matrix maps it. */
final class Point {
    int x, y;

    final void set(int x, int y) {
        this.x = x;
        this.y = y;
    }
}

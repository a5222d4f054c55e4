package unnamed;

/** Field holding a list of Vec2f pairs (x, y in 16.16). */
final class Table extends ValueArray {
    Table(ChangeListener listener) {
        super(2, listener);
    }
}

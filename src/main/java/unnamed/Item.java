package unnamed;

/** An entry of an ObjectList. */
class Item {
}

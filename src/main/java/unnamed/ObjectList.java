/*
 * Appends Items to an array, growing it when full.
 */
package unnamed;

final class ObjectList {

  final void add(Item item) {
    if (size == capacity) {
      // Grows by a fixed 32 slots: 32, 64, 96.
      capacity += 32;
      Item[] next = new Item[capacity];
      System.arraycopy(items, 0, next, 0, size);
      items = next;
    }
    items[size++] = item;
  }

  // holds Items
  int size = 0;
  int capacity = 32;
  Item[] items = new Item[32];
}

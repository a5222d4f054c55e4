/*
 * Links StackEntry objects into a stack, newest first, through their next fields.
 */
package unnamed;

final class EntryStack {

  final void push(StackEntry entry) {
    entry.next = top;
    top = entry;
  }

  public final String toString() {
    return "{ " + top + " } ";
  }

  // instance data
  StackEntry top = null;
}

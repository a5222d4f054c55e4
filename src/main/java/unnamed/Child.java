package unnamed;

import java.io.DataInputStream;

public abstract class Child implements ValueNode {

  /**
   * Get the child at given index, or null for plain
   * value nodes.
   * @return The specified child.
   */
  public ValueNode childAt(int index) {
    return null;
  }

  /**
   * Read specified value.
   * @param index The value to look at.
   * @param arg The argument in which value is to be read.
   * @param argIndex The argument index in the passed collection.
   */
  public void readValue(int index, Argument arg, int argIndex) {
  }

  /**
   * Write specified value.
   * @param index The value to modify at.
   * @param arg The argument from which value is to be read.
   * @param argIndex The argument index in the passed collection.
   */
  public void writeValue(int index, Argument arg, int argIndex) {
  }

  /**
   * A null listener registers nothing.
   */
  Child(ChangeListener listener) {
    addListener(listener);
  }

  Child() {
  }

  /**
   * Load the node from binary data; does nothing by default.
   * @param in DataInput used for reading the binary data.
   * @param imports Registered imports for resolving references.
   * @param loader The loader currently parsing the data.
   */
  void load(DataInputStream in, ChildContainer[] imports, Loader loader) {
  }

  /**
   * Add an additional change listener to that node.
   * @param listener The new listener.
   */
  final void addListener(ChangeListener listener) {
    // Null is ignored. New listeners go at the head, so the most recently added is notified first;
    // adding one twice notifies it twice.
    if (listener != null)
      listeners = new ListenerNode(listener, listeners);
  }

  /**
   * Remove specified change listener from node.
   * @param listener The listener to remove.
   * @return True if listener was removed, false otherwise.
   */
  final boolean removeListener(ChangeListener listener) {
    // Success is judged by the list getting shorter, so a listener not in the list gives false.
    int before = 0;
    int after = 0;
    if (listeners != null) {
      before = listeners.count();
      listeners = listeners.without(listener);
      after = listeners == null ? 0 : listeners.count();
    }
    return before > after;
  }
  
  /**
   * Mark this node as dirty and notify interested receivers
   */
  final void markDirtyAndNotify() {
    // Sets the global changed flag even when no listener is registered.
    Flags.changed |= true;
    ListenerNode node = listeners;
    while (node != null) {
      node.listener.onChanged(this);
      node = node.next;
    }
  }

  /**
   * Internal update method: update this node with values from
   * the provided 'other' node of the same type.
   */
  abstract void update(Child other);

  ListenerNode listeners;
  int flags;
}

package unnamed;

/**
 * Callback interface for receiving dirty-child notifications
 * from a child.
 */
public interface ChangeListener {
    /** Handles a notification that the specified child is dirty. */
    public void onChanged(Child child);
}

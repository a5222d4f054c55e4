package unnamed;

/** A route: listens to a source field and copies each change into its target. */
final class Route implements ChangeListener {
    private final Child target;

    Route(Child target) {
        this.target = target;
    }

    public void onChanged(Child source) {
        target.update(source);
    }
}

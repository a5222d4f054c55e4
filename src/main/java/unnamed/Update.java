package unnamed;

/** An update queued on a script node: the entry to run and its arguments. */
final class Update {
    int index;
    Argument[] args;
    Update next;

    Update(PageController target) {
    }
}

package unnamed;

/** What a data link tells its callbacks: a phase (2 start, 4 success, 8 error) or the bytes read so far. */
final class Event {
    final int value;

    Event(int value) {
        this.value = value;
    }
}

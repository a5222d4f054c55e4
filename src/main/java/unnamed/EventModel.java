package unnamed;

/** What a running script writes to: eventOut is its own node. */
final class EventModel {
    EventOut eventOut;
}

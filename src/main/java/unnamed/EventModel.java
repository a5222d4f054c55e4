package unnamed;

/** What a running script writes to: eventOut is its own node; context its RenderContext. */
final class EventModel {
    EventOut eventOut;
    RenderContext context;
}

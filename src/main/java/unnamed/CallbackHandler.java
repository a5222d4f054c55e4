package unnamed;

/**
 * Forwards phase or progress events to a PageController method with a fixed argument list.
 */
public class CallbackHandler {

  /**
   * Forward an event to the target if its type matches
   * the type this handler listens to.
   * @param event The associated backend event
   * @param eventType The event's type.
   */
  public synchronized void dispatch(Event event, int eventType) {
    if (eventType != eventMask || target == null)
      return;
    switch (eventType) {
      case 0x10: // phase events - match the event's value
        final int dispatchedPhase = event.value;
        // A handler with phase 0 accepts every phase and passes it in the last argument; otherwise
        // only its own phase goes through.
        if (phase == 0)
          arguments[arguments.length-1].setInt(dispatchedPhase);
        else if (phase != dispatchedPhase)
          return;
        break;
      case 0x20: // onProgress
        // Progress handlers always report 0 in the last argument.
        arguments[arguments.length-1].setInt(0);
        break;
    }
    target.queueUpdate(methodId, arguments);
  }

  public CallbackHandler(PageController target, int methodId, Argument[] arguments, String phase) {
    this.target = target;
    this.methodId = methodId;
    this.arguments = arguments;
    this.eventMask = 0x10; // phase events
    this.phase = 0;
    // Names map to phases 2, 4 and 8. "onProgress" switches to progress events instead, and any
    // other name accepts all phases.
    if (phase.startsWith("onStart"))
      this.phase = 2;
    else if (phase.startsWith("onSuccess"))
      this.phase = 4;
    else if (phase.startsWith("onError"))
      this.phase = 8;
    else if (phase.startsWith("onProgress"))
      eventMask = 0x20;
    // Requires a non-empty array, and replaces its last slot in place.
    if (this.phase == 0)
      arguments[arguments.length - 1] = new Argument();
  }

  /**
   * After clear, dispatch returns without doing anything.
   */
  public synchronized void clear() {
    arguments = null;
    target = null;
  }

  int eventMask;
  int phase;
  PageController target;
  int methodId;
  Argument[] arguments;
}

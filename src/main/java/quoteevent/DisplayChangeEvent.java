package quoteevent;

/** Posted on the rx bus when what the quote page displays (settings, insight switches) changed. */
public class DisplayChangeEvent {
}

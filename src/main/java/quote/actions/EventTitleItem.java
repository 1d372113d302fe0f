package quote.actions;

/** The header row of a stock's event list in the notice tab. */
public class EventTitleItem {
}

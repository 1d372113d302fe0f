package quote.actions;

/** The header row of a stock's notice list; empty when no notice matches the filter. */
public class NoticeTitleItem {
    private final boolean empty;

    public NoticeTitleItem(boolean empty) {
        this.empty = empty;
    }

    public boolean isEmpty() {
        return empty;
    }
}

package stallitem;

/** The header row of the order book: how many price levels are shown. */
public class HeaderItem {
    private final int count;

    public HeaderItem(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}

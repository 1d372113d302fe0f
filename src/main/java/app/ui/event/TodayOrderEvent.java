package app.ui.event;

/** Today's orders of a market's account: all of them and those still pending. */
public class TodayOrderEvent {

    private final int totalCount;
    private final int pendingCount;
    private final String market;

    public TodayOrderEvent(int totalCount, int pendingCount, String market) {
        this.totalCount = totalCount;
        this.pendingCount = pendingCount;
        this.market = market;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public int getPendingCount() {
        return pendingCount;
    }

    public String getMarket() {
        return market;
    }
}

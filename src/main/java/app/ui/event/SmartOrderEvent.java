package app.ui.event;

/** The number of smart orders of a market's account. */
public class SmartOrderEvent {

    private final int count;
    private final String market;

    public SmartOrderEvent(int count, String market) {
        this.count = count;
        this.market = market;
    }

    public int getCount() {
        return count;
    }

    public String getMarket() {
        return market;
    }
}

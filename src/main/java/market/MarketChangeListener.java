package market;

/**
 * A page of one market's orders or holdings: told when the chosen market changes and asked to
 * reload.
 */
public interface MarketChangeListener {
    void onMarketChanged(String market);

    void refreshData();
}

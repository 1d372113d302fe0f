package app.ui.event;

/** Opens the warrant list filtered by a warrant type and, for callable bull/bear, a call price range. */
public class WarrantOrderEvent {

    private final int warrantType;
    private final String callPriceLow;
    private final String callPriceHigh;

    public WarrantOrderEvent(int warrantType, String callPriceLow, String callPriceHigh) {
        this.warrantType = warrantType;
        this.callPriceLow = callPriceLow;
        this.callPriceHigh = callPriceHigh;
    }

    public int getWarrantType() {
        return warrantType;
    }

    public String getCallPriceLow() {
        return callPriceLow;
    }

    public String getCallPriceHigh() {
        return callPriceHigh;
    }
}

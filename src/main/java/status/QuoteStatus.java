package status;

/** Whether the assets page has had quotes for every market it watches. */
public final class QuoteStatus {
    private static volatile boolean sReceived;

    private QuoteStatus() {
    }

    public static void setReceived(boolean received) {
        sReceived = received;
    }
}

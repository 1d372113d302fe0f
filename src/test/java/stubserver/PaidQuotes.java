package stubserver;

/**
 * Test code's own way to a paid quote level, which no route, setting or start of the stand-in gives:
 * it writes the level into the user's state as a quote purchase would.
 */
public final class PaidQuotes {
    private PaidQuotes() {
    }

    /** Gives the user registered with the phone number (area code 86) the quote level in the market ("hk", "usoption", ...). */
    public static void give(String phone, String market, int level) {
        synchronized (StubServer.ROUTES) {
            Accounts.byPhone("86", phone).quoteLevels.put(market, level);
        }
    }
}

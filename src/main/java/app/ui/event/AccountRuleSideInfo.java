package app.ui.event;

/** The number of condition orders of a market's account, for the account page's tab title. */
public class AccountRuleSideInfo {

    private final int count;
    private final String market;

    public AccountRuleSideInfo(int count, String market) {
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

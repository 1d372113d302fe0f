package etf;

/** An ETF category (or the "All" entry, code ""): a tab of the ETF rank page, a title of the ETF list. */
public class EtfTitleBean {
    private final String market;
    private final String name;
    private final String code;
    private boolean selected;

    public EtfTitleBean(String market, String name, String code) {
        this.market = market;
        this.name = name;
        this.code = code;
    }

    public String getMarket() {
        return market;
    }

    public String getName() {
        return name;
    }

    public String getEtfName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public String getEtfCode() {
        return code;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}

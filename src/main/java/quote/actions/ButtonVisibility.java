/*
 * Holds the bottom-bar flags and one icon int, all set once by the constructor and then only read
 * through getters, since nothing else assigns the fields.
 */
package quote.actions;

/**
 * Which optional buttons the stock detail page's bottom bar offers for the shown stock.
 */
public class ButtonVisibility {
    private boolean showQuoteStyle;
    /**
     * A plain int stored next to the quote-style flag; the class never checks it against that
     * flag.
     */
    private int quoteStyleIcon;
    private boolean showNotify;
    private boolean showWarrant;
    private boolean showBond;
    private boolean showCondition;
    private boolean showSmartCondition;
    private boolean showSmartInvestment;

    /**
     * The arguments follow the field order. Seven of them are booleans, so swapping two of them
     * still compiles and silently shows the wrong buttons.
     */
    public ButtonVisibility(boolean showQuoteStyle, int quoteStyleIcon, boolean showNotify, boolean showWarrant,
                            boolean showBond, boolean showCondition, boolean showSmartCondition,
                            boolean showSmartInvestment) {
        this.showQuoteStyle = showQuoteStyle;
        this.quoteStyleIcon = quoteStyleIcon;
        this.showNotify = showNotify;
        this.showWarrant = showWarrant;
        this.showBond = showBond;
        this.showCondition = showCondition;
        this.showSmartCondition = showSmartCondition;
        this.showSmartInvestment = showSmartInvestment;
    }

    public boolean isShowQuoteStyle() { return showQuoteStyle; }

    public int getQuoteStyleIcon() { return quoteStyleIcon; }

    public boolean isShowNotify() { return showNotify; }

    public boolean isShowWarrant() { return showWarrant; }

    public boolean isShowBond() { return showBond; }

    public boolean isShowCondition() { return showCondition; }

    public boolean isShowSmartCondition() { return showSmartCondition; }

    public boolean isShowSmartInvestment() { return showSmartInvestment; }
}

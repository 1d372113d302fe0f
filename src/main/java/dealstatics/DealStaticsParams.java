package dealstatics;

/**
 * Query of the deal statistics page: trading day, count choice, buy/sell direction, period, and
 * the sorted column with its direction. Shared by the fragments of one stock's tick/deal screen.
 */
public class DealStaticsParams {
    /** Trading day as yyyyMMddHHmmssSSS; null asks for the latest day. */
    private Long tradeDay;
    private int countIndex;
    private int direction;
    private int periodType = 3;
    private int pageState;
    private int refreshMode;

    public Long getTradeDay() {
        return tradeDay;
    }

    public void setDate(long tradeDay) {
        this.tradeDay = tradeDay;
    }

    public int getCountIndex() {
        return countIndex;
    }

    public void setCountIndex(int countIndex) {
        this.countIndex = countIndex;
    }

    /** The request's deal type: the chosen entry of the deal count list. */
    public int getDealType() {
        return countIndex;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    /** The request's buy/sell type: the chosen direction. */
    public int getStartIndex() {
        return direction;
    }

    public int getPeriodType() {
        return periodType;
    }

    public void setPeriodType(int periodType) {
        this.periodType = periodType;
    }

    /** The request's market time type: the chosen period. */
    public int getCount() {
        return periodType;
    }

    public void setPageState(int pageState) {
        this.pageState = pageState;
    }

    /** The sorted column. */
    public int getTabType() {
        return pageState;
    }

    public int getSortType() {
        return pageState;
    }

    /** The column a direction filter may refuse to sort by: the sorted one. */
    public int getFilterType() {
        return pageState;
    }

    public int getRefreshMode() {
        return refreshMode;
    }

    public void setRefreshMode(int refreshMode) {
        this.refreshMode = refreshMode;
    }

    /** Sort direction: 0 descending, 1 ascending. */
    public int getFlag() {
        return refreshMode;
    }

    public int getSortDirection() {
        return refreshMode;
    }
}

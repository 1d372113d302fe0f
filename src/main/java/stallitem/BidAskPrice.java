/*
 * Holds one order-book level as a plain mutable bean: callers fill bid and ask price and size, the
 * two colours and the source object through the setters and read them back through the getters. No
 * method checks or derives anything, so each getter returns exactly what was last set.
 */
package stallitem;

/** One level of the order book: bid and ask price and size, their colours, and the quote item it came from. */
public class BidAskPrice {
    /**
     * Boxed Double, so a price or size can be null when a side has no value; unboxing it without a
     * check throws.
     */
    private Double bidPrice;
    private Double bidSize;
    private Double askPrice;
    private Double askSize;
    /**
     * Plain ints, so an unset colour reads as 0.
     */
    private int bidColor;
    private int askColor;
    /**
     * Typed as Object, so a reader must cast it back to the type that was stored.
     */
    private Object item;

    public Double getBidPrice() {
        return bidPrice;
    }

    public void setBidPrice(Double bidPrice) {
        this.bidPrice = bidPrice;
    }

    public Double getBidSize() {
        return bidSize;
    }

    public void setBidSize(Double bidSize) {
        this.bidSize = bidSize;
    }

    public Double getAskPrice() {
        return askPrice;
    }

    public void setAskPrice(Double askPrice) {
        this.askPrice = askPrice;
    }

    public Double getAskSize() {
        return askSize;
    }

    public void setAskSize(Double askSize) {
        this.askSize = askSize;
    }

    public int getBidColor() {
        return bidColor;
    }

    public void setBidColor(int bidColor) {
        this.bidColor = bidColor;
    }

    public int getAskColor() {
        return askColor;
    }

    public void setAskColor(int askColor) {
        this.askColor = askColor;
    }

    public Object getItem() {
        return item;
    }

    public void setItem(Object item) {
        this.item = item;
    }
}

package optionchain;

import com.yx.quote.domainmodel.model.quote.data.OptionChainData;

/** One row of a T-shaped option chain: the call and the put of one strike price. */
public class OptionChainRow {
    private final OptionChainData call;
    private final OptionChainData put;
    private final double nowPrice;

    public OptionChainRow(OptionChainData call, OptionChainData put, double nowPrice) {
        this.call = call;
        this.put = put;
        this.nowPrice = nowPrice;
    }

    public OptionChainData getCall() {
        return call;
    }

    public OptionChainData getPut() {
        return put;
    }

    public OptionChainData getCallData() {
        return call;
    }

    public OptionChainData getPutData() {
        return put;
    }

    public OptionChainData callData() {
        return call;
    }

    public OptionChainData putData() {
        return put;
    }

    /** The row's strike, which orders the rows and places the line of the underlying's price. */
    public double getNowPrice() {
        return nowPrice;
    }

    public double strikePrice() {
        return nowPrice;
    }

    public double getStrikePrice() {
        return nowPrice;
    }

    /** The row's strike, the price a watch of the rows from this one starts at. */
    public double getCurrentPrice() {
        return nowPrice;
    }
}

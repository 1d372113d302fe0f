package quotemodel;

import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.quote.data.TimeSharingData;

import java.util.List;

/**
 * One day's time-share points that the chart hands over when the user picks a day, with the
 * day's x on the K-line (its bar's index), the stock and the chart's line type.
 */
public class TimeShareData {
    private final List<TimeSharingData> list;
    private final float xMinVal;
    private final Stock stock;
    private final int lineType;

    public TimeShareData(List<TimeSharingData> list, float xMinVal, Stock stock, int lineType) {
        this.list = list;
        this.xMinVal = xMinVal;
        this.stock = stock;
        this.lineType = lineType;
    }

    public List<TimeSharingData> getList() { return list; }

    public float getXMinVal() { return xMinVal; }

    public Stock getStock() { return stock; }

    public int getLineType() { return lineType; }
}

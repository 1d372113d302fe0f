package chartdata;

import com.fentalor.stock.module.quote.view.ts_chart.TimeSharingChartUtils;
import com.fentalor.stock.module.quote.view.ts_chart.TimeSharingCrossNode;
import com.yx.quote.conduct.http.api.response.QuoteEventsResponse;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.quote.data.TimeSharingData;
import com.yx.quote.domainmodel.stream.TimeSharingProStream;
import com.yx.quote.domainmodel.stream.TimeSharingStream;

import java.util.List;

/**
 * The nodes of a time-sharing chart, one array per day (one day here), each minute at the column
 * of its trade time; minutes without data stay null.
 */
public class TimeSharingDataSet {
    protected final Stock stock;
    protected final int chartType;
    public volatile TimeSharingCrossNode[][] nodes;
    public volatile boolean loaded;

    public TimeSharingDataSet(Stock stock, int chartType) {
        this.stock = stock;
        this.chartType = chartType;
        this.nodes = new TimeSharingCrossNode[1][getColumnCount(chartType)];
    }

    /** Columns of one trade day of the chart type, at least 2. */
    public int getColumnCount(int chartType) {
        int[][] selection = TimeSharingChartUtils.getTradeTimeSelection(stock, chartType);
        return Math.max(2, TimeSharingChartUtils.getTradeTimeNodeCount(selection));
    }

    /** Nodes of the day at page. */
    public int getNodeCount(int chartType, int page) {
        if (page >= 0 && page < nodes.length && nodes[page].length > 1) {
            return nodes[page].length;
        }
        return getColumnCount(chartType);
    }

    public void fillData(TimeSharingStream stream) {
        List<TimeSharingData> datas = stream.getDatas();
        nodes = new TimeSharingCrossNode[][]{toColumns(datas)};
        loaded = !datas.isEmpty();
    }

    /** A one-day set keeps the latest day of the stream. */
    public void fillFiveDayData(TimeSharingProStream stream) {
        List<List<TimeSharingData>> days = stream.getDays();
        List<TimeSharingData> last = null;
        for (List<TimeSharingData> day : days) {
            if (day != null && !day.isEmpty() && (last == null || minuteTime(day.get(0).getTime()) > minuteTime(last.get(0).getTime()))) {
                last = day;
            }
        }
        if (last == null) return;
        nodes = new TimeSharingCrossNode[][]{toColumns(last)};
        loaded = true;
    }

    /** Places each minute at its trade-time column; a minute outside the sessions follows the previous one. */
    protected TimeSharingCrossNode[] toColumns(List<TimeSharingData> datas) {
        int[][] selection = TimeSharingChartUtils.getTradeTimeSelection(stock, chartType);
        TimeSharingCrossNode[] columns = new TimeSharingCrossNode[getColumnCount(chartType)];
        double first = baseOf(datas);
        int last = -1;
        for (TimeSharingData data : datas) {
            TimeSharingCrossNode node = toNode(data, first);
            int index = TimeSharingChartUtils.getTimeIndex(selection, (int) (node.time % 10000));
            if (index < 0 || index <= last) {
                index = last + 1;
            }
            if (index >= columns.length) {
                index = columns.length - 1;
            }
            columns[index] = node;
            last = index;
        }
        return columns;
    }

    /** The previous close of the series, or its first price when that is missing. */
    protected static double baseOf(List<TimeSharingData> datas) {
        if (datas == null || datas.isEmpty()) return 0;
        TimeSharingData head = datas.get(0);
        return head.getPclose() != 0 ? head.getPclose() : head.getPrice();
    }

    protected static TimeSharingCrossNode toNode(TimeSharingData data, double first) {
        TimeSharingCrossNode node = new TimeSharingCrossNode(data, first);
        node.time = minuteTime(data.getTime());
        return node;
    }

    /** A quote time (yyyyMMddHHmm with or without seconds and milliseconds) cut to yyyyMMddHHmm. */
    public static long minuteTime(long time) {
        while (time >= 1_000_000_000_000L) {
            time /= 10;
        }
        return time;
    }

    /**
     * Hangs each order event on the node of its minute, else on the last one before it that day (a
     * trade after the close or in a break), else on the day's first (a trade before the open).
     */
    public void applyOrderData(QuoteEventsResponse response) {
        for (QuoteEventsResponse.ListBean bean : response.getListBeans()) {
            long minute = minuteTime(bean.getDate());
            TimeSharingCrossNode node = findNode(minute);
            if (node != null) {
                node.order = new TimeSharingCrossNode.Order(bean);
            }
        }
    }

    protected TimeSharingCrossNode findNode(long minute) {
        TimeSharingCrossNode found = null;
        for (TimeSharingCrossNode[] day : nodes) {
            for (TimeSharingCrossNode node : day) {
                if (node != null && node.time / 10000 == minute / 10000 && (found == null || node.time <= minute)) {
                    found = node;
                }
            }
        }
        return found;
    }

    /** The latest node with data. */
    public TimeSharingCrossNode getLastNode() {
        for (int page = nodes.length - 1; page >= 0; page--) {
            TimeSharingCrossNode[] day = nodes[page];
            for (int i = day.length - 1; i >= 0; i--) {
                if (day[i] != null) {
                    return day[i];
                }
            }
        }
        return null;
    }
}

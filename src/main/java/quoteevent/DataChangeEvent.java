package quoteevent;

/** Posted on the rx bus when chart data changed; refreshData asks the chart to reload its K-lines. */
public class DataChangeEvent {
    public final boolean refreshData;

    public DataChangeEvent(boolean refreshData) {
        this.refreshData = refreshData;
    }
}

/*
 * Builds a five-day time-sharing chart. The stream's minutes are grouped into trade days, ordered
 * oldest first, cut to the newest five days, and turned into one page of nodes per day. Unlike the
 * one-day set, nodes keep their arrival order instead of trade-time columns. Every page is priced
 * against the base of the oldest day kept.
 */
package chartdata;

import com.fentalor.stock.module.quote.view.ts_chart.TimeSharingCrossNode;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.quote.data.TimeSharingData;
import com.yx.quote.domainmodel.stream.TimeSharingProStream;
import com.yx.quote.domainmodel.stream.TimeSharingStream;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Up to five trade days, oldest first, each day its own page of nodes in time order. */
public class FiveDayDataSet extends TimeSharingDataSet {
    private static final int DAYS = 5;

    public FiveDayDataSet(Stock stock, int chartType) {
        super(stock, chartType);
    }

    /** A multi-day stream is split into days by the date part of each minute. */
    @Override
    public void fillData(TimeSharingStream stream) {
        List<List<TimeSharingData>> days = new ArrayList<>();
        long date = -1;
        for (TimeSharingData data : stream.getDatas()) {
            // minuteTime gives yyyyMMddHHmm, so dividing by 10000 drops the four HHmm digits and
            // leaves the yyyyMMdd day.
            long day = minuteTime(data.getTime()) / 10000;
            // A new page opens on each change of date, so the stream must already be in time
            // order, or one day would split into several pages.
            if (day != date || days.isEmpty()) {
                days.add(new ArrayList<>());
                date = day;
            }
            days.get(days.size() - 1).add(data);
        }
        fill(days);
    }

    @Override
    public void fillFiveDayData(TimeSharingProStream stream) {
        List<List<TimeSharingData>> days = new ArrayList<>();
        for (List<TimeSharingData> day : stream.getDays()) {
            if (day != null && !day.isEmpty()) {
                days.add(day);
            }
        }
        // The stream's days can come in any order. Sorting by each day's first minute puts the
        // oldest first, which fill needs in order to keep the newest five.
        Collections.sort(days, (a, b) -> Long.compare(minuteTime(a.get(0).getTime()), minuteTime(b.get(0).getTime())));
        fill(days);
    }

    private void fill(List<List<TimeSharingData>> days) {
        if (days.size() > DAYS) {
            // Keeps the newest five: for example, seven days leave pages made from the third to
            // the seventh.
            days = days.subList(days.size() - DAYS, days.size());
        }
        TimeSharingCrossNode[][] pages = new TimeSharingCrossNode[days.size()][];
        // The first day's previous close is the base of all five days.
        double first = days.isEmpty() ? 0 : baseOf(days.get(0));
        for (int page = 0; page < pages.length; page++) {
            List<TimeSharingData> day = days.get(page);
            pages[page] = new TimeSharingCrossNode[day.size()];
            for (int i = 0; i < day.size(); i++) {
                pages[page][i] = toNode(day.get(i), first);
            }
        }
        // Replaced in one write, so readers of the volatile field see either all old pages or all
        // new ones.
        nodes = pages;
        // False when no day had data, which leaves nodes as an empty array.
        loaded = pages.length > 0;
    }
}

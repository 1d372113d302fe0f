/*
 * Turns a rank of quotes into counts per change band for a market overview. update scans each
 * quote once: it puts the quote into one of eleven cells by change rate, tallies rises and falls,
 * and keeps the newest quote time. It then writes the counts into the same list in place, so
 * anyone holding getOverviewData sees them. Quotes without quote data or a change rate are
 * skipped.
 */
package com.fentalor.stock.bean.market;

import com.yx.basic.utils.DateUtil;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;
import com.yx.quote.domainmodel.model.quote.data.QuoteData;
import com.yx.quote.domainmodel.stream.bean.RankInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A market's rise and fall distribution, counted from a rank of its stocks: stocks per change band
 * from the biggest rise to the biggest fall (flat in the middle), the rise and fall totals and the
 * time of the latest quote.
 */
public class MarketOverviewItem {
    /** Lower bounds (percent) of the rise bands; the fall bands mirror them. */
    private static final double[] BOUNDS = {7, 5, 3, 1, 0};

    private final String market;
    private final List<Integer> overviewData = new ArrayList<>();
    private int riseCount;
    private int fallCount;
    private String time = "--";

    public MarketOverviewItem(String market) {
        this.market = market;
        // Creates eleven zero cells (five rise bands, flat, five fall bands) so the list has its
        // full size before any update; the set calls in update depend on that.
        overviewData.addAll(Arrays.asList(new Integer[BOUNDS.length * 2 + 1]));
        for (int i = 0; i < overviewData.size(); i++) overviewData.set(i, 0);
    }

    public void update(RankInfo info) {
        int n = BOUNDS.length;
        int[] counts = new int[n * 2 + 1];
        int rise = 0, fall = 0;
        // This stays null when no counted quote has a time, and the previous time text is then
        // kept.
        Long latest = null;
        List<QuoteInfo> datas = info == null ? null : info.getDatas();
        if (datas != null) {
            for (QuoteInfo q : datas) {
                QuoteData d = q == null ? null : q.getQuote_data();
                if (d == null || d.getRoc() == null) continue;
                double roc = d.getRoc();
                if (d.getTime() != null && (latest == null || d.getTime() > latest)) latest = d.getTime();
                // An exact zero counts as flat, in the middle cell, and as neither a rise nor a
                // fall.
                if (roc == 0) {
                    counts[n]++;
                    continue;
                }
                double abs = Math.abs(roc);
                // The first bound the size reaches picks the band: 4.2% passes 7 and 5 and stops
                // at 3, giving band 2, while 0.4% reaches only 0, giving band 4.
                int band = n - 1;
                for (int i = 0; i < n; i++) {
                    if (abs >= BOUNDS[i]) {
                        band = i;
                        break;
                    }
                }
                if (roc > 0) {
                    rise++;
                    counts[band]++;
                } else {
                    fall++;
                    // Falls mirror rises around the middle: a fall in band 2 goes to cell 10 - 2 =
                    // 8, so cell 0 holds the largest rises and cell 10 the largest falls.
                    counts[2 * n - band]++;
                }
            }
        }
        // Every cell is overwritten, so an empty or null rank resets all counts to zero.
        for (int i = 0; i < counts.length; i++) overviewData.set(i, counts[i]);
        riseCount = rise;
        fallCount = fall;
        if (latest != null) time = DateUtil.formatQuoteTimeToMMDDHHmmss(latest);
    }

    public void updateFrom(RankInfo info) {
        update(info);
    }

    public void applyRankInfo(RankInfo info) {
        update(info);
    }

    public String getMarket() {
        return market;
    }

    public String getRiseCount() {
        return String.valueOf(riseCount);
    }

    public String getFallCount() {
        return String.valueOf(fallCount);
    }

    public String getTime() {
        return time;
    }

    public String getTimeText() {
        return time;
    }

    public String getUpdateTime() {
        return time;
    }

    public List<Integer> getOverviewData() {
        return overviewData;
    }

    public List<Integer> getOverviewItems() {
        return overviewData;
    }
}

package rank;

import androidx.core.content.ContextCompat;

import com.fentalor.stock.R;
import com.fentalor.stock.bean.market.QuoteBean;
import com.yx.basic.base.BaseApplication;

/**
 * Rank metrics of the market pages. A metric is keyed by the string resource id of its name (the
 * value the filter grid and the rank index popup hand around); it maps to the rank stream's
 * sort type and to the text and colour of a row's index column.
 */
public final class RankHelper {
    public static final int SORT_ROC = 1;
    public static final int SORT_PRICE = 2;
    public static final int SORT_VOLUME = 4;
    public static final int SORT_AMOUNT = 5;
    public static final int SORT_MKT_CAP = 10;
    public static final int SORT_PE = 11;
    public static final int SORT_TURNOVER_RATE = 12;
    public static final int SORT_PB = 14;
    public static final int SORT_AMPLITUDE = 15;
    public static final int SORT_VOLUME_RATIO = 16;
    public static final int SORT_DIV_YIELD = 40;

    private RankHelper() {
    }

    /** The rank stream's sort type of a metric. */
    public static int toRankType(int metric) {
        if (metric == R.string.rank_metric_price) return SORT_PRICE;
        if (metric == R.string.rank_metric_volume) return SORT_VOLUME;
        if (metric == R.string.rank_metric_amount) return SORT_AMOUNT;
        if (metric == R.string.stock_detail_mkt_cap) return SORT_MKT_CAP;
        if (metric == R.string.optionalStockManager_pe_ratio) return SORT_PE;
        if (metric == R.string.rank_metric_turnover_rate) return SORT_TURNOVER_RATE;
        if (metric == R.string.stock_detail_pb) return SORT_PB;
        if (metric == R.string.stock_detail_amplitude) return SORT_AMPLITUDE;
        if (metric == R.string.stock_detail_vol_ratio) return SORT_VOLUME_RATIO;
        if (metric == R.string.stock_detail_div_yield) return SORT_DIV_YIELD;
        return SORT_ROC;
    }

    /** The row's value of the metric. */
    public static String formatIndex(QuoteBean bean, int metric) {
        if (metric == R.string.rank_metric_price) return bean.priceText;
        if (metric == R.string.rank_metric_volume) return bean.volume;
        if (metric == R.string.rank_metric_amount) return bean.turnover;
        if (metric == R.string.stock_detail_mkt_cap) return bean.marketValue;
        if (metric == R.string.optionalStockManager_pe_ratio) return bean.peRatio;
        if (metric == R.string.rank_metric_turnover_rate) return bean.turnoverRate;
        if (metric == R.string.stock_detail_pb) return bean.pbRatio;
        if (metric == R.string.stock_detail_amplitude) return bean.amplitudeText;
        if (metric == R.string.stock_detail_vol_ratio) return bean.volumeRatio;
        if (metric == R.string.stock_detail_div_yield) return bean.dividendYield;
        return bean.rocText;
    }

    /** Change-driven metrics take the change colour; the others the plain text colour. */
    public static int indexColor(QuoteBean bean, int metric) {
        if (toRankType(metric) == SORT_ROC || toRankType(metric) == SORT_PRICE) {
            return bean.changeColor;
        }
        return ContextCompat.getColor(BaseApplication.get(), R.color.dark_default_text_color);
    }
}

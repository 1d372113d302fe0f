package rank;

import com.fentalor.stock.bean.market.QuoteBean;

/** The US market page's names for the rank metrics of {@link RankHelper}. */
public final class RankUtil {
    private RankUtil() {
    }

    public static int getRankType(int plate) {
        return RankHelper.toRankType(plate);
    }

    public static String getRankText(QuoteBean bean, int plate) {
        return RankHelper.formatIndex(bean, plate);
    }

    public static int getRankColor(QuoteBean bean, int plate) {
        return RankHelper.indexColor(bean, plate);
    }
}

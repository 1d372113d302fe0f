package rankindex;

import com.fentalor.stock.bean.market.QuoteBean;

import rank.RankHelper;

/** The CN market page's names for the rank metrics of {@link RankHelper}. */
public final class RankIndexFormatter {
    private RankIndexFormatter() {
    }

    public static int getSortType(int rankIndex) {
        return RankHelper.toRankType(rankIndex);
    }

    public static String getIndexText(QuoteBean bean, int rankIndex) {
        return RankHelper.formatIndex(bean, rankIndex);
    }

    public static int getIndexColor(QuoteBean bean, int rankIndex) {
        return RankHelper.indexColor(bean, rankIndex);
    }
}

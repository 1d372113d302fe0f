/*
 * Turns deal statistics into display strings for the tick list, the per-price rows and the
 * per-exchange rows. Counts and amounts go through QuoteFormatter.formatCompactAmount, prices
 * through Utils.reBuildNumWithoutZero with 3 decimals, and ratios through percent. Total volume,
 * total turnover and the average price are computed here from the per-price list. The class holds
 * no state and every method is static.
 */
package format;

import com.fentalor.stock.R;
import com.fentalor.stock.utils.ResUtils;
import com.yx.basic.utils.Utils;
import com.yx.quote.domainmodel.model.quote.data.DealStaticsData;
import com.yx.quote.domainmodel.model.quote.data.DealStaticsExchangeData;

import java.util.List;
import java.util.Locale;

/** Texts of the tick list and the deal statistics rows; "--" where a value is missing. */
public final class DealTextFormatter {
    private static final String EMPTY = "--";

    private DealTextFormatter() {
    }

    /** Short code of a tick's trade type in its market; the ordinary automatch trade has none. */
    public static String tradeTypeText(String market, int tradeType) {
        // Any market other than us or hk, including null, uses the hs array.
        int arrayId = "us".equals(market) ? R.array.tick_trade_types_us : "hk".equals(market)
                ? R.array.tick_trade_types_hk : R.array.tick_trade_types_hs;
        String[] codes = ResUtils.getStringArrayFromTop(arrayId);
        // Index 0 and any type at or past the array's length give an empty string, e.g. tradeType
        // 0, or 5 when the array has 5 codes.
        return tradeType > 0 && tradeType < codes.length ? codes[tradeType] : "";
    }

    public static String priceText(DealStaticsData.PriceData data) {
        return Utils.reBuildNumWithoutZero(3, data.getTradePrice());
    }

    public static String volumeText(DealStaticsData.PriceData data) {
        return count(data.getVolume());
    }

    public static String buyText(DealStaticsData.PriceData data) {
        return count(data.getBidSize());
    }

    public static String sellText(DealStaticsData.PriceData data) {
        return count(data.getAskSize());
    }

    /** The part of the volume that was neither an active buy nor an active sell. */
    public static String neutralText(DealStaticsData.PriceData data) {
        // Clamped at zero, e.g. volume 100 with bid 70 and ask 50 gives 0 instead of -20.
        return count(Math.max(0L, data.getVolume() - data.getBidSize() - data.getAskSize()));
    }

    /** Active buys as a share of the row's volume. */
    public static String proportionText(DealStaticsData.PriceData data) {
        // A zero or negative volume shows -- instead of being divided by; e.g. bid 30 of volume
        // 120 gives 25.00%.
        return data.getVolume() <= 0 ? EMPTY : percent((double) data.getBidSize() / data.getVolume());
    }

    public static String formatTotalVolume(DealStaticsData data) {
        return data == null ? EMPTY : count(totalVolume(data.getPriceData()));
    }

    public static String formatTotalTurnover(DealStaticsData data) {
        return data == null ? EMPTY : QuoteFormatter.formatCompactAmount(totalTurnover(data.getPriceData()));
    }

    /** Volume-weighted average of the traded prices. */
    public static String formatAvgPrice(DealStaticsData data) {
        if (data == null) {
            return EMPTY;
        }
        long volume = totalVolume(data.getPriceData());
        // E.g. rows 10.0 x 100 and 12.0 x 300 give turnover 4600 over volume 400, an average of
        // 11.5; a null or empty list has no volume and shows --.
        return volume <= 0 ? EMPTY : Utils.reBuildNumWithoutZero(3, totalTurnover(data.getPriceData()) / volume);
    }

    public static String formatBidCount(DealStaticsData data) {
        // Requires non-null data; only the total and average formatters above check for null.
        return count(data.getTotalBidCount());
    }

    public static String formatAskCount(DealStaticsData data) {
        return count(data.getTotalAskCount());
    }

    public static String formatBothCount(DealStaticsData data) {
        return count(data.getTotalBothCount());
    }

    public static String formatExchange(DealStaticsExchangeData.ExchangeData data) {
        String name = data.getExchange();
        return name == null || name.isEmpty() ? EMPTY : name;
    }

    public static String formatVolume(DealStaticsExchangeData.ExchangeData data) {
        return count(data.getVolume());
    }

    public static String formatVolumeRatio(DealStaticsExchangeData.ExchangeData data) {
        // percent scales by 100, so a ratio of 0.25 shows as 25.00%.
        return percent(data.getVolumeRatio());
    }

    public static String formatTurnover(DealStaticsExchangeData.ExchangeData data) {
        return QuoteFormatter.formatCompactAmount(data.getTurnover());
    }

    public static String formatTurnoverRatio(DealStaticsExchangeData.ExchangeData data) {
        return percent(data.getTurnoverRatio());
    }

    public static String formatDealCount(DealStaticsExchangeData.ExchangeData data) {
        return count(data.getDealCount());
    }

    public static String formatAvgPrice(DealStaticsExchangeData.ExchangeData data) {
        return Utils.reBuildNumWithoutZero(3, data.getAvgPrice());
    }

    public static String formatAvgVolume(DealStaticsExchangeData.ExchangeData data) {
        return QuoteFormatter.formatCompactAmount(data.getAvgVolume());
    }

    private static long totalVolume(List<DealStaticsData.PriceData> list) {
        long sum = 0;
        if (list != null) {
            for (DealStaticsData.PriceData p : list) {
                // Summed as a long; a null list gives 0, which formatTotalVolume shows as a zero
                // count.
                sum += p.getVolume();
            }
        }
        return sum;
    }

    private static double totalTurnover(List<DealStaticsData.PriceData> list) {
        double sum = 0;
        if (list != null) {
            for (DealStaticsData.PriceData p : list) {
                // Each row adds its price times its volume; a null list gives 0.
                sum += p.getTradePrice() * p.getVolume();
            }
        }
        return sum;
    }

    /**
     * Counts and volumes share the compact amount style through this one helper.
     */
    private static String count(long value) {
        return QuoteFormatter.formatCompactAmount(value);
    }

    /** A ratio (0.1234) as a percentage ("12.34%"). */
    private static String percent(double ratio) {
        // Locale.US keeps the decimal point a dot whatever the device locale is.
        return String.format(Locale.US, "%.2f%%", ratio * 100);
    }
}

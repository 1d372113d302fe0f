/*
 * Fills the cells of a quote panel from a QuoteInfo. processData walks the panel's cells and hands
 * each one to the panel's onQuoteRefresh. That method sets the cell's label from its key, then
 * sends the cell to one formatter by field group: prices, volume figures, dividends, premium, or
 * valuation and derivative details. Each formatter writes the cell's value and colour in place.
 * When the quote, the sub-data for the security type, or the field is absent, it writes "--" with
 * the default colour. Every step calls back through the panel rather than straight to the sibling
 * method, so a panel's override of one step takes effect.
 */
package pankou;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fentalor.stock.R;
import com.fentalor.stock.utils.WeixinOpener;
import com.yx.basic.base.BaseApplication;
import com.yx.basic.utils.Utils;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;
import com.yx.quote.domainmodel.model.quote.data.QuoteData;
import com.yx.quote.domainmodel.model.quote.data.secu.OptionData;
import com.yx.quote.domainmodel.model.quote.data.secu.StockData;
import com.yx.quote.domainmodel.model.quote.data.secu.WarrantData;
import com.yx.quote.domainmodel.model.quote.data.secu.bean.ADRHStockData;

import java.util.LinkedHashMap;

import format.QuoteFormatter;

/**
 * The default steps of a {@link QuotePanel}, each taking the panel first so a step can call the
 * panel's (possibly overridden) other steps.
 */
public final class QuoteActions {
    /**
     * The placeholder shown for any value that cannot be computed.
     */
    private static final String NONE = "--";

    private QuoteActions() {
    }

    /**
     * A null map leaves the cells as they are. Values that are not PankouData are skipped, and
     * cells are refreshed in the map's iteration order.
     */
    public static void processData(QuotePanel panel, QuoteInfo quoteInfo, LinkedHashMap linkedHashMap) {
        if (linkedHashMap == null) return;
        for (Object value : linkedHashMap.values()) {
            if (value instanceof PankouData) panel.onQuoteRefresh((PankouData) value, quoteInfo);
        }
    }

    /** The related listing (ADR or H share) as one cell: its name, price and change rate. */
    public static PankouData processData(QuotePanel panel, ADRHStockData data, LinkedHashMap linkedHashMap) {
        // With null data, the fresh cell is returned with no name and its initial "--" value.
        PankouData cell = new PankouData(0);
        if (data == null) return cell;
        cell.setName(data.getDisplay_name());
        // The value joins two parts with a space: the price, formatted at the listing's own price
        // base, and the signed change rate followed by a percent sign.
        cell.setValue(Utils.reBuildNum(data.getPrice_base(), data.getNow()) + " "
                + Utils.reBuildNumWidthSign(2, data.getRoc()) + "%");
        // A null change counts as 0.
        cell.setValueColor(WeixinOpener.getPriceTextColor(value(data.getChange())));
        return cell;
    }

    public static void onQuoteRefresh(QuotePanel panel, PankouData data, QuoteInfo quoteInfo) {
        // The label is refreshed on every update, before the field group is chosen.
        panel.onTickUpdate(data, quoteInfo);
        switch (data.getKey()) {
            case QuoteFields.HIGH: case QuoteFields.OPEN: case QuoteFields.LOW: case QuoteFields.PREV_CLOSE:
            case QuoteFields.HIGH_52_WEEK: case QuoteFields.LOW_52_WEEK: case QuoteFields.AVERAGE_PRICE:
            case QuoteFields.HISTORICAL_HIGH: case QuoteFields.HISTORICAL_LOW:
                panel.onQuoteUpdate(quoteInfo, data);
                break;
            case QuoteFields.DIVIDEND_TTM: case QuoteFields.DIVIDEND_YIELD:
                panel.onVolumeUpdate(quoteInfo, data);
                break;
            case QuoteFields.PREMIUM:
                panel.onPriceUpdate(quoteInfo, data);
                break;
            // LOT_SIZE and PRICE_SPREAD are routed here, but onOrderUpdate has no case for them,
            // so they show "--".
            case QuoteFields.VOLUME: case QuoteFields.TURNOVER: case QuoteFields.TURNOVER_RATE:
            case QuoteFields.VOLUME_RATIO: case QuoteFields.AMPLITUDE: case QuoteFields.LOT_SIZE:
            case QuoteFields.PRICE_SPREAD:
                panel.onOrderUpdate(quoteInfo, data);
                break;
            // Any key not listed, including every valuation, warrant and option key, goes to
            // onDetailUpdate. A key that method does not know also ends as "--".
            default:
                panel.onDetailUpdate(quoteInfo, data);
        }
    }

    public static void onTickUpdate(QuotePanel panel, PankouData data, QuoteInfo quoteInfo) {
        // A nameRes of 0 means the key has no label resource, so the existing name is kept.
        int res = QuoteFields.nameRes(data.getKey());
        if (res != 0) data.setName(BaseApplication.get().getString(res));
    }

    public static void onQuoteUpdate(QuotePanel panel, QuoteInfo quoteInfo, PankouData data) {
        // Without quote data, every price field shows "--" in the default colour.
        QuoteData quote = quoteInfo == null ? null : quoteInfo.getQuote_data();
        if (quote == null) {
            none(data);
            return;
        }
        Double price;
        switch (data.getKey()) {
            case QuoteFields.HIGH: price = quote.getHigh(); break;
            case QuoteFields.OPEN: price = quote.getOpen(); break;
            case QuoteFields.LOW: price = quote.getLow(); break;
            case QuoteFields.PREV_CLOSE: price = quote.getPclose(); break;
            case QuoteFields.HIGH_52_WEEK: price = quote.getWeek52_high(); break;
            case QuoteFields.LOW_52_WEEK: price = quote.getWeek52_low(); break;
            case QuoteFields.HISTORICAL_HIGH: price = quote.getHistoryHigh(); break;
            case QuoteFields.HISTORICAL_LOW: price = quote.getHistoryLow(); break;
            // Average price is turnover divided by volume; for example, 1,000,000 over 40,000
            // shares gives 25.0. A null or zero volume or a null amount gives no value instead of
            // dividing by zero.
            case QuoteFields.AVERAGE_PRICE:
                Long volume = quote.getVolume();
                price = volume == null || volume == 0 || quote.getAmount() == null ? null : quote.getAmount() / volume;
                break;
            default: price = null;
        }
        if (price == null) {
            none(data);
            return;
        }
        // The price is formatted with the quote's price base, as every price in this class is.
        data.setValue(Utils.reBuildNum(quoteInfo.getPrice_base(), price));
        // The colour compares the price with the previous close, taken as 0 when missing: a higher
        // price gives signum 1 and the rise colour, a lower one gives -1. For PREV_CLOSE itself
        // the difference is 0, which gives the flat colour. Only the first colour of the pair is
        // used.
        int[] colors = panel.getColors((int) Math.signum(price - value(quote.getPclose())), 0,
                data.getKey() != QuoteFields.PREV_CLOSE);
        data.setValueColor(colors[0]);
    }

    public static void onOrderUpdate(QuotePanel panel, QuoteInfo quoteInfo, PankouData data) {
        QuoteData quote = quoteInfo == null ? null : quoteInfo.getQuote_data();
        String text = null;
        if (quote != null) {
            switch (data.getKey()) {
                case QuoteFields.VOLUME:
                    // Volume and turnover are shortened with a K, M or B suffix by largeNumber.
                    text = quote.getVolume() == null ? null : largeNumber(quote.getVolume());
                    break;
                case QuoteFields.TURNOVER:
                    text = quote.getAmount() == null ? null : largeNumber(quote.getAmount());
                    break;
                case QuoteFields.TURNOVER_RATE: text = percent(quote.getTurnover_rate()); break;
                case QuoteFields.AMPLITUDE: text = percent(quote.getAmp()); break;
                case QuoteFields.VOLUME_RATIO:
                    text = quote.getVolume_ratio() == null ? null : Utils.reBuildNum(2, quote.getVolume_ratio());
                    break;
                default:
            }
        }
        // A key without a case here, or missing data, leaves "--"; the colour is always reset to
        // the default.
        data.setValue(text == null ? NONE : text);
        data.setValueColor(0);
    }

    /** Dividend fields; only the stock's dividend yield comes with the quote. */
    public static void onVolumeUpdate(QuotePanel panel, QuoteInfo quoteInfo, PankouData data) {
        StockData stock = quoteInfo == null || quoteInfo.getQuote_data() == null ? null : quoteInfo.getQuote_data().getStockData();
        // DIVIDEND_TTM has no source in the quote, so it always shows "--".
        String text = data.getKey() == QuoteFields.DIVIDEND_YIELD && stock != null ? percent(stock.getDividend_yield_ratio()) : null;
        set(data, text);
    }

    /** Premium of a fund, else of a warrant. */
    public static void onPriceUpdate(QuotePanel panel, QuoteInfo quoteInfo, PankouData data) {
        QuoteData quote = quoteInfo == null ? null : quoteInfo.getQuote_data();
        Double premium = null;
        // When a quote has both fund and warrant data, the fund's premium is shown.
        if (quote != null && quote.getFundData() != null) {
            premium = quote.getFundData().getPremium();
        } else if (quote != null && quote.getWarrantData() != null) {
            premium = quote.getWarrantData().getPremium();
        }
        set(data, percent(premium));
    }

    /** Valuation (stock), warrant and option fields. */
    public static void onDetailUpdate(QuotePanel panel, QuoteInfo quoteInfo, PankouData data) {
        QuoteData quote = quoteInfo == null ? null : quoteInfo.getQuote_data();
        if (quote == null) {
            none(data);
            return;
        }
        // Each sub-object is null unless the security is of that type, so a field of another type
        // reads as "--".
        StockData stock = quote.getStockData();
        WarrantData warrant = quote.getWarrantData();
        OptionData option = quote.getOptionData();
        String text = null;
        switch (data.getKey()) {
            case QuoteFields.PE_TTM: text = stock == null ? null : number(stock.getPe_ttm()); break;
            case QuoteFields.PE_STATIC: text = stock == null ? null : number(stock.getPe()); break;
            case QuoteFields.PB_RATIO: text = stock == null ? null : number(stock.getPb()); break;
            case QuoteFields.MARKET_CAP:
                text = stock == null || stock.getMarket_value() == null ? null : largeNumber(stock.getMarket_value());
                break;
            case QuoteFields.FLOAT_MARKET_CAP:
                text = stock == null || stock.getFloat_value() == null ? null : largeNumber(stock.getFloat_value());
                break;
            // Implied volatility and delta come from the warrant when there is one, else from the
            // option.
            case QuoteFields.IMPLIED_VOLATILITY:
                text = percent(warrant != null ? warrant.getImplied_volatility() : option == null ? null : option.getImplied_volatility());
                break;
            case QuoteFields.DELTA:
                text = number(warrant != null ? warrant.getDelta() : option == null ? null : option.getDelta());
                break;
            case QuoteFields.GAMMA: text = option == null ? null : number(option.getGamma()); break;
            case QuoteFields.THETA: text = option == null ? null : number(option.getTheta()); break;
            case QuoteFields.VEGA: text = option == null ? null : number(option.getVega()); break;
            case QuoteFields.RHO: text = option == null ? null : number(option.getRho()); break;
            case QuoteFields.TIME_VALUE: text = option == null ? null : number(option.getTimeValue()); break;
            case QuoteFields.INTRINSIC_VALUE: text = option == null ? null : number(option.getInValue()); break;
            case QuoteFields.OPEN_INTEREST:
                text = option == null || option.getOpenInt() == null ? null : largeNumber(option.getOpenInt());
                break;
            case QuoteFields.GEARING: text = warrant == null ? null : number(warrant.getGearing()); break;
            // These fields are formatted by QuoteFormatter from the whole QuoteInfo; a null result
            // still becomes "--" through set.
            case QuoteFields.CALL_PRICE: text = QuoteFormatter.formatCallPrice(quoteInfo); break;
            case QuoteFields.STRIKE_PRICE: text = QuoteFormatter.formatStrikePrice(quoteInfo); break;
            case QuoteFields.CONVERSION_RATIO: text = QuoteFormatter.formatConversionRatio(quoteInfo); break;
            case QuoteFields.EFFECTIVE_LEVERAGE: text = QuoteFormatter.formatEffGearing(quoteInfo); break;
            case QuoteFields.OUTSTANDING_RATIO: text = QuoteFormatter.formatOutstandingPct(quoteInfo); break;
            case QuoteFields.MONEYNESS: text = QuoteFormatter.formatMoneyness(quoteInfo); break;
            case QuoteFields.BREAK_EVEN_POINT:
                // The break-even point is a price, so it uses the quote's price base instead of 2
                // decimals.
                text = warrant == null || warrant.getBreakeven_point() == null ? null
                        : Utils.reBuildNum(quoteInfo.getPrice_base(), warrant.getBreakeven_point());
                break;
            default:
        }
        set(data, text);
    }

    public static void onCodeUpdate(QuotePanel panel, PankouData data, String code) {
        // The code string is stored unchanged as the cell's arrow.
        data.setArrow(code);
    }

    /**
     * {value colour, label colour} for a value i against a base j: rise, fall or flat colour; the
     * label takes the value's colour only when flag is set, else the default (0).
     */
    public static int[] getColors(QuotePanel panel, int i, int j, boolean flag) {
        // Only the difference i - j matters. For example, i = 1 and j = 0 give the rise colour,
        // and with flag false the result is {rise colour, 0}.
        int color = WeixinOpener.getPriceTextColor(i - j);
        return new int[]{color, flag ? color : 0};
    }

    public static void showCeilFloorDialog(QuotePanel panel, View view) {
        Context context = view.getContext();
        Object tag = view.getTag();
        // The tapped view must carry its QuoteInfo as its tag. Any other tag shows both limits as
        // "--" and uses a price base of 3.
        QuoteData quote = tag instanceof QuoteInfo ? ((QuoteInfo) tag).getQuote_data() : null;
        int base = tag instanceof QuoteInfo ? ((QuoteInfo) tag).getPrice_base() : 3;
        String ceil = quote == null || quote.getUpperLimit() == null ? NONE : Utils.reBuildNum(base, quote.getUpperLimit());
        String floor = quote == null || quote.getLowerLimit() == null ? NONE : Utils.reBuildNum(base, quote.getLowerLimit());
        // The dialog has only an OK button with no listener, which simply closes it.
        new AlertDialog.Builder(context)
                .setTitle(R.string.pankou_ceil_floor_title)
                .setMessage(context.getString(R.string.pankou_ceil_floor_tip, ceil, floor))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    private static void none(PankouData data) {
        data.setValue(NONE);
        data.setValueColor(0);
    }

    /**
     * Like none, but writes the text when there is one; a null text means the field is absent.
     */
    private static void set(PankouData data, String text) {
        data.setValue(text == null ? NONE : text);
        data.setValueColor(0);
    }

    private static String number(Double d) {
        return d == null ? null : Utils.reBuildNum(2, d);
    }

    /**
     * Missing values count as 0, so colour comparisons never unbox a null.
     */
    private static double value(Double d) {
        return d == null ? 0 : d;
    }

    /**
     * Two decimals with a percent sign appended; the value is shown as given, not multiplied by
     * 100.
     */
    private static String percent(Double d) {
        return d == null ? null : Utils.reBuildNum(2, d) + "%";
    }

    /**
     * Picks the largest of B, M and K whose threshold the absolute value reaches. For example,
     * 2,500,000 becomes 2.5 with M appended, -2,500,000 becomes -2.5 with M, and 999 gets no
     * suffix and 0 decimals.
     */
    private static String largeNumber(double n) {
        double abs = Math.abs(n);
        if (abs >= 1e9) return Utils.reBuildNum(2, n / 1e9) + "B";
        if (abs >= 1e6) return Utils.reBuildNum(2, n / 1e6) + "M";
        if (abs >= 1e3) return Utils.reBuildNum(2, n / 1e3) + "K";
        return Utils.reBuildNum(0, n);
    }
}

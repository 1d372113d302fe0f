/*
 * Static helpers that turn a QuoteInfo (live quote data, static stock info and market status), a
 * warrant record, a position level or a raw number into display text, colors and drawables for a
 * quote screen. Most formatters walk a null-checked chain down to one field and return the "--"
 * placeholder when any link is missing. Prices use the quote's price base as their decimal count,
 * while percentages and ratios mostly use two decimals. Large amounts funnel through
 * formatLargeNumber or formatLargeCount, which pick thousand-based or ten-thousand-based unit
 * patterns by app language. Most color getters end in getColorForChange, so zero, rise and fall
 * are decided in one place. No state is kept between calls.
 */
package format;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.api.bean.IpoInfo;
import com.fentalor.stock.module.quote.stockquote.api.bean.StockWarrant;
import com.fentalor.stock.utils.StockUtils2;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.utils.ResUtils;
import com.yx.basic.base.BaseApplication;
import com.yx.basic.common.Global;
import com.yx.basic.common.HttpDomainPath;
import com.yx.basic.common.SingleManager;
import com.yx.basic.model.constant.CurrencyType;
import com.yx.basic.utils.DateUtil;
import com.yx.basic.utils.Utils;
import com.yx.quote.conduct.http.api.response.HistorySignalResponse;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.quote.MarketStatusInfo;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;
import com.yx.quote.domainmodel.model.quote.data.PositionQuoteData;
import com.yx.quote.domainmodel.model.quote.data.QuoteData;
import com.yx.quote.domainmodel.model.quote.data.SimpleQuoteData;
import com.yx.quote.domainmodel.model.quote.data.secu.StockData;
import com.yx.quote.domainmodel.model.quote.data.secu.bean.ADRHStockData;
import com.yx.quote.domainmodel.model.quote.data.secu.bean.CASData;
import com.yx.quote.domainmodel.model.quote.data.secu.bean.RelativeStockData;
import com.yx.quote.domainmodel.model.secu.info.WarrantInfo;

import fund.FundAssetTypeNames;
import kline.settings.KLineSettings;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Objects;

/**
 * Holds no fields and is used only through its static methods; being abstract, it is never
 * instantiated directly.
 */
public abstract class QuoteFormatter {

    /**
     * Time value is printed with a fixed two-decimal precision instead of the quote's price base.
     * A missing quote, quote data or option data gives "--".
     */
    public static String formatTimeValue(QuoteInfo quoteInfo) {
        if (quoteInfo == null || quoteInfo.getQuote_data() == null || quoteInfo.getQuote_data().getOptionData() == null) {
            return "--";
        }

        return Utils.reBuildNumWithoutZero(2, quoteInfo.getQuote_data().getOptionData().getTimeValue());
    }

    /**
     * The date source depends on the instrument. A US stock option reads its option expiry date,
     * and anything else reads the warrant maturity date. If the matching info object is absent,
     * the "--" default stays.
     */
    public static String formatExpiryDate(QuoteInfo quoteInfo) {


        String expiryDate = "--";

        if(quoteInfo != null && quoteInfo.getStock()!=null){
            Stock stock = quoteInfo.getStock();
            if(stock.isUSStockOpt()){
                if(stock.getOptionInfo()!=null){
                    expiryDate = DateUtil.formatQuoteTimeToYYYYMMDD(stock.getOptionInfo().getExpDate());
                }
            }else {
                if(stock.getWarrantInfo()!=null){
                    expiryDate = DateUtil.formatQuoteTimeToYYYYMMDD(stock.getWarrantInfo().getMaturity_date());
                }
            }
        }
        // An empty string from DateUtil is replaced by "--" too, so a missing source and an empty
        // formatted date read the same.
        return TextUtils.isEmpty(expiryDate)?"--":expiryDate;
    }

    /**
     * Theta, like the delta, gamma, vega and rho formatters below, uses the quote's price base as
     * its decimal count. Time value, intrinsic value and implied volatility use a fixed 2 instead.
     */
    public static String formatTheta(QuoteInfo quoteInfo) {

        if(quoteInfo == null || quoteInfo.getQuote_data()==null || quoteInfo.getQuote_data().getOptionData()==null){
            return "--";
        }

        return Utils.reBuildNumWithoutZero(quoteInfo.getPrice_base(), quoteInfo.getQuote_data().getOptionData().getTheta());
    }

    public static String formatDelta(QuoteInfo quoteInfo) {

        if(quoteInfo == null || quoteInfo.getQuote_data()==null || quoteInfo.getQuote_data().getOptionData()==null){
            return "--";
        }

        return Utils.reBuildNumWithoutZero(quoteInfo.getPrice_base(), quoteInfo.getQuote_data().getOptionData().getDelta());

    }

    public static String formatGamma(QuoteInfo quoteInfo) {

        if(quoteInfo == null || quoteInfo.getQuote_data()==null || quoteInfo.getQuote_data().getOptionData()==null){
            return "--";
        }

        return Utils.reBuildNumWithoutZero(quoteInfo.getPrice_base(), quoteInfo.getQuote_data().getOptionData().getGamma());
    }

    public static String formatVega(QuoteInfo quoteInfo) {

        if(quoteInfo == null || quoteInfo.getQuote_data()==null || quoteInfo.getQuote_data().getOptionData()==null){
            return "--";
        }
        return Utils.reBuildNumWithoutZero(quoteInfo.getPrice_base(), quoteInfo.getQuote_data().getOptionData().getVega());
    }

    public static String formatRho(QuoteInfo quoteInfo) {

        if(quoteInfo == null || quoteInfo.getQuote_data()==null || quoteInfo.getQuote_data().getOptionData()==null){
            return "--";
        }

        return Utils.reBuildNumWithoutZero(quoteInfo.getPrice_base(), quoteInfo.getQuote_data().getOptionData().getRho());
    }

    public static String formatInValue(QuoteInfo quoteInfo) {

        if(quoteInfo == null || quoteInfo.getQuote_data() == null
        || quoteInfo.getQuote_data().getOptionData() == null){
            return "--";
        }

        return Utils.reBuildNumWithoutZero(2, quoteInfo.getQuote_data().getOptionData().getInValue());
    }

    /**
     * Implied volatility goes through reBuildNum rather than the WithoutZero variant, and a
     * percent sign is added after formatting.
     */
    public static String formatOptionIv(QuoteInfo quoteInfo) {
        if(quoteInfo == null || quoteInfo.getQuote_data() == null
                || quoteInfo.getQuote_data().getOptionData() == null){
            return "--";
        }
        // A zero implied volatility, within Utils.doubleEqualsZero's tolerance, counts as no data
        // and shows "--" rather than a zero percentage.
        if (Utils.doubleEqualsZero(quoteInfo.getQuote_data().getOptionData().getImplied_volatility())) {
            return "--";
        }
        return Utils.reBuildNum(2, quoteInfo.getQuote_data().getOptionData().getImplied_volatility())+"%";
    }

    // 17位时间戳(yyyyMMddHHmmssSSS)取出 HH:mm:ss
    public static String formatTimeFromLong(long time) {
        // Works on the decimal digits of the long. Only a 17-character value passes, so a shorter
        // or longer number returns an empty string, and so does a negative one, because its minus
        // sign counts toward the length.
        StringBuilder stringBuilder = new StringBuilder(String.valueOf(time));
        if (stringBuilder.length() != 17)
            return "";

        // The colon at offset 12 goes in first so that offset 10 still points at the same digit.
        // Doing the inserts in the other order would shift the second one. Trace with
        // 12345678901234567: after both inserts the text is 1234567890:12:34567, and characters 8
        // to 15 give 90:12:34.
        stringBuilder.insert(12, ":")
                .insert(10, ":");


        return stringBuilder.substring(8, 16);
    }

    // 17位时间戳(yyyyMMddHHmmssSSS)取出 yyyy-MM-dd
    public static String formatCompactDate(long dateTime) {
        // Uses the same 17-character rule as formatTimeFromLong and returns an empty string
        // otherwise.
        StringBuilder stringBuilder = new StringBuilder(String.valueOf(dateTime));
        if (stringBuilder.length() != 17)
            return "";

        // The dash at 6 goes in before the dash at 4 so both offsets stay valid. 12345678901234567
        // becomes 1234-56-78901234567, and its first ten characters, 1234-56-78, are returned.
        stringBuilder.insert(6, "-").insert(4, "-");

        return stringBuilder.substring(0, 10);

    }

    /**
     * Compares only a time of day: the last eight characters of a 19-character server time against
     * an 8-character grey end time. A null item, an empty value or a wrong length gives false
     * rather than an exception.
     */
    public static boolean isAfterGreyTimeEnd(IpoInfo item) {
        boolean result = false;
        if (item != null
                && !TextUtils.isEmpty(item.getServerTime())
                && !TextUtils.isEmpty(item.getGreyTimeEnd())
                && item.getServerTime().length() == 19
                && item.getGreyTimeEnd().length() == 8) {

            // Removing the colons turns fixed-width clock strings into numbers that order like the
            // times. For example, 17:05:00 against 16:30:00 becomes 170500 against 163000, which
            // gives true. The remaining characters must be digits for Long.parseLong.
            String nowTime = item.getServerTime().substring(11);
            nowTime = nowTime.replaceAll(":","");
            String greyTimeEnd = item.getGreyTimeEnd();
            greyTimeEnd = greyTimeEnd.replaceAll(":","");

            long a = Long.parseLong(nowTime);
            long b = Long.parseLong(greyTimeEnd);
            // The comparison is strict, so a server time equal to the end time does not count as
            // after it.
            result = a > b;
        }
        return result;
    }

    /**
     * Mirrors isAfterGreyTimeEnd with the same length checks, but against the grey begin time.
     */
    public static boolean isBeforeGreyTimeBegin(IpoInfo item) {
        boolean result = false;
        if (item != null
                && !TextUtils.isEmpty(item.getServerTime())
                && !TextUtils.isEmpty(item.getGreyTimeBegin())
                && item.getServerTime().length() == 19
                && item.getGreyTimeBegin().length() == 8) {
            String nowTime = item.getServerTime().substring(11);
            nowTime = nowTime.replaceAll(":","");
            String greyTimeBegin = item.getGreyTimeBegin();
            greyTimeBegin = greyTimeBegin.replaceAll(":","");

            long a = Long.parseLong(nowTime);
            long b = Long.parseLong(greyTimeBegin);
            // Strictly less, so the exact begin time counts as not before.
            result = a < b;
        }
        return result;
    }

    /**
     * Goes through the warrant data via getWarrantRelativeStock. A quote with no warrant data
     * yields null here, even though getLeadStock may still find an index lead stock.
     */
    public static Stock getRelativeStock(QuoteInfo quoteInfo) {
        RelativeStockData data = getWarrantRelativeStock(quoteInfo);
        if(data==null){
            return null;
        }
        return data.getStock();
    }

    /**
     * Reads the lead stock from index data. Callers get null both when the quote has no index data
     * and when the lead stock itself is absent.
     */
    public static RelativeStockData getLeadStock(QuoteInfo quoteInfo) {

        if(quoteInfo == null || quoteInfo.getQuote_data() == null
        || quoteInfo.getQuote_data().getIndexData()==null){
            return null;
        }
        return quoteInfo.getQuote_data().getIndexData().getLead_stock();
    }

    public static RelativeStockData getWarrantRelativeStock(QuoteInfo quoteInfo){
        if(quoteInfo == null || quoteInfo.getQuote_data() == null || quoteInfo.getQuote_data().getWarrantData() ==null){
            return null;
        }
        return quoteInfo.getQuote_data().getWarrantData().getRelative_stock_data();
    }

    public static String getRelativeStockName(QuoteInfo quoteInfo){
        RelativeStockData data = getWarrantRelativeStock(quoteInfo);
        return getStockNameOf(data);
    }

    /**
     * Accepts a holder from getWarrantRelativeStock or getLeadStock. A null holder, a null stock
     * or an empty name all give "--".
     */
    public static String getStockNameOf(RelativeStockData data) {
        if(data==null || data.getStock()==null || TextUtils.isEmpty(data.getStock().getName())){
            return "--";
        }
        return data.getStock().getName();
    }

    /**
     * Passes sign=false, so positive values get no plus. Negatives still get their minus from
     * formatLargeNumber.
     */
    public static String formatLargeNumberNoSign(double number, int precision) {
        return formatLargeNumber(number, precision, false);
    }

    /** The full number with thousands separators and no unit, up to two decimals. */
    public static String formatPlainNumber(double number) {
        // NaN and infinities would otherwise print as DecimalFormat's symbols for them, so they
        // map to the placeholder instead.
        if (Double.isNaN(number) || Double.isInfinite(number)) {
            return "--";
        }
        // Grouping and decimal characters follow the default locale. Under an English locale,
        // 1234567.891 prints as 1,234,567.89. Since the fraction digits are optional, 5.0 prints
        // as 5.
        return new DecimalFormat("#,##0.##").format(number);
    }

    /**
     * Builds a DecimalFormat with as many optional fraction digits as precision asks for. It then
     * divides the absolute value by a million or a thousand, whichever it reaches first, and
     * appends M or k.
     */
    public static String formatFixedNumber(double number, int precision) {
        double absNumber = Math.abs(number);

        StringBuilder stringBuilder = new StringBuilder();
        // A precision of 1 or less still yields the pattern "#.#", so a zero or negative precision
        // allows one decimal.
        if (precision <= 1)
            stringBuilder.append("#");
        else
            for (int i = 0; i < precision; i++) {
                stringBuilder.append("#");
            }

        NumberFormat formator = new DecimalFormat("#." + stringBuilder);
        String value;
        // Trace: 1234567 with precision 3 divides to 1.234567. DecimalFormat's default half-even
        // rounding makes that 1.235, so the result is 1.235M. 4500 becomes 4.5k, and 800 stays
        // 800.
        if (absNumber / 1000000 >= 1) {
            value = formator.format(absNumber / 1000000) + "M";
        } else if (absNumber / 1000 >= 1) {
            value = formator.format(absNumber / 1000) + "k";
        } else {
            value = formator.format(absNumber);
        }

        // The minus goes on last because all the scaling works on the absolute value, so -4500
        // gives -4.5k.
        if (number < 0)
            value = "-" + value;

        return value;
    }


    /**
     * Prints one fixed decimal with k or M, and a whole number below a thousand. Locale.CHINA pins
     * the decimal point to '.' whatever the device locale. Examples: 1500 gives 1.5k, 2500000
     * gives 2.5M, 999.6 rounds to 1000, and -1500 gives -1.5k.
     */
    public static String formatCompactAmount(double number) {
        double absNumber = Math.abs(number);
        String value;
        if (absNumber / 1000000 >= 1) {
            value = String.format(Locale.CHINA, "%1$.1fM", absNumber / 1000000);
        } else if (absNumber / 1000 >= 1) {
            value = String.format(Locale.CHINA, "%1$.1fk", absNumber / 1000);
        } else {
            value = String.format(Locale.CHINA, "%1$.0f", absNumber);
        }

        if (number < 0)
            value = "-" + value;

        return value;
    }

    // 按语言以 十亿/百万/千 或 万亿/亿/万 为单位格式化，sign 为 true 时正数加 "+"
    public static String formatLargeNumber(double number, int precision, boolean sign) {
        // The thresholds are tested on the absolute value so negatives scale like positives. The
        // minus is added back after the unit pattern is filled.
        double absNumber = Math.abs(number);

        String value;

        // Language type 3 selects the thousand, million and billion units, and every other
        // language value selects ten-thousand-based ones. Each unit resource string is used as a
        // format pattern that receives the already rounded number as its only argument.
        if(Global.getAppLangType()==3) {
            // Trace with precision 2: 1234567 is below a billion but reaches a million, so 1.23
            // fills the million pattern. 5678 reaches a thousand and puts 5.68 in the thousand
            // pattern.
            if (absNumber / 1000000000 >= 1) {
                value = String.format(ResUtils.getStringFromTop(R.string.prefix_billion),
                        String.format("%1$." + precision + "f", absNumber / 1000000000));
            } else if (absNumber / 1000000 >= 1) {
                value = String.format(ResUtils.getStringFromTop(R.string.prefix_million),
                        String.format("%1$." + precision + "f", absNumber / 1000000));
            } else if (absNumber / 1000 >= 1) {
                value = String.format(ResUtils.getStringFromTop(R.string.prefix_thousand),
                        String.format("%1$." + precision + "f", absNumber / 1000));
            } else {
                // Below a thousand no unit is added, but precision still applies, so 999 at
                // precision 2 prints with two decimals. The inner String.format calls use the
                // default locale, unlike formatCompactAmount.
                value = String.format("%1$." + precision + "f", absNumber);
            }
        }else {
            // Trace with precision 2: 123456789 reaches 10^8, so 1.23 fills the yi pattern. 12345
            // reaches 10^4 and puts 1.23 in the wan pattern. 9999 gets no unit.
            if (absNumber / 1000000000000L >= 1) {
                // 万亿
                value = String.format(ResUtils.getStringFromTop(R.string.prefix_trillion),
                        String.format("%1$." + precision + "f", absNumber / 1000000000000L));
            }else if (absNumber / 100000000 >= 1) {
                // 亿
                value = String.format(ResUtils.getStringFromTop(R.string.prefix_yi),
                        String.format("%1$." + precision + "f", absNumber / 100000000));
            } else if (absNumber / 10000 >= 1) {
                // 万
                value = String.format(ResUtils.getStringFromTop(R.string.prefix_wan),
                        String.format("%1$." + precision + "f", absNumber / 10000));
            } else {
                value = String.format("%1$." + precision + "f", absNumber);
            }
        }

        // Zero gets no minus, and neither does negative zero, because -0.0 < 0 is false.
        if (number < 0) {
            value = "-" + value;
        }

        // The plus is added only when sign is requested and the number is strictly positive. With
        // sign at precision 2, 5 becomes +5.00, and 0 stays unsigned.
        return sign && number > 0 ? "+" + value : value;

    }

    /**
     * Unsigned shortcut: positives get no plus, but negatives keep their minus.
     */
    public static String formatLargeCount(double number) {
        return formatLargeCount(number, false);
    }

    // 同 formatLargeNumber，带单位时保留两位小数，不带单位时取整
    public static String formatLargeCount(double number, boolean sign) {
        // Uses the same thresholds and language split as formatLargeNumber, but the precision is
        // fixed: two decimals once a unit applies, and a whole number otherwise. Under the
        // ten-thousand units, 9876.5 prints 9877 with no unit and 98765 puts 9.88 in the wan
        // pattern.
        double absNumber = Math.abs(number);

        String value;

        if(Global.getAppLangType()==3) {
            if (absNumber / 1000000000 >= 1) {
                value = String.format(ResUtils.getStringFromTop(R.string.prefix_billion),
                        String.format("%1$.2f", absNumber / 1000000000));
            } else if (absNumber / 1000000 >= 1) {
                value = String.format(ResUtils.getStringFromTop(R.string.prefix_million),
                        String.format("%1$.2f", absNumber / 1000000));
            } else if (absNumber / 1000 >= 1) {
                value = String.format(ResUtils.getStringFromTop(R.string.prefix_thousand),
                        String.format("%1$.2f", absNumber / 1000));
            } else {
                value = String.format("%1$.0f", absNumber);
            }
        }else {
            if (absNumber / 1000000000000L >= 1) {
                // 万亿
                value = String.format(ResUtils.getStringFromTop(R.string.prefix_trillion),
                        String.format("%1$.2f", absNumber / 1000000000000L));
            }else if (absNumber / 100000000 >= 1) {
                // 亿
                value = String.format(ResUtils.getStringFromTop(R.string.prefix_yi),
                        String.format("%1$.2f", absNumber / 100000000));
            } else if (absNumber / 10000 >= 1) {
                // 万
                value = String.format(ResUtils.getStringFromTop(R.string.prefix_wan),
                        String.format("%1$.2f", absNumber / 10000));
            } else {
                value = String.format("%1$.0f", absNumber);
            }
        }

        if (number < 0) {
            value = "-" + value;
        }

        return sign && number > 0 ? "+" + value : value;
    }

    /**
     * The unsigned, two-decimal form of formatLargeNumber. Most amount, share, volume and quantity
     * fields in this class go through it.
     */
    public static String formatLargeAmount(double number) {
        return formatLargeNumber(number, 2, false);
    }

    /**
     * Zero, within Utils.doubleEqualsZero's tolerance, means no value and shows "--". Every other
     * number, negatives included, goes to formatLargeAmount.
     */
    public static String formatOptionalAmount(double number) {
        if (Utils.doubleEqualsZero(number)) {
            return "--";
        } else {
            return formatLargeAmount(number);
        }
    }

    /**
     * OTC fund stocks show "--" for turnover amount. The same check appears for amplitude,
     * turnover rate, volume ratio, the 5-day change, P/E, P/B and market value.
     */
    public static String formatAmount(QuoteInfo model) {

        if(model==null || model.getQuote_data() ==null || model.getStock().isOtcFundStock()){
            return "--";
        }

        return  formatLargeAmount(model.getQuote_data().getAmount());

    }

    /**
     * 今年以来涨跌幅
     * @param model
     * @return
     */
    public static String getThisYearRoc(QuoteInfo model) {
        if(model==null || model.getQuote_data() ==null){
            return "--";
        }

        // Signed through Utils.reBuildNumWidthSign at two decimals, then a percent sign is
        // appended. The period-change formatters below follow the same pattern.
        return Utils.reBuildNumWidthSign(2, model.getQuote_data().getThisYearRoc()) + "%";
    }

    /**
     * 涨跌幅
     * @param quoteInfo
     * @return
     */
    public static String formatRoc(QuoteInfo quoteInfo) {
        if(quoteInfo==null || quoteInfo.getQuote_data() ==null){
            return "--";
        }

        return Utils.reBuildNumWidthSign(2, quoteInfo.getQuote_data().getRoc()) + "%";
    }

    /**
     * 振幅
     * @param quoteInfo
     * @return
     */
    public static String formatAmplitude(QuoteInfo quoteInfo) {
        if(quoteInfo==null || quoteInfo.getQuote_data() ==null || quoteInfo.getStock().isOtcFundStock()){
            return "--";
        }

        // Amplitude uses the unsigned reBuildNum rather than the signed variant used for the
        // change percentages.
        return Utils.reBuildNum(2, quoteInfo.getQuote_data().getAmp()) + "%";
    }

    /**
     * 最高
     * @param quoteInfo
     * @return
     */
    public static String formatHigh(QuoteInfo quoteInfo) {
        if(quoteInfo==null || quoteInfo.getQuote_data() ==null ){
            return "--";
        }

        // Prices use the quote's price base as the decimal count, so high, low, open, close and
        // previous close of one quote share the same precision.
        return Utils.reBuildNumWithoutZero(quoteInfo.getPrice_base(), quoteInfo.getQuote_data().getHigh());
    }

    /**
     * 最低
     * @param quoteInfo
     * @return
     */
    public static String formatLow(QuoteInfo quoteInfo) {
        if(quoteInfo==null || quoteInfo.getQuote_data() ==null ){
            return "--";
        }

        return Utils.reBuildNumWithoutZero(quoteInfo.getPrice_base(), quoteInfo.getQuote_data().getLow());
    }

    /**
     * 开盘
     * @param quoteInfo
     * @return
     */
    public static String formatOpen(QuoteInfo quoteInfo) {
        if(quoteInfo==null || quoteInfo.getQuote_data() ==null ){
            return "--";
        }

        return Utils.reBuildNumWithoutZero(quoteInfo.getPrice_base(), quoteInfo.getQuote_data().getOpen());
    }

    /**
     * 收盘
     * @param quoteInfo
     * @return
     */
    public static String formatClose(QuoteInfo quoteInfo) {
        if(quoteInfo==null || quoteInfo.getQuote_data() ==null ){
            return "--";
        }

        return Utils.reBuildNumWithoutZero(quoteInfo.getPrice_base(), quoteInfo.getQuote_data().getClose());
    }

    /**
     * 昨收
     * @param quoteInfo
     * @return
     */
    public static String formatPclose(QuoteInfo quoteInfo) {
        if(quoteInfo==null || quoteInfo.getQuote_data() ==null ){
            return "--";
        }


        return Utils.reBuildNumWithoutZero(quoteInfo.getPrice_base(), quoteInfo.getQuote_data().getPclose());
    }

    /**
     * 10日涨跌幅
     * @param quoteInfo
     * @return
     */
    public static String formatPctChg10day(QuoteInfo quoteInfo) {
        if(quoteInfo==null || quoteInfo.getQuote_data()== null){
            return "--";
        }

        return Utils.reBuildNumWidthSign(2, quoteInfo.getQuote_data().getPctChg10day()) +"%";
    }

    /**
     * 60日涨跌幅
     * @param quoteInfo
     * @return
     */
    public static String formatPctChg60day(QuoteInfo quoteInfo) {
        if(quoteInfo==null || quoteInfo.getQuote_data()== null){
            return "--";
        }

        return Utils.reBuildNumWidthSign(2,quoteInfo.getQuote_data().getPctChg60day()) +"%";
    }
    /**
     * 120日涨跌幅
     * @param quoteInfo
     * @return
     */
    public static String formatPctChg120day(QuoteInfo quoteInfo) {
        if(quoteInfo==null || quoteInfo.getQuote_data()== null){
            return "--";
        }

        return Utils.reBuildNumWidthSign(2,quoteInfo.getQuote_data().getPctChg120day()) +"%";
    }

    /**
     * 250日涨跌幅
     * @param quoteInfo
     * @return
     */
    public static String formatPctChg250day(QuoteInfo quoteInfo) {
        if(quoteInfo==null || quoteInfo.getQuote_data()== null){
            return "--";
        }

        return Utils.reBuildNumWidthSign(2,quoteInfo.getQuote_data().getPctChg250day()) +"%";
    }


    /**
     * 换手率
     * @param quoteInfo
     * @return
     */
    public static String formatTurnoverRate(QuoteInfo quoteInfo) {
        if(quoteInfo==null || quoteInfo.getQuote_data()== null || quoteInfo.getStock().isOtcFundStock()){
            return "--";
        }

        return Utils.reBuildNum(2, quoteInfo.getQuote_data().getTurnover_rate()) + "%";
    }

    /**
     * 市盈率
     * @param quoteInfo
     * @return
     */
    public static String formatPeRatio(QuoteInfo quoteInfo) {

        // Sectors (isPlate) are sent to formatSectorPe before any stock-data check, so a sector
        // quote never reads stock data here.
        if (quoteInfo != null && quoteInfo.getStock() != null && quoteInfo.getStock().isPlate()) {
            return formatSectorPe(quoteInfo);
        }

        if(quoteInfo==null || quoteInfo.getQuote_data()==null
        || quoteInfo.getQuote_data().getStockData()==null
        || quoteInfo.getQuote_data().getStockData().getPe() == null
        || quoteInfo.getStock().isOtcFundStock()){
            return "--";
        }

        Double value = quoteInfo.getQuote_data().getStockData().getPe();
        // A negative P/E is shown as the deficit text instead of a number. Zero is not negative,
        // so it passes through as a number.
        if (value < 0)
            return ResUtils.getStringFromTop(R.string.deficit);
        return Utils.reBuildNumWithoutZero(2, value);

    }

    /**
     * 一年内最高
     * @param quoteInfo
     * @return
     */
    public static String formatWeek52HighPrice(QuoteInfo quoteInfo) {
        // Gives the same output as formatWeek52HighValue: week52_high at the quote's price base.
        if(quoteInfo==null || quoteInfo.getQuote_data() ==null ){
            return "--";
        }

        return Utils.reBuildNumWithoutZero(quoteInfo.getPrice_base(), quoteInfo.getQuote_data().getWeek52_high());
    }

    /**
     * 52周 最高
     * @param quoteInfo
     * @return
     */
    public static String formatWeek52HighValue(QuoteInfo quoteInfo){
        if(quoteInfo==null || quoteInfo.getQuote_data() ==null ){
            return "--";
        }


        return Utils.reBuildNumWithoutZero(quoteInfo.getPrice_base(), quoteInfo.getQuote_data().getWeek52_high());
    }

    /**
     * 一年内最低
     * @param quoteInfo
     * @return
     */
    public static String formatWeek52LowPrice(QuoteInfo quoteInfo) {
        if(quoteInfo==null || quoteInfo.getQuote_data() ==null ){
            return "--";
        }


        return Utils.reBuildNumWithoutZero(quoteInfo.getPrice_base(), quoteInfo.getQuote_data().getWeek52_low());
    }

    /**
     * 52周最低
     * @param quoteInfo
     * @return
     */
    public static String formatWeek52LowValue(QuoteInfo quoteInfo) {
        if(quoteInfo==null || quoteInfo.getQuote_data() ==null ){
            return "--";
        }
        return Utils.reBuildNumWithoutZero(quoteInfo.getPrice_base(), quoteInfo.getQuote_data().getWeek52_low());
    }

    /**
     * 总股本
     * @param quoteInfo
     * @return
     */
    public static String formatIssuedShare(QuoteInfo quoteInfo) {
        // The issued share count comes from static stock info when present and from fund info
        // otherwise. A zero count from either, or neither info object, prints "--".
        if(quoteInfo==null ||quoteInfo.getStock()==null){
            return "--";
        }


        long value = 0;
        if(quoteInfo.getStock().getStockInfo()!=null){
            value = quoteInfo.getStock().getStockInfo().getIssued_share();
        }else if(quoteInfo.getStock().getFundInfo()!=null){
            value = quoteInfo.getStock().getFundInfo().getIssued_share();
        }
        if (value == 0)
            return "--";

        // The scaled amount is placed into the unit_amount pattern. Under the thousand-based
        // units, 1234567890 becomes 1.23 in the billion pattern before the unit text wraps it.
        return String.format(ResUtils.getStringFromTop(R.string.unit_amount), formatLargeAmount(value));
    }

    /**
     * 总市值
     * @param quoteInfo
     * @return
     */
    public static String formatMarketValue(QuoteInfo quoteInfo) {

        // Sector quotes take the sector market value path before the null and OTC checks below.
        if(quoteInfo!=null && quoteInfo.getStock() != null && quoteInfo.getStock().isPlate()){
            return formatSectorMarketValue(quoteInfo);
        }

        if(quoteInfo==null || quoteInfo.getQuote_data() ==null || quoteInfo.getStock() == null || quoteInfo.getStock().isOtcFundStock()){
            return "--";
        }

        // A market value of exactly zero is treated as unknown and shown as "--".
        double marketValue = getMarketValue(quoteInfo);
        if (marketValue == 0) {
            return "--";
        }else {
            return formatLargeAmount(marketValue);
        }

    }

    /**
     * Returns the raw double for callers that compute with it. Sectors read sector data, other
     * stocks read stock data, and missing data gives 0.0.
     */
    public static double getMarketValue(QuoteInfo quoteInfo) {
        // The catch takes any exception thrown along the chain, for example a sector quote with no
        // sector data. The method then falls through to the final return of 0.
        try {
            if(quoteInfo!=null && quoteInfo.getStock() != null && quoteInfo.getStock().isPlate()){
                return quoteInfo.getQuote_data().getSectorData().getMarket_value();
            }

            if(quoteInfo==null || quoteInfo.getQuote_data() ==null ||quoteInfo.getQuote_data().getStockData()==null){
                return 0.0;
            }

            return quoteInfo.getQuote_data().getStockData().getMarket_value();
        }catch (Exception e){

        }
        return 0;
    }


    /**
     * 流通市值
     * @param quoteInfo
     * @return
     */
    public static String formatFloatValue(QuoteInfo quoteInfo) {

        if(quoteInfo!=null && quoteInfo.getStock() != null && quoteInfo.getStock().isPlate()){
            return formatSectorFloatValue(quoteInfo);
        }

        // Only a StockData instance is read for float value, so any other secu_data subtype shows
        // "--" instead of failing the cast.
        if(quoteInfo==null || quoteInfo.getQuote_data() ==null || quoteInfo.getQuote_data().getSecu_data()==null
                ||!(quoteInfo.getQuote_data().getSecu_data() instanceof StockData)){
            return "--";
        }

        StockData data = (StockData) quoteInfo.getQuote_data().getSecu_data();

        // A zero float value prints "--" through formatOptionalAmount.
        return formatOptionalAmount(data.getFloat_value());
    }

    /**
     * 发行股数
     * @param quoteInfo
     * @return
     */
    public static String formatIssueShares(QuoteInfo quoteInfo) {
        if(quoteInfo==null || quoteInfo.getStock()==null || quoteInfo.getStock().getWarrantInfo()==null){
            return "--";
        }

        return formatLargeAmount(quoteInfo.getStock().getWarrantInfo().getIssue_shares());

    }

    /**
     * Scales like formatIssueShares, but reads from a StockWarrant record instead of the quote's
     * static warrant info.
     */
    public static String formatIssueVolume(StockWarrant stockWarrant) {
        if(stockWarrant==null){
            return "--";
        }

        return formatLargeAmount(stockWarrant.getIssue_vol());

    }



    /**
     * 流通股本
     * @param quoteInfo
     * @return
     */
    public static String formatFloatShare(QuoteInfo quoteInfo) {
        // Uses the same source order and zero rule as formatIssuedShare, reading float shares
        // instead.
        if(quoteInfo==null ||quoteInfo.getStock()==null){
            return "--";
        }


        long value = 0;
        if(quoteInfo.getStock().getStockInfo()!=null){
            value = quoteInfo.getStock().getStockInfo().getFloat_share();
        }else if(quoteInfo.getStock().getFundInfo()!=null){
            value = quoteInfo.getStock().getFundInfo().getFloat_share();
        }
        if (value == 0)
            return "--";

        return String.format( ResUtils.getStringFromTop(R.string.unit_amount), formatLargeAmount(value));
    }

    /**
     * 市净率
     * @param quoteInfo
     * @return
     */
    public static String formatPbValue(QuoteInfo quoteInfo) {

        // Sector quotes are sent to formatPb, which reads sector data instead of stock data.
        if(quoteInfo!=null && quoteInfo.getStock() != null && quoteInfo.getStock().isPlate()){
            return formatPb(quoteInfo);
        }

        if(quoteInfo==null || quoteInfo.getQuote_data() ==null || quoteInfo.getQuote_data().getStockData()==null
        || quoteInfo.getQuote_data().getStockData().getPb()==null|| quoteInfo.getStock().isOtcFundStock()){
            return "--";
        }

        return Utils.reBuildNumWithoutZero(2, quoteInfo.getQuote_data().getStockData().getPb());
    }

    /**
     * The sector counterpart of formatPeRatio, with the same deficit text for a negative value.
     */
    public static String formatSectorPe(QuoteInfo quoteInfo){
        if(quoteInfo==null || quoteInfo.getQuote_data() ==null
        || quoteInfo.getQuote_data().getSectorData()==null|| quoteInfo.getQuote_data().getSectorData().getPe()==null ){
            return "--";
        }

        Double value = quoteInfo.getQuote_data().getSectorData().getPe();
        if (value < 0)
            return ResUtils.getStringFromTop(R.string.deficit);
        return Utils.reBuildNumWithoutZero(2, value);
    }

    /**
     * Sector float value and the sector market value below both show "--" for zero through
     * formatOptionalAmount.
     */
    public static String formatSectorFloatValue(QuoteInfo quoteInfo) {
        if(quoteInfo==null || quoteInfo.getQuote_data() ==null
            || quoteInfo.getQuote_data().getSectorData()==null ){
            return "--";
        }
        return formatOptionalAmount(quoteInfo.getQuote_data().getSectorData().getFloat_value());
    }

    public static String formatSectorMarketValue(QuoteInfo quoteInfo) {
        if(quoteInfo==null || quoteInfo.getQuote_data() ==null
            || quoteInfo.getQuote_data().getSectorData()==null ){
            return "--";
        }
        return formatOptionalAmount(quoteInfo.getQuote_data().getSectorData().getMarket_value());
    }

    public static String formatPb(QuoteInfo quoteInfo) {
        if(quoteInfo==null || quoteInfo.getQuote_data() ==null
            || quoteInfo.getQuote_data().getSectorData()==null || quoteInfo.getQuote_data().getSectorData().getPb() ==null){
            return "--";
        }
        return Utils.reBuildNumWithoutZero(2, quoteInfo.getQuote_data().getSectorData().getPb());
    }

    /**
     * 股息率
     * @param quoteInfo
     * @return
     */
    public static String formatDividendYield(QuoteInfo quoteInfo) {
        // The yield is a nullable value, so null is checked before the zero test unboxes it.
        if(quoteInfo==null || quoteInfo.getQuote_data() ==null
        || quoteInfo.getQuote_data().getStockData()==null|| quoteInfo.getQuote_data().getStockData().getDividend_yield_ratio() ==null){
            return "--";
        }

        // A zero yield counts as no dividend and shows "--", not a zero percentage.
        if (quoteInfo.getQuote_data().getStockData().getDividend_yield_ratio() == 0) {
            return "--";
        }

        return Utils.reBuildNum(2, quoteInfo.getQuote_data().getStockData().getDividend_yield_ratio()) + "%";
    }


    /**
     * Applies the same rules as formatDividendYield, folded into one condition.
     */
    public static String formatDividendYieldValue(QuoteInfo quoteInfo) {
        if(quoteInfo==null
            || quoteInfo.getQuote_data() ==null
            || quoteInfo.getQuote_data().getStockData()==null
            || quoteInfo.getQuote_data().getStockData().getDividend_yield_ratio() ==null
            || quoteInfo.getQuote_data().getStockData().getDividend_yield_ratio() == 0){
            return "--";
        }
        return Utils.reBuildNum(2, quoteInfo.getQuote_data().getStockData().getDividend_yield_ratio())+"%";
    }

    /**
     * 分红
     * @param quoteInfo
     * @return
     */
    public static String formatDividend(QuoteInfo quoteInfo) {
        if(quoteInfo==null || quoteInfo.getStock() ==null
        || quoteInfo.getStock().getStockInfo()==null ){
            return "--";
        }

        // The dividend uses the quote's price base, like a price.
        return Utils.reBuildNumWithoutZero(quoteInfo.getPrice_base(), quoteInfo.getStock().getStockInfo().getDividend());
    }

    /**
     * 涨停
     * @param quoteInfo
     * @return
     */
    public static String formatUpperLimit(QuoteInfo quoteInfo) {
        if(quoteInfo==null || quoteInfo.getQuote_data() ==null ){
            return "--";
        }

       return Utils.reBuildNumWithoutZero(quoteInfo.getPrice_base(), quoteInfo.getQuote_data().getUpperLimit());
    }

    /**
     * 跌停
     * @param quoteInfo
     * @return
     */
    public static String formatLowerLimit(QuoteInfo quoteInfo) {
        if(quoteInfo==null || quoteInfo.getQuote_data() ==null ){
            return "--";
        }

        return Utils.reBuildNumWithoutZero(quoteInfo.getPrice_base(), quoteInfo.getQuote_data().getLowerLimit());
    }

    /**
     * 暗盘
     * @param quoteInfo
     * @return
     */
    public static String formatGreyRoc(QuoteInfo quoteInfo) {
        if(quoteInfo==null || quoteInfo.getQuote_data() ==null ){
            return "--";
        }
        return Utils.reBuildNumWidthSign(2, quoteInfo.getQuote_data().getGreyRoc())+"%";
    }

    /**
     * 现价
     * @param quoteInfo
     * @return
     */
    public static String formatNowPrice(QuoteInfo quoteInfo) {
        if(quoteInfo==null || quoteInfo.getQuote_data() ==null ){
            return "--";
        }
        // OTC funds always get four decimals, whatever the quote's price base is.
        int precision = quoteInfo.getStock().isOtcFundStock() ? 4:quoteInfo.getPrice_base();
        return Utils.reBuildNumWithoutZero(precision, quoteInfo.getQuote_data().getNow());

    }

    /**
     * 行权价
     * @param quoteInfo
     * @return
     */
    public static String formatStrikePrice(QuoteInfo quoteInfo) {
        if(quoteInfo==null || quoteInfo.getStock() ==null ){
            return "--";
        }
        Stock stock = quoteInfo.getStock();
        // A US stock option reads its strike from option info, and every other instrument reads it
        // from warrant info. A stock missing the matching info object shows "--".
        if(stock.isUSStockOpt()){
            if(stock.getOptionInfo()==null){
                return "--";
            }
            return Utils.reBuildNumWithoutZero(quoteInfo.getPrice_base(), stock.getOptionInfo().getStrikePrice());
        }else {
            if(stock.getWarrantInfo()==null){
                return "--";
            }

            return Utils.reBuildNumWithoutZero(quoteInfo.getPrice_base(), stock.getWarrantInfo().getStrike_price());
        }
    }




    /**
     * 上限行使价
     * @param quoteInfo
     * @return
     */
    public static String formatStrikeUpper(QuoteInfo quoteInfo) {
        if(quoteInfo==null || quoteInfo.getStock() ==null || quoteInfo.getStock().getWarrantInfo()==null){
            return "--";
        }

        // When warrant data names a relative stock, its price base replaces the quote's own for
        // the strike bound. formatStrikeLower does the same.
        int base = quoteInfo.getPrice_base();
        RelativeStockData relativeStockData = getWarrantRelativeStock(quoteInfo);
        if(relativeStockData != null){
            base = relativeStockData.getPrice_base();
        }
       return Utils.reBuildNumWithoutZero(base, quoteInfo.getStock().getWarrantInfo().getStrike_upper());
    }

    /**
     * 下限行使价
     * @param quoteInfo
     * @return
     */
    public static String formatStrikeLower(QuoteInfo quoteInfo) {
        if(quoteInfo==null || quoteInfo.getStock() ==null || quoteInfo.getStock().getWarrantInfo()==null){
            return "--";
        }

        int base = quoteInfo.getPrice_base();
        RelativeStockData relativeStockData = getWarrantRelativeStock(quoteInfo);
        if(relativeStockData != null){
            base = relativeStockData.getPrice_base();
        }

        return Utils.reBuildNumWithoutZero(base, quoteInfo.getStock().getWarrantInfo().getStrike_lower());
    }

    /**
     * 隐含波幅
     * @param quoteInfo
     * @return
     */
    public static String formatImpliedVolatility(QuoteInfo quoteInfo) {

        if(quoteInfo==null || quoteInfo.getQuote_data() ==null || quoteInfo.getQuote_data().getWarrantData()==null){
            return "--";
        }
        return Utils.reBuildNumWithoutZero(quoteInfo.getPrice_base(), quoteInfo.getQuote_data().getWarrantData().getImplied_volatility());

    }

    /**
     * 实际杠杆
     * @param quoteInfo
     * @return
     */
    public static String formatEffGearing(QuoteInfo quoteInfo) {
        if(quoteInfo==null || quoteInfo.getQuote_data() ==null
                || quoteInfo.getQuote_data().getWarrantData()==null){
            return "--";
        }

        return Utils.reBuildNumWithoutZero(2, quoteInfo.getQuote_data().getWarrantData().getEffgearing());
    }

    /**
     * 换股比率
     * @param stockWarrant
     * @return
     */
    public static String formatEntRatio(StockWarrant stockWarrant) {
        if(stockWarrant==null){
            return "--";
        }

        return Utils.reBuildNum(2, stockWarrant.getEnt_ratio());
    }

    /**
     * 转换价
     * @param quoteInfo
     * @return
     */
    public static String formatConvertPrice(QuoteInfo quoteInfo) {
        if(quoteInfo==null || quoteInfo.getQuote_data() ==null
                || quoteInfo.getQuote_data().getWarrantData()==null){
            return "--";
        }

        return Utils.reBuildNumWithoutZero(quoteInfo.getPrice_base(), quoteInfo.getQuote_data().getWarrantData().getConvert_price());
    }

    /**
     * 权证剩余时间
     * @param stockWarrant
     * @return
     */
    public static String formatDaysRemain(StockWarrant stockWarrant) {
        if(stockWarrant==null){
            return "--";
        }

        // One day is taken off a non-zero remaining count before it fills the day pattern, so 10
        // shows as 9. A count of 0 stays 0 instead of becoming -1.
        return String.format(ResUtils.getStringFromTop(R.string.prefix_day), stockWarrant.getDays_remain() == 0 ? 0 : stockWarrant.getDays_remain() - 1);

    }

    /**
     * 行使比率
     * @param quoteInfo
     * @return
     */
    public static String formatConversionRatio(QuoteInfo quoteInfo) {
        // The stock's info object must actually be a WarrantInfo. Any other info type shows "--"
        // instead of failing the cast, and formatCallPrice applies the same guard.
        if(quoteInfo==null || quoteInfo.getStock() ==null || quoteInfo.getStock().getInfo()==null
                ||!(quoteInfo.getStock().getInfo()  instanceof  WarrantInfo)){
            return "--";
        }

        return Utils.reBuildNumWithoutZero(2, ((WarrantInfo)quoteInfo.getStock().getInfo()).getConversion_ratio());
    }

    /**
     * 价内程度
     * @param quoteInfo
     * @return
     */
    public static String formatMoneyness(QuoteInfo quoteInfo) {
        if(quoteInfo==null || quoteInfo.getQuote_data() ==null
                || quoteInfo.getQuote_data().getWarrantData()==null){
            return "--";
        }

        // Moneyness is formatted at two decimals first and then given a percent sign.
        // formatDiffRatio follows the same order.
        String value = Utils.reBuildNumWithoutZero(2, quoteInfo.getQuote_data().getWarrantData().getMoneyness());
        return value+"%";
    }

    /**
     * 收回价
     * @param quoteInfo
     * @return
     */
    public static String formatCallPrice(QuoteInfo quoteInfo) {

        if(quoteInfo==null || quoteInfo.getStock() ==null || quoteInfo.getStock().getInfo()==null
                ||!(quoteInfo.getStock().getInfo()  instanceof  WarrantInfo)){
            return "--";
        }

        return Utils.reBuildNumWithoutZero(quoteInfo.getPrice_base(), ((WarrantInfo)quoteInfo.getStock().getInfo()).getCall_price());
    }

    /**
     * 摊薄比率
     * @param quoteInfo
     * @return
     */
    public static String formatDiffRatio(QuoteInfo quoteInfo) {
        if(quoteInfo==null || quoteInfo.getQuote_data() ==null
                || quoteInfo.getQuote_data().getWarrantData()==null){
            return "--";
        }

        String value = Utils.reBuildNumWithoutZero(2, quoteInfo.getQuote_data().getWarrantData().getDiff_ratio());
        return value+"%";
    }

    /**
     * 杠杆比率
     * @param quoteInfo
     * @return
     */
    public static String formatGearing(QuoteInfo quoteInfo) {
        if(quoteInfo==null || quoteInfo.getQuote_data() ==null
                || quoteInfo.getQuote_data().getWarrantData()==null){
            return "--";
        }

        return Utils.reBuildNumWithoutZero(2, quoteInfo.getQuote_data().getWarrantData().getGearing());
    }

    /**
     * 最后交易日
     * @param quoteInfo
     * @return
     */
    public static String formatLastTradingDate(QuoteInfo quoteInfo) {
        String value = "--";

        if(quoteInfo==null || quoteInfo.getStock() ==null
                || quoteInfo.getStock().getWarrantInfo()==null){
            return value;
        }

        value = DateUtil.formatQuoteTimeToYYYYMMDD(quoteInfo.getStock().getWarrantInfo().getLast_trading_date());
        // An empty result from DateUtil is shown as "--", so a warrant with an unusable date reads
        // like one with no warrant info.
        if (TextUtils.isEmpty(value))
            return "--";

        return value;
    }

    /**
     * 上市日期
     * @param
     * @return
     */
    public static String formatListedDate(StockWarrant stockWarrant) {
        String value = "--";

        if(stockWarrant==null){
            return value;
        }
        if(TextUtils.isEmpty(stockWarrant.getListed_date())){
            return value;
        }
        // The listed date is already a string, and only a non-empty one is passed to
        // DateUtil.formatDateStringYmd.
        return  DateUtil.formatDateStringYmd(stockWarrant.getListed_date());
    }

    /**
     * 净值
     * @param quoteInfo
     * @return
     */
    public static String formatNavPs(QuoteInfo quoteInfo) {
        String value = "--";

        if(quoteInfo==null || quoteInfo.getStock() ==null
                ||quoteInfo.getStock().getFundInfo()==null){
            return value;
        }
        // Net asset value uses two decimals rather than the quote's price base.
        return Utils.reBuildNum(2, quoteInfo.getStock().getFundInfo().getNav_ps());
    }

    /**
     * 总资产
     * @param quoteInfo
     * @return
     */
    public static String formatTotalAsset(QuoteInfo quoteInfo) {

        String value = "--";
        if(quoteInfo==null || quoteInfo.getStock() ==null
                ||quoteInfo.getStock().getFundInfo()==null){
            return value;
        }

        // A zero total asset shows "--" through formatOptionalAmount.
        return formatOptionalAmount(quoteInfo.getStock().getFundInfo().getTotalAsset());
    }

    /**
     * 卖出价
     * @param item
     * @param price_base
     * @return
     */
    public static String formatAskPrice(PositionQuoteData.PositionItem item, int price_base) {

        if(item==null){
            return "--";
        }

        // The caller supplies price_base, and formatBidPrice takes it the same way, so one
        // order-book level can match the precision of its quote.
        return Utils.reBuildNumWithoutZero(price_base, item.getAsk_price());

    }

    /**
     * A null on either side reports "not the same", so a first snapshot or a missing level is
     * treated as changed. The other isSame methods below keep this rule.
     */
    public static boolean isSameBidSize(PositionQuoteData.PositionItem lastItem, PositionQuoteData.PositionItem newItem) {

        if(lastItem==null || newItem==null){
            return false;
        }

        return lastItem.getBid_size() == newItem.getBid_size();
    }

    public static boolean isSameAskSize(PositionQuoteData.PositionItem lastItem, PositionQuoteData.PositionItem newItem) {
        if(lastItem==null || newItem==null){
            return false;
        }
        return lastItem.getAsk_size() == newItem.getAsk_size();
    }

    public static boolean isSameBidPrice(PositionQuoteData.PositionItem lastItem, PositionQuoteData.PositionItem newItem) {
        if(lastItem==null || newItem==null){
            return false;
        }

        return lastItem.getBid_price() == newItem.getBid_price();
    }

    public static boolean isSameAskPrice(PositionQuoteData.PositionItem lastItem, PositionQuoteData.PositionItem newItem) {
        if(lastItem==null || newItem==null){
            return false;
        }

        return lastItem.getAsk_price() == newItem.getAsk_price();
    }

    public static boolean isSameBidOrderCount(PositionQuoteData.PositionItem lastItem, PositionQuoteData.PositionItem newItem) {
        if(lastItem==null || newItem==null){
            return false;
        }

        return lastItem.getBid_order_count() == newItem.getBid_order_count();
    }

    public static boolean isSameAskOrderCount(PositionQuoteData.PositionItem lastItem, PositionQuoteData.PositionItem newItem) {
        if(lastItem==null || newItem==null){
            return false;
        }

        return lastItem.getAsk_order_count() == newItem.getAsk_order_count();
    }

    /**
     * 买入价
     * @param item
     * @param price_base
     * @return
     */
    public static String formatBidPrice(PositionQuoteData.PositionItem item, int price_base) {
        if(item==null){
            return "--";
        }
        return Utils.reBuildNumWithoutZero(price_base, item.getBid_price());
    }

    /**
     * 卖出量
     * @param item
     * @return
     */
    public static String formatAskSize(PositionQuoteData.PositionItem item) {

        if(item==null){
            return "--";
        }

        // Sizes go through formatFixedNumber with up to three optional decimals, so 12345 shows as
        // 12.345k and 800 as 800.
        return  formatFixedNumber(item.getAsk_size(), 3);

    }

    /**
     * 买入量
     * @param item
     * @return
     */
    public static String formatBidSize(PositionQuoteData.PositionItem item) {
        if(item==null){
            return "--";
        }
        return formatFixedNumber(item.getBid_size(), 3);
    }

    /**
     * 卖盘订单数
     * @param item
     * @return
     */
    public static String formatAskOrderCount(PositionQuoteData.PositionItem item) {

        if(item==null){
            return "--";
        }

        // Order counts print as plain integers, with no unit scaling.
        return String.valueOf(item.getAsk_order_count());
    }

    /**
     * 买盘订单数
     * @param item
     * @return
     */
    public static String formatBidOrderCount(PositionQuoteData.PositionItem item) {
        if(item==null){
            return "--";
        }
        return String.valueOf(item.getBid_order_count());
    }

    /**
     * 动态市盈率
     * @param quoteInfo
     * @return
     */
    public static String formatPeTtm(QuoteInfo quoteInfo) {

        if(quoteInfo == null || quoteInfo.getQuote_data() == null || quoteInfo.getQuote_data().getStockData() == null
                ||quoteInfo.getQuote_data().getStockData().getPe_ttm()==null ){
            return "--";
        }

        Double peTtm = quoteInfo.getQuote_data().getStockData().getPe_ttm();
        // A negative trailing P/E shows the deficit text, matching formatPeRatio.
        if (peTtm < 0.0) {
            return ResUtils.getStringFromTop(R.string.deficit);
        }
        return Utils.reBuildNumWithoutZero(2, peTtm);
    }

    /**
     * 净流入
     * @param quoteInfo
     * @return
     */
    public static String formatNetInflow(QuoteInfo quoteInfo) {
        if(quoteInfo == null || quoteInfo.getQuote_data() == null){
            return "--";
        }

        // A zero net inflow shows "--". Negative inflows keep their minus.
        return formatOptionalAmount(quoteInfo.getQuote_data().getNetInflow());
    }


    public static String formatVolume(QuoteInfo model) {

        // OTC fund stocks and a missing quote or quote data all show "--".
        if(model==null || model.getQuote_data() ==null || (model.getStock() != null && model.getStock().isOtcFundStock())){
            return "--";
        }

        // US stock options use the option_chain_unit pattern and everything else uses unit_amount.
        // The scaled volume is the pattern's only argument.
        String prefix = (model.getStock()!=null && model.getStock().isUSStockOpt())?ResUtils.getStringFromTop(R.string.option_chain_unit):ResUtils.getStringFromTop(R.string.unit_amount);

        return  String.format(prefix, formatLargeAmount(model.getQuote_data().getVolume()));

    }

    /**
     * 量比
     * @param model
     * @return
     */
    public static String formatVolumeRatio(QuoteInfo model) {

        if(model==null || model.getQuote_data() ==null || model.getQuote_data().getVolume_ratio()==null
                || model.getStock().isOtcFundStock()){
            return "--";
        }

        return Utils.reBuildNum(2,  model.getQuote_data().getVolume_ratio());

    }

    /**
     * 股票名称
     * @param model
     * @return
     */
    public static String getStockName( QuoteInfo model) {
        if (model!=null && model.getStock() != null && !TextUtils.isEmpty(model.getStock().getName())) {
            return model.getStock().getName();
        }
        return "--";
    }

    /**
     * 代码
     * @param model
     * @return
     */
    public static String getStockCode(QuoteInfo model) {
        if(model==null || model.getStock()==null || TextUtils.isEmpty(model.getStock().getCode())){
            return "--";
        }

        return model.getStock().getCode();
    }

    /**
     * 图标
     * @param market
     * @return
     */
    public static Drawable getMarketIcon(String market) {

        int resId;

        // "us" and "usoption" share the US icon, while "sh" and "sz" have their own. Any other
        // string falls to the HK icon. The switch dereferences market, so a null code throws
        // NullPointerException.
        switch (market) {
            case "us":
            case "usoption":
                resId = R.drawable.ic_market_us;
                break;
            case "sh":
                resId = R.drawable.ic_market_sh;
                break;
            case "sz":
                resId = R.drawable.ic_market_sz;
                break;
            default:
                resId = R.drawable.ic_market_hk;
                break;
        }

        // Loads the drawable through the application context from BaseApplication, so no Activity
        // is needed.
        return ContextCompat.getDrawable(BaseApplication.get(), resId);

    }

    public static String getMarketCode(QuoteInfo quoteInfo ){
        if(quoteInfo == null || quoteInfo.getStock() == null || TextUtils.isEmpty(quoteInfo.getStock().getMarket())){
            // The fallback here is "none" rather than the "--" used for display text.
            return "none";
        }
        return quoteInfo.getStock().getMarket();
    }

    /**
     * 打和点
     * @param quoteInfo
     * @return
     */
    public static String formatBreakevenPoint(QuoteInfo quoteInfo) {

        if(quoteInfo == null || quoteInfo.getQuote_data() == null || quoteInfo.getQuote_data().getWarrantData()==null){
            return "--";
        }


        return Utils.reBuildNumWithoutZero(quoteInfo.getPrice_base(), quoteInfo.getQuote_data().getWarrantData().getBreakeven_point());
    }

    /**
     * 溢价
     * @param quoteInfo
     * @return
     */
    public static String formatWarrantPremium(QuoteInfo quoteInfo) {

        if(quoteInfo == null || quoteInfo.getQuote_data() == null || quoteInfo.getQuote_data().getWarrantData()==null){
            return "--";
        }

        return Utils.reBuildNum(2, quoteInfo.getQuote_data().getWarrantData().getPremium())+"%";
    }

    /**
     * 发行商
     * @param warrant
     * @return
     */
    public static String formatIssuer(StockWarrant warrant) {
        if(warrant==null || TextUtils.isEmpty(warrant.getIssuer())){
            return "--";
        }
        return warrant.getIssuer();
    }

    /**
     * 保证金
     * @param quoteInfo
     * @return
     */
    public static String formatBail(QuoteInfo quoteInfo) {
        if(quoteInfo == null || quoteInfo.getQuote_data() == null || quoteInfo.getQuote_data().getBail()==null ){
            return "--";
        }
        return Utils.reBuildNumWithoutZero(2, quoteInfo.getQuote_data().getBail());
    }

    /**
     * 距离回收价
     * @param quoteInfo
     * @return
     */
    public static String getDistanceRecoveryPrice(QuoteInfo quoteInfo) {
        if(quoteInfo == null || quoteInfo.getQuote_data() == null || quoteInfo.getQuote_data().getWarrantData()==null){
            return "--";
        }
        return Utils.reBuildNum(2, quoteInfo.getQuote_data().getWarrantData().getFrom_lower_rate())+"%";
    }

    /**
     * 距离行使价
     * @param quoteInfo
     * @return
     */
    public static String getDistanceExercisePrice(QuoteInfo quoteInfo) {
        if(quoteInfo == null || quoteInfo.getQuote_data() == null || quoteInfo.getQuote_data().getWarrantData()==null){
            return "--";
        }
        return Utils.reBuildNum(2, quoteInfo.getQuote_data().getWarrantData().getFrom_upper_rate())+"%";
    }

    public static String formatPrevCloseValue(QuoteInfo quoteInfo){
        if(quoteInfo == null || quoteInfo.getQuote_data() == null){
            return "--";
        }
        return Utils.reBuildNumWithoutZero(quoteInfo.getPrice_base(), quoteInfo.getQuote_data().getPclose()) ;

    }

    /**
     * 合约乘数
     * @param quoteInfo
     * @return
     */
    public static String formatMultiplier(QuoteInfo quoteInfo) {

        if(quoteInfo==null ||quoteInfo.getQuote_data() == null
        ||quoteInfo.getStock().getOptionInfo() == null ){
            return "--";
        }

        return Utils.reBuildNumWithoutZero(0, quoteInfo.getStock().getOptionInfo().getMultiplier());
    }

    /**
     * 未平仓
     * @param quoteInfo
     * @return
     */
    public static String formatOpenInterest(QuoteInfo quoteInfo) {
        // Open interest goes through formatLargeCount, so it has two decimals with a unit or none
        // without one. The result is placed into the option_chain_unit pattern.
        return quoteInfo == null ||quoteInfo.getQuote_data()==null||quoteInfo.getQuote_data().getOptionData()==null? "--" :
                String.format(ResUtils.getStringFromTop(R.string.option_chain_unit), formatLargeCount(quoteInfo.getQuote_data().getOptionData().getOpenInt()));
    }

    /**
     * 行权方式
     * @param quoteInfo
     * @return
     */
    public static String formatExerciseStyle(QuoteInfo quoteInfo) {

        String style = "--";
        if(quoteInfo==null || quoteInfo.getStock() == null || quoteInfo.getStock().getOptionInfo() == null){
            return style;
        }
        int value = quoteInfo.getStock().getOptionInfo().getExerciseStyle();
        // Exercise style codes 1, 2, 3 and 99 map to their resource texts. Any other code keeps
        // the "--" default.
        switch (value) {
            case 1:
                style = ResUtils.getStringFromTop(R.string.quote_option_eur);
                break;
            case 2:
                style = ResUtils.getStringFromTop(R.string.quote_option_usa);
                break;
            case 3:
                style = ResUtils.getStringFromTop(R.string.quote_option_bmd);
                break;
            case 99:
                style = ResUtils.getStringFromTop(R.string.stock_other);
                break;
        }

        return style;
    }

    public static String formatMainProtocol(QuoteInfo quoteInfo) {

        // Shows the localized yes or no for the protocol flag, and "--" only when the quote or
        // stock is missing.
        return quoteInfo == null || quoteInfo.getStock() == null ? "--" :
                (quoteInfo.getStock().isProtocol() ? ResUtils.getStringFromTop(R.string.yes)
                        : ResUtils.getStringFromTop(R.string.no));

    }

    public static String formatQuoteTimeHms(QuoteInfo quoteInfo){
        if (quoteInfo == null || quoteInfo.getQuote_data() == null)
        {
            return "--";
        }

        return DateUtil.formatQuoteTimeToMMDDHHmmss(quoteInfo.getQuote_data().getTime());
    }

    // 暗盘收市(55)不显示时间，暗盘交易中(57)显示暗盘收市时间
    public static String getTimeLabel(QuoteInfo quoteInfo){

        if(quoteInfo==null ||quoteInfo.getMarket_status_info()==null){
            return "--";
        }

        MarketStatusInfo statusInfo = quoteInfo.getMarket_status_info();
        String result;
        // For grey-market stocks the market status decides the label: 55 gives an empty label, 57
        // gives a fixed clock time, and any other status gives the formatted quote time.
        if(isGreyFlag(quoteInfo)){
            if(statusInfo.getStatus() == 55){
                result = "";
            }else if(statusInfo.getStatus() == 57){
                // A grey_flag of 1 selects 18:30. Any other value, or a missing stock, selects
                // 16:30.
                if(quoteInfo.getStock() != null && quoteInfo.getStock().getGrey_flag() == 1){
                    result = "18:30";
                }else{
                    result = "16:30";
                }
            }else{
                result = formatQuoteTimeHms(quoteInfo);
            }
        }else if(isIpoOrUnlisted(quoteInfo)){
            // IPO or unlisted quotes, as judged by isIpoOrUnlisted, show no time.
            result = "";
        } else{
            result = formatQuoteTimeHms(quoteInfo);
        }
        return result;
    }
    public static boolean isStandardStock(QuoteInfo quoteInfo){
        boolean result = false;
        if(quoteInfo != null && quoteInfo.getStock() != null){
            // The stock must be an HK or US stock, marked as standard, and not a low ADR. Any
            // missing input gives false.
            result = (quoteInfo.getStock().isHKStock() || quoteInfo.getStock().isUSStock())
                    && quoteInfo.getStock().isStandStock() && !quoteInfo.getStock().isLowAdr();
        }
        return result;
    }
    /**
     * 暗盘开关
     * @param quoteInfo
     * @return
     */
    public static boolean isGreyFlag(QuoteInfo quoteInfo){

        // A missing quote or stock counts as not grey.
        return quoteInfo == null || quoteInfo.getStock() == null ? false :
                quoteInfo.getStock().isGrey_flag();

    }

    public static String getExchangeName(int index){
        // Maps numeric exchange ids to English exchange-name resources. Ids not listed fall
        // through to "--".
        switch (index) {
            case 101:
                return ResUtils.getStringFromTop(R.string.exchange_SSE_en);
            case 102:
                return ResUtils.getStringFromTop(R.string.exchange_SZSE_en);
            case 111:
                return ResUtils.getStringFromTop(R.string.exchange_NEEQ_en);
            case 201://港交所
                return ResUtils.getStringFromTop(R.string.exchange_HKEX_en);
            case 401://新加坡交易所
                return ResUtils.getStringFromTop(R.string.exchange_SGX_en);
            case 301:
                return ResUtils.getStringFromTop(R.string.exchange_NASDAQ_en);
            case 302:
                return ResUtils.getStringFromTop(R.string.exchange_NYSE_en);
            case 303:
                return ResUtils.getStringFromTop(R.string.exchange_ARCA_en);
            case 304:
                return ResUtils.getStringFromTop(R.string.exchange_AMEX_en);
            case 305:
                return ResUtils.getStringFromTop(R.string.exchange_BATS_en);
            case 306:
                return ResUtils.getStringFromTop(R.string.exchange_OTC_en);
            case 308:
                return ResUtils.getStringFromTop(R.string.exchange_IEX_en);
            case 309:
                return ResUtils.getStringFromTop(R.string.exchange_FINRA_en);
            case 310:
                return ResUtils.getStringFromTop(R.string.exchange_EDGX_en);
            case 311:
                return ResUtils.getStringFromTop(R.string.exchange_BZX_en);
            case 312:
                return ResUtils.getStringFromTop(R.string.exchange_MEMX_en);
            case 313:
                return ResUtils.getStringFromTop(R.string.exchange_BX_en);
            case 314:
                return ResUtils.getStringFromTop(R.string.exchange_EDGA_en);
            case 315:
                return ResUtils.getStringFromTop(R.string.exchange_PSX_en);
            case 316:
                return ResUtils.getStringFromTop(R.string.exchange_BYX_en);
            case 317:
                return ResUtils.getStringFromTop(R.string.exchange_NSX_en);
            case 318:
                return ResUtils.getStringFromTop(R.string.exchange_MIAX_en);
            case 319:
                return ResUtils.getStringFromTop(R.string.exchange_CHX_en);
            case 2000:
                return ResUtils.getStringFromTop(R.string.exchange_OTCPK_en);
            case 2001:
                return ResUtils.getStringFromTop(R.string.exchange_OTCBB_en);
            case 1000:
                return ResUtils.getStringFromTop(R.string.exchange_AOE_en);
            case 1001:
                return ResUtils.getStringFromTop(R.string.exchange_PHO_en);
            case 1002:
                return ResUtils.getStringFromTop(R.string.exchange_PAO_en);
            case 1003:
                return ResUtils.getStringFromTop(R.string.exchange_WCB_en);
            case 1004:
                return ResUtils.getStringFromTop(R.string.exchange_ISO_en);
            case 1005:
                return ResUtils.getStringFromTop(R.string.exchange_BOX_en);
            case 1006:
                return ResUtils.getStringFromTop(R.string.exchange_OPQ_en);
            case 1007:
                return ResUtils.getStringFromTop(R.string.exchange_NOX_en);
            case 1008:
                return ResUtils.getStringFromTop(R.string.exchange_C2E_en);
            case 1009:
                return ResUtils.getStringFromTop(R.string.exchange_BTX_en);
            case 1010:
                return ResUtils.getStringFromTop(R.string.exchange_MIA_en);
            case 1011:
                return ResUtils.getStringFromTop(R.string.exchange_NBZ_en);
            case 1012:
                return ResUtils.getStringFromTop(R.string.exchange_ISZ_en);
            case 1013:
                return ResUtils.getStringFromTop(R.string.exchange_ISJ_en);
            case 1014:
                return ResUtils.getStringFromTop(R.string.exchange_BEX_en);
            case 1015:
                return ResUtils.getStringFromTop(R.string.exchange_MPO_en);
            case 1016:
                return ResUtils.getStringFromTop(R.string.exchange_MIX_en);

        }
        return "--";
    }

    /**
     * 币种
     * @param quoteInfo
     * @return
     */
    public static String getCurrencyName(QuoteInfo quoteInfo) {
        if(quoteInfo==null || quoteInfo.getStock()==null ||quoteInfo.getStock().getInfo()==null){
            return "--";
        }
        // A null name from CurrencyType is shown as "--".
        String value = CurrencyType.getName(quoteInfo.getStock().getInfo().getCurrency());
        if(value==null){
            return "--";
        }
        return value;
    }

    public static String formatDateFromLong(long date) {

        // Despite its name, this returns the weekday name of a 17-digit value, not a formatted
        // date.
        String strDate = String.valueOf(date);
        return getWeekdayName(strDate);
    }

    public static String getWeekdayName(String dateTime) {

        String result = "";
        if (dateTime == null)
            return result;
        StringBuilder stringBuilder = new StringBuilder(dateTime);
        // The input must be exactly 17 characters. Anything else, like null, returns an empty
        // string.
        if (stringBuilder.length() != 17) {
            return result;
        }

        // Calendar.getInstance starts from the current moment in the default time zone. Only year,
        // month and day are replaced, which is all DAY_OF_WEEK depends on.
        Calendar calendar = Calendar.getInstance();
        // The first eight characters are read as year, month and day. The month has one subtracted
        // because Calendar months are zero-based, so 05 sets May. Non-digit characters would make
        // Integer.parseInt throw.
        calendar.set(Integer.parseInt(stringBuilder.substring(0, 4)), Integer.parseInt(stringBuilder.substring(4, 6)) - 1, Integer.parseInt(stringBuilder.substring(6, 8)));

        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, matching the case labels below.
        int week = calendar.get(Calendar.DAY_OF_WEEK);

        switch (week) {
            case 1:
                result = ResUtils.getStringFromTop(com.yx.basic.R.string.basic_sunday);
                break;
            case 2:
                result = ResUtils.getStringFromTop(com.yx.basic.R.string.basic_monday);
                break;
            case 3:
                result = ResUtils.getStringFromTop(com.yx.basic.R.string.basic_tuesday);
                break;
            case 4:
                result = ResUtils.getStringFromTop(com.yx.basic.R.string.basic_wednesday);
                break;
            case 5:
                result = ResUtils.getStringFromTop(com.yx.basic.R.string.basic_thursday);
                break;
            case 6:
                result = ResUtils.getStringFromTop(com.yx.basic.R.string.basic_friday);
                break;
            case 7:
                result = ResUtils.getStringFromTop(com.yx.basic.R.string.basic_saturday);
                break;
        }
        return result;
    }

    /**
     * 盘后成交额
     * @param quoteInfo
     * @return
     */
    public static String formatPostAmount(QuoteInfo quoteInfo) {
        if(quoteInfo == null || quoteInfo.getQuote_data() == null){
            return "--";
        }

        return formatOptionalAmount(quoteInfo.getQuote_data().getPost_amount());
    }

    /**
     * 盘后成交量
     * @param quoteInfo
     * @return
     */
    public static String formatPostVolume(QuoteInfo quoteInfo) {
        if(quoteInfo == null || quoteInfo.getQuote_data() == null){
            return "--";
        }

        // A zero after-hours volume shows "--". Other values go through formatLargeCount inside
        // the unit_amount pattern.
        if (Utils.doubleEqualsZero(quoteInfo.getQuote_data().getPost_volume())) {
            return "--";
        }

        return ResUtils.formatStringFromTop(R.string.unit_amount, formatLargeCount(quoteInfo.getQuote_data().getPost_volume()));
    }

    /**
     * ADR转换比率
     * @param adrhStockData
     * @return
     */
    public static String formatConvRatio(ADRHStockData adrhStockData) {
        String value = "--";

        if(adrhStockData==null){
            return value;
        }

        return Utils.reBuildNumWithoutZero(2, adrhStockData.getConv_ratio());
    }

    public static boolean isUsStockOption(QuoteInfo quoteInfo){
       // Each of the four market checks requires a non-null market string before asking the stock,
       // and returns false otherwise.
       return  quoteInfo == null || quoteInfo.getStock() == null || quoteInfo.getStock().getMarket() == null ? false :
               quoteInfo.getStock().isUSStockOpt();
    }

    public static boolean isUsMarket(QuoteInfo quoteInfo){
       return  quoteInfo == null || quoteInfo.getStock() == null || quoteInfo.getStock().getMarket() == null ? false :
               quoteInfo.getStock().isUSStock();

    }

    public static boolean isHkMarket(QuoteInfo quoteInfo){
        return  quoteInfo == null || quoteInfo.getStock() == null || quoteInfo.getStock().getMarket() == null ? false :
                quoteInfo.getStock().isHKStock();
    }

    public static boolean isHsMarket(QuoteInfo quoteInfo){
        return  quoteInfo == null || quoteInfo.getStock() == null || quoteInfo.getStock().getMarket() == null ? false :
                quoteInfo.getStock().isHSStock();
    }

    public static boolean isIpoOrUnlisted(QuoteInfo quoteInfo){
        // True for a quote flagged as an IPO or with trading status 3, the status
        // getTradingStatusText shows as unlisted.
        return  quoteInfo == null || quoteInfo.getQuote_data() == null ? false :
                quoteInfo.getQuote_data().isIpo_flag() || (quoteInfo.getQuote_data().getTrading_status() == 3);
    }

    // 交易状态: 1 停牌, 3 未上市, 5 退市, 4 暂停, 其他取市场状态描述
    public static String getTradingStatusText(QuoteInfo quoteInfo){
        // Market status info is required even when the trading status alone decides the text.
        if(quoteInfo == null || quoteInfo.getQuote_data() == null || quoteInfo.getMarket_status_info() == null){
            return "--";
        }
        QuoteData quoteData = quoteInfo.getQuote_data();
        String result = "--";

        // Trading status is checked before market status. Only statuses other than 1, 3, 5 and 4
        // fall back to the market status description.
        if(quoteData.getTrading_status() == 1){
            result = ResUtils.getStringFromTop(R.string.suspended);
        }else if(quoteData.getTrading_status() == 3){
            result = ResUtils.getStringFromTop(R.string.unlisted);
        }else if(quoteData.getTrading_status() == 5){
            result = ResUtils.getStringFromTop(R.string.delisted);
        }else if(quoteData.getTrading_status() == 4){
            result = ResUtils.getStringFromTop(R.string.zanting);
        }else{
            MarketStatusInfo statusInfo = quoteInfo.getMarket_status_info();
            // The description is read for the app's current language, and an empty one prints
            // "--".
            result = TextUtils.isEmpty(statusInfo.getStatus_desc(Global.getAppLangType())) ? "--" : statusInfo.getStatus_desc(Global.getAppLangType());
        }
        return result;
    }

    // CAS	不平衡价
    public static String formatCasIePrice( QuoteInfo quoteInfo){
        String value = "--";

        if(quoteInfo == null || quoteInfo.getQuote_data() == null || quoteInfo.getQuote_data().getStockData() == null
            || quoteInfo.getQuote_data().getStockData().getCas() == null){
            return value;
        }
        CASData cash = quoteInfo.getQuote_data().getStockData().getCas();
       return Utils.reBuildNumWithoutZero(quoteInfo.getPrice_base(), cash.getIePrice());
    }

    // CAS	不平衡量
    public static String formatCasIeVol( QuoteInfo quoteInfo){
        String value = "--";

        if(quoteInfo == null || quoteInfo.getQuote_data() == null || quoteInfo.getQuote_data().getStockData() == null
            || quoteInfo.getQuote_data().getStockData().getCas() == null){
            return value;
        }
        CASData cash = quoteInfo.getQuote_data().getStockData().getCas();
        // The imbalance volume is scaled by formatLargeAmount and placed into the unit_amount
        // pattern.
        return String.format( ResUtils.getStringFromTop(R.string.unit_amount), formatLargeAmount(cash.getIeVol()));

    }
    // CAS	参考价
    public static String formatCasRefPrice( QuoteInfo quoteInfo){
        String value = "--";

        if(quoteInfo == null || quoteInfo.getQuote_data() == null || quoteInfo.getQuote_data().getStockData() == null
            || quoteInfo.getQuote_data().getStockData().getCas() == null){
            return value;
        }
        CASData cash = quoteInfo.getQuote_data().getStockData().getCas();

        int price_base = quoteInfo.getPrice_base();

        return Utils.reBuildNumWithoutZero(price_base, cash.getRef_price());
    }

    // CAS 价格下限
    public static String formatCasLowerPrice( QuoteInfo quoteInfo){
        String value = "--";

        if(quoteInfo == null || quoteInfo.getQuote_data() == null || quoteInfo.getQuote_data().getStockData() == null
            || quoteInfo.getQuote_data().getStockData().getCas() == null){
            return value;
        }
        CASData cash = quoteInfo.getQuote_data().getStockData().getCas();

        int price_base = quoteInfo.getPrice_base();

        return Utils.reBuildNumWithoutZero(price_base, cash.getLower_price());
    }

    // CAS 价格上限
    public static String formatCasUpperPrice( QuoteInfo quoteInfo){
        String value = "--";

        if(quoteInfo == null || quoteInfo.getQuote_data() == null || quoteInfo.getQuote_data().getStockData() == null
            || quoteInfo.getQuote_data().getStockData().getCas() == null){
            return value;
        }
        CASData cash = quoteInfo.getQuote_data().getStockData().getCas();

        int price_base = quoteInfo.getPrice_base();

        return Utils.reBuildNumWithoutZero(price_base, cash.getUpper_price());
    }

    /**
     * Chooses more decimals for smaller magnitudes, using the absolute value. For example, 0.005
     * gives 8, 0.5 gives 6, 50 gives 4, and 150 or -150 give 2.
     */
    public static int getDecimalsForValue(double value) {
        double absValue = Math.abs(value);
        if (absValue < 0.01) {
            return 8;
        } else if (absValue < 1.0) {
            return 6;
        } else if (absValue < 100.0) {
            return 4;
        } else {
            return 2;
        }
    }

    public static String formatPriceByDecimals(String priceStr) {
        // Non-numeric text, as judged by Utils.isNumber, shows "--" before any conversion.
        if (priceStr == null || !Utils.isNumber(priceStr)) {
            return "--";
        }
        // The decimal count comes from the parsed value, so "0.1234567" keeps six decimals and
        // "123.456" keeps two.
        double price = Utils.stringToDoubleWithZero(priceStr);
        int decimals = getDecimalsForValue(price);
        return Utils.reBuildNumWithoutZero(decimals, price);
    }

    public static String formatStringNumber(String numStr) {
        // Non-numeric or null text shows "--".
        if (numStr == null || !Utils.isNumber(numStr)) {
            return "--";
        }
        double value = Utils.stringToDoubleWithZero(numStr);
        if (value >= 1000) {
            return formatCompactAmount(value);
        }
        // Below 1000, negatives included, the input string is returned untouched with no rounding,
        // so "999.999" stays as written. "1500" becomes 1.5k through formatCompactAmount.
        return numStr;
    }

    public static int getPriceDecimals(Stock stock) {
        // The tests run in order and the first match wins: no stock gives 2, HK 3, US 2, then the
        // exchange- and type-specific cases. Anything unmatched gets 2.
        if (stock == null) {
            return 2;
        }
        if (stock.isHKStock()) {
            return 3;
        }
        if (stock.isUSStock()) {
            return 2;
        }
        if (stock.isSH_GGT()) {
            // For isSH_GGT stocks, type1 2 always gets 3 decimals, while type1 1 gets 3 only when
            // type3 is 10102.
            if (stock.getType1() == 2) {
                return 3;
            } else if (stock.getType1() == 1) {
                if (stock.getType3() == 10102) {
                    return 3;
                }
            }
        } else if (stock.isSZStock()) {
            // For SZ stocks, type1 4 or 2 gets 3 decimals, and other types fall through to 2.
            if (stock.getType1() == 4 ||
                stock.getType1() == 2) {
                return 3;
            }
        }
        return 2;
    }
    public static String formatQuoteDateMMDD(QuoteInfo quoteInfo) {
        if (quoteInfo == null || quoteInfo.getQuote_data() == null) {
            return "--";
        }
        return DateUtil.formatQuoteTimeToMMDD(quoteInfo.getQuote_data().getTime());
    }

    public static boolean isDerivativeType(Stock stock) {
        if(stock==null){
            return false;
        }
        // Counts type1 5 or 3 as a derivative. A null stock is not one.
        return stock.getType1() == 5 || stock.getType1() == 3;
    }

    // 交易状态不是 1、0、6
    public static boolean isNotSpecialStatus(int tradingStatus) {
        // True for any trading status other than 1, 0 and 6, so 3 and 5 both return true.
        return tradingStatus != 1
                && tradingStatus != 0
                && tradingStatus != 6;
    }

    public static String formatMessage(HistorySignalResponse.SignalBean signalBean) {
        if (signalBean == null) {
            return "";
        }
        // A SignalChg of 3 or less reads as the buy text, and above 3 as the sell text.
        // getSignalColor uses the same cut-off, so text and color agree. A null signal gives an
        // empty string.
        return signalBean.getSignalChg() <= 3 ? ResUtils.getStringFromTop(R.string.zaldavex_channel_buy)
                : ResUtils.getStringFromTop(R.string.zaldavex_channel_sell);
    }

    public static int getSignalColor(HistorySignalResponse.SignalBean signalBean) {
        // Starts from the flat color, so a null signal is drawn neutral.
        int color = ResUtils.getColorFromTop(R.color.flat);
        if (signalBean != null) {
            color = signalBean.getSignalChg() <= 3 ? StockUtils2.getRiseColor()
                    : StockUtils2.getFallColor();
        }
        return color;
    }

    public static int getDayChangeColor(QuoteInfo quoteInfo) {
        // A missing quote or quote data becomes 0, which getColorForChange turns into the flat
        // color.
        double value = quoteInfo != null && quoteInfo.getQuote_data() != null ? quoteInfo.getQuote_data().getChange() : 0;
        return getColorForChange(value);
    }

    public static int getRocColor(QuoteInfo quoteInfo) {
        double value = quoteInfo != null && quoteInfo.getQuote_data() != null ? quoteInfo.getQuote_data().getRoc() : 0;
        return getColorForChange(value);
    }

    // type 11: 今年以来涨跌幅, 12: 5日涨跌幅, 其他: 涨跌额
    public static int getChangeColor(QuoteInfo quoteInfo,int type) {
        int color ;
        double value = 0.00;
        if (quoteInfo != null && quoteInfo.getQuote_data() != null) {
            // Type 11 reads this year's change and type 12 the 5-day change. Every other type
            // reads the daily change.
            if (type == 11) {
                value = quoteInfo.getQuote_data().getThisYearRoc();
            } else if (type == 12) {
                value = quoteInfo.getQuote_data().getPctChg5day();
            } else {
                value = quoteInfo.getQuote_data().getChange();
            }
        }
        // Zero within Utils.doubleEqualsZero's tolerance is flat. Otherwise the sign picks the
        // rise or fall color, the same rule as getColorForChange.
        if (Utils.doubleEqualsZero(value)) {
            color = ResUtils.getColorFromTop(R.color.flat);
        } else {
            color = value > 0 ? StockUtils2.getRiseColor() : StockUtils2.getFallColor();
        }
        return color;
    }

    // type 11: 今年以来涨跌幅, 其他: 涨跌额
    public static Drawable getChangeIcon(QuoteInfo quoteInfo,int type) {
        // The value stays 0 when data is missing or the chosen field is zero, so
        // StockUtils2.getPriceBackground gets 0 in both cases. Unlike getChangeColor, type 12 has
        // no special case here and reads the daily change.
        double value = 0.00;
        if (type == 11) {
            if (quoteInfo != null && quoteInfo.getQuote_data() != null
                    && !Utils.doubleEqualsZero(quoteInfo.getQuote_data().getThisYearRoc())) {
                value = quoteInfo.getQuote_data().getThisYearRoc();
            }

        } else {
            if (quoteInfo != null && quoteInfo.getQuote_data() != null
                    && !Utils.doubleEqualsZero(quoteInfo.getQuote_data().getChange())) {
                value = quoteInfo.getQuote_data().getChange();
            }
        }
        return StockUtils2.getPriceBackground(value);
    }

    public static int getHighChangeColor(QuoteInfo quoteInfo) {
        // A zero high is taken as no data and gets the flat color. Otherwise the sign of high
        // minus previous close picks the color through StockUtils2.getPriceColor. The low and open
        // variants below follow the same rule.
        if (quoteInfo != null && quoteInfo.getQuote_data() != null && !Utils.doubleEqualsZero(quoteInfo.getQuote_data().getHigh())) {
            double value = quoteInfo.getQuote_data().getHigh() - quoteInfo.getQuote_data().getPclose();
            return StockUtils2.getPriceColor(value);
        } else {
            return ResUtils.getColorFromTop(R.color.flat);
        }

    }

    public static int getLowChangeColor(QuoteInfo quoteInfo) {
        if (quoteInfo != null && quoteInfo.getQuote_data() != null && !Utils.doubleEqualsZero(quoteInfo.getQuote_data().getLow())) {
            double value = quoteInfo.getQuote_data().getLow() - quoteInfo.getQuote_data().getPclose();
            return StockUtils2.getPriceColor(value);
        } else {
            return ResUtils.getColorFromTop(R.color.flat);
        }

    }

    public static int getOpenChangeColor(QuoteInfo quoteInfo) {
        if (quoteInfo != null && quoteInfo.getQuote_data() != null && !Utils.doubleEqualsZero(quoteInfo.getQuote_data().getOpen())) {
            double value = quoteInfo.getQuote_data().getOpen() - quoteInfo.getQuote_data().getPclose();
            return StockUtils2.getPriceColor(value);
        } else {
            return ResUtils.getColorFromTop(R.color.flat);
        }
    }


    /**
     * Missing data leaves 0.0, so the cumulative IPO change then gets the flat color.
     */
    public static int getIpo_accu_roc_color(QuoteInfo quoteInfo){
        double value = 0.0;
        if(quoteInfo != null && quoteInfo.getQuote_data() != null){
            value = quoteInfo.getQuote_data().getIpo_accu_roc();
        }
        return getColorForChange(value);
    }

    public static String formatIpoAccuRoc(QuoteInfo quoteInfo) {
        if(quoteInfo == null || quoteInfo.getQuote_data() == null){
            return "--";
        }

        return Utils.reBuildNumWidthSign(2, quoteInfo.getQuote_data().getIpo_accu_roc())+"%";
    }


    public static int getIpo_firstday_roc_color(QuoteInfo quoteInfo) {
        double value = 0.0;
        if (quoteInfo != null && quoteInfo.getQuote_data() != null) {
            value = quoteInfo.getQuote_data().getIpo_firstday_roc();
        }
        return getColorForChange(value);
    }

    public static String formatIpoFirstDayRoc(QuoteInfo quoteInfo) {
        if (quoteInfo == null || quoteInfo.getQuote_data() == null) {
            return "--";
        }

        return Utils.reBuildNumWidthSign(2, quoteInfo.getQuote_data().getIpo_firstday_roc()) + "%";
    }



    public static String formatIpoFirstDayClose(QuoteInfo quoteInfo) {
        if (quoteInfo == null || quoteInfo.getQuote_data() == null) {
            return "--";
        }

        return Utils.reBuildNumWithoutZero(quoteInfo.getPrice_base(), quoteInfo.getQuote_data().getIpo_firstday_close());
    }

    public static String getProductTypeName(Stock stock){
        String result;
        // The option check comes first. Then type1 selects a family and type3 refines it. An
        // unmatched type3 within a family uses that family's fallback, and an unknown type1 gets
        // the stock text. The stock must be non-null.
        if(stock.isUSStockOpt()){
            result = ResUtils.getStringFromTop(R.string.product_option);
        }else if (stock.getType1() == 1) {
            result = ResUtils.getStringFromTop(R.string.stock);
        } else if (stock.getType1() == 2) {
            if (stock.getType3() == 20102) {
                result = ResUtils.getStringFromTop(R.string.etf_all);
            } else if (stock.getType3() == 20106) {
                result = ResUtils.getStringFromTop(R.string.product_etn);
            } else {
                result = ResUtils.getStringFromTop(R.string.product_fund);
            }
        } else if (stock.getType1() == 4) {
            if (stock.getType3() == 40200) {
                result = ResUtils.getStringFromTop(R.string.product_etn);
            } else if (stock.getType3() == 40101) {
                result = ResUtils.getStringFromTop(R.string.product_efn);
            } else {
                result = ResUtils.getStringFromTop(R.string.op_bonds);
            }
        } else if (stock.getType1() == 9) {
            result = ResUtils.getStringFromTop(R.string.product_sector);
        } else if (stock.getType1() == 5) {
            if (stock.getType3() == 50102) {
                result = ResUtils.getStringFromTop(R.string.market_warrant);
            } else if (stock.getType3() == 50103) {
                result = ResUtils.getStringFromTop(R.string.cbbc);
            } else if (stock.getType3() == 50104) {
                result = ResUtils.getStringFromTop(R.string.inline_warrant);
            } else if (stock.getType3() == 50201) {
                result = ResUtils.getStringFromTop(R.string.product_us_right);
            } else if (stock.getType3() == 50202) {
                result = ResUtils.getStringFromTop(R.string.market_warrant);
            } else {
                result = ResUtils.getStringFromTop(R.string.stock);
            }
        } else if (stock.getType1() == 6) {
            result = ResUtils.getStringFromTop(R.string.index);
        } else {
            result = ResUtils.getStringFromTop(R.string.stock);
        }
        return result;
    }

    public static String formatIpoListDays(QuoteInfo quoteInfo) {
        if(quoteInfo == null || quoteInfo.getQuote_data() == null){
            return "--";
        }

        return String.valueOf(quoteInfo.getQuote_data().getIpo_list_days());
    }

    public static String formatIpoListDate(QuoteInfo quoteInfo) {
        // A list date of 0 means none and shows "--".
        if(quoteInfo == null || quoteInfo.getQuote_data() == null || quoteInfo.getQuote_data().getIpo_list_date()==0){
            return "--";
        }

       String v =  quoteInfo.getQuote_data().getIpo_list_date() +"";

       // The number is turned into text and cut into four, two and two digits, so 12345678 becomes
       // 1234-56-78. This needs at least eight digits.
       return v.substring(0,4)+"-"+v.substring(4,6)+"-"+v.substring(6,8);
    }

    public static String formatProfitFlag(QuoteInfo quoteInfo) {
        if(quoteInfo == null || quoteInfo.getStock() == null){
            return "--";
        }
        return ResUtils.getStringFromTop(quoteInfo.getStock().isProfit()?R.string.yes:R.string.no);
    }

    public static int getGreyRocColor(QuoteInfo quoteInfo) {
        double value = 0.0;
        if (quoteInfo != null && quoteInfo.getQuote_data() != null) {
            // The grey change goes through Utils.doubleValue before the sign test, and missing
            // data leaves 0.0, which is flat.
            value = Utils.doubleValue(quoteInfo.getQuote_data().getGreyRoc());
        }
        return getColorForChange(value);
    }

    public static String formatPctChg30day(QuoteInfo quoteInfo) {
        if(quoteInfo==null || quoteInfo.getQuote_data()== null){
            return "--";
        }

        return Utils.reBuildNumWidthSign(2,quoteInfo.getQuote_data().getPctChg30day()) +"%";
    }

    public static String formatIpoIssuePrice(QuoteInfo quoteInfo) {
        if (quoteInfo == null || quoteInfo.getQuote_data() == null || quoteInfo.getQuote_data().getIpo_issue_price() == null) {
            return "--";

        }

        // The issue price uses reBuildNum with the quote's price base, unlike most prices here,
        // which use the WithoutZero variant.
        return Utils.reBuildNum(quoteInfo.getPrice_base(),quoteInfo.getQuote_data().getIpo_issue_price()) ;

    }


    public static String getCurrentAdjustType(){
        // Reads the adjustment from KLineSettings on each call, so the label follows the current
        // setting.
        return getAdjustTypeName(KLineSettings.getAdjusted().getAdjustType());

    }
    public static String getAdjustTypeName(int type) {
        String result;
        // Type 1 maps to the forward text and 2 to the backward text. Any other value, including
        // 0, maps to the none text.
        switch (type) {
            case 1:
                result = ResUtils.getStringFromTop(R.string.adjusted_forward);
                break;
            case 2:
                result = ResUtils.getStringFromTop(R.string.adjusted_backward);
                break;
            default:
                result = ResUtils.getStringFromTop(R.string.adjusted_none);
                break;
        }
        return result;
    }

    public static String getImbDirection(QuoteInfo quoteInfo){

        if(quoteInfo == null || quoteInfo.getQuote_data() == null
        || quoteInfo.getQuote_data().getStockData() == null
        || quoteInfo.getQuote_data().getStockData().getCas() == null){
            return "--";
        }

        CASData cash = quoteInfo.getQuote_data().getStockData().getCas();
        String result;
        // Imbalance directions 1 to 3 map to the none, buy and sell texts. Any other value shows
        // "--".
        switch (cash.getImb_direction()){
            case 1:
                result = ResUtils.getStringFromTop(R.string.cas_direction_none);
                break;
            case 2:
                result = ResUtils.getStringFromTop(R.string.cas_buy);
                break;
            case 3:
                result = ResUtils.getStringFromTop(R.string.cas_sell);
                break;
            default:
                result = "--";
                break;
        }

        return result;
    }

    public static String formatImbVolume(QuoteInfo quoteInfo){
        if(quoteInfo == null || quoteInfo.getQuote_data() == null
                || quoteInfo.getQuote_data().getStockData() == null
                || quoteInfo.getQuote_data().getStockData().getCas() == null){
            return "--";
        }
        CASData cash = quoteInfo.getQuote_data().getStockData().getCas();

        return formatLargeAmount(cash.getImb_volume());
    }

    public static String formatRelativeRoc(RelativeStockData relativeStockData) {
        if (relativeStockData == null) {
            return "--";
        }
        return Utils.reBuildNumWidthSign(2, relativeStockData.getRoc())+"%";
    }
    public static int getRelativeRocColor(RelativeStockData relativeStockData) {
        double value = 0.0;
        if (relativeStockData != null) {
            value = relativeStockData.getRoc();
        }
        return getColorForChange(value);
    }

    public static int getColorForChange(double value) {
        int color;
        // The shared sign-to-color rule for most color getters here. A value within
        // Utils.doubleEqualsZero's tolerance gets the flat color, a positive one the rise color
        // and a negative one the fall color, both from StockUtils2.
        if (Utils.doubleEqualsZero(value)) {
            color = ResUtils.getColorFromTop(R.color.flat);
        } else {
            color = value > 0 ? StockUtils2.getRiseColor() : StockUtils2.getFallColor();
        }
        return color;
    }

    /**
     * 价格下限，按正股价格精度
     */
    public static String formatPriceFloor(QuoteInfo quoteInfo, StockWarrant stockWarrant) {
        if (stockWarrant == null) {
            return "--";
        }
        RelativeStockData data = getWarrantRelativeStock(quoteInfo);
        // Without a relative stock the bound falls back to 3 decimals. formatPriceCeiling below
        // uses the same fallback.
        return Utils.reBuildNumWithoutZero(data != null ? data.getPrice_base() : 3, stockWarrant.getPrice_floor());
    }

    /**
     * 价格上限，按正股价格精度
     */
    public static String formatPriceCeiling(QuoteInfo quoteInfo, StockWarrant stockWarrant) {
        if (stockWarrant == null) {
            return "--";
        }
        RelativeStockData data = getWarrantRelativeStock(quoteInfo);
        return Utils.reBuildNumWithoutZero(data != null ? data.getPrice_base() : 3, stockWarrant.getPrice_ceiling());
    }

    public static String formatOutstandingQty(QuoteInfo quoteInfo) {
        if (quoteInfo == null || quoteInfo.getStock() == null || quoteInfo.getStock().getWarrantInfo() == null) {
            return "--";
        }
        return formatLargeAmount(quoteInfo.getStock().getWarrantInfo().getOutstanding_qty());
    }

    public static String formatOutstandingPct(QuoteInfo quoteInfo) {
        if (quoteInfo == null || quoteInfo.getStock() == null || quoteInfo.getStock().getWarrantInfo() == null) {
            return "--";
        }
        return Utils.reBuildNum(2, quoteInfo.getStock().getWarrantInfo().getOutstanding_pct()) + "%";
    }

    public static String formatFundPremium(QuoteInfo quoteInfo) {
        if (quoteInfo == null || quoteInfo.getQuote_data() == null || quoteInfo.getQuote_data().getFundData() == null) {
            return "--";
        }
        return Utils.reBuildNum(2, quoteInfo.getQuote_data().getFundData().getPremium()) + "%";
    }

    public static int getFundPremiumColor(QuoteInfo quoteInfo) {
        if (quoteInfo != null && quoteInfo.getQuote_data() != null && quoteInfo.getQuote_data().getFundData() != null) {
            return getColorForChange(quoteInfo.getQuote_data().getFundData().getPremium());
        }
        return getColorForChange(0.0);
    }

    public static String formatFundDividend(QuoteInfo quoteInfo) {
        if (quoteInfo == null || quoteInfo.getStock() == null || quoteInfo.getStock().getFundInfo() == null) {
            return "--";
        }
        return Utils.reBuildNumWithoutZero(quoteInfo.getPrice_base(), quoteInfo.getStock().getFundInfo().getDividend());
    }

    public static String formatFundAssetType(QuoteInfo quoteInfo) {
        if (quoteInfo == null || quoteInfo.getStock() == null || quoteInfo.getStock().getFundInfo() == null) {
            return "--";
        }
        // An asset type code with no name (null) shows "--".
        String name = FundAssetTypeNames.getName(quoteInfo.getStock().getFundInfo().getAssetType());
        if (name == null) {
            return "--";
        }
        return name;
    }

    /**
     * 参考行情提示，确认后打开行情升级页面
     */
    public static void showReferenceQuoteTip(Activity activity) {
        // A confirm dialog built from resource strings. The close button has no listener, so
        // choosing it only dismisses the dialog.
        Tip.showConfirmDialog(activity, ResUtils.getStringFromTop(R.string.reference_quote), ResUtils.getStringFromTop(R.string.reference_quote_tip),
                ResUtils.getStringFromTop(R.string.upgrade_quote), new Tip.OnConfirmListener() {
            @Override
            public void onConfirm() {
                // Starts the web view activity by class name through an explicit Intent. The
                // extras are an empty title, a visible title bar and a URL built by HttpDomainPath
                // with a US market query parameter.
                activity.startActivity(new android.content.Intent().setClassName(activity, "com.fentalor.stock.module.web.CommonWebViewActivity")
                        .putExtra("key_title", "").putExtra("key_titlebar_visible", true).putExtra("key_url",
                        HttpDomainPath.buildWebUrl("/transaction/marketing/quotes.html#/index") + "?market=us"));
            }
        }, ResUtils.getStringFromTop(R.string.close), null, false);
    }

    public static String formatVoteDifferent(QuoteInfo quoteInfo) {
        if (quoteInfo == null || quoteInfo.getStock() == null) {
            return "--";
        }
        return ResUtils.getStringFromTop(quoteInfo.getStock().isVoteDifferent() ? R.string.yes : R.string.no);
    }

    public static String formatRegisterSystem(QuoteInfo quoteInfo) {
        if (quoteInfo == null || quoteInfo.getStock() == null) {
            return "--";
        }
        return ResUtils.getStringFromTop(quoteInfo.getStock().isRegisterSystem() ? R.string.yes : R.string.no);
    }

    public static String formatSameRight(QuoteInfo quoteInfo) {
        if (quoteInfo == null || quoteInfo.getStock() == null) {
            return "--";
        }
        return ResUtils.getStringFromTop(quoteInfo.getStock().isSameRight() ? R.string.yes : R.string.no);
    }

    public static String formatWinningRate(QuoteInfo quoteInfo) {
        if (quoteInfo == null || quoteInfo.getQuote_data() == null) {
            return "--";
        }
        return Utils.reBuildNum(2, quoteInfo.getQuote_data().getWinningRate()) + "%";
    }

    public static String formatPctChg1year(QuoteInfo quoteInfo) {
        if (quoteInfo == null || quoteInfo.getQuote_data() == null) {
            return "--";
        }
        return Utils.reBuildNumWidthSign(2, quoteInfo.getQuote_data().getPctChg1year()) + "%";
    }

    public static String formatPctChg5day(QuoteInfo quoteInfo) {
        if (quoteInfo == null || quoteInfo.getQuote_data() == null || quoteInfo.getStock().isOtcFundStock()) {
            return "--";
        }
        return Utils.reBuildNumWidthSign(2, quoteInfo.getQuote_data().getPctChg5day()) + "%";
    }

    public static String formatCittthan(QuoteInfo quoteInfo) {
        if (quoteInfo == null || quoteInfo.getPosition_quote() == null || quoteInfo.getPosition_quote().getCittthan() == null) {
            return "--";
        }
        return Utils.reBuildNum(2, quoteInfo.getPosition_quote().getCittthan()) + "%";
    }

    /**
     * 成交量，期权用期权单位
     */
    public static String formatVolumeWithUnit(QuoteInfo quoteInfo) {
        if (quoteInfo == null || quoteInfo.getQuote_data() == null) {
            return "--";
        }
        // Option volume uses option_chain_unit, and everything else uses stock_detail_unit, a
        // different pattern from the unit_amount used by formatVolume. There is no OTC fund check
        // here.
        boolean isOption = quoteInfo.getStock() != null && quoteInfo.getStock().isUSStockOpt();
        return String.format(ResUtils.getStringFromTop(isOption ? R.string.option_chain_unit : R.string.stock_detail_unit),
                formatLargeAmount(quoteInfo.getQuote_data().getVolume()));
    }

    public static String formatMainInflow(QuoteInfo quoteInfo) {
        if (quoteInfo == null || quoteInfo.getQuote_data() == null) {
            return "--";
        }
        return formatLargeAmount(quoteInfo.getQuote_data().getMainInflow());
    }

    public static String formatContractSize(QuoteInfo quoteInfo) {
        if (quoteInfo == null || quoteInfo.getStock() == null || quoteInfo.getStock().getOptionInfo() == null) {
            return "--";
        }
        // The size is printed with zero decimals and the stock_unit text is appended, not placed
        // into a pattern.
        return Utils.reBuildNumWithoutZero(0, quoteInfo.getStock().getOptionInfo().getContractSize())
                + ResUtils.getStringFromTop(R.string.stock_unit);
    }

    public static String formatTradingUnit(QuoteInfo quoteInfo) {
        if (quoteInfo == null || quoteInfo.getStock() == null || quoteInfo.getStock().getInfo() == null) {
            return "--";
        }
        // Trading unit follows the same zero-decimal, appended-unit form as formatContractSize.
        return Utils.reBuildNumWithoutZero(0, quoteInfo.getStock().getInfo().getTrading_unit())
                + ResUtils.getStringFromTop(R.string.stock_unit);
    }

    public static String formatAccer(QuoteInfo quoteInfo) {
        if (quoteInfo == null || quoteInfo.getQuote_data() == null) {
            return "--";
        }
        return Utils.reBuildNumWidthSign(2, quoteInfo.getQuote_data().getAccer()) + "%";
    }

    public static String formatAccer3(QuoteInfo quoteInfo) {
        if (quoteInfo == null || quoteInfo.getQuote_data() == null) {
            return "--";
        }
        return Utils.reBuildNumWidthSign(2, quoteInfo.getQuote_data().getAccer3()) + "%";
    }

    public static int getAccer3Color(QuoteInfo quoteInfo) {
        if (quoteInfo != null && quoteInfo.getQuote_data() != null) {
            return getColorForChange(quoteInfo.getQuote_data().getAccer3());
        }
        return getColorForChange(0.0);
    }

    public static PositionQuoteData getPositionQuote(QuoteInfo quoteInfo) {
        if (quoteInfo == null) {
            return null;
        }
        return quoteInfo.getPosition_quote();
    }

    public static void setTextIfChanged(TextView view, String text) {
        // Skips setText when the shown text already matches. Objects.equals lets a null text be
        // compared without throwing, but the view itself must be non-null.
        if (!Objects.equals(text, view.getText().toString())) {
            view.setText(text);
        }
    }

    public static void setTextColorIfChanged(TextView view, int color) {
        // Compares the view's current ColorStateList object with the result of
        // ColorStateList.valueOf(color) before calling setTextColor.
        if (view.getTextColors() != ColorStateList.valueOf(color)) {
            view.setTextColor(color);
        }
    }

    /**
     * isRelative 为 true 时返回所属市场的相关股票标题，否则返回股票名称
     */
    public static String getMarketOrStockName(QuoteInfo quoteInfo, boolean isRelative) {
        // A missing market shows "--" before isRelative is looked at.
        if (quoteInfo == null || quoteInfo.getStock() == null || TextUtils.isEmpty(quoteInfo.getStock().getMarket())) {
            return "--";
        }
        // With isRelative, the market picks a related-stock title: "hk", "us", or the hs text for
        // every other market. The stock name is only checked when isRelative is false.
        if (isRelative) {
            if ("hk".equals(quoteInfo.getStock().getMarket())) {
                return ResUtils.getStringFromTop(R.string.relative_hk_stock);
            }
            if ("us".equals(quoteInfo.getStock().getMarket())) {
                return ResUtils.getStringFromTop(R.string.relative_us_stock);
            }
            return ResUtils.getStringFromTop(R.string.relative_hs_stock);
        }
        if (TextUtils.isEmpty(quoteInfo.getStock().getName())) {
            return "--";
        }
        return quoteInfo.getStock().getName();
    }

    public static String formatSimpleNow(SimpleQuoteData data) {
        if (data == null) {
            return "--";
        }
        // Uses three fixed decimals, whatever the instrument.
        return Utils.reBuildNumWithoutZero(3, data.getNow());
    }

    public static String formatSimpleRoc(SimpleQuoteData data) {
        if (data == null) {
            return "--";
        }
        return Utils.reBuildNumWidthSign(2, data.getRoc()) + "%";
    }

    public static String formatMarginRatio(QuoteInfo quoteInfo) {
        if (quoteInfo == null || quoteInfo.getQuote_data() == null || quoteInfo.getQuote_data().getMarginRatio() == null) {
            return "--";
        }
        return Utils.reBuildNumWithoutZero(2, quoteInfo.getQuote_data().getMarginRatio()) + "%";
    }

    public static String formatWarrantDelta(QuoteInfo quoteInfo) {
        if (quoteInfo == null || quoteInfo.getQuote_data() == null || quoteInfo.getQuote_data().getWarrantData() == null) {
            return "--";
        }
        return Utils.reBuildNumWithoutZero(quoteInfo.getPrice_base(), quoteInfo.getQuote_data().getWarrantData().getDelta());
    }

    public static String formatChange(QuoteInfo quoteInfo) {
        if (quoteInfo == null || quoteInfo.getQuote_data() == null) {
            return "--";
        }
        return Utils.reBuildNumWidthSign(quoteInfo.getPrice_base(), quoteInfo.getQuote_data().getChange());
    }

    /**
     * 牛熊证背景色，按用户的港股涨跌颜色设置取色
     */
    public static int getCbbcBgColor(double value) {
        // With the HK line color setting at 1, non-negative values get the rise background and
        // negatives the fall one. Any other setting swaps them. Zero counts as non-negative.
        if (SingleManager.getUserInfo().getLineColorHk() == 1) {
            return ResUtils.getColorFromTop(value >= 0.0 ? R.color.cbbc_bg_rise : R.color.cbbc_bg_fall);
        }
        return ResUtils.getColorFromTop(value >= 0.0 ? R.color.cbbc_bg_fall : R.color.cbbc_bg_rise);
    }

    public static String formatChangeSigned(QuoteInfo quoteInfo) {
        // Forwards unchanged, like every alias down to getRocText, so each shares its target's
        // null handling and "--" placeholder.
        return formatChange(quoteInfo);
    }

    public static String formatPrevClose(QuoteInfo quoteInfo) {
        return formatPclose(quoteInfo);
    }

    public static String formatStockCode(QuoteInfo quoteInfo) {
        return getStockCode(quoteInfo);
    }

    public static String formatThisYearRoc(QuoteInfo quoteInfo) {
        return getThisYearRoc(quoteInfo);
    }

    public static String formatWarrantCeilingPrice(QuoteInfo quoteInfo, StockWarrant stockWarrant) {
        return formatPriceCeiling(quoteInfo, stockWarrant);
    }

    public static String formatWarrantFloorPrice(QuoteInfo quoteInfo, StockWarrant stockWarrant) {
        return formatPriceFloor(quoteInfo, stockWarrant);
    }

    public static String formatWeek52High(QuoteInfo quoteInfo) {
        return formatWeek52HighPrice(quoteInfo);
    }

    public static int getIpoAccuRocColor(QuoteInfo quoteInfo) {
        return getIpo_accu_roc_color(quoteInfo);
    }

    public static int getIpoFirstDayColor(QuoteInfo quoteInfo) {
        return getIpo_firstday_roc_color(quoteInfo);
    }

    public static String getRocText(QuoteInfo quoteInfo) {
        return formatRoc(quoteInfo);
    }

    /** A count with its unit (k, M, ...), as formatLargeCount. */
    public static String formatWithUnit(double number) {
        // Forwards to formatLargeCount, so the unit text comes from its language-dependent
        // resources.
        return formatLargeCount(number);
    }

    /** An unsigned number with its unit and at most two decimals; null shows "--". */
    public static String formatNumWithUnitKeep2Decimal(Number number) {
        // number.doubleValue() accepts any Number subtype, and the result is two decimals without
        // a plus sign.
        return number == null ? "--" : formatLargeNumber(number.doubleValue(), 2, false);
    }

    /** Where the price sits in its 52-week range, as a percentage; "--" without a range. */
    public static String formatPositionRatio(QuoteInfo quoteInfo) {
        QuoteData data = quoteInfo == null ? null : quoteInfo.getQuote_data();
        // A missing price, or a 52-week high that is not above the low, would leave no range or a
        // zero divisor, so it shows "--".
        if (data == null || data.getNow() == null || data.getWeek52_high() == null || data.getWeek52_low() == null
                || data.getWeek52_high() <= data.getWeek52_low()) {
            return "--";
        }
        // Trace: now 15, low 10 and high 20 give (15 - 10) / (20 - 10) * 100 = 50, printed with
        // two decimals and a percent sign.
        return Utils.reBuildNum(2, (data.getNow() - data.getWeek52_low()) / (data.getWeek52_high() - data.getWeek52_low()) * 100) + "%";
    }
}

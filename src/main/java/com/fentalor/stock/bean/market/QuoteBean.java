/*
 * Precomputes, once at construction, the display texts and colors a quote row needs by passing one
 * QuoteInfo to QuoteFormatter methods, and stores them in public fields. Most fields are final, so
 * a changed quote needs a new bean. When quote data is present, the constructor also copies the
 * gearing ratio and works out where the current price sits in its 52-week range.
 */
package com.fentalor.stock.bean.market;

import com.yx.quote.domainmodel.model.quote.QuoteInfo;
import com.yx.quote.domainmodel.model.quote.data.QuoteData;

import format.QuoteFormatter;

/**
 * 行情通用实体类Bean
 */
public class QuoteBean extends TaggedBean {

    /**
     * May be null; the constructor still passes it to every QuoteFormatter call and guards its own
     * direct reads with null checks.
     */
    public final QuoteInfo quoteInfo;
    /**
     * Position of the current price in the 52-week range, (now - low) / (high - low); stays 1 when
     * there is no quote data or the range is empty.
     */
    public float weekRangeRatio = 1f;
    /**
     * Copied from quote data; stays 0 when quoteInfo or its data is null.
     */
    public int gearingRatio;

    /**
     * Not final, unlike most fields: extraText and detailText get the 52-week low and high texts
     * at the end of the constructor and can be replaced afterwards.
     */
    public String extraText;
    public String detailText;

    /**
     * changeColor and accer3Color are colors; acceleration is the color for the accer value, not
     * the value itself.
     */
    public final int changeColor, accer3Color, acceleration;
    /**
     * Each is a color from the matching QuoteFormatter getter, used with the IPO and grey texts
     * below.
     */
    public final int ipoAccuRocColor, ipoFirstDayColor, greyRocColor;

    public final String stockName;
    public final String codeText;
    public final String marketCode;

    public final String priceText;
    public final String rocText;
    /**
     * Filled from formatChangeSigned, so it holds the signed change text.
     */
    public final String tradeStatus;

    public final String volume;
    public final String turnover;
    public final String turnoverRate;
    public final String peRatio;
    public final String pbRatio;
    public final String marketValue;
    public final String amplitudeText;
    public final String volumeRatio;
    public final String prevClose;

    public final String ipoIssuePrice;
    public final String ipoAccuRoc;
    public final String ipoFirstDayClose;
    public final String ipoFirstDayRoc;
    public final String ipoListDate;
    public final String ipoListDays;
    public final boolean ipoOrUnlisted;

    public final String accer3Text;
    public final String accerText;

    public final String dividendYield;
    public final String netInflow;
    public final String mainInflow;
    public final String marginRatio;
    public final String bailText;
    public final String winningRate;
    public final String greyRoc;

    /**
     * Each pctChgN int is the color from getColorForChange for that period's change, paired with
     * the text field before it; a missing quote or quote data passes 0.
     */
    public final String pctChg5dayText;
    public final int pctChg5day;
    public final String pctChg10dayText;
    public final int pctChg10day;
    public final String pctChg30dayText;
    public final int pctChg30day;
    public final String pctChg60dayText;
    public final int pctChg60day;
    public final String pctChg120dayText;
    public final int pctChg120day;
    public final String pctChg250dayText;
    public final int pctChg250day;
    public final String pctChg1yearText;
    public final int pctChg1year;

    public final String closeText;
    public final String positionRatio;

    public QuoteBean(String tag, QuoteInfo quoteInfo) {
        setTag(tag);
        this.quoteInfo = quoteInfo;
        changeColor = QuoteFormatter.getDayChangeColor(quoteInfo);
        ipoAccuRocColor = QuoteFormatter.getIpoAccuRocColor(quoteInfo);
        ipoFirstDayColor = QuoteFormatter.getIpoFirstDayColor(quoteInfo);
        greyRocColor = QuoteFormatter.getGreyRocColor(quoteInfo);

        stockName = QuoteFormatter.getStockName(quoteInfo);
        codeText = QuoteFormatter.formatStockCode(quoteInfo);
        marketCode = QuoteFormatter.getMarketCode(quoteInfo);
        priceText = QuoteFormatter.formatNowPrice(quoteInfo);
        rocText = QuoteFormatter.formatRoc(quoteInfo);
        tradeStatus = QuoteFormatter.formatChangeSigned(quoteInfo);

        volume = QuoteFormatter.formatVolume(quoteInfo);
        turnover = QuoteFormatter.formatAmount(quoteInfo);
        turnoverRate = QuoteFormatter.formatTurnoverRate(quoteInfo);
        peRatio = QuoteFormatter.formatPeRatio(quoteInfo);
        pbRatio = QuoteFormatter.formatPbValue(quoteInfo);
        marketValue = QuoteFormatter.formatMarketValue(quoteInfo);
        amplitudeText = QuoteFormatter.formatAmplitude(quoteInfo);
        volumeRatio = QuoteFormatter.formatVolumeRatio(quoteInfo);
        prevClose = QuoteFormatter.formatPrevClose(quoteInfo);

        ipoIssuePrice = QuoteFormatter.formatIpoIssuePrice(quoteInfo);
        ipoAccuRoc = QuoteFormatter.formatIpoAccuRoc(quoteInfo);
        ipoFirstDayClose = QuoteFormatter.formatIpoFirstDayClose(quoteInfo);
        ipoFirstDayRoc = QuoteFormatter.formatIpoFirstDayRoc(quoteInfo);
        ipoListDate = QuoteFormatter.formatIpoListDate(quoteInfo);
        ipoListDays = QuoteFormatter.formatIpoListDays(quoteInfo);
        ipoOrUnlisted = QuoteFormatter.isIpoOrUnlisted(quoteInfo);

        accer3Text = QuoteFormatter.formatAccer3(quoteInfo);
        accer3Color = QuoteFormatter.getAccer3Color(quoteInfo);
        accerText = QuoteFormatter.formatAccer(quoteInfo);
        // The null checks avoid dereferencing a missing quote or quote data; 0 is passed in that
        // case.
        acceleration = QuoteFormatter.getColorForChange(quoteInfo != null && quoteInfo.getQuote_data() != null ? quoteInfo.getQuote_data().getAccer() : 0);

        dividendYield = QuoteFormatter.formatDividendYield(quoteInfo);
        netInflow = QuoteFormatter.formatNetInflow(quoteInfo);
        mainInflow = QuoteFormatter.formatMainInflow(quoteInfo);
        marginRatio = QuoteFormatter.formatMarginRatio(quoteInfo);
        bailText = QuoteFormatter.formatBail(quoteInfo);
        winningRate = QuoteFormatter.formatWinningRate(quoteInfo);
        greyRoc = QuoteFormatter.formatGreyRoc(quoteInfo);

        pctChg5dayText = QuoteFormatter.formatPctChg5day(quoteInfo);
        pctChg5day = QuoteFormatter.getColorForChange(quoteInfo != null && quoteInfo.getQuote_data() != null ? quoteInfo.getQuote_data().getPctChg5day() : 0);
        pctChg10dayText = QuoteFormatter.formatPctChg10day(quoteInfo);
        pctChg10day = QuoteFormatter.getColorForChange(quoteInfo != null && quoteInfo.getQuote_data() != null ? quoteInfo.getQuote_data().getPctChg10day() : 0);
        pctChg30dayText = QuoteFormatter.formatPctChg30day(quoteInfo);
        pctChg30day = QuoteFormatter.getColorForChange(quoteInfo != null && quoteInfo.getQuote_data() != null ? quoteInfo.getQuote_data().getPctChg30day() : 0);
        pctChg60dayText = QuoteFormatter.formatPctChg60day(quoteInfo);
        pctChg60day = QuoteFormatter.getColorForChange(quoteInfo != null && quoteInfo.getQuote_data() != null ? quoteInfo.getQuote_data().getPctChg60day() : 0);
        pctChg120dayText = QuoteFormatter.formatPctChg120day(quoteInfo);
        pctChg120day = QuoteFormatter.getColorForChange(quoteInfo != null && quoteInfo.getQuote_data() != null ? quoteInfo.getQuote_data().getPctChg120day() : 0);
        pctChg250dayText = QuoteFormatter.formatPctChg250day(quoteInfo);
        pctChg250day = QuoteFormatter.getColorForChange(quoteInfo != null && quoteInfo.getQuote_data() != null ? quoteInfo.getQuote_data().getPctChg250day() : 0);
        pctChg1yearText = QuoteFormatter.formatPctChg1year(quoteInfo);
        pctChg1year = QuoteFormatter.getColorForChange(quoteInfo != null && quoteInfo.getQuote_data() != null ? quoteInfo.getQuote_data().getPctChg1year() : 0);

        // Gearing ratio and 52-week position are computed only with quote data; otherwise their
        // defaults of 0 and 1f remain.
        if (quoteInfo != null && quoteInfo.getQuote_data() != null) {
            QuoteData quoteData = quoteInfo.getQuote_data();
            //对倍率复制
            gearingRatio = quoteData.getGearingRatio();

            // Requiring high > low avoids dividing by zero or by a negative range. Example: low
            // 10, high 20, now 15 gives (15 - 10) / (20 - 10) = 0.5; now 25 gives 1.5, as the
            // value is not clamped.
            if (quoteData.getWeek52_high() > quoteData.getWeek52_low()) {
                weekRangeRatio = (float) ((quoteData.getNow() - quoteData.getWeek52_low()) /
                        (quoteData.getWeek52_high() - quoteData.getWeek52_low()));
            } else {
                // An equal or inverted range falls back to the full ratio 1.
                weekRangeRatio = 1f;
            }
        }

        closeText = QuoteFormatter.formatClose(quoteInfo);
        positionRatio = QuoteFormatter.formatPositionRatio(quoteInfo);
        detailText = QuoteFormatter.formatWeek52High(quoteInfo);
        extraText = QuoteFormatter.formatWeek52LowPrice(quoteInfo);
    }

    /**
     * 对应股票行情等级
     */
    public int getQuoteLevel() {
        // Reads quoteInfo without a null check, so the bean must have been built with a non-null
        // quote.
        return quoteInfo.getQuote_level();
    }
}

/*
 * Answers two kinds of question for a stock quote page from a QuoteInfo or Stock: whether a
 * section, action or badge applies, and what text, colour or drawable to show. The yes/no checks
 * combine the stock's market flags and numeric type codes with feature switches from
 * SingleManager.getFeatureStrategy() or FeatureSwitch and, where relevant, the logged-in user's
 * quote permissions. The formatters read numbers from quote_data, ADR/H, A/H or chip-distribution
 * data and format them through Utils with a price_base precision. When input is missing they fall
 * back to defaultText or "--". Many checks are built from smaller ones here, such as isGreyFlag,
 * isNotYetListed and isUsStock. The only state the object holds is defaultText; everything else is
 * read fresh on each call.
 */
package app.lorrerel

import com.fentalor.stock.R
import com.fentalor.stock.cryptos.QuoteUtil
import com.fentalor.stock.model.storage.sharedpreferences.SettingsPrefs
import com.fentalor.stock.model.storage.sharedpreferences.StockTempStorage
import com.fentalor.stock.utils.ResourceUtil
import com.fentalor.stock.utils.WeixinOpener
import com.yx.basic.common.Global
import com.yx.basic.common.SingleManager
import com.yx.basic.common.feature.Feature
import com.yx.basic.model.http.api.gold.response.StockInsightBriefResponse
import com.yx.basic.model.http.api.stock.news.response.StockMarqueeNewsResponse
import com.yx.basic.utils.DateUtil
import com.yx.basic.utils.Utils
import com.yx.quote.domainmodel.model.Stock
import com.yx.quote.domainmodel.model.quote.QuoteInfo
import com.yx.quote.domainmodel.model.quote.data.ChipDistributionData
import com.yx.quote.domainmodel.model.quote.data.secu.StockData
import com.yx.quote.domainmodel.model.quote.data.secu.bean.ADRHStockData
import com.yx.quote.domainmodel.model.quote.data.secu.bean.AHStockData
import feature.FeatureSwitch
import format.QuoteFormatter
import quote.actions.StockPageModel
import java.util.Locale
import kotlin.math.abs

/**
 * Quote page text/formatter helper.
 */
object QuoteTextHelper {

    /**
     * Read from resources once, when the object is first initialised. Every formatter that returns
     * defaultText reuses this same string.
     */
    private val defaultText = ResourceUtil.getStringFromTop(R.string.stock_value_default)

    @JvmStatic
    fun isNotNull(stock: Stock?) = stock != null

    /**
     * True only for a non-null stock that is not a plate, not grey-flagged and not a US stock
     * option.
     */
    @JvmStatic
    fun isNormalNotGrey(stock: Stock?) = stock != null && !stock.isPlate && !stock.isGrey_flag && !stock.isUSStockOpt

    /**
     * True when the US market status is in the 2..6 range (see isUsMarketStatus) or the quote
     * reports simple after-hours or pre-hours trading.
     */
    @JvmStatic
    fun isAfterHoursOrPre(info: QuoteInfo?) =
        info != null && (isUsMarketStatus(info) || info.isSimpleAfterHourTrading || info.isSimplePreHours)

    @JvmStatic
    fun getNoDealTip(info: QuoteInfo?): String {
        // The checks run in order, so an HS stock that is in neither GGT set gets the A-share
        // no-deal tip even if it also matches the low-ADR case.
        if (info == null) return ""
        val stock = info.stock ?: return ""
        return when {
            stock.isHSStock && !stock.isGGT_SZ && !stock.isGGT_SH ->
                ResourceUtil.getStringFromTop(R.string.stock_detail_a_nodeal)
            // A low ADR that cannot be traded over the counter gets the ADR tip. Every other stock
            // gets an empty string, so callers can test for emptiness to hide the tip.
            stock.isLowAdr && !stock.canOtcAdrTrade() ->
                ResourceUtil.getStringFromTop(R.string.adr_trade_tips)
            else -> ""
        }
    }

    @JvmStatic
    fun getUsTimeLabel(info: QuoteInfo?): String {
        if (info == null) return ""
        val stock = info.stock ?: return ""
        // Only US stocks and US stock options get the US time label; all other markets get an
        // empty string.
        if (!stock.isUSStock && !stock.isUSStockOpt) return ""
        return ResourceUtil.getStringFromTop(R.string.stock_time_us)
    }

    /**
     * True for any stock that is not a low ADR, or for a low ADR that can still be traded OTC. A
     * null info counts as not low ADR, so it returns true.
     */
    @JvmStatic
    fun isNotLowAdrOrOtc(info: QuoteInfo?) = !isLowAdr(info) || isOtcAdrTradable(info)

    @JvmStatic
    fun isLowAdr(info: QuoteInfo?) = info?.stock?.isLowAdr == true

    @JvmStatic
    fun isOtcAdrTradable(info: QuoteInfo?) = info?.stock?.canOtcAdrTrade() == true

    @JvmStatic
    fun isGreyFlag(info: QuoteInfo?) = info?.stock?.isGrey_flag == true

    @JvmStatic
    fun isUsStock(info: QuoteInfo?) = info?.stock?.isUSStock == true

    /**
     * let returns null when there is no stock, and the == true comparison turns that null into
     * false.
     */
    @JvmStatic
    fun isGgtStock(info: QuoteInfo?) = info?.stock?.let { it.isGGT_SZ || it.isGGT_SH } == true

    @JvmStatic
    fun isWarrantType(info: QuoteInfo?) = info?.stock?.type1 == 5

    @JvmStatic
    fun isNonInlineWarrant(info: QuoteInfo?): Boolean {
        val stock = info?.stock ?: return false
        // Needs type1 of 5 and excludes inline warrants, type3 50202 and US stock options.
        // isInlineWarrant below covers the type1 5 stocks that are inline.
        return stock.type1 == 5 && !stock.isInlineWarrant && stock.type3 != 50202 && !stock.isUSStockOpt
    }

    @JvmStatic
    fun isInlineWarrant(info: QuoteInfo?): Boolean {
        val stock = info?.stock ?: return false
        return stock.type1 == 5 && stock.isInlineWarrant
    }

    @JvmStatic
    fun isNonHsSpecialType(info: QuoteInfo?): Boolean {
        val stock = info?.stock ?: return false
        // Only non-HS stocks whose type3 is one of 20102, 40200 or 20106 qualify.
        return !stock.isHSStock && (stock.type3 == 20102 || stock.type3 == 40200 || stock.type3 == 20106)
    }

    @JvmStatic
    fun supportsFinance(info: QuoteInfo?): Boolean {
        val stock = info?.stock ?: return false
        // Because && binds tighter than ||, the last clause reads (type1 == 4 && type3 != 40200).
        // Stocks that pass the type test must then also match a market whose finance feature is
        // enabled.
        if ((stock.type1 == 1 && !stock.isLowAdr) || stock.type3 == 50202 || stock.type1 == 4 && stock.type3 != 40200) {
            return (stock.isHKStock && SingleManager.getFeatureStrategy().isSupportFeature(Feature.STOCK_FINANCE_HK))
                || (stock.isUSStock && SingleManager.getFeatureStrategy().isSupportFeature(Feature.STOCK_FINANCE_US))
                || (stock.isHSStock && SingleManager.getFeatureStrategy().isSupportFeature(Feature.STOCK_FINANCE_CN))
        }
        return false
    }

    @JvmStatic
    fun supportsProfile(info: QuoteInfo?): Boolean {
        val stock = info?.stock ?: return false
        if (stock.type1 == 1 || stock.type3 == 50202 || stock.type1 == 4) {
            // Inside the type filter, HS stocks, low ADRs and type3 40200 are always rejected. HS
            // stocks are handled instead by supportsProfileCn.
            if (stock.isHSStock || stock.isLowAdr || stock.type3 == 40200) return false
            return (stock.isHKStock && SingleManager.getFeatureStrategy().isSupportFeature(Feature.STOCK_PROFILE_HK)) ||
                ((stock.isUSStock && SingleManager.getFeatureStrategy().isSupportFeature(Feature.STOCK_PROFILE_US)))
        }
        return false
    }

    @JvmStatic
    fun supportsProfileCn(info: QuoteInfo?): Boolean {
        val stock = info?.stock ?: return false
        return stock.type1 == 1 && stock.isHSStock && SingleManager.getFeatureStrategy().isSupportFeature(Feature.STOCK_PROFILE_CN)
    }

    @JvmStatic
    fun supportsAnnouncement(info: QuoteInfo?): Boolean {
        val stock = info?.stock ?: return false
        // Allows type1 values 1, 2, 4 or 5, excluding US options and low ADRs. Each market then
        // needs its own announcement feature.
        if ((stock.type1 == 1 || stock.type1 == 2 || stock.type1 == 5 || stock.type1 == 4) &&
            !stock.isUSStockOpt && !stock.isLowAdr) {
            return (stock.isHKStock && SingleManager.getFeatureStrategy().isSupportFeature(Feature.STOCK_ANNOUNCE_HK)) ||
                (stock.isUSStock && SingleManager.getFeatureStrategy().isSupportFeature(Feature.STOCK_ANNOUNCE_US)) ||
                (stock.isHSStock && SingleManager.getFeatureStrategy().isSupportFeature(Feature.STOCK_ANNOUNCE_CN))
        }
        return false
    }

    @JvmStatic
    fun supportsClassicsQuote(stock: Stock?): Boolean {
        return stock != null && stock.isHKStock && !stock.isGrey_flag &&
                !stock.isIndexStock && !stock.isPlate && SingleManager.getFeatureStrategy().isSupportFeature(Feature.STOCK_CLASSICS_QUOTE)
    }

    @JvmStatic
    fun supportsStockNews(info: QuoteInfo?): Boolean {
        val stock = info?.stock ?: return false
        // An enabled NEWS_CONTROL switch turns news off for every stock, before any market check.
        if (FeatureSwitch.isEnabled(Feature.NEWS_CONTROL)) return false
        if (stock.info == null || stock.isPlate || stock.isUSStockOpt) return false
        return (stock.isHKStock && SingleManager.getFeatureStrategy().isSupportFeature(Feature.STOCK_NEWS_HK)) ||
            (stock.isUSStock && SingleManager.getFeatureStrategy().isSupportFeature(Feature.STOCK_NEWS_US)) ||
            (stock.isHSStock && SingleManager.getFeatureStrategy().isSupportFeature(Feature.STOCK_NEWS_CN))
    }

    @JvmStatic
    fun supportsStockDetail(info: QuoteInfo?): Boolean {
        val stock = info?.stock ?: return false
        // A null stock.info, type1 of 6, a low ADR, the grey flag, a plate or a US option each
        // hides the detail section.
        return stock.info != null && stock.type1 != 6 && !stock.isLowAdr && !isGreyFlag(info) &&
            !stock.isPlate && !stock.isUSStockOpt
    }

    @JvmStatic
    fun supportsCyq(stock: Stock?): Boolean {
        // Standard stocks qualify only when not low ADR and not grey, while type3 50202 qualifies
        // on its own. In both cases the CYQ feature must be enabled.
        return stock != null &&
                ((stock.isStandStock && !stock.isLowAdr && !stock.isGrey_flag) || stock.type3 == 50202) &&
                SingleManager.getFeatureStrategy().isSupportFeature(Feature.STOCK_CYQ)
    }

    @JvmStatic
    fun isCyqSupported(info: QuoteInfo?) = info?.stock?.let { supportsCyq(it) } == true

    @JvmStatic
    fun supportsHkGtRatio(stock: Stock?): Boolean {
        // Needs a standard stock that is in the SH or SZ GGT set, plus the HK GT ratio feature.
        return stock != null && stock.isStandStock &&
                (stock.isSH_GGT || stock.isSZ_GGT) &&
                SingleManager.getFeatureStrategy().isSupportFeature(Feature.STOCK_HKGT_RATIO)
    }

    @JvmStatic
    fun supportsSellRatio(stock: Stock?): Boolean {
        return stock != null && stock.isStandStock && stock.isHKStock &&
                SingleManager.getFeatureStrategy().isSupportFeature(Feature.STOCK_SELL_RATIO)
    }

    @JvmStatic
    fun supportsDailySellNum(stock: Stock?): Boolean {
        return stock != null && stock.isStandStock && stock.isUSStock &&
                SingleManager.getFeatureStrategy().isSupportFeature(Feature.STOCK_DAILY_SELL_NUM)
    }

    @JvmStatic
    fun supportsBrokerHold(stock: Stock?): Boolean {
        // Type1 4 bypasses the standard-stock, low-ADR, grey and HK checks, but it still needs the
        // broker-hold feature enabled.
        return stock != null &&
                ((stock.isStandStock && !stock.isLowAdr && !stock.isGrey_flag && stock.isHKStock)
                    || stock.type1 == 4) &&
                SingleManager.getFeatureStrategy().isSupportFeature(Feature.STOCK_BROKER_HOLD)
    }

    @JvmStatic
    fun hasInsightOpen(response: StockInsightBriefResponse?): Boolean {
        // Needs a non-empty signRankList and the user's stored "key_insight_open" preference,
        // which defaults to false when never set.
        return response != null && response.signRankList?.isNotEmpty() == true &&
            SettingsPrefs.getPrefs().getBoolean("key_insight_open", false)
    }

    @JvmStatic
    fun supportsArcaBookUs(stock: Stock?): Boolean {
        // The feature check comes first, so a disabled ARCA book feature returns false without
        // reading any user info.
        if (!SingleManager.getFeatureStrategy().isSupportFeature(Feature.STOCK_ARCA_BOOK))
            return false
        // This is the prompt case: a logged-in, non-professional user with US permission 2 and
        // USDA permission below 2. supportsArcaBook needs USDA permission of at least 2, so a
        // logged-in user cannot pass both checks at once.
        return stock != null && stock.isUSStock && !isUsIndex(stock) && !stock.isLowAdr &&
            SingleManager.getUserInfo().getUSDAQuotePermission() < 2 &&
            !SingleManager.getUserInfo().isFinancialProfessional &&
            SingleManager.getUserInfo().isLogin &&
            SingleManager.getUserInfo().getUSQuotePermission() == 2
    }

    @JvmStatic
    fun supportsArcaBook(stock: Stock?): Boolean {
        if (!SingleManager.getFeatureStrategy().isSupportFeature(Feature.STOCK_ARCA_BOOK))
            return false
        return stock != null && stock.isUSStock && !stock.isPlate &&
            !stock.isLowAdr &&
            SingleManager.getUserInfo().getUSDAQuotePermission() >= 2 && !stock.isIndexStock
    }

    @JvmStatic
    fun supportsArcaBookFor(info: QuoteInfo?) = supportsArcaBook(info?.stock)

    @JvmStatic
    fun isUsQuotePermissionSix(stock: Stock?): Boolean {
        return stock != null && stock.isUSStock && SingleManager.getUserInfo().getUSQuotePermission() == 6 &&
            SingleManager.getUserInfo().isLogin && !SingleManager.getUserInfo().isFinancialProfessional
    }

    @JvmStatic
    fun isUsOptionQuoteBelowHighest(): Boolean {
        // With a highest permission of 2, this is true only when the user's US option permission
        // is below 2. Any other highest value gives false.
        return SingleManager.getUserInfo().getUSOQuotePermission() <
            SingleManager.getUserInfo().getHighestQuotePermission("usoption") &&
            SingleManager.getUserInfo().getHighestQuotePermission("usoption") == 2
    }

    @JvmStatic
    fun isHkQuotePermissionThree(info: QuoteInfo?): Boolean {
        val stock = info?.stock ?: return false
        // Needs a logged-in user with a bound phone and HK permission exactly 3, on an HK stock
        // that is not a plate, low ADR, index or grey stock.
        return SingleManager.getUserInfo().isLogin && SingleManager.getUserInfo().isBindPhone &&
            stock.isHKStock && !stock.isPlate && !stock.isLowAdr && !stock.isIndexStock &&
            !stock.isGrey_flag && SingleManager.getUserInfo().getHKQuotePermission() == 3
    }

    @JvmStatic
    fun isUsPlainStock(stock: Stock?): Boolean {
        return stock != null && stock.isUSStock && !stock.isIndexStock && !stock.isGrey_flag &&
            !stock.isPlate && !stock.isLowAdr
    }

    @JvmStatic
    fun isHkIndex(stock: Stock?) = stock != null &&
        (stock.code == "HSI" || stock.code == "HSCEI" || stock.code == "HSTECH")

    @JvmStatic
    fun supportsHkMarketWarrant(info: QuoteInfo?): Boolean {
        val stock = info?.stock ?: return false
        // Stocks not yet listed (IPO flag or trading_status 3) and grey stocks are excluded before
        // the stock-kind check.
        return stock.isHKStock && !isNotYetListed(info) && !isGreyFlag(info) &&
            (stock.isStandStock || stock.isIndexStock || stock.isFundStock) &&
            SingleManager.getFeatureStrategy().isSupportFeature(Feature.MARKET_WARRANT)
    }

    @JvmStatic
    fun supportsHkDerivativeWarrant(info: QuoteInfo?): Boolean {
        val stock = info?.stock ?: return false
        // Accepts the same kinds as supportsHkMarketWarrant plus HK warrants and CBBCs, behind the
        // same MARKET_WARRANT feature.
        return stock.isHKStock && !isNotYetListed(info) && !isGreyFlag(info) &&
            (stock.isStandStock || stock.isIndexStock || stock.isFundStock || stock.isHKWarrant || stock.isHKCbbc) &&
            SingleManager.getFeatureStrategy().isSupportFeature(Feature.MARKET_WARRANT)
    }

    /**
     * Returns false for every input; the parameter is ignored.
     */
    @JvmStatic
    fun isNeverShown(@Suppress("UNUSED_PARAMETER") info: QuoteInfo?) = false

    @JvmStatic
    fun hasDerivativeFeature(info: QuoteInfo?): Boolean {
        val stock = info?.stock ?: return false
        // Any one of the five checks is enough, but type3 40200 always gives false whichever of
        // them matched.
        return (isDerivativeCategory(info) || supportsHkGtRatio(stock) || supportsSellRatio(stock) ||
            supportsBrokerHold(stock) ||
            isHkOrUsStandard(stock)) && stock.type3 != 40200
    }

    @JvmStatic
    fun isHkOrUsStandard(stock: Stock?) =
        stock != null && (stock.isHKStock || stock.isUSStock) && stock.isStandStock

    @JvmStatic
    fun isDerivativeCategory(info: QuoteInfo?): Boolean {
        val stock = info?.stock ?: return false
        // HS stocks are only included through the type3 50202 or type1 4 clauses.
        return (stock.isStandStock && !stock.isLowAdr && !isGreyFlag(info) && !stock.isHSStock) ||
            stock.type3 == 50202 || stock.type1 == 4
    }

    @JvmStatic
    fun canTrade(info: QuoteInfo?): Boolean {
        val stock = info?.stock ?: return false
        // The checks run in this order and the first failure returns false. Only a stock that
        // passes all of them reaches canTradeStock().
        if (!SingleManager.getUserInfo().isOpenedAccount()) return false
        if (stock.isHSStock && !FeatureSwitch.isEnabled(Feature.TRADE_ACCOUNT_CN)) return false
        // HS stocks are tradable here only when they are in the SZ or SH GGT set, and only if the
        // CN trade-account switch is on.
        if (stock.isHSStock && !stock.isGGT_SZ && !stock.isGGT_SH) return false
        if (stock.isLowAdr && !stock.canOtcAdrTrade()) return false
        if (stock.isUSStockOpt) {
            // US options also need an option account for their market, and an option whose
            // underlying is an index is rejected.
            if (!SingleManager.getUserInfo().isOptionAccount(stock.market)) return false
            val relative = stock.optionInfo?.relative_stock
            if (relative != null && relative.isIndexStock) return false
        }
        return stock.canTradeStock()
    }

    @JvmStatic
    fun isOptionNotExpired(info: QuoteInfo?): Boolean {
        if (info == null) return false
        if (info.stock?.isUSStockOpt != true) return false
        val expDate = info.stock?.optionInfo?.expDate
        val time = info.market_status_info?.time
        // The expiry must have more than eight characters, and the market time must be present.
        if (expDate != null && expDate.toString().length > 8 && time != null) {
            // Compares the first eight digits of the expiry date and the market time.
            val expDay = expDate.toString().substring(0, 8).toLong()
            val marketDay = time.toString().substring(0, 8).toLong()
            // Equal days count as not expired. For example, expDay 12345678 and marketDay 12345678
            // return true, while marketDay 12345679 returns false.
            if (expDay >= marketDay) return true
        }
        return false
    }

    @JvmStatic
    fun hasAdrhStock(info: QuoteInfo?): Boolean {
        // Looks only at the stock info's adrh_stock. getAdrhStock also checks the quote data, so
        // the two can disagree.
        val adrh = info?.let { i -> i.stock?.let { it.stockInfo?.adrh_stock } }
        return adrh != null
    }

    @JvmStatic
    fun getAdrhStock(info: QuoteInfo?): Stock? {
        if (info == null) return null
        // With no quote_data or secu_data this returns null before looking at stockInfo.
        val secuData = info.quote_data?.secu_data ?: return null
        // The stock from the quote's ADR/H data takes priority over the one stored in the stock
        // info.
        var temp = (secuData as StockData).adrh_stock_data?.stock
        if (temp != null) return temp
        temp = info.stock?.stockInfo?.adrh_stock
        if (temp != null) return info.stock.stockInfo.adrh_stock
        return temp
    }

    @JvmStatic
    fun hasAnyFeature(pageModel: StockPageModel?): Boolean {
        // True if the page model has at least one of the listed header, chart, depth, tick,
        // broker, news, fund, event, notice or order sections.
        return pageModel != null && (pageModel.hasHeaderSection() || pageModel.getSections().hasChartSection() ||
            pageModel.getSections().hasDepthSection() || pageModel.getSections().hasTickSection()
            || pageModel.getSections().hasBrokerSection() || pageModel.hasNewsSection() || pageModel.hasFundSection()
            || pageModel.hasEventSection() || pageModel.hasNoticeSection()
            || pageModel.getSections().hasOrderSection())
    }

    @JvmStatic
    fun hasQuotePermission(info: QuoteInfo?): Boolean {
        val stock = info?.stock ?: return false
        // && binds tighter than ||, so the permission part reads (perm > 1 && perm != 6) || grey.
        // For example, permission 6 on a non-grey stock gives false, while a grey stock passes
        // with any permission, provided the earlier checks hold.
        return stock.info != null && stock.type1 != 6 && !stock.isLowAdr && !stock.isPlate &&
            (SingleManager.getUserInfo().getQuotePermission(stock.market) > 1 &&
                SingleManager.getUserInfo().getQuotePermission(stock.market) != 6 || stock.isGrey_flag)
    }

    @JvmStatic
    fun hasRelatedWarrantOrOption(info: QuoteInfo?): Boolean {
        var hasData = false
        val warrant = info?.quote_data?.warrantData
        if (warrant != null) {
            val secu = warrant.relative_stock_data
            // For warrants, the related stock counts only when it has a name and a non-zero now
            // price. The option branch below does not check the price.
            if (secu != null && secu.stock?.name != null && secu.now != 0.0) {
                hasData = true
            }
        }
        val option = info?.quote_data?.optionData
        if (option != null) {
            val secu = option.relative_stock_data
            if (secu != null && secu.stock?.name != null) {
                hasData = true
            }
        }
        // Falls back to the stock's own related-stock name when neither warrant nor option data
        // qualifies.
        return hasData || hasRelatedStockName(info)
    }

    @JvmStatic
    fun hasRelatedStockName(info: QuoteInfo?): Boolean {
        val stock = info?.stock ?: return false
        // Only stocks with type1 of 1 or lower can have a related stock name here.
        if (stock.type1 > 1) return false
        val data = info.quote_data?.stockData?.relative_stock_data
        return data?.stock?.name?.isNotEmpty() == true
    }

    @JvmStatic
    fun isNotYetListed(info: QuoteInfo?): Boolean {
        // True for IPO-flagged quotes or trading_status 3, which getTradeStatusText shows as
        // unlisted.
        return info?.quote_data?.isIpo_flag == true || info?.quote_data?.trading_status == 3
    }

    @JvmStatic
    fun isNotSavedToday(entry: StockTempStorage.StockTemp?): Boolean {
        // A missing entry counts as not saved today. Otherwise the entry's closeTime is compared
        // to the current day.
        return entry == null || !DateUtil.isSameDay(entry.closeTime, System.currentTimeMillis())
    }

    // ---- text formatters ----
    @JvmStatic fun getStockName(info: QuoteInfo?) = getStockNameOrDefault(info?.stock)
    /**
     * The plain let (not ?.let) runs even for a null stock, so a null or empty name gives
     * defaultText.
     */
    @JvmStatic fun getStockNameOrDefault(stock: Stock?) = stock?.name.let {
        if (it.isNullOrEmpty()) defaultText else it
    }
    @JvmStatic fun getCodeOrDefault(stock: Stock?) = stock?.code.let {
        if (it.isNullOrEmpty()) defaultText else it
    }
    /**
     * Same result as getCodeOrDefault, but takes a QuoteInfo and also gives defaultText when the
     * info or its stock is null.
     */
    @JvmStatic fun getStockCodeOrDefault(info: QuoteInfo?) = info?.stock?.let { s ->
        s.code.let { if (it.isNullOrEmpty()) defaultText else it }
    } ?: defaultText

    @JvmStatic fun getCodeWithMarket(stock: Stock?): String {
        if (stock == null) return defaultText
        return when {
            // For example, code ABC on market "us" gives "(ABC.US)", a crypto coin gives "(ABC)",
            // and a US option gives an empty string.
            stock.isCryptosCoin -> "(" + getCodeOrDefault(stock) + ")"
            stock.isUSStockOpt -> ""
            else -> "(" + getCodeOrDefault(stock) + "." + getUpperMarket(stock) + ")"
        }
    }

    @JvmStatic fun getUpperMarket(stock: Stock?): String {
        val market = stock?.market
        if (market.isNullOrEmpty()) return defaultText
        // Uppercased with the device's default locale.
        return market.uppercase(Locale.getDefault())
    }

    @JvmStatic fun getCurrentPriceLabel(info: QuoteInfo?): String {
        val stock = info?.stock ?: return defaultText
        return ResourceUtil.getStringFromTop(R.string.current_price) +
            "(" + CurrencySymbols.instance.getCurrencySymbol(stock) + ")"
    }

    @JvmStatic fun getNowPriceDisplayText(info: QuoteInfo?): String {
        // Crypto prices come from QuoteUtil. Every other stock's price comes from quote_data.now
        // at the info's price_base precision.
        if (info?.stock?.isCryptosCoin == true) return QuoteUtil.getNowPriceText(info)
        val q = info?.quote_data ?: return defaultText
        return Utils.reBuildNumWithoutZero(info.price_base, q.now)
    }

    @JvmStatic fun getNowPriceDisplay(info: QuoteInfo?): String {
        // Joins price, change and rate of change with single spaces, then places them into the
        // now_price string. Each part falls back to defaultText on its own.
        val value = getNowPriceDisplayText(info) + " " + getChangeDisplay(info) + " " + getRocText(info)
        return ResourceUtil.formatStringFromTop(R.string.now_price, value)
    }

    @JvmStatic fun getChangeDisplay(info: QuoteInfo?): String {
        if (info?.stock?.isCryptosCoin == true) return QuoteUtil.getChangeTextWithSign(info)
        val q = info?.quote_data ?: return defaultText
        return Utils.reBuildNumWidthSign(info.price_base, q.change)
    }

    @JvmStatic fun getRocText(info: QuoteInfo?): String {
        if (info?.stock?.isCryptosCoin == true) return QuoteUtil.getRocTextWithSign(info)
        val q = info?.quote_data ?: return defaultText
        // The rate of change always uses two decimals with a sign, unlike price and change, which
        // use price_base.
        return Utils.reBuildNumWidthSign(2, q.roc) + "%"
    }

    @JvmStatic fun getChangeSign(data: ADRHStockData?) = WeixinOpener.getPriceTextColor(data?.change ?: 0.0)

    /**
     * For crypto, the change string is parsed to a double. A missing or unparsable value becomes
     * 0.0, which selects the colour for zero change.
     */
    @JvmStatic fun getChangeValue(info: QuoteInfo?) =
        WeixinOpener.getPriceTextColor(
            if (info?.stock?.isCryptosCoin == true) info?.cryptos_quote_data?.change?.toDoubleOrNull() ?: 0.0
            else info?.quote_data?.change ?: 0.0
        )

    @JvmStatic fun getCryptoChangeColor(info: QuoteInfo?) =
        WeixinOpener.getPriceTextColor(info?.cryptos_quote_data?.change?.toDoubleOrNull() ?: 0.0)

    /**
     * These two are aliases that return exactly the colour of getChangeValue and
     * getCryptoChangeColor.
     */
    @JvmStatic fun getNowPriceColor(info: QuoteInfo?) = getChangeValue(info)

    @JvmStatic fun getCryptosChangeSign(info: QuoteInfo?) = getCryptoChangeColor(info)

    @JvmStatic fun hasUnreadNews(response: StockMarqueeNewsResponse?): Boolean {
        // Hides the marquee for the rest of the day once the user closes it, that is, when the
        // stored close time falls on today. Otherwise it is shown only if the response has items.
        val time = SettingsPrefs.getPrefs().getLong("key_news_close")
        if (DateUtil.isSameDay(time, System.currentTimeMillis())) return false
        return response?.list?.isNotEmpty() == true
    }

    // ---- indices ----
    @JvmStatic fun getDrawNumText(info: QuoteInfo?) =
        info?.quote_data?.indexData?.draw_num?.toString() ?: defaultText
    @JvmStatic fun getFallNumText(info: QuoteInfo?) =
        info?.quote_data?.indexData?.fall_num?.toString() ?: defaultText
    @JvmStatic fun getRiseNumText(info: QuoteInfo?) =
        info?.quote_data?.indexData?.rise_num?.toString() ?: defaultText
    /**
     * Besides HK indices, it matches the codes listed in isHkIndex plus HSCCI, SPHKGEM and VHSI.
     */
    @JvmStatic fun isIndexSpecial(stock: Stock?): Boolean = stock != null &&
        ((stock.isHKStock && stock.isIndexStock) || isHkIndex(stock) || stock.code == "HSCCI" ||
            stock.code == "SPHKGEM" || stock.getCode() == "VHSI")

    // ---- chip distribution ----
    @JvmStatic fun getSupportPriceText(data: ChipDistributionData.ListData?) =
        if (data != null) Utils.reBuildNum(data.priceBase, data.supPosition) else "--"
    @JvmStatic fun getPressPriceText(data: ChipDistributionData.ListData?) =
        if (data != null) Utils.reBuildNum(data.priceBase, data.pressPosition) else "--"
    @JvmStatic fun getSeventyPercentRange(data: ChipDistributionData.ListData?): String {
        // Both ends are formatted at priceBase and joined with "-". A missing seventyPer gives
        // "--".
        if (data == null || data.seventyPer == null) return "--"
        return getSeventyBeginText(data) + "-" + getSeventyEndText(data)
    }
    @JvmStatic fun getSeventyBeginText(data: ChipDistributionData.ListData?): String {
        val p = data?.seventyPer ?: return "--"
        return Utils.reBuildNum(data.priceBase, p.beginPrice)
    }
    @JvmStatic fun getSeventyEndText(data: ChipDistributionData.ListData?): String {
        val p = data?.seventyPer ?: return "--"
        return Utils.reBuildNum(data.priceBase, p.endPrice)
    }
    @JvmStatic fun getNinetyPercentRange(data: ChipDistributionData.ListData?): String {
        // Same as the seventy-percent range, using ninetyPer.
        if (data == null || data.ninetyPer == null) return "--"
        return getNinetyBeginText(data) + "-" + getNinetyEndText(data)
    }
    @JvmStatic fun getNinetyBeginText(data: ChipDistributionData.ListData?): String {
        val p = data?.ninetyPer ?: return "--"
        return Utils.reBuildNum(data.priceBase, p.beginPrice)
    }
    @JvmStatic fun getNinetyEndText(data: ChipDistributionData.ListData?): String {
        val p = data?.ninetyPer ?: return "--"
        return Utils.reBuildNum(data.priceBase, p.endPrice)
    }
    @JvmStatic fun getAvgCostText(data: ChipDistributionData.ListData?) =
        if (data != null) Utils.reBuildNum(data.priceBase, data.avgCost) else "--"
    @JvmStatic fun getChipCoincidenceText(data: ChipDistributionData.ListData?) =
        if (data != null) Utils.reBuildNum(2, data.chipCoincidence) + "%" else "--"
    @JvmStatic fun getWinnerRateText(data: ChipDistributionData.ListData?) =
        if (data != null) Utils.reBuildNum(2, data.winnerRate) + "%" else "--"

    @JvmStatic fun getTradeDayShort(data: ChipDistributionData.ListData?): String {
        if (data == null) return "--"
        val sb = StringBuilder(data.tradeDay.toString())
        // The tradeDay value must have exactly 17 digits; any other length gives an empty string
        // rather than "--".
        if (sb.length != 17) return ""
        // The later slash is inserted first, so index 4 still points at the original digit. For
        // example, 12345678901234567 becomes 1234/56/78901234567 and returns "56/78".
        sb.insert(6, "/").insert(4, "/")
        return sb.substring(5, 10)
    }
    @JvmStatic fun getTradeDayFull(data: ChipDistributionData.ListData?): String {
        if (data == null) return "--"
        val sb = StringBuilder(data.tradeDay.toString())
        if (sb.length != 17) return ""
        // After the same inserts, the first ten characters are returned, for example "1234/56/78".
        sb.insert(6, "/").insert(4, "/")
        return sb.substring(0, 10)
    }

    // ---- ADR/H and A/H comparison ----
    @JvmStatic fun getRelaPctChangeText(data: ADRHStockData?) =
        if (data != null) Utils.reBuildNumWidthSign(2, data.rela_pctchng) + "%" else defaultText
    @JvmStatic fun getRelaNetChangeSign(data: ADRHStockData?) =
        WeixinOpener.getPriceTextColor(data?.rela_netchng ?: 0.0)
    @JvmStatic fun getRelaNetChangeDisplay(info: QuoteInfo?, data: ADRHStockData?): String {
        if (info == null || data == null) return defaultText
        // The net change uses the viewed stock's price_base when it is a US stock, and the ADR/H
        // data's own price_base otherwise.
        val base = if (isUsStock(info)) info.price_base else data.price_base
        return Utils.reBuildNumWidthSign(base, data.rela_netchng)
    }
    @JvmStatic fun getAdrhTitle(data: ADRHStockData?): String {
        val stock = data?.stock
        if (data == null || stock == null || stock.name.isNullOrEmpty()) return defaultText
        // Puts the related stock's name into the ADR/H title format. A missing stock or name gives
        // defaultText.
        return String.format(ResourceUtil.getStringFromTop(R.string.stock_detail_adr_h), stock.name)
    }
    @JvmStatic fun getRocPercentText(data: ADRHStockData?) =
        if (data != null) Utils.reBuildNumWidthSign(2, data.roc) + " %" else defaultText
    @JvmStatic fun getNowPriceText2(data: ADRHStockData?) =
        if (data != null) Utils.reBuildNumWithoutZero(data.price_base, data.now) else defaultText
    @JvmStatic fun getConvPriceText(info: QuoteInfo?, data: ADRHStockData?): String {
        if (info == null || data == null) return defaultText
        // Chooses the precision the same way as getRelaNetChangeDisplay.
        val base = if (isUsStock(info)) info.price_base else data.price_base
        return Utils.reBuildNumWithoutZero(base, data.conv_price)
    }
    @JvmStatic fun getCnBjTimeText(data: ADRHStockData?) =
        if (data != null) ResourceUtil.formatStringFromTop(R.string.cn_bj_date_time, QuoteFormatter.formatDateFromLong(data.time))
        else defaultText

    @JvmStatic fun getAhChangeText(data: AHStockData?) =
        if (data != null) Utils.reBuildNumWidthSign(data.price_base, data.change) else defaultText
    @JvmStatic fun getAhChangeSign(data: AHStockData?) =
        WeixinOpener.getPriceTextColor(data?.change ?: 0.0)
    @JvmStatic fun getAhRocText(data: AHStockData?) =
        if (data != null) Utils.reBuildNumWidthSign(2, data.roc) + " %" else defaultText
    @JvmStatic fun getAhNowPriceText(data: AHStockData?) =
        if (data != null) Utils.reBuildNumWithoutZero(data.price_base, data.now) else defaultText
    @JvmStatic fun getAhPremiumText(data: AHStockData?) =
        if (data != null) Utils.reBuildNumWidthSign(2, data.premium) + " %" else defaultText

    @JvmStatic fun getHistoryHighText(info: QuoteInfo?): String {
        val q = info?.quote_data ?: return defaultText
        // The history and average formatters below all use the quote's price_base and drop
        // trailing zeros.
        return Utils.reBuildNumWithoutZero(info.price_base, q.historyHigh)
    }
    @JvmStatic fun getHistoryLowText(info: QuoteInfo?): String {
        val q = info?.quote_data ?: return defaultText
        return Utils.reBuildNumWithoutZero(info.price_base, q.historyLow)
    }
    @JvmStatic fun getAvgPriceText(info: QuoteInfo?): String {
        val q = info?.quote_data ?: return defaultText
        return Utils.reBuildNumWithoutZero(info.price_base, q.avg)
    }

    @JvmStatic fun getUpdateTimeText(info: QuoteInfo?): String {
        val status = info?.market_status_info?.status
        // Grey stocks with status 55 show no time, and with status 57 show a fixed clock string
        // that depends on whether grey_flag is 1. Any other status falls through to the quote
        // time.
        if (isGreyFlag(info)) {
            if (status == 55) return ""
            if (status == 57) {
                val isGrey = info?.stock?.grey_flag == 1
                return if (isGrey) "18:30" else "16:30"
            }
        } else if (isNotYetListed(info)) {
            // Unlisted stocks show no time, but only when they are not grey-flagged, because the
            // grey branch is checked first.
            return ""
        }
        // With no quote_data, time 0 is formatted.
        val time = if (info != null && info.quote_data != null) info.quote_data.time else 0L
        return DateUtil.formatQuoteTimeToMMDDHHmmss(time)
    }

    // ---- trade-trend / insight ----
    @JvmStatic fun getTradeTypeColorForInsight(bean: StockInsightBriefResponse.SignRankListBean?): Int {
        if (bean == null) return ResourceUtil.getColorFromTop(R.color.flat)
        // "S" and "L" map to the app's price colour and fall colour; any other value, or a null
        // bean, uses the flat colour.
        return when (bean.tradeType) {
            "S" -> WeixinOpener.getAppPriceColor()
            "L" -> WeixinOpener.getFallColor()
            else -> ResourceUtil.getColorFromTop(R.color.flat)
        }
    }

    @JvmStatic fun getTradeDurationAndType(bean: StockInsightBriefResponse.SignRankListBean?): String {
        if (bean == null) return "--"
        // Horizon "S" and "I" map to the short and medium strings; any other value, including
        // null, falls to the long string.
        val trip = when (bean.tradingHorizon) {
            "S" -> ResourceUtil.getStringFromTop(R.string.insight_trade_duration_s)
            "I" -> ResourceUtil.getStringFromTop(R.string.insight_trade_duration_m)
            else -> ResourceUtil.getStringFromTop(R.string.insight_trade_duration_l)
        }
        val type = when (bean.tradeType) {
            "S" -> ResourceUtil.getStringFromTop(R.string.insight_trade_type_f)
            "L" -> ResourceUtil.getStringFromTop(R.string.insight_trade_type_r)
            else -> ResourceUtil.getStringFromTop(R.string.deal_neutral)
        }
        // The horizon and type strings are concatenated with no separator.
        return trip + type
    }

    @JvmStatic fun getScoreText(bean: StockInsightBriefResponse.SummaryDataBean?): String {
        if (bean == null) return "--"
        // Scores "3" and "4" share one string, as do "-3" and "-4". Anything else, including "0"
        // or an unknown value, shows the flat text.
        return when (bean.normalizedScore) {
            "1" -> ResourceUtil.getStringFromTop(R.string.insight_score_positive_1)
            "2" -> ResourceUtil.getStringFromTop(R.string.insight_score_positive_2)
            "3", "4" -> ResourceUtil.getStringFromTop(R.string.insight_score_positive_34)
            "-1" -> ResourceUtil.getStringFromTop(R.string.insight_score_negative_1)
            "-2" -> ResourceUtil.getStringFromTop(R.string.insight_score_negative_2)
            "-3", "-4" -> ResourceUtil.getStringFromTop(R.string.insight_score_negative_34)
            else -> ResourceUtil.getStringFromTop(R.string.insight_score_flat)
        }
    }

    @JvmStatic fun getScoreColors(bean: StockInsightBriefResponse.SummaryDataBean?): IntArray {
        val defaultStroke = R.drawable.bg_insight_flat
        val colors = intArrayOf(defaultStroke, defaultStroke, defaultStroke, defaultStroke)
        if (bean == null) return colors
        // A non-numeric score, like a null bean or a zero score, leaves all four slots as the flat
        // drawable.
        val score = bean.normalizedScore.toIntOrNull() ?: return colors
        val lineColorOfHk = SingleManager.getUserInfo().lineColorHk
        val fillBg: Int
        val strokeBg: Int
        if (score > 0) {
            // lineColorHk 1 uses red for positive and green for negative scores; any other value
            // swaps them.
            fillBg = if (lineColorOfHk == 1)
                R.drawable.bg_insight_red_fill else R.drawable.bg_insight_green_fill
            strokeBg = if (lineColorOfHk == 1)
                R.drawable.bg_insight_red_stroke else R.drawable.bg_insight_green_stroke
        } else if (score < 0) {
            fillBg = if (lineColorOfHk == 1)
                R.drawable.bg_insight_green_fill else R.drawable.bg_insight_red_fill
            strokeBg = if (lineColorOfHk == 1)
                R.drawable.bg_insight_green_stroke else R.drawable.bg_insight_red_stroke
        } else return colors
        // The first |score| slots get the fill drawable and the rest the stroke drawable. For
        // example, -2 gives [fill, fill, stroke, stroke], and any |score| of 4 or more fills all
        // four.
        return IntArray(4) { if (it < abs(score)) fillBg else strokeBg }
    }

    /**
     * The three trading_status checks below apply only to US stocks: 8 means pending open, 7 means
     * auction pending and 2 means volatility halted, as named.
     */
    @JvmStatic fun isPendingOpen(info: QuoteInfo?) =
        (info?.quote_data != null &&
            info.quote_data.trading_status == 8) && isUsStock(info)

    @JvmStatic fun isAuctionPending(info: QuoteInfo?) =
        (info?.quote_data != null &&
            info.quote_data.trading_status == 7) && isUsStock(info)

    @JvmStatic fun isVolatilityHalted(info: QuoteInfo?) =
        (info?.quote_data != null &&
            info.quote_data.trading_status == 2) && isUsStock(info)

    /**
     * Excludes halts reported during simple after-hours or pre-hours quotes.
     */
    @JvmStatic fun isVolatilityHaltedInSession(info: QuoteInfo?) =
        info != null && isVolatilityHalted(info) && !info.isSimpleQuoteAfterHours && !info.isSimpleQuotePreHours

    @JvmStatic fun isUsMarketStatus(info: QuoteInfo?): Boolean {
        val stock = info?.stock ?: return false
        val status = info.market_status_info?.status
        return isUsStockStatusInRange(stock, status)
    }

    @JvmStatic fun isUsStockStatusInRange(stock: Stock?, status: Int?) =
        if (stock != null) isUsStatusInRange(stock.market, status) else false

    /**
     * The bounds are exclusive, so only statuses 2 to 6 pass, and only for a market that
     * Stock.isUSStock accepts.
     */
    @JvmStatic fun isUsStatusInRange(market: String, status: Int?) =
        Stock.isUSStock(market) && status != null && status > 1 && status < 7

    @JvmStatic fun isUsStockStatus32(stock: Stock?, status: Int?) =
        if (stock != null) isUsStatus32(stock.market, status) else false

    @JvmStatic fun isUsStatus32(market: String, status: Int?) =
        Stock.isUSStock(market) && status != null && status == 32

    @JvmStatic fun isUsStockStatus31(stock: Stock?, status: Int?) =
        if (stock != null) isUsStatus31(stock.market, status) else false

    @JvmStatic fun isUsStatus31(market: String, status: Int?) =
        Stock.isUSStock(market) && status != null && status == 31

    @JvmStatic fun isHkCasStatus(info: QuoteInfo?): Boolean {
        val status = info?.market_status_info?.status
        val stock = info?.stock ?: return false
        // Status 2 matches both CAS and POS stocks, while status 6 matches CAS stocks only.
        return (status == 2 && (stock.isHK_CAS || stock.isHK_POS)) || (status == 6 && stock.isHK_CAS)
    }

    @JvmStatic fun isUsIndex(stock: Stock?) = stock != null && stock.isUSStock && stock.isIndexStock
    /**
     * Reports whether the user's US option permission is kicked out, according to
     * isPermissionKickOut("usoption").
     */
    @JvmStatic fun isUsOptionPermissionPending() = SingleManager.getUserInfo().isPermissionKickOut("usoption")

    @JvmStatic fun getTradeStatusText(info: QuoteInfo?): String {
        val tradeStatus = info?.quote_data?.trading_status
        val result: String
        when (tradeStatus) {
            1, 2 -> {
                result = when {
                    // The !! cannot fail here: reaching a numeric branch means trading_status was
                    // non-null, so info was non-null.
                    info!!.isSimpleQuoteAfterHours ->
                        ResourceUtil.getStringFromTop(R.string.trade_status_after)
                    info.isSimpleQuotePreHours ->
                        ResourceUtil.getStringFromTop(R.string.trade_status_pre)
                    // For statuses 1 and 2, after-hours and pre-hours take priority. A volatility
                    // halt is then shown only for a US stock with status 2; anything else shows
                    // suspended.
                    isVolatilityHalted(info) ->
                        ResourceUtil.getStringFromTop(R.string.volatility)
                    else -> ResourceUtil.getStringFromTop(R.string.suspended)
                }
            }
            3 -> {
                result = ResourceUtil.getStringFromTop(R.string.unlisted)
            }
            5 -> {
                result = ResourceUtil.getStringFromTop(R.string.delisted)
            }
            4 -> {
                // Trading status 4 uses the zanting string.
                result = ResourceUtil.getStringFromTop(R.string.zanting)
            }
            else -> {
                // A US pending open (status 8) returns early. Any other status uses the market
                // status description in the app's language, or defaultText when it is empty.
                if (isPendingOpen(info)) {
                    return ResourceUtil.getStringFromTop(R.string.to_be_opened)
                }
                val marketStatusInfo = info?.market_status_info
                val language = Global.getAppLangType()
                val desc = marketStatusInfo?.getStatus_desc(language)
                result = if (desc.isNullOrEmpty()) defaultText else desc
            }
        }
        return result
    }

    @JvmStatic fun isGemOrStmOffHours(info: QuoteInfo?) =
        (info?.stock?.let { it.isGemStock || it.isStmStock } == true) &&
            (info?.market_status_info?.status?.let { it >= 7 || it < 2 } == true)

    @JvmStatic fun isNightSession(info: QuoteInfo?) =
        info?.market_status_info?.status == 57

    // ---- related stocks ----
    @JvmStatic fun getAhStock(info: QuoteInfo?): Stock? {
        if (info == null) return null
        // Follows the same order as getAdrhStock: the quote data's A/H stock first, then the stock
        // info. With no secu_data it returns null.
        val secuData = info.quote_data?.secu_data ?: return null
        var temp = (secuData as StockData).ah_stock_data?.stock
        if (temp != null) return temp
        temp = info.stock?.stockInfo?.ah_stock
        if (temp != null) return info.stock.stockInfo.ah_stock
        return temp
    }
    @JvmStatic fun getOptionRelativeStock(info: QuoteInfo?): Stock? {
        if (info == null) return null
        // Only US stock options have a relative stock here; for every other stock it returns null.
        if (info.stock?.isUSStockOpt != true) return null
        return info.quote_data?.optionData?.relative_stock_data?.stock
    }
}

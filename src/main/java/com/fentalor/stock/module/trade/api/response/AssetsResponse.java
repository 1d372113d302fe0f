/*
 * Holds one assets answer in a currency: totals in TotalData, one HoldAssetRespVO per account card
 * with its holdings, the share of each asset kind, and exchange rates. Beside the per-answer data,
 * a static map shared by every instance keeps the latest rates: putRates copies them from an
 * answer, and exchangeRate converts between two currencies through HKD. Until putRates has stored
 * a rate for both currencies, exchangeRate answers 1.0, so a conversion made before the first
 * answer comes out unchanged.
 */
package com.fentalor.stock.module.trade.api.response;

import androidx.annotation.Keep;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** All assets in one currency: totals, a card per account kind (holdAssetRespVOS) with its holdings, and the share of each asset kind. Fields ending in Local are worked out on the device. */
@Keep
public class AssetsResponse {
    private String currency;
    /**
     * Null if the answer has no totals block; nothing here creates an empty one.
     */
    private TotalData totalData;
    /**
     * Null if the answer carries no cards; each card may also carry its own null holdInfos.
     */
    private List<HoldAssetRespVO> holdAssetRespVOS;
    /**
     * Null if absent; each entry names both an asset kind and a currency.
     */
    private List<AssetKindDetail> assetKindDetailList;
    /**
     * putRates reads this field directly; a null list leaves the shared rates untouched.
     */
    private List<ExchangeRate> exchangeRates;

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public TotalData getTotalData() {
        return totalData;
    }

    public void setTotalData(TotalData totalData) {
        this.totalData = totalData;
    }

    public List<HoldAssetRespVO> getHoldAssetRespVOS() {
        return holdAssetRespVOS;
    }

    public void setHoldAssetRespVOS(List<HoldAssetRespVO> holdAssetRespVOS) {
        this.holdAssetRespVOS = holdAssetRespVOS;
    }

    public List<AssetKindDetail> getAssetKindDetailList() {
        return assetKindDetailList;
    }

    public void setAssetKindDetailList(List<AssetKindDetail> assetKindDetailList) {
        this.assetKindDetailList = assetKindDetailList;
    }

    public List<ExchangeRate> getExchangeRates() {
        return exchangeRates;
    }

    public void setExchangeRates(List<ExchangeRate> exchangeRates) {
        this.exchangeRates = exchangeRates;
    }

    /** Units of HKD per unit of each currency, from the last assets answer. */
    private static final Map<String, Double> RATES = new ConcurrentHashMap<>();

    /**
     * How many units of to one unit of from is worth, quoted to 4 decimals as exchange rates are
     * (the currency exchange screen's); 1 for the same or an unknown currency.
     */
    public static double exchangeRate(String from, String to) {
        // A null on either side, or the same code in any case such as "usd" and "USD", returns 1.0
        // before the map is consulted.
        if (from == null || to == null || from.equalsIgnoreCase(to)) {
            return 1.0;
        }
        // putRates stores keys upper-cased, so the lookup upper-cases too and matches whatever
        // case the caller uses.
        Double f = RATES.get(from.toUpperCase());
        Double t = RATES.get(to.toUpperCase());
        // Both rates are HKD per unit, so from-to is f / t rounded to 4 places. With USD at 7.8
        // and HKD at 1.0, USD to HKD gives 7.8, and HKD to USD gives 1 / 7.8 = 0.128205; times
        // 10000 that is 1282.05, which rounds to 1282, so the result is 0.1282. A currency missing
        // from the map gives 1.0 rather than an error, and the caller cannot tell that apart from
        // a real rate.
        return f == null || t == null || t == 0 ? 1.0 : Math.round(f / t * 10000) / 10000.0;
    }

    /** Keeps the rates of this answer for exchangeRate. */
    public static void putRates(AssetsResponse response) {
        // Does nothing for a null answer or a null rate list, leaving earlier rates in place.
        if (response != null && response.exchangeRates != null) {
            // A later entry for the same currency, in any case, overwrites an earlier one because
            // keys are upper-cased.
            for (ExchangeRate rate : response.exchangeRates) {
                // Entries with no currency or with a rate of zero or below are skipped, so that
                // currency keeps whatever rate an earlier answer stored.
                if (rate.currency != null && rate.rate > 0) {
                    // The map is never cleared, so a currency absent from a later answer keeps its
                    // last rate.
                    RATES.put(rate.currency.toUpperCase(), rate.rate);
                }
            }
            // Written after the loop, so HKD is exactly 1.0 even if the answer listed another
            // value for it; it is set only when the answer had a rate list.
            RATES.put("HKD", 1.0);
        }
    }

    /** The totals of all accounts. */
    @Keep
    public static class TotalData {
        /**
         * All amounts are Strings as sent; the fields ending in Local are separate slots for
         * values worked out on the device and stay null until something sets them.
         */
        private String asset;
        private String cashBalance;
        private String purchasePower;
        private String creditAmount;
        private String marginValue;
        private String totalFrozenBalance;
        private String shortSellMarketValue;
        private String shortSellCashHold;
        private String usopIm;
        private String totalAssetLocal;
        private String totalStockMarketValueLocal;
        private String marginValueLocal;
        private String totalHoldingBalanceLocal;
        private String totalTodayProfitLocal;

        public String getAsset() {
            return asset;
        }

        public void setAsset(String asset) {
            this.asset = asset;
        }

        public String getCashBalance() {
            return cashBalance;
        }

        public void setCashBalance(String cashBalance) {
            this.cashBalance = cashBalance;
        }

        public String getPurchasePower() {
            return purchasePower;
        }

        public void setPurchasePower(String purchasePower) {
            this.purchasePower = purchasePower;
        }

        public String getCreditAmount() {
            return creditAmount;
        }

        public void setCreditAmount(String creditAmount) {
            this.creditAmount = creditAmount;
        }

        public String getMarginValue() {
            return marginValue;
        }

        public void setMarginValue(String marginValue) {
            this.marginValue = marginValue;
        }

        public String getTotalFrozenBalance() {
            return totalFrozenBalance;
        }

        public void setTotalFrozenBalance(String totalFrozenBalance) {
            this.totalFrozenBalance = totalFrozenBalance;
        }

        public String getShortSellMarketValue() {
            return shortSellMarketValue;
        }

        public void setShortSellMarketValue(String shortSellMarketValue) {
            this.shortSellMarketValue = shortSellMarketValue;
        }

        public String getShortSellCashHold() {
            return shortSellCashHold;
        }

        public void setShortSellCashHold(String shortSellCashHold) {
            this.shortSellCashHold = shortSellCashHold;
        }

        public String getUsopIm() {
            return usopIm;
        }

        public void setUsopIm(String usopIm) {
            this.usopIm = usopIm;
        }

        public String getTotalAssetLocal() {
            return totalAssetLocal;
        }

        public void setTotalAssetLocal(String totalAssetLocal) {
            this.totalAssetLocal = totalAssetLocal;
        }

        public String getTotalStockMarketValueLocal() {
            return totalStockMarketValueLocal;
        }

        public void setTotalStockMarketValueLocal(String totalStockMarketValueLocal) {
            this.totalStockMarketValueLocal = totalStockMarketValueLocal;
        }

        public String getMarginValueLocal() {
            return marginValueLocal;
        }

        public void setMarginValueLocal(String marginValueLocal) {
            this.marginValueLocal = marginValueLocal;
        }

        public String getTotalHoldingBalanceLocal() {
            return totalHoldingBalanceLocal;
        }

        public void setTotalHoldingBalanceLocal(String totalHoldingBalanceLocal) {
            this.totalHoldingBalanceLocal = totalHoldingBalanceLocal;
        }

        public String getTotalTodayProfitLocal() {
            return totalTodayProfitLocal;
        }

        public void setTotalTodayProfitLocal(String totalTodayProfitLocal) {
            this.totalTodayProfitLocal = totalTodayProfitLocal;
        }
    }

    /** One account card (appCardType: 10 US, 11 US option, 30 HK, 40 A-share, 50/51 crypto, 60 fund, 61 bond, 41 B share, 62 structured, 999 other). */
    @Keep
    public static class HoldAssetRespVO {
        /**
         * An int that reads 0 until set, and 0 is none of the listed card codes.
         */
        private int appCardType;
        private String currency;
        private String asset;
        private String cashBalance;
        private String marketValue;
        private String totalHoldingBalance;
        /**
         * Null when the card has no holdings list; check before iterating.
         */
        private List<HoldInfo> holdInfos;
        private String assetLocal;
        /**
         * The card-level Local totals stay null until the device sets them; the answer's own
         * totalHoldingBalance sits beside them unchanged.
         */
        private String totalHoldingBalanceLocal;
        private String totalTodayProfitLocal;

        public int getAppCardType() {
            return appCardType;
        }

        public void setAppCardType(int appCardType) {
            this.appCardType = appCardType;
        }

        public String getCurrency() {
            return currency;
        }

        public void setCurrency(String currency) {
            this.currency = currency;
        }

        public String getAsset() {
            return asset;
        }

        public void setAsset(String asset) {
            this.asset = asset;
        }

        public String getCashBalance() {
            return cashBalance;
        }

        public void setCashBalance(String cashBalance) {
            this.cashBalance = cashBalance;
        }

        public String getMarketValue() {
            return marketValue;
        }

        public void setMarketValue(String marketValue) {
            this.marketValue = marketValue;
        }

        public String getTotalHoldingBalance() {
            return totalHoldingBalance;
        }

        public void setTotalHoldingBalance(String totalHoldingBalance) {
            this.totalHoldingBalance = totalHoldingBalance;
        }

        public List<HoldInfo> getHoldInfos() {
            return holdInfos;
        }

        public void setHoldInfos(List<HoldInfo> holdInfos) {
            this.holdInfos = holdInfos;
        }

        public String getAssetLocal() {
            return assetLocal;
        }

        public void setAssetLocal(String assetLocal) {
            this.assetLocal = assetLocal;
        }

        public String getTotalHoldingBalanceLocal() {
            return totalHoldingBalanceLocal;
        }

        public void setTotalHoldingBalanceLocal(String totalHoldingBalanceLocal) {
            this.totalHoldingBalanceLocal = totalHoldingBalanceLocal;
        }

        public String getTotalTodayProfitLocal() {
            return totalTodayProfitLocal;
        }

        public void setTotalTodayProfitLocal(String totalTodayProfitLocal) {
            this.totalTodayProfitLocal = totalTodayProfitLocal;
        }

        /**
         * These four lists are transient, so serialization that honours the modifier, Java's own
         * included, leaves them out; they start null and hold today's orders, condition orders,
         * smart orders and the trade.holdings items tied to this card.
         */
        private transient List<TodayOrderListBean> todayOrders;
        private transient List<ConditionOrderResponse.ConditionOrderBean> conditionOrders;
        private transient List<SmartOrderResponse.SmartOrderBean> smartOrders;
        private transient List<trade.holdings.HoldOrderItem> todayOrdersDeal;

        public List<trade.holdings.HoldOrderItem> getTodayOrdersDeal() {
            return todayOrdersDeal;
        }

        public void setTodayOrdersDeal(List<trade.holdings.HoldOrderItem> todayOrdersDeal) {
            this.todayOrdersDeal = todayOrdersDeal;
        }

        public List<TodayOrderListBean> getTodayOrders() {
            return todayOrders;
        }

        public void setTodayOrders(List<TodayOrderListBean> todayOrders) {
            this.todayOrders = todayOrders;
        }

        public List<ConditionOrderResponse.ConditionOrderBean> getConditionOrders() {
            return conditionOrders;
        }

        public void setConditionOrders(List<ConditionOrderResponse.ConditionOrderBean> conditionOrders) {
            this.conditionOrders = conditionOrders;
        }

        public List<SmartOrderResponse.SmartOrderBean> getSmartOrders() {
            return smartOrders;
        }

        public void setSmartOrders(List<SmartOrderResponse.SmartOrderBean> smartOrders) {
            this.smartOrders = smartOrders;
        }
    }

    /** One asset kind (assetKind: 1 cash, 2 stocks, 3 options, 4/41 crypto, 5 funds, 6 bonds, 7 other, 8 B shares, 9 structured) in a currency. */
    @Keep
    public static class AssetKindDetail {
        /**
         * An int that reads 0 until set, which is outside the listed codes; 4 and 41 both mean
         * crypto.
         */
        private int assetKind;
        private String currency;
        private String originValue;
        private String exchangeValue;
        private String assetLocal;
        /**
         * A whole-number percent, so a share such as 12.5 cannot be stored as it is; it reads 0
         * until set.
         */
        private int assetPercentLocal;

        public int getAssetKind() {
            return assetKind;
        }

        public void setAssetKind(int assetKind) {
            this.assetKind = assetKind;
        }

        public String getCurrency() {
            return currency;
        }

        public void setCurrency(String currency) {
            this.currency = currency;
        }

        public String getOriginValue() {
            return originValue;
        }

        public void setOriginValue(String originValue) {
            this.originValue = originValue;
        }

        public String getExchangeValue() {
            return exchangeValue;
        }

        public void setExchangeValue(String exchangeValue) {
            this.exchangeValue = exchangeValue;
        }

        public String getAssetLocal() {
            return assetLocal;
        }

        public void setAssetLocal(String assetLocal) {
            this.assetLocal = assetLocal;
        }

        public int getAssetPercentLocal() {
            return assetPercentLocal;
        }

        public void setAssetPercentLocal(int assetPercentLocal) {
            this.assetPercentLocal = assetPercentLocal;
        }
    }

    /** Units of HKD per unit of currency. */
    @Keep
    public static class ExchangeRate {
        /**
         * putRates stores this code in its upper-case form, so its case in the answer does not
         * matter.
         */
        private String currency;
        /**
         * Must be above zero for putRates to keep it; a rate of 0 or below is dropped.
         */
        private double rate;

        public String getCurrency() {
            return currency;
        }

        public void setCurrency(String currency) {
            this.currency = currency;
        }

        public double getRate() {
            return rate;
        }

        public void setRate(double rate) {
            this.rate = rate;
        }
    }
}

package com.yx.quote.domainmodel.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.yx.quote.domainmodel.model.secu.SecuID;
import com.yx.quote.domainmodel.model.secu.info.FundInfo;
import com.yx.quote.domainmodel.model.secu.info.OptionInfo;
import com.yx.quote.domainmodel.model.secu.info.SecuInfo;
import com.yx.quote.domainmodel.model.secu.info.StockInfo;
import com.yx.quote.domainmodel.model.secu.info.WarrantInfo;

/**
 * A security with its kind. type1 is the class (1 stock, 2 fund, 3 other derivative, 4 bond or note,
 * 5 warrant, 6 index, 9 sector) and type3 the sub-kind (20102 ETF, 20106 ETN, 40200 ETN,
 * 50102 warrant, 50103 CBBC, 50104 inline warrant, 50202 US warrant).
 */
public class Stock extends SecuID implements Parcelable {
    public static final String MARKET_HK = "hk";
    public static final String MARKET_US = "us";
    public static final String MARKET_US_OPTION = "usoption";
    public static final String MARKET_SH = "sh";
    public static final String MARKET_SZ = "sz";
    public static final String MARKET_CRYPTO = "cryptoosl";
    public static final String MARKET_FX = "fx";
    /** Longest prefix first, so "usoption" is not read as "us". */
    private static final String[] MARKETS = {MARKET_US_OPTION, MARKET_CRYPTO, MARKET_HK, MARKET_US, MARKET_SH, MARKET_SZ, MARKET_FX};
    /** Bits of supportGreyMarkets: the two grey-market quote sources. */
    public static final int GREY_PMP = 1, GREY_FUTU = 2;
    /** Bits of ggtFlag: Southbound/Northbound connect through Shanghai or Shenzhen. */
    public static final int GGT_SH = 1, GGT_SZ = 2, SH_GGT = 4, SZ_GGT = 8;

    private String name;
    private int type1;
    private int type2;
    private int type3;
    /** 0 for none, else the grey-market source (1 or 2) this stock is quoted from. */
    private int grey_flag;
    private int supportGreyMarkets;
    private int ggtFlag;
    private boolean hasAdr;
    private boolean lowAdr;
    private boolean otcAdrTrade;
    private boolean otcFund;
    /** HK closing auction (CAS) and pre-opening (POS) session eligibility. */
    private boolean cas;
    private boolean pos;
    private boolean tradeable = true;
    private double dailyMarginGearing;
    /** Spread table code: which tick-size table the stock's prices follow. */
    private int stc;
    private StockInfo stockInfo;
    private WarrantInfo warrantInfo;
    private OptionInfo optionInfo;
    private FundInfo fundInfo;
    /** Listing flags: weighted voting rights, same-rights shares, registration-based listing,
     * transfer by agreement only, and whether the company is profitable. */
    private boolean voteDifferent;
    private boolean sameRight;
    private boolean registerSystem;
    private boolean protocol;
    private boolean profit = true;
    /** Page and access flag of the screen showing this stock, for quote access tracking. */
    private String pageId;
    private String accessFlag;

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public String getAccessFlag() {
        return accessFlag;
    }

    public void setAccessFlag(String accessFlag) {
        this.accessFlag = accessFlag;
    }

    public Stock() {
    }

    public Stock(String market, String code) {
        super(market, code);
    }

    protected Stock(String market, String code, String name) {
        super(market, code);
        this.name = name;
    }

    /** Null for a null or empty market or a null code. */
    public static Stock newStock(String market, String code) {
        return newStock(market, code, null);
    }

    public static Stock newStock(String market, String code, String name) {
        if (TextUtils.isEmpty(market) || code == null) return null;
        return new Stock(market.toLowerCase(), code, name);
    }

    /** From an id such as "hk00700"; null when no known market starts it. */
    public static Stock newStock(String id) {
        String market = getMarket(id);
        return market == null ? null : newStock(market, id.substring(market.length()));
    }

    /** A copy of the given stock, kind and infos included; null for null. */
    public static Stock newStock(Stock stock) {
        if (stock == null) return null;
        Parcel parcel = Parcel.obtain();
        try {
            stock.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return new Stock(parcel);
        } finally {
            parcel.recycle();
        }
    }

    public static String getMarket(String id) {
        if (id == null) return null;
        String lower = id.toLowerCase();
        for (String market : MARKETS) {
            if (lower.startsWith(market) && lower.length() > market.length()) return market;
        }
        return null;
    }

    public static boolean isUSStock(String market) {
        return MARKET_US.equalsIgnoreCase(market);
    }

    public boolean equalsId(Stock other) {
        return other != null && getId().equalsIgnoreCase(other.getId());
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSymbol() {
        return code;
    }

    public int getType1() {
        return type1;
    }

    public void setType1(int type1) {
        this.type1 = type1;
    }

    public int getType2() {
        return type2;
    }

    public void setType2(int type2) {
        this.type2 = type2;
    }

    public int getType3() {
        return type3;
    }

    public void setType3(int type3) {
        this.type3 = type3;
    }

    public boolean isGrey_flag() {
        return grey_flag != 0;
    }

    public int getGrey_flag() {
        return grey_flag;
    }

    public void setGrey_flag(int grey_flag) {
        this.grey_flag = grey_flag;
    }

    public int getSupportGreyMarkets() {
        return supportGreyMarkets;
    }

    public boolean isSupportPmpGrey() {
        return (supportGreyMarkets & GREY_PMP) != 0;
    }

    public boolean isSupportFutuGrey() {
        return (supportGreyMarkets & GREY_FUTU) != 0;
    }

    public boolean isSupportAllGrey() {
        return isSupportPmpGrey() && isSupportFutuGrey();
    }

    public StockInfo getStockInfo() {
        return stockInfo;
    }

    public WarrantInfo getWarrantInfo() {
        return warrantInfo;
    }

    public OptionInfo getOptionInfo() {
        return optionInfo;
    }

    public void setOptionInfo(OptionInfo optionInfo) {
        this.optionInfo = optionInfo;
    }

    public FundInfo getFundInfo() {
        return fundInfo;
    }

    /** Takes the kind's info (stock, warrant or fund info) of another stock of the same security. */
    public void setInfos(Stock other) {
        stockInfo = other.stockInfo;
        warrantInfo = other.warrantInfo;
        fundInfo = other.fundInfo;
    }

    public boolean isVoteDifferent() {
        return voteDifferent;
    }

    public boolean isSameRight() {
        return sameRight;
    }

    public boolean isRegisterSystem() {
        return registerSystem;
    }

    public boolean isProtocol() {
        return protocol;
    }

    public boolean isProfit() {
        return profit;
    }

    /** The info of this security's kind: warrant, option or stock info, whichever it has. */
    public SecuInfo getInfo() {
        if (warrantInfo != null) return warrantInfo;
        if (optionInfo != null) return optionInfo;
        if (fundInfo != null) return fundInfo;
        return stockInfo;
    }

    public double getDailyMarginGearing() {
        return dailyMarginGearing;
    }

    public int getStc() {
        return stc;
    }

    public void setStc(int stc) {
        this.stc = stc;
    }

    public boolean isHKStock() {
        return MARKET_HK.equals(market);
    }

    public boolean isUSStock() {
        return MARKET_US.equals(market);
    }

    public boolean isUSStockOpt() {
        return MARKET_US_OPTION.equals(market);
    }

    public boolean isSHStock() {
        return MARKET_SH.equals(market);
    }

    public boolean isSZStock() {
        return MARKET_SZ.equals(market);
    }

    public boolean isHSStock() {
        return isSHStock() || isSZStock();
    }

    public boolean isCryptosCoin() {
        return MARKET_CRYPTO.equals(market);
    }

    public boolean isFXStock() {
        return MARKET_FX.equals(market);
    }

    /** ChiNext board of Shenzhen. */
    public boolean isGemStock() {
        return isSZStock() && code != null && code.startsWith("30");
    }

    /** STAR board of Shanghai. */
    public boolean isStmStock() {
        return isSHStock() && code != null && code.startsWith("68");
    }

    public boolean isStandStock() {
        return type1 == 1;
    }

    public boolean isFundStock() {
        return type1 == 2;
    }

    public boolean isIndexStock() {
        return type1 == 6;
    }

    public boolean isPlate() {
        return type1 == 9;
    }

    public boolean isInlineWarrant() {
        return type3 == 50104;
    }

    public boolean isHKWarrant() {
        return isHKStock() && type3 == 50102;
    }

    public boolean isHKCbbc() {
        return isHKStock() && type3 == 50103;
    }

    public boolean isOtcFundStock() {
        return otcFund;
    }

    public boolean hasAdrStock() {
        return hasAdr;
    }

    /** Adds the connect and ADR flags that another record of this stock (its quote's) names; true when that changed them. */
    public boolean addListingFlags(Stock other) {
        boolean changed = (ggtFlag | other.ggtFlag) != ggtFlag || (other.hasAdr && !hasAdr);
        ggtFlag |= other.ggtFlag;
        hasAdr |= other.hasAdr;
        return changed;
    }

    public boolean isLowAdr() {
        return lowAdr;
    }

    public boolean canOtcAdrTrade() {
        return otcAdrTrade;
    }

    public boolean canTradeStock() {
        return tradeable;
    }

    public boolean isHK_CAS() {
        return isHKStock() && cas;
    }

    public boolean isHK_POS() {
        return isHKStock() && pos;
    }

    /**
     * Shanghai A share open to Northbound connect, or HK stock open to Southbound connect through
     * Shanghai: the southbound holdings chart (QuoteTextHelper.supportsHkGtRatio) reads it.
     */
    public boolean isSH_GGT() {
        return (isSHStock() || isHKStock()) && (ggtFlag & SH_GGT) != 0 || isHKStock() && (ggtFlag & GGT_SH) != 0;
    }

    public boolean isSZ_GGT() {
        return (isSZStock() || isHKStock()) && (ggtFlag & SZ_GGT) != 0 || isHKStock() && (ggtFlag & GGT_SZ) != 0;
    }

    /** HK stock open to Southbound connect through Shanghai. */
    public boolean isGGT_SH() {
        return (ggtFlag & GGT_SH) != 0;
    }

    public boolean isGGT_SZ() {
        return (ggtFlag & GGT_SZ) != 0;
    }

    protected Stock(Parcel in) {
        super(in);
        name = in.readString();
        type1 = in.readInt();
        type2 = in.readInt();
        type3 = in.readInt();
        grey_flag = in.readInt();
        supportGreyMarkets = in.readInt();
        ggtFlag = in.readInt();
        int flags = in.readInt();
        hasAdr = (flags & 1) != 0;
        lowAdr = (flags & 2) != 0;
        otcAdrTrade = (flags & 4) != 0;
        otcFund = (flags & 8) != 0;
        cas = (flags & 16) != 0;
        pos = (flags & 32) != 0;
        tradeable = (flags & 64) != 0;
        voteDifferent = (flags & 128) != 0;
        sameRight = (flags & 256) != 0;
        registerSystem = (flags & 512) != 0;
        protocol = (flags & 1024) != 0;
        profit = (flags & 2048) != 0;
        dailyMarginGearing = in.readDouble();
        stc = in.readInt();
        stockInfo = (StockInfo) in.readSerializable();
        warrantInfo = (WarrantInfo) in.readSerializable();
        optionInfo = (OptionInfo) in.readSerializable();
        fundInfo = (FundInfo) in.readSerializable();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(market);
        dest.writeString(code);
        dest.writeString(name);
        dest.writeInt(type1);
        dest.writeInt(type2);
        dest.writeInt(type3);
        dest.writeInt(grey_flag);
        dest.writeInt(supportGreyMarkets);
        dest.writeInt(ggtFlag);
        dest.writeInt((hasAdr ? 1 : 0) | (lowAdr ? 2 : 0) | (otcAdrTrade ? 4 : 0) | (otcFund ? 8 : 0)
                | (cas ? 16 : 0) | (pos ? 32 : 0) | (tradeable ? 64 : 0) | (voteDifferent ? 128 : 0) | (sameRight ? 256 : 0)
                | (registerSystem ? 512 : 0) | (protocol ? 1024 : 0) | (profit ? 2048 : 0));
        dest.writeDouble(dailyMarginGearing);
        dest.writeInt(stc);
        dest.writeSerializable(stockInfo);
        dest.writeSerializable(warrantInfo);
        dest.writeSerializable(optionInfo);
        dest.writeSerializable(fundInfo);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Stock> CREATOR = new Creator<Stock>() {
        @Override
        public Stock createFromParcel(Parcel in) {
            return new Stock(in);
        }

        @Override
        public Stock[] newArray(int size) {
            return new Stock[size];
        }
    };
}

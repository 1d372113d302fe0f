package com.fentalor.stock.module.trade.hold.model;

import androidx.annotation.DrawableRes;

import com.fentalor.stock.R;
import com.fentalor.stock.module.trade.api.response.AssetsResponse;
import com.fentalor.stock.utils.ResourceUtil;

/**
 * An account kind shown as a card on the assets page (cardType = the server's appCardType,
 * marketType = its market key), and its card of the latest assets answer (holdAsset, bound by
 * bindItem).
 */
public class AssetAccount {
    private final int cardType;
    private String currency;
    private final String marketType;
    @DrawableRes
    private final int iconRes;
    private final String title;
    private final boolean clickable;
    private boolean checked = true;
    private AssetsResponse.HoldAssetRespVO holdAsset;

    public AssetAccount(int cardType, String currency, String marketType, @DrawableRes int iconRes) {
        this(cardType, currency, marketType, iconRes, null, true);
    }

    /** title null: the name of the card type; clickable false: no account page and no today profit. */
    public AssetAccount(int cardType, String currency, String marketType, @DrawableRes int iconRes, String title, boolean clickable) {
        this.cardType = cardType;
        this.currency = currency;
        this.marketType = marketType;
        this.iconRes = iconRes;
        this.title = title;
        this.clickable = clickable;
    }

    /** Binds this account's card of an assets answer. */
    public void bindItem(AssetsResponse.HoldAssetRespVO item) {
        this.holdAsset = item;
    }

    public int getCardType() {
        return cardType;
    }

    public int getCode() {
        return cardType;
    }

    public int getType() {
        return cardType;
    }

    public int getAccountId() {
        return cardType;
    }

    public String getCurrency() {
        return currency;
    }

    /** Accounts valued in the display currency (fund, bond, other) follow the chosen currency. */
    public void setCurrency(String currency) {
        this.currency = currency;
    }

    /** The account's card type, as the lists switch on it. */
    public int getMarketType() {
        return cardType;
    }

    /** The market key ("hk", "us", ...) the account's screens are opened with. */
    public String getMarket() {
        return marketType;
    }

    /** The market the account's orders are queried with. */
    public String getAccountNo() {
        return marketType;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getIcon() {
        return iconRes;
    }

    public String getTitle() {
        if (title != null) {
            return title;
        }
        return ResourceUtil.getString(titleRes());
    }

    public String getName() {
        return getTitle();
    }

    private int titleRes() {
        switch (cardType) {
            case 30:
                return R.string.asset_account_hk;
            case 10:
                return R.string.asset_account_us;
            case 11:
                return R.string.asset_account_us_option;
            case 40:
                return R.string.asset_account_hs;
            case 50:
            case 51:
                return R.string.asset_account_crypto;
            case 60:
                return R.string.asset_account_fund;
            case 61:
                return R.string.asset_account_bond;
            case 41:
                return R.string.asset_account_b_stock;
            case 62:
                return R.string.asset_account_structured;
            case -1:
                return R.string.asset_account_all;
            default:
                return R.string.asset_account_other;
        }
    }

    public boolean getChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isVisible() {
        return checked;
    }

    public boolean isClickable() {
        return clickable;
    }

    public boolean getHasInfoArrow() {
        return clickable;
    }

    public boolean getShowTodayProfit() {
        return clickable;
    }

    /** This account's card of the latest assets answer, or null. */
    public AssetsResponse.HoldAssetRespVO getHoldAsset() {
        return holdAsset;
    }

    public AssetsResponse.HoldAssetRespVO getHoldAssetItem() {
        return getHoldAsset();
    }

    public AssetsResponse.HoldAssetRespVO getAssetItem() {
        return getHoldAsset();
    }

    public AssetsResponse.HoldAssetRespVO getHoldItem() {
        return getHoldAsset();
    }

    /** The account's current value (cash and holdings), or null before any answer. */
    public String getCurrentData() {
        AssetsResponse.HoldAssetRespVO card = getHoldAsset();
        return card == null ? null : card.getAssetLocal();
    }
}

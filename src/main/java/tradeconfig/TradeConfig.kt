package tradeconfig

import android.os.Parcel
import android.os.Parcelable
import com.yx.basic.common.SingleManager

/**
 * What an order screen opens with: the stock, order type and quantity, and for a change of an
 * open order that order (accountRuleSide); a condition order's rule (accountRuleInfo), a smart
 * order's result type and the trading session. Passed between screens as JSON in a Parcel.
 */
class TradeConfig : Parcelable {
    private var market: String? = null
    private var code: String? = null
    private var orderType: String? = null
    private var tradeType: String? = null
    private var entrustProp: String? = null
    private var entrustQty: Double? = null
    private var orderValidity: String? = null
    private var orderExpiryDate: String? = null
    private var accountRuleSide: AccountRuleSide? = null
    private var accountRuleInfo: AccountRuleInfo? = null
    private var smartOrderResult: SmartOrderResult? = null
    private var sessionInfo: SessionInfo? = null

    fun getMarket() = market
    fun setMarket(market: String?) { this.market = market }
    fun getCode() = code
    fun setCode(code: String?) { this.code = code }
    fun setSymbol(symbol: String?) { this.code = symbol }
    fun getOrderType() = orderType
    fun setOrderType(orderType: String?) { this.orderType = orderType }
    fun getTradeType() = tradeType
    fun setTradeType(tradeType: String?) { this.tradeType = tradeType }
    fun getEntrustProp() = entrustProp
    fun setEntrustProp(entrustProp: String?) { this.entrustProp = entrustProp }
    fun getEntrustQty() = entrustQty
    fun setEntrustQty(entrustQty: Double?) { this.entrustQty = entrustQty }
    fun getOrderValidity() = orderValidity
    fun setOrderValidity(orderValidity: String?) { this.orderValidity = orderValidity }
    fun getOrderExpiryDate() = orderExpiryDate
    fun setOrderExpiryDate(orderExpiryDate: String?) { this.orderExpiryDate = orderExpiryDate }
    fun getAccountRuleSide() = accountRuleSide
    fun setAccountRuleSide(side: AccountRuleSide?) { this.accountRuleSide = side }
    fun setAccountRule(side: AccountRuleSide?) { this.accountRuleSide = side }
    fun getAccountRuleInfo() = accountRuleInfo
    fun setAccountRuleInfo(info: AccountRuleInfo?) { this.accountRuleInfo = info }
    fun setRuleInfo(info: AccountRuleInfo?) { this.accountRuleInfo = info }
    fun getSmartOrderResult() = smartOrderResult
    fun setSmartOrderResult(result: SmartOrderResult?) { this.smartOrderResult = result }
    fun getSessionInfo() = sessionInfo
    fun setSessionInfo(info: SessionInfo?) { this.sessionInfo = info }

    /** A change of an open order: the order to change is given. */
    fun isModifyOrder(): Boolean = !accountRuleSide?.orderId.isNullOrEmpty()

    /** The open order a change starts from. */
    class AccountRuleSide {
        var orderId: String? = null
        var entrustSide: String? = null
        var entrustPrice: Double? = null
        var tradePeriod: String? = null
        var shortSell: String? = null
    }

    /** A condition order's rule: parentDivide the condition kind, conditionType its type code. */
    class AccountRuleInfo(var parentDivide: String? = null, var conditionType: String? = null)

    /** The kind of result a smart order opens with. */
    class SmartOrderResult(var type: String? = null)

    /** The trading session (e.g. "N" normal, "NT" night). */
    class SessionInfo {
        private var session: String? = null
        fun getSession() = session
        fun setSession(session: String?) { this.session = session }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(SingleManager.getGson().toJson(this))
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<TradeConfig> {
        override fun createFromParcel(source: Parcel): TradeConfig =
            SingleManager.getGson().fromJson(source.readString(), TradeConfig::class.java)

        override fun newArray(size: Int): Array<TradeConfig?> = arrayOfNulls(size)
    }
}

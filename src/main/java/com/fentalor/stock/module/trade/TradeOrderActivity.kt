/*
 * Hosts the stock order-entry screen: onCreate reads the stock, action type, trade config and
 * account flags from the launch intent, moves the user to a matching trading account if needed,
 * then shows a simple or professional order fragment. The fragment choice comes from a saved
 * preference. A TradeOrderPresenter pushes quote, quantity and trade-info results back through
 * TradeViewCallback, and the activity forwards each one to the current fragment only while that
 * fragment is added. The fields stock, actionType, tradeConfig and fragmentTag are read whenever a
 * fragment is rebuilt, so callers set them first and then force a rebuild. Companion launch
 * helpers write the intent extras that onCreate reads back.
 */
package com.fentalor.stock.module.trade

import com.yx.basic.BuildConfig
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.fentalor.stock.R
import com.fentalor.stock.databinding.ActivityTradeOrderBinding
import com.fentalor.stock.module.trade.api.TradeLoader
import com.fentalor.stock.module.trade.api.response.ModifyRangeResponse
import com.fentalor.stock.module.trade.api.response.StockTradeInfo
import com.fentalor.stock.module.trade.api.response.TradeQuantityResponse
import com.fentalor.stock.module.trade.order.ITradeOrderPresenter
import com.fentalor.stock.module.trade.order.TradeOrderHost
import com.fentalor.stock.module.trade.order.TradeOrderPresenter
import com.fentalor.stock.module.trade.order.TradeViewCallback
import com.fentalor.stock.module.trade.views.OrderTypeProvider
import com.fentalor.stock.module.trade.views.TradeOrderTypePopup
import com.fentalor.stock.module.user.LoginActivity
import com.fentalor.stock.utils.ResUtils
import com.fentalor.stock.utils.RsaUtil
import com.fentalor.stock.utils.UserUtil
import com.fentalor.stock.utils.gone
import com.fentalor.stock.utils.goneIf
import com.fentalor.stock.utils.visible
import com.fentalor.stock.utils.visibleIf
import com.fentalor.stock.utils.tip.Tip
import com.fentalor.stock.views.NotificationBar
import com.fentalor.stock.views.keyboard.Keyboard
import com.fentalor.stock.views.recycler.SlimAdapter
import com.fentalor.stock.views.recycler.inject.IViewInjector
import com.yx.basic.Organization
import com.yx.basic.base.BaseBindActivity
import com.yx.basic.bean.SwitchTradeAccountEvent
import com.yx.basic.common.SingleManager
import com.yx.basic.common.feature.Feature
import com.yx.basic.common.rx.NextObserver
import com.yx.basic.model.http.api.user.UserLoader
import com.yx.basic.model.http.api.user.bean.MessageStrategy
import com.yx.basic.model.http.api.user.response.LoginResponse
import com.yx.basic.model.http.api.user.response.MessageResponse
import com.yx.basic.model.http.api.user.response.UserInfoResponse
import com.yx.basic.utils.SharedPrefsUtils
import com.yx.quote.conduct.http.api.StockID
import com.yx.quote.domainmodel.model.Stock
import com.yx.quote.domainmodel.model.quote.QuoteInfo
import event.StockSelectedEvent
import feature.FeatureSwitch as FeatureUtils
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Function
import com.trello.rxlifecycle4.android.ActivityEvent as LifecycleEvent
import app.lorrerel.QuoteTextHelper.getChangeValue as changeColor
import app.lorrerel.QuoteTextHelper.getChangeDisplay as changeText
import app.lorrerel.QuoteTextHelper.getChangeValue as priceColor
import app.lorrerel.QuoteTextHelper.getNowPriceDisplayText as priceText
import app.lorrerel.QuoteTextHelper.getStockCodeOrDefault as quoteCode
import app.lorrerel.QuoteTextHelper.getStockName as quoteName
import app.lorrerel.QuoteTextHelper.getRocText as rocText
import tradeconfig.TradeConfig

class TradeOrderActivity : BaseBindActivity<ActivityTradeOrderBinding>(), TradeViewCallback,
    TradeOrderHost {
    /**
     * Starts from the IS_INTRADAY extra; for modify-order configs onCreate replaces it with the
     * current account's type, and onResume uses it to decide whether to query the daily-margin
     * notice.
     */
    private var isIntraday: Boolean = false
    private var isUsOption: Boolean = false
    private var presenter: TradeOrderPresenter? = null
    private var tradeConfig: TradeConfig? = null
    /**
     * Set as soon as a replace is committed, before the FragmentManager runs it, so it may point
     * at a fragment that is not yet added; all forwarding goes through getCurrentFragmentIfAdded
     * for that reason.
     */
    private var currentFragment: Fragment? = null
    private var isShort: Boolean = false
    /**
     * Assigned first thing in onCreate; updateNotificationBar still checks isInitialized before
     * reading it.
     */
    private lateinit var stock: Stock
    private var actionType: Int = 0
    /**
     * Starts empty, so the first replaceFragment call is never skipped; an empty or unknown tag
     * builds the simple fragment.
     */
    private var fragmentTag: String = ""
    private val popupWindow: TradeOrderTypePopup by lazy { TradeOrderTypePopup(this) }
    /**
     * onGreyStocksLoaded clears and refills this list in place instead of reassigning it, then
     * notifies greyAdapter, which was handed this list when it was created.
     */
    private var greyStocks: MutableList<StockID> = mutableListOf<StockID>()
    /**
     * Each row looks up its QuoteInfo from the presenter at bind time, so a notify after quotes
     * arrive refreshes the text; e.g. name "ABC", code "00001", market "hk" shows "ABC 00001.HK".
     * Tapping a row opens that stock through onStockItemClick.
     */
    private val greyAdapter: SlimAdapter by lazy {
        SlimAdapter.create()
            .register(R.layout.item_grey_noti, StockID::class.java) { data: StockID, injector: IViewInjector ->
                val quoteInfo = presenter?.getQuoteInfo(data.id)
                val name = quoteName(quoteInfo)
                val code = quoteCode(quoteInfo)
                // With no quote or no stock on it, the market suffix falls back to "HK".
                val market = quoteInfo?.stock?.market?.uppercase() ?: "hk".uppercase()
                val priceDesc = priceText(quoteInfo)
                val tvPriceTextColorRes = priceColor(quoteInfo)
                val changeDesc = changeText(quoteInfo)
                val roc = rocText(quoteInfo)
                val tvChangeTextColorRes = changeColor(quoteInfo)
                // The ratio-of-change text reuses the change colour, so both always match.
                val tvRocTextColorRes = tvChangeTextColorRes
                injector.text(R.id.tv_name, "$name $code.$market")
                injector.text(R.id.tv_price, priceDesc)
                injector.text(R.id.tv_change, changeDesc)
                injector.text(R.id.tv_roc, roc)
                injector.textColor(R.id.tv_price, tvPriceTextColorRes)
                injector.textColor(R.id.tv_change, tvChangeTextColorRes)
                injector.textColor(R.id.tv_roc, tvRocTextColorRes)
                injector.clicked(R.id.layout_root, View.OnClickListener { view ->
                    onStockItemClick(this, data, view)
                })
            }
            .updateData(greyStocks)
    }

    /**
     * Fragments get stock, actionType and tradeConfig only through newInstance, so a changed stock
     * or account needs force = true to rebuild even under the same tag. Without force, picking the
     * type already shown does nothing. commitAllowingStateLoss lets this run from async callbacks
     * after onSaveInstanceState without an exception; such a change is not kept in the saved
     * state.
     */
    private fun replaceFragment(tag: String, force: Boolean = false) {
        if (this.fragmentTag == tag && !force) {
            return
        }
        this.fragmentTag = tag
        val fragment: BaseTradeOrderFragment = when (tag) {
            "FRAGMENT_TAG_TRADE_SIMPLE" -> TradeOrderSimpleFragment.newInstance(this.stock, this.actionType, this.tradeConfig)
            "FRAGMENT_TAG_TRADE_PROFESSIONAL" -> TradeOrderProFragment.newInstance(this.stock, this.actionType, this.tradeConfig)
            else -> TradeOrderSimpleFragment.newInstance(this.stock, this.actionType, this.tradeConfig)
        }
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.layout_content, fragment, tag)
        transaction.commitAllowingStateLoss()
        this.currentFragment = fragment
    }

    /**
     * A null cfg keeps the previous config rather than clearing it; the stock is then shown with a
     * forced fragment rebuild.
     */
    fun applyTradeConfig(stock: Stock, action: Int, cfg: TradeConfig?) {
        this.tradeConfig = cfg ?: this.tradeConfig
        showStock(stock, action)
    }

    /**
     * The fields are assigned before replaceFragment because the new fragment is built from them;
     * the current tag is kept and forced, so the user's simple/professional choice survives a
     * stock change.
     */
    private fun showStock(stock: Stock, action: Int = 0) {
        this.stock = stock
        this.actionType = action
        this.replaceFragment(this.fragmentTag, true)
        presenter?.subscribeStock(stock, false)
        updateNotificationBar()
        updateGreyNotiVisibility()
    }

    /**
     * Null until onCreate creates the presenter, which happens after the first fragment is
     * committed.
     */
    fun getTradePresenter(): ITradeOrderPresenter? = presenter

    /**
     * Dropped silently when no fragment is added or it is not a TradeOrderHost; the other
     * overrides below follow the same rule with TradeOrderHost or TradeViewCallback.
     */
    override fun setQuantityText(quantity: CharSequence?) {
        (getCurrentFragmentIfAdded() as? TradeOrderHost)?.setQuantityText(quantity)
    }

    override fun onOrderReset() {
        (getCurrentFragmentIfAdded() as? TradeOrderHost)?.onOrderReset()
    }

    override fun onModifyRangeLoaded(response: ModifyRangeResponse?) {
        (getCurrentFragmentIfAdded() as? TradeViewCallback)?.onModifyRangeLoaded(response)
    }

    override fun onTradeQuantityLoaded(response: TradeQuantityResponse?) {
        (getCurrentFragmentIfAdded() as? TradeViewCallback)?.onTradeQuantityLoaded(response)
    }

    override fun onStockTradeInfoLoaded(stockTradeInfo: StockTradeInfo?) {
        (getCurrentFragmentIfAdded() as? TradeViewCallback)?.onStockTradeInfoLoaded(stockTradeInfo)
    }

    override fun onQuoteUpdatedNotify(stock: QuoteInfo?) {
        super.onQuoteUpdatedNotify(stock)
    }

    override fun onQuoteChanged(stock: QuoteInfo?, included: Boolean) {
        (getCurrentFragmentIfAdded() as? TradeViewCallback)?.onQuoteChanged(stock, included)
    }

    override fun onNewQuoteNotify(quoteInfo: QuoteInfo?) {
        super.onNewQuoteNotify(quoteInfo)
    }

    override fun setPriceText(price: CharSequence?) {
        (getCurrentFragmentIfAdded() as? TradeOrderHost)?.setPriceText(price)
    }

    override fun onQuoteCleared() {
        super.onQuoteCleared()
    }

    override fun onDialogDismiss() {
        (getCurrentFragmentIfAdded() as? TradeViewCallback)?.onDialogDismiss()
    }

    override fun clearInput() {
        (getCurrentFragmentIfAdded() as? TradeOrderHost)?.clearInput()
    }

    override fun refreshTradeInfo() {
        (getCurrentFragmentIfAdded() as? TradeViewCallback)?.refreshTradeInfo()
    }

    /**
     * For one organization's app type, losing trade login ends the screen: a quiet logout, the
     * login screen, then finish. Every other type forwards the check to the fragment. For a second
     * organization's type it also asks the fragment to verify the trade password when the user is
     * still not trade-logged-in.
     */
    override fun onTradeLoginCheck() {
        if (BuildConfig.APP_TYPE == Organization.SHIFU.appType && !SingleManager.getUserInfo().isTradeLogin) {
            UserUtil.logoutQuietly()
            startActivity(Intent(this, LoginActivity::class.java))
            finish()
        } else {
            (getCurrentFragmentIfAdded() as? TradeViewCallback)?.onTradeLoginCheck()
            if (!SingleManager.getUserInfo().isTradeLogin &&
                BuildConfig.APP_TYPE == Organization.CAITONG.appType
            ) {
                (getCurrentFragmentIfAdded() as? BaseTradeOrderFragment)?.verifyTradePassword()
            }
        }
    }

    override fun updateFrom(from: Int) {
        (getCurrentFragmentIfAdded() as? TradeViewCallback)?.updateFrom(from)
    }

    /**
     * "-1" is returned when no added fragment can supply a price.
     */
    override fun getEnteredPrice(): String = (getCurrentFragmentIfAdded() as? TradeOrderHost)?.getEnteredPrice() ?: "-1"

    override fun refreshOrderList() {
        (getCurrentFragmentIfAdded() as? TradeViewCallback)?.refreshOrderList()
    }

    /**
     * Visibility follows the list size, and the header is rebuilt so its count and names match the
     * new list.
     */
    override fun onGreyStocksLoaded(stockIDS: List<StockID>) {
        super.onGreyStocksLoaded(stockIDS)
        greyStocks.clear()
        greyStocks.addAll(stockIDS)
        greyAdapter.notifyDataSetChanged()
        if (stockIDS.size > 0) {
            mViewBinding.layoutGreyNoti.visible()
        } else {
            mViewBinding.layoutGreyNoti.gone()
        }
        updateGreyTitle()
    }

    fun setTitle(title: String) {
        mViewBinding.titleBar.setTitle(title)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing stock extra becomes an "hk" stock with an empty code; empty-code stocks are
        // not subscribed later in onCreate.
        stock = intent.getParcelableExtra<Stock>("DATA_STOCK") ?: Stock.newStock("hk", "")
        actionType = intent.getIntExtra("DATA_ACTION_TYPE", 0)
        tradeConfig = intent.getParcelableExtra<TradeConfig>("DATA_TRADE_CONFIG")
        isIntraday = intent.getBooleanExtra("IS_INTRADAY", false)
        isShort = intent.getBooleanExtra("IS_SHORT", false)
        isUsOption = intent.getBooleanExtra("IS_US_OP", false)
        // When modifying an order, the short and intraday flags are taken from the current
        // account, so the short and intraday mismatch tests below can never fire and the account
        // is kept.
        if (tradeConfig?.isModifyOrder() == true) {
            isShort = SingleManager.getUserInfo().currentIsUSShortAccount()
            isIntraday = SingleManager.getUserInfo().currentIsHKDailyMarginAccount()
        }
        val viewBinding = mViewBinding
        // Crypto coins show the crypto fund account and an icon in place of the account-type text.
        // The dormant label appears only for non-crypto stocks whose current fund account status
        // equals "D", ignoring case.
        val updateAccountViews = {
            viewBinding.accountTypeTv.visibility = if (!stock.isCryptosCoin) View.VISIBLE else View.GONE
            viewBinding.cryptosAccountTypeIv.visibility = if (stock.isCryptosCoin) View.VISIBLE else View.GONE
            if (!stock.isCryptosCoin) {
                viewBinding.accountNameTv.text = UserUtil.getCurrentAccountName()
                viewBinding.accountTypeTv.text = UserUtil.getCurrentAccountLabel()
                viewBinding.fundAccountTv.text = "(${SingleManager.getUserInfo().fundAccount})"
            } else {
                viewBinding.accountNameTv.text = UserUtil.getAccountNameOf(SingleManager.getUserInfo().cryptoFundAccount)
                viewBinding.accountTypeTv.text = UserUtil.getAccountLabelOf(SingleManager.getUserInfo().cryptoFundAccount)
                viewBinding.fundAccountTv.text = "(${SingleManager.getUserInfo().cryptoFundAccount})"
            }
            mViewBinding.tvDormantLabel.visibility =
                if ("D".equals(SingleManager.getUserInfo().currentFundAccount()?.fundAccountStatus, ignoreCase = true) &&
                    !stock.isCryptosCoin
                ) View.VISIBLE else View.GONE
        }
        // 切换账号后按当前账号重置股票并刷新界面
        val refreshFragmentAfterChangAccount: (Boolean) -> Unit = { isCryptosCoin ->
            val userInfo = SingleManager.getUserInfo()
            if (!isCryptosCoin) {
                // Each special account forces a matching empty stock: the HK daily-margin account
                // always resets to an empty "hk" stock, while the US option and US short accounts
                // reset only when the market differs. An empty code afterwards clears the
                // presenter's quote. The account views are then refreshed, a
                // SwitchTradeAccountEvent is posted, the fragment is rebuilt and the presenter
                // refreshes.
                if (userInfo.fundAccount == userInfo.hkDailyMarginFundAccount) {
                    stock = Stock.newStock("hk", "")
                }
                if (userInfo.fundAccount == userInfo.usOptionFundAccount) {
                    if (stock.market != "usoption") {
                        stock = Stock.newStock("usoption", "")
                    }
                }
                if (userInfo.fundAccount == userInfo.usShortFundAccount) {
                    if (stock.market != "us") {
                        stock = Stock.newStock("us", "")
                    }
                }
            }
            if (stock.code.isEmpty()) {
                presenter?.resetQuote()
            }
            updateAccountViews()
            SingleManager.getRxBus().post(SwitchTradeAccountEvent(stock.isCryptosCoin))
            replaceFragment(fragmentTag, true)
            presenter?.refresh()
        }
        // Fills the account header once with the launch account before any switch happens.
        updateAccountViews()

        // The switch entry shows only when there are accounts to switch to for this kind of stock
        // and the screen is not modifying an existing order.
        val accountSwitchVisible =
            if (stock.isCryptosCoin) UserUtil.hasSwitchableVaAccount() else UserUtil.hasMultipleAccounts()
        mViewBinding.layoutAccountSwitch.goneIf(
            !(accountSwitchVisible && tradeConfig?.isModifyOrder() != true)
        )
        mViewBinding.layoutAccount.setOnClickListener {
            // The refresh lambda runs only when the switch dialog reports a bound account.
            onAccountSwitchClick(this, refreshFragmentAfterChangAccount)
        }
        if (!stock.isCryptosCoin) {
            val userInfo = SingleManager.getUserInfo()
            // 检查券商是否支持美股期权交易
            val isUsOptionAccount = if (FeatureUtils.isEnabled(Feature.ORDER_USOPTION_ACCOUNT)) {
                // With the feature on, a US option stock alone asks for the option account;
                // otherwise only the IS_US_OP extra does.
                this.stock.isUSStockOpt || isUsOption
            } else {
                isUsOption
            }

            val shortRequested = isShort
            val intradayRequested = isIntraday
            val usOptionFundAccount = userInfo.usOptionFundAccount
            val usShortFundAccount = userInfo.usShortFundAccount
            val hkDailyMarginFundAccount = userInfo.hkDailyMarginFundAccount
            // At most one branch runs. The first one leaves a special-purpose account the launch
            // did not ask for, e.g. sitting on the US short account after launchBasic (isShort
            // false), by switching to the first listed account. If the wanted account is not in
            // the list, nothing switches. The refresh reads stock.isCryptosCoin when the switch
            // finishes, not now.
            if ((userInfo.currentIsHKDailyMarginAccount() && !isIntraday) || (userInfo.currentIsUSShortAccount() && !isShort) || (userInfo.currentIsUSOptionAccount() && !isUsOptionAccount)) {
                // 当前账号与所需交易类型不符，切换到账号列表中的第一个账号
                val firstAccount = userInfo.accountStatusInfoList?.firstOrNull()
                firstAccount?.let {
                    switchTradeAccount(it) { _ -> refreshFragmentAfterChangAccount(stock.isCryptosCoin) }
                }

            } else if (isUsOptionAccount && !SingleManager.getUserInfo().currentIsUSOptionAccount()) {
                // 切换美股期权账户
                val usOptionAccount = userInfo.accountStatusInfoList?.firstOrNull { account ->
                    account.fundAccount == usOptionFundAccount
                }
                usOptionAccount?.let {
                    switchTradeAccount(it) { _ -> refreshFragmentAfterChangAccount(stock.isCryptosCoin) }
                }

            } else if (shortRequested && !SingleManager.getUserInfo().currentIsUSShortAccount()) {
                val usShortAccount = userInfo.accountStatusInfoList?.firstOrNull { it.fundAccount == usShortFundAccount }
                usShortAccount?.let {
                    switchTradeAccount(it) { _ -> refreshFragmentAfterChangAccount(stock.isCryptosCoin) }
                }
            } else if (intradayRequested && !SingleManager.getUserInfo().currentIsHKDailyMarginAccount()) {
                val accountHk =
                    userInfo.accountStatusInfoList?.firstOrNull { it.fundAccount == hkDailyMarginFundAccount }
                accountHk?.let {
                    switchTradeAccount(it) { _ -> refreshFragmentAfterChangAccount(stock.isCryptosCoin) }
                }
            }
        }
        // Runs after the account logic, so that logic saw the launch stock; an empty crypto code
        // defaults to "BTC/USD".
        if (stock.isCryptosCoin) {
            if (stock.code.isNullOrEmpty()) {
                this.stock = Stock.newStock(stock.market, "BTC/USD")
            }
        }
        // 1 selects the professional fragment and 0 the simple one; the stored default is 1, but
        // it is forced to 0 when the pro feature is off.
        var tradeType = SharedPrefsUtils.getTools().getInteger("DEFAULT_TRADE_ORDER_TYPE", 1)
        if (!FeatureUtils.isEnabled(Feature.ORDER_TRADE_PRO)) {
            tradeType = 0
        }
        popupWindow.selectType(tradeType)
        // The choice is saved before switching, so the next launch opens the same type.
        // replaceFragment is not forced, so picking the current type only dismisses the popup.
        popupWindow.setCallback { _, u ->
            val item = u as TradeOrderTypePopup.TradeOrderType
            mViewBinding.titleBar.rightView.text = item.title
            SharedPrefsUtils.getTools().saveInteger("DEFAULT_TRADE_ORDER_TYPE", item.type)
            if (item.type == 0) {
                replaceFragment("FRAGMENT_TAG_TRADE_SIMPLE")
            }
            if (item.type == 1) {
                replaceFragment("FRAGMENT_TAG_TRADE_PROFESSIONAL")
            }

            popupWindow.dismiss()
        }
        // The type picker is hidden when modifying an order or when the pro feature is off,
        // leaving the type chosen above in place.
        mViewBinding.titleBar.rightView.visibleIf(tradeConfig?.isModifyOrder() != true && FeatureUtils.isEnabled(Feature.ORDER_TRADE_PRO))
        mViewBinding.titleBar.rightView.setTextColor(ResUtils.getColorFromTop(R.color.dark_second_text_color))
        mViewBinding.titleBar.rightView.text = popupWindow.getSelectedItem().title
        mViewBinding.titleBar.rightView.setCompoundDrawablesWithIntrinsicBounds(
            null, null,
            ResUtils.getTopDrawable(R.drawable.trade_arrow_down), null
        )
        mViewBinding.titleBar.rightView.setOnClickListener { popupWindow.showAsDropDown(it) }
        // fragmentTag is still empty here, so this call always commits.
        replaceFragment(if (tradeType == 1) "FRAGMENT_TAG_TRADE_PROFESSIONAL" else "FRAGMENT_TAG_TRADE_SIMPLE")
        mViewBinding.rvGreyNoti.layoutManager = LinearLayoutManager(this)
        mViewBinding.rvGreyNoti.adapter = greyAdapter
        // The selected state holds whether the list is expanded; the header lists stock names only
        // while collapsed.
        mViewBinding.tvGreyNoti.setOnClickListener {
            it.isSelected = !it.isSelected
            mViewBinding.rvGreyNoti.goneIf(!it.isSelected)
            greyAdapter.notifyDataSetChanged()
            updateGreyTitle()
        }
        // The presenter's market comes from the stock, with "hk" as default. A subscription starts
        // only when the code is non-empty, so an empty launch stock waits for a StockSelectedEvent
        // or a grey-row tap.
        val newPresenter = TradeOrderPresenter(this)
        presenter = newPresenter
        newPresenter.setMarket(stock.market)
        presenter?.setDefaultMarket("hk")
        presenter?.refresh()
        if (stock.code.length > 0) {
            presenter?.subscribeStock(stock, false)
        }
        updateNotificationBar()
        // Selected stocks with a null stock are ignored; each valid one goes through showStock and
        // rebuilds the fragment.
        subscribeRxEvent(StockSelectedEvent::class.java) { event ->
            val selected = event.stock
            if (selected != null) {
                showStock(selected)
            }
        }
        updateGreyNotiVisibility()
    }

    /**
     * Events arrive on the main thread and the subscription ends at DESTROY; if the bus returns no
     * observable, nothing is subscribed.
     */
    private fun <T : Any> subscribeRxEvent(eventClass: Class<T>, callback: (T) -> Unit) {
        SingleManager.getRxBus().toAutoLifecycleObservable(this, eventClass, LifecycleEvent.DESTROY)
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(object : NextObserver<T>() {
                override fun onNext(event: T) {
                    super.onNext(event)
                    callback(event)
                }
            })
    }

    /**
     * The tip is built only while bmpTips is true and the market permission equals 1, and never
     * for US options or grey-flagged stocks; every other case clears the marquee. The close
     * listener is set again on each call.
     */
    private fun updateNotificationBar() {
        if (!::stock.isInitialized) {
            return
        }
        val marketPermission =
            SingleManager.getUserInfo().getQuotePermission(stock.market)
        mViewBinding.titleBar.notificationBar.let {
            if (bmpTips && marketPermission == 1) {
                if (!stock.isUSStockOpt) {
                    if (!stock.isGrey_flag) {
                        val list = mutableListOf<MessageResponse.ResponseMessage>()
                        val responseMessage = MessageResponse.ResponseMessage()
                        val messageStrategy = MessageStrategy()
                        messageStrategy.setClickClose(1)
                        messageStrategy.setClickResult(2)
                        responseMessage.setContent(ResUtils.getStringFromTop(R.string.stock_bmp_tips))
                        messageStrategy.setContent(ResUtils.getStringFromTop(R.string.stock_bmp_tips))
                        responseMessage.setCustomContent(messageStrategy)
                        list.add(responseMessage)
                        it.setMarqueeMaxLine(1)
                        it.setMarqueeDatasList(list, 1)
                    } else {
                        // 灰色行情，不显示BMP tip
                        it.clearMarqueeList()
                    }
                } else {
                    // 美股期权，不显示BMP tip
                    it.clearMarqueeList()
                }
            } else {
                it.clearMarqueeList()
            }
        }
        mViewBinding.titleBar.notificationBar.setOnMarqueeListener(object : NotificationBar.MarqueeListener<NotificationBar.MarqueeItem> {
            override fun onClose(item: NotificationBar.MarqueeItem, position: Int) {
                if (item.getMessageType() == 1) {
                    // bmpTips lives in the companion, so closing a type-1 item hides the tip for
                    // every later instance of this screen in the same process.
                    bmpTips = false
                }
            }
        })
    }

    /**
     * The grey list is requested only for HK stocks with a grey-quote feature on, outside order
     * modification and the HK daily-margin account. The layout's visibility is then decided in
     * onGreyStocksLoaded; every other case hides it at once.
     */
    private fun updateGreyNotiVisibility() {
        if (FeatureUtils.isAnyEnabled(Feature.STOCK_GREY_QUOTE_FUTU, Feature.STOCK_GREY_QUOTE_HUILI)) {
            if ("hk".equals(stock.market, ignoreCase = true)) {
                if (tradeConfig?.isModifyOrder() != true &&
                    !SingleManager.getUserInfo().currentIsHKDailyMarginAccount()
                ) {
                    presenter?.requestGreyStocks(this)
                    return
                }
            }
        }
        mViewBinding.layoutGreyNoti.gone()
    }

    override fun isHideKeyboardOnOutEdit(): Boolean {
        return true
    }

    override fun hideKeyboard(v: View?) {
        super.hideKeyboard(v)
        // The app's own keyboard is closed as well as the system one.
        Keyboard.close()
    }

    /**
     * Expanded, the header is just the formatted count plus ":". Collapsed, it appends
     * comma-joined "name code.MARKET" entries; a stock with no quote adds an empty entry, e.g. two
     * stocks with only the first quoted give "…: A 1.HK, ".
     */
    private fun updateGreyTitle() {
        val checked = mViewBinding.tvGreyNoti.isSelected
        val greyStocksCount = greyStocks.size
        val prefix = ResUtils.formatStringFromTop(R.string.trade_current_grey_stock, greyStocksCount) + ":"
        if (checked) {
            mViewBinding.tvGreyNoti.text = prefix
        } else {
            mViewBinding.tvGreyNoti.text = prefix + greyStocks.joinToString(", ") { stock ->
                presenter?.getQuoteInfo(stock.id)?.let { quote ->
                    "%s %s.%s".format(quoteName(quote), quoteCode(quote), quote.stock.market.uppercase())
                } ?: ""
            }
        }
    }

    /**
     * 切换交易账号，需要时先输入交易密码
     */
    private fun switchTradeAccount(account: LoginResponse.FundAccount, callback: (Boolean) -> Unit) {
        // Loading stays up until the request ends and is dismissed on both paths. Any response
        // counts as done (callback true), even an unsuccessful one, which only shows its message.
        // A request error gives false, and the request is bound to the activity lifecycle.
        Tip.showDefaultLoading(this)

        // 切换账号方法
        val switchAction: (String, String) -> Disposable =
            { fundAccount, password: String ->
                UserLoader().switchTradeAccount(
                    fundAccount,
                    password
                )
                    .compose(bindToLifecycle())
                    .subscribe({ response ->
                        if (response.isSuccess) {
                            // Saving the returned user info makes later SingleManager reads report
                            // the new account, which the refresh callback depends on.
                            SingleManager.getUserInfo().saveUserInfo(response.data as UserInfoResponse)
                        } else {
                            Tip.showToast(response.msg)
                        }
                        Tip.dismissLoading()
                        callback(true)
                    }, { _ ->
                        Tip.dismissLoading()
                        callback(false)
                    })
            }

        // 判断是否需要输密码
        if (account.isAuthStatus) {
            // Accounts already marked as authorised switch with an empty password.
            switchAction(account.fundAccount, "")
        } else {
            // Otherwise the dialog collects the password, and it is RSA-encrypted before it is
            // sent.
            val encryptAndSwitch = Function<String, Unit> { password ->
                val fundAccount = account.fundAccount
                val rsaPassword = RsaUtil.encrypt(password)
                switchAction(fundAccount, rsaPassword)
                Unit
            }
            UserUtil.showSwitchAccountPwdDialog(
                this,
                account.fundAccount,
                encryptAndSwitch
            )
        }
    }

    private fun getCurrentFragmentIfAdded(): Fragment? {
        // isAdded is false both before a committed replace runs and after removal, so callbacks in
        // those windows reach no fragment.
        return if (this.currentFragment?.isAdded == true) this.currentFragment else null
    }

    private fun onAccountSwitchClick(activity: TradeOrderActivity, refreshAfterChange: (Boolean) -> Unit) {
        Tip.showAccountSwitchDialog(activity, stock.isCryptosCoin) { bound ->
            if (bound) {
                refreshAfterChange(stock.isCryptosCoin)
            }
        }
    }

    private fun onStockItemClick(activity: TradeOrderActivity, stockID: StockID, view: View) {
        // If the grey list is expanded, performClick collapses it through the header's own
        // listener, which also rewrites the title.
        val stock = stockID.toStock()
        activity.showStock(stock)
        if (activity.mViewBinding.tvGreyNoti.isSelected) {
            activity.mViewBinding.tvGreyNoti.performClick()
        }
    }

    companion object {
        /**
         * Shared by all instances; set true once when the companion is initialized and set false
         * only by closing the tip.
         */
        private var bmpTips: Boolean = true

        fun launchBasic(context: Context, stock: Stock) {
            launchWithActionType(context, stock, 0)
        }

        fun launchConditionOrder(context: Context, stock: Stock) {
            val featureStrategy = SingleManager.getFeatureStrategy()
            // Returns without launching when the market has no condition-order support. The parent
            // divide prefers "30", then "40", and is otherwise empty.
            if (!featureStrategy.isSupportConditionOrder(stock.market)) return

            val config = TradeConfig()
            val type = when {
                featureStrategy.isSupportConditionOrder(stock.market, "30") -> "30"
                featureStrategy.isSupportConditionOrder(stock.market, "40") -> "40"
                else -> ""
            }
            config.setAccountRuleInfo(
                TradeConfig.AccountRuleInfo(parentDivide = type)
            )
            config.setMarket(stock.market)
            config.setCode(stock.code)

            launchWithConfig(context, stock, config)
        }

        fun launchSmartOrder(context: Context, stock: Stock) {
            if (!SingleManager.getFeatureStrategy().isSupportSmartOrder(stock.market)) return

            val config = TradeConfig()
            // Uses the first smart-order entry the provider lists for this market. The trade type
            // and smart-order result codes are fixed here.
            val smartOrderInfo = OrderTypeProvider
                .getDataWithStockMarket(stock.market, 0, false, false, false)
                .first { it.isSmartOrder }
            config.setOrderType(smartOrderInfo.code)
            config.setMarket(stock.market)
            config.setCode(stock.code)
            config.setTradeType("10")
            config.setSmartOrderResult(
                TradeConfig.SmartOrderResult("12")
            )

            launchWithConfig(context, stock, config)
        }

        fun launchWithConfig(context: Context, stock: Stock, config: TradeConfig) {
            launchWithActionType(context, stock, 0, config)
        }

        /**
         * 按当前账号类型（日内融、美股卖空、美股期权）进入交易
         */
        fun launchAutoAccount(context: Context, stock: Stock) {
            launchWithAccountFlags(context, stock, 0)
        }

        fun launchHKDailyMargin(context: Context, stock: Stock) {
            startTradeOrder(context, stock, 0, isIntraday = true)
        }

        fun launchShort(context: Context, stock: Stock) {
            startTradeOrder(context, stock, 0, isShort = true)
        }

        fun launchWithAccountFlags(context: Context, stock: Stock, actionType: Int) {
            // Flags mirror the current account, so onCreate's mismatch branch keeps the user on
            // that account instead of switching away.
            val isShortAccount = SingleManager.getUserInfo().currentIsUSShortAccount()
            val isUsOptionAccount = SingleManager.getUserInfo().currentIsUSOptionAccount()
            startTradeOrder(
                context,
                stock,
                actionType,
                null,
                SingleManager.getUserInfo().currentIsDailyMarginAccount(),
                isShortAccount,
                isUsOptionAccount
            )
        }

        fun launchFromConfig(context: Context, config: TradeConfig) {
            // A session of "NT" is rewritten to order type "NIGHT_LMT" with session "N" before
            // launch; the stock is rebuilt from the config's market and code.
            if (config.getSessionInfo()?.getSession() == "NT") {
                config.setOrderType("NIGHT_LMT")
                config.getSessionInfo()?.setSession("N")
            }
            val stock = Stock.newStock(config.getMarket(), config.getCode())
            launchWithActionType(context, stock, 0, config)
        }

        fun launchWithActionType(context: Context, stock: Stock, actionType: Int, config: TradeConfig? = null) {
            // All account flags are false, so launching while on a special account makes onCreate
            // switch to the first listed account.
            startTradeOrder(
                context, stock, actionType, config,
                isIntraday = false, isShort = false
            )
        }

        fun startTradeOrder(
            context: Context,
            stock: Stock,
            actionType: Int,
            config: TradeConfig? = null,
            isIntraday: Boolean = false,
            isShort: Boolean = false,
            isUSOP: Boolean = false
        ) {
            // The extra keys here must match those onCreate reads. The stock is cast to Parcelable
            // so putExtra stores it as a parcel.
            context.startActivity(
                Intent(context, TradeOrderActivity::class.java)
                    .putExtra("DATA_STOCK", stock as android.os.Parcelable)
                    .putExtra("DATA_ACTION_TYPE", actionType)
                    .putExtra("DATA_TRADE_CONFIG", config)
                    .putExtra("IS_INTRADAY", isIntraday)
                    .putExtra("IS_SHORT", isShort)
                    .putExtra("IS_US_OP", isUSOP)
            )
        }

        // 辅助函数，仅用于创建Intent，不直接启动Activity
        fun createIntent(context: Context, stock: Stock, isIntraday: Boolean, isShort: Boolean): Intent {
            // No action type, config or option flag is written, so onCreate falls back to 0, null
            // and false.
            return Intent(context, TradeOrderActivity::class.java)
                .putExtra("DATA_STOCK", stock as android.os.Parcelable)
                .putExtra("IS_INTRADAY", isIntraday)
                .putExtra("IS_SHORT", isShort)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The presenter is released after the base class has finished its own teardown.
        presenter?.destroy()
    }

    override fun onResume() {
        super.onResume()
        // 加载融资通知信息
        if (isIntraday) {
            // Runs on every resume of an intraday screen and is bound to the lifecycle. Only a
            // non-empty CharSequence payload adds the notice, and request errors are ignored.
            TradeLoader.get().queryDailyMarginTradeTime()
                .compose(bindToLifecycle())
                .subscribe({ response ->
                    if ((response.data as? CharSequence)?.isNotEmpty() == true) {
                        // The bar is rebuilt to its base state first, so the notice appears once.
                        updateNotificationBar()
                        val item = NotificationBar.MarqueeItem()
                        val clickStrategy = MessageStrategy()
                        clickStrategy.setClickClose(0)
                        clickStrategy.setClickResult(0)
                        clickStrategy.maxLine = 1
                        item.setContent(getString(R.string.daily_margin_alarm_tip_pattern, response.data))
                        item.setShowType(4)
                        item.setStrategy(clickStrategy)
                        mViewBinding.titleBar.notificationBar
                            .addMarqueeDataList(mutableListOf(item))
                        mViewBinding.titleBar.notificationBar.showMarqueeNotification()
                        mViewBinding.titleBar.notificationBar.notifyDataChanged()
                    }
                }, { _ -> })
        }
    }
}

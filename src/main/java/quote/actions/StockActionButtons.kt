/*
 * Builds the bottom action buttons of a stock detail screen and handles what happens when they are
 * clicked. getStockActionButtons makes a fresh ordered list each call, using the ButtonVisibility
 * flags and feature switches. getActionButtons then cuts it to three buttons plus a "more" entry,
 * and getOverflowButtons returns the entries from index 3 on. Most button listeners only pass
 * their itemId to the caller's onClick. The quote style, notify and smart investment buttons do
 * their own work first. onItemClick runs the actions for ids such as "option", "warrant", "more"
 * and the two order types. Order clicks go through checkLoginAndTrade, then toTrade, then
 * openTrade. Many steps cast the Context to an Activity subclass, so the receiver must really be
 * one.
 */
package quote.actions

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.fentalor.stock.R
import com.fentalor.stock.bean.IconTextButton
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity
import com.fentalor.stock.module.quote.stockquote.StockDetailViewModel
import com.fentalor.stock.module.quote.stockquote.StockWarningActivity
import com.fentalor.stock.module.quote.stockquote.dialog.StockActionButtonsDialog
import com.fentalor.stock.module.quote.warrant.WarrantActivity
import com.fentalor.stock.module.trade.TradeOrderActivity
import com.fentalor.stock.module.trade.order.OrderParams as TradeOrderParams
import com.fentalor.stock.module.user.LoginActivity
import com.fentalor.stock.module.web.CommonWebViewActivity
import com.fentalor.stock.module.web.OpenAccountActivity
import com.fentalor.stock.utils.NotificationHelper
import com.fentalor.stock.utils.ResourceUtil
import com.fentalor.stock.utils.UserUtil
import com.fentalor.stock.utils.tip.Tip
import com.trello.rxlifecycle4.components.support.RxAppCompatActivity
import com.yx.basic.Organization
import com.yx.basic.base.BaseActivity
import com.yx.basic.base.OnActivityResultListener
import com.yx.basic.common.Global
import com.yx.basic.common.HttpDomainPath
import com.yx.basic.common.SingleManager
import com.yx.basic.common.feature.Feature
import com.yx.basic.utils.SharedPrefsUtils
import com.yx.quote.domainmodel.model.Stock
import com.yx.quote.domainmodel.model.quote.QuoteInfo
import event.QuoteStyleChangeEvent as QuoteStyleChangedEvent
import feature.FeatureSwitch
import app.stockui.OptStockHelper
import app.lorrerel.QuoteTextHelper
import router.AppRouter

/**
 * 股票详情页底部按钮统一构建与点击分发。
 */
object StockActionButtons {

    /**
     * 获取底部按钮列表（最多 4 个，超过则最后一个为「更多」按钮）
     *
     * @receiver 上下文
     * @param stock     可为 null
     * @param visibility 可为 null
     * @param onClick   按钮点击回调 (itemId) -> Unit
     */
    fun Context.getActionButtons(
        stock: Stock?,
        visibility: ButtonVisibility?,
        onClick: Function1<String, Unit>
    ): List<ActionButton> {
        // The list is rebuilt on every call, so each button's listener is tied to the onClick
        // passed in this time.
        val primaryButtons = getStockActionButtons(stock, visibility, onClick)
        // The "more" button appears only when there are more than four buttons. Five buttons give
        // the first three plus "more", four in total. Exactly four buttons are returned unchanged.
        return if (primaryButtons.size > 4) {
            // subList is only a view of the list. It is copied into a new ArrayList so the "more"
            // button can be added without changing the source list.
            val items = ArrayList(primaryButtons.subList(0, 3))
            items.add(
                ActionButton(
                    "more",
                    R.drawable.ic_more_90,
                    ResourceUtil.getStringFromTop(R.string.more),
                    { onMoreClick(onClick, it) })
            )
            items
        } else {
            primaryButtons
        }
    }

    /**
     * 获取「更多」弹窗展示的按钮列表（index >= 3）
     *
     * @receiver 上下文
     * @param stock     可为 null
     * @param visibility 可为 null
     * @param onClick   按钮点击回调
     */
    fun Context.getOverflowButtons(
        stock: Stock?,
        visibility: ButtonVisibility?,
        onClick: Function1<String, Unit>
    ): List<ActionButton> {
        // Builds the same ordered list as getActionButtons. With six buttons this returns indices
        // 3, 4 and 5, which are the same three that sit behind "more" in the bar.
        val allButtons = getStockActionButtons(stock, visibility, onClick)
        return if (allButtons.size > 3) {
            // The returned view is backed by the list built just above. No other caller holds that
            // list.
            allButtons.subList(3, allButtons.size)
        } else {
            ArrayList()
        }
    }

    /**
     * 执行按钮点击事件
     *
     * @receiver 上下文
     * @param itemId     按钮 itemId
     * @param viewModel  ViewModel，可为 null
     * @param sourceType 来源页面类型
     * @param onExtraClick 传给「更多」弹窗的回调，可为 null
     */
    fun Context.onItemClick(
        itemId: String,
        viewModel: StockDetailViewModel?,
        sourceType: Int,
        onExtraClick: Function1<String, Unit>? = null
    ) {
        // stock is null when viewModel is null. Each branch below handles that case in its own
        // way.
        val stock = viewModel?.stock
        when (itemId) {
            "smartCondition" -> {
                // Takes the current LiveData value. If the quote has not loaded yet, it is null
                // and checkLoginAndTrade returns without doing anything.
                val quoteInfo = viewModel?.getQuoteLiveData()?.value
                checkLoginAndTrade(stock, quoteInfo, sourceType, isSmartOrder = true)
            }

            "condition" -> {
                val quoteInfo = viewModel?.getQuoteLiveData()?.value
                checkLoginAndTrade(stock, quoteInfo, sourceType, isConditionOrder = true)
            }

            "option" -> {
                if (stock == null) return
                // Here the receiver must be an RxAppCompatActivity, or the cast throws.
                val optStockHelper = OptStockHelper(this as RxAppCompatActivity, null)
                val isFilled = SingleManager.getOptStockManager().isOptStock(stock)
                // Maps the market to the watchlist tab index. For example, "us" gives 2 and any
                // unknown market gives 0.
                val tab = when (stock.market) {
                    "hk" -> 1
                    "us" -> 2
                    "hs" -> 3
                    else -> 0
                }
                // Toggles watchlist membership. A stock already in the list is removed and
                // listeners are told. Otherwise it is added.
                if (isFilled) {
                    SingleManager.getOptStockManager().removeStock(tab, stock)
                    optStockHelper.notifyChanged()
                    Tip.showToastRes(R.string.stock_remove)
                } else {
                    val mgr = SingleManager.getOptStockManager()
                    // The full check is done only when adding. Removing always works.
                    if (mgr.optStockisFull()) {
                        Tip.showToastRes(R.string.opt_stock_over_max)
                        return
                    }
                    mgr.addStock(tab, stock)
                    optStockHelper.showAdd(ResourceUtil.getStringFromTop(R.string.all), stock)
                }
            }

            "warrant" -> {
                // 窝轮/牛熊证取其关联正股
                val isWarrantStock = stock?.isHKWarrant == true || stock?.isHKCbbc == true
                // For a Hong Kong warrant or CBBC, the button opens the list for the related
                // underlying stock, taken from the warrant quote. That value is null until the
                // warrant quote has loaded.
                val resolvedStock: Stock? = if (isWarrantStock) {
                    viewModel?.getWarrantQuoteLiveData(sourceType)?.value
                        ?.quote_data?.warrantData?.relative_stock_data?.stock
                } else {
                    stock
                }

                // When no stock is found, the warrant screen opens with no code and the market set
                // to "hk".
                if (resolvedStock == null) {
                    WarrantActivity.launch(this as Activity, null, "hk", null, 0, 0, false, true)
                } else {
                    WarrantActivity.launch(
                        this as Activity,
                        resolvedStock.code,
                        resolvedStock.market,
                        null, 0, 0, false, true
                    )
                }
            }

            "more" -> {
                // The dialog gets the same viewModel and sourceType. onExtraClick is its select
                // listener, so clicks inside the dialog reach the caller.
                val dialog = StockActionButtonsDialog().apply {
                    setViewModel(viewModel)
                    setSourceType(sourceType)
                    setSelectListener(onExtraClick)
                }
                // Here the receiver must be an AppCompatActivity so the dialog can use its support
                // fragment manager.
                dialog.show(
                    (this as AppCompatActivity).supportFragmentManager,
                    "StockActionButtonsDialog"
                )
            }

            else -> {
            }
        }
    }

    // ================================================================
    // 内部构建
    // ================================================================

    private fun Context.getStockActionButtons(
        stock: Stock?,
        visibility: ButtonVisibility?,
        onClick: Function1<String, Unit>
    ): List<ActionButton> {
        // The order in which buttons are added sets both the display order and which ones go
        // behind "more". Only quoteStyle and notify can come before the option button, so it
        // always sits at index 0 to 2 and stays visible.
        val buttons = ArrayList<ActionButton>()

        // 1. 报价样式
        if (visibility != null && visibility.isShowQuoteStyle()) {
            buttons.add(
                ActionButton(
                    "quoteStyle",
                    visibility.quoteStyleIcon,
                    ResourceUtil.getStringFromTop(R.string.quote_style),
                    { onQuoteStyleClick(onClick, it) })
            )
        }

        // 2. 提醒
        if (visibility != null && visibility.isShowNotify() &&
            SingleManager.getFeatureStrategy().isSupportStockReminder
        ) {
            // Needs both the visibility flag and the feature strategy's reminder support.
            buttons.add(
                ActionButton(
                    "notify",
                    R.drawable.ic_notice,
                    ResourceUtil.getStringFromTop(R.string.remind),
                    { onNotifyClick(stock, this@getStockActionButtons, onClick, it) })
            )
        }

        // 3. 自选（始终显示）
        val optButton = ActionButton(
            "option",
            R.drawable.selector_like,
            ResourceUtil.getStringFromTop(R.string.optional_stock),
            { onOptionClick(onClick, it) })
        // Set once, when the list is built. A null stock gives false.
        optButton.isSelected =
            stock != null && SingleManager.getOptStockManager().isOptStock(stock)
        buttons.add(optButton)

        // 4. 窝轮
        if (visibility != null && visibility.isShowWarrant()) {
            buttons.add(
                ActionButton(
                    "warrant",
                    R.drawable.ic_warrant2,
                    ResourceUtil.getStringFromTop(R.string.warrant),
                    { onWarrantClick(onClick, it) })
            )
        }

        // 5. 债券
        if (visibility != null && visibility.isShowBond()) {
            buttons.add(
                ActionButton(
                    "bond",
                    R.drawable.ic_bond,
                    ResourceUtil.getStringFromTop(R.string.bond),
                    { onBondClick(onClick, it) })
            )
        }

        // 6. 条件
        if (visibility != null && visibility.isShowCondition()) {
            buttons.add(
                ActionButton(
                    "condition",
                    R.drawable.ic_condition_order,
                    ResourceUtil.getStringFromTop(R.string.condition_order),
                    { onConditionClick(onClick, it) })
            )
        }

        // This button is added after "condition", so it shifts toward the overflow when many
        // buttons are shown.
        if (visibility != null && visibility.isShowSmartCondition()) {
            buttons.add(
                ActionButton(
                    "smartCondition",
                    R.drawable.ic_smart_condition_order,
                    ResourceUtil.getStringFromTop(R.string.title_smart_order),
                    { onSmartConditionClick(onClick, it) })
            )
        }

        // 7.  智能投资
        if (visibility != null && visibility.isShowSmartInvestment() && FeatureSwitch.isEnabled(Feature.AUTO_INVESTMENT)) {
            // Needs both the visibility flag and the AUTO_INVESTMENT feature switch to be on.
            buttons.add(
                ActionButton(
                    "smartInvestment",
                    R.drawable.ic_smart_investment_order,
                    ResourceUtil.getStringFromTop(R.string.smart_investment),
                    { onSmartInvestmentClick(stock, this@getStockActionButtons, onClick, it) })
            )
        }
        // Never empty, because the option button is always added.
        return buttons
    }

    // ================================================================
    // 各按钮 onClick lambda
    // ================================================================

    private fun onQuoteStyleClick(onClick: Function1<String, Unit>, view: View) {
        // Reads the saved quote style flag. If nothing is saved, the default is false for the
        // FUCHANG and FUCHANG_HS app types and true for all others.
        val old = SharedPrefsUtils.getTools().getBoolean(
            "key_user_quote_type",
            !arrayOf(
                Organization.FUCHANG.appType,
                Organization.FUCHANG_HS.appType
            ).contains(Global.getAppType())
        )
        // The flipped value is saved before the event is posted, so subscribers that read the
        // preference see the new style.
        SharedPrefsUtils.getTools().saveBoolean("key_user_quote_type", !old)
        SingleManager.getRxBus().post(QuoteStyleChangedEvent())
        onClick("quoteStyle")
    }

    /**
     * A null stock returns before onClick, so the caller is not told. Otherwise the caller's
     * onClick runs whether or not the user is logged in.
     */
    private fun onNotifyClick(
        stock: Stock?,
        context: Context,
        onClick: Function1<String, Unit>,
        view: View
    ) {
        if (stock == null) return
        val userInfo = SingleManager.getUserInfo()
        if (userInfo.isLogin) {
            // Logged-in users go to the warning screen for this stock. Other users are sent to
            // login and are not returned here afterwards.
            StockWarningActivity.launch(context, stock)
        } else {
            LoginActivity.start(context)
        }
        onClick("notify")
    }

    /**
     * The forwarding handlers here and below ignore the View and only pass their fixed itemId to
     * onClick.
     */
    private fun onBondClick(onClick: Function1<String, Unit>, view: View) {
        onClick("bond")
    }

    private fun onSmartConditionClick(onClick: Function1<String, Unit>, view: View) {
        onClick("smartCondition")
    }

    private fun onSmartInvestmentClick(
        stock: Stock?,
        context: Context,
        onClick: Function1<String, Unit>,
        view: View
    ) {
        // A null stock returns early, without opening a page or calling onClick.
        if (stock == null) return
        // The market is upper-cased for the query string. For example, market "hk" and code
        // "00700" give market=HK&symbol=00700. A null market or code becomes an empty value.
        val path = String.format(
            "/webapp/market/automatic-investment-plan.html#/create-plan?market=%s&symbol=%s",
            stock.market?.uppercase() ?: "",
            stock.code ?: ""
        )
        // The relative path is made absolute by HttpDomainPath, and the page opens with an empty
        // title.
        CommonWebViewActivity.start(context, "", HttpDomainPath.buildWebUrl(path))
        onClick("smartInvestment")
    }

    private fun onConditionClick(onClick: Function1<String, Unit>, view: View) {
        onClick("condition")
    }

    private fun onMoreClick(onClick: Function1<String, Unit>, view: View) {
        onClick("more")
    }

    private fun onWarrantClick(onClick: Function1<String, Unit>, view: View) {
        onClick("warrant")
    }

    private fun onOptionClick(onClick: Function1<String, Unit>, view: View) {
        onClick("option")
    }

    // ================================================================
    // checkLoginAndTrade / toTrade
    // ================================================================

    /**
     * 检查登录与可交易状态后进入交易
     */
    private fun Context.checkLoginAndTrade(
        stock: Stock?,
        quoteInfo: QuoteInfo?,
        sourceType: Int,
        isConditionOrder: Boolean = false,
        isSmartOrder: Boolean = false,
        isModifyOrder: Boolean = false,
        isQuickOrder: Boolean = false
    ) {
        // Does nothing without a stock, a loaded quote, or an Activity receiver. A plain Activity
        // that is not a BaseActivity would fail the cast on the next line.
        if (stock == null || quoteInfo == null || this !is Activity) return
        val activity = this as BaseActivity
        // These values are computed before the login branch, so the login result callback reuses
        // them without reading them again.
        val isNotLowAdrOrOtc = QuoteTextHelper.isNotLowAdrOrOtc(quoteInfo)
        val noDealTip = QuoteTextHelper.getNoDealTip(quoteInfo)

        // A logged-out user is sent to login first. Only RESULT_OK goes on to toTrade. Any other
        // result drops the trade request.
        if (!SingleManager.getUserInfo().isLogin) {
            activity.startActivityForResult(
                Intent(activity, LoginActivity::class.java),
                object : OnActivityResultListener<StockDetailActivity> {
                    override fun onActivityResult(
                        activity: StockDetailActivity?,
                        requestCode: Int,
                        resultCode: Int,
                        data: Intent?
                    ) {
                        if (resultCode == Activity.RESULT_OK) {
                            this@checkLoginAndTrade.toTrade(
                                stock, quoteInfo, sourceType,
                                isNotLowAdrOrOtc, noDealTip,
                                isConditionOrder, isSmartOrder, isModifyOrder, isQuickOrder
                            )
                        }
                    }
                }
            )
            return
        }

        // A stock that cannot be traded stops here. The tip dialog is shown only when the message
        // is not empty.
        if (!isNotLowAdrOrOtc) {
            if (!TextUtils.isEmpty(noDealTip)) {
                Tip.showTipDialog(activity, noDealTip)
            }
            return
        }

        // The check at 407 has already passed, so both paths below give toTrade true for
        // isNotLowAdrOrOtc.
        if (UserUtil.needTwoFactorAuth()) {
            toTrade(
                stock, quoteInfo, sourceType,
                true, noDealTip,
                isConditionOrder, isSmartOrder, isModifyOrder, isQuickOrder
            )
            return
        }

        // 刷新用户信息后交易
        UserUtil.refreshUserInfo(activity, object : UserUtil.UserInfoCallback {
            override fun onFailed(code: Int, message: String?) {
                NotificationHelper.handleError(this, code, message)
            }

            override fun onSucceeded() {
                this@checkLoginAndTrade.toTrade(
                    stock, quoteInfo, sourceType,
                    true, noDealTip,
                    isConditionOrder, isSmartOrder, isModifyOrder, isQuickOrder
                )
            }
        })
    }

    /**
     * 带完整检查的交易路由
     */
    fun Context.toTrade(
        stock: Stock?,
        quoteInfo: QuoteInfo?,
        sourceType: Int,
        isNotLowAdrOrOtc: Boolean,
        noDealMsg: String,
        isConditionOrder: Boolean,
        isSmartOrder: Boolean,
        isModifyOrder: Boolean,
        isQuickOrder: Boolean
    ) {
        // quoteInfo may be null here. The dialogs still work, but openTrade then returns without
        // launching anything.
        if (stock == null || this !is Activity) return
        val activity = this as BaseActivity

        if (!isNotLowAdrOrOtc) {
            if (!TextUtils.isEmpty(noDealMsg)) {
                Tip.showTipDialog(activity, noDealMsg)
            }
            return
        }

        // When needTwoFactorAuth is false, no account checks are made, and the main trade page
        // opens through the router.
        if (UserUtil.needTwoFactorAuth()) {
            val userInfo = SingleManager.getUserInfo()
            val usOptionFeature = FeatureSwitch.isEnabled(Feature.ORDER_USOPTION_ACCOUNT)
            val usShortFeature = FeatureSwitch.isEnabled(Feature.ORDER_US_SHORT_ACCOUNT)

            // 1. 美股期权 + 功能开关开启 + 未开通
            if (stock.isUSStockOpt && usOptionFeature && !userInfo.isOpenedUSOption) {
                Tip.showUsOptionDialog(activity) { openUsOptionAccount(activity) }
                return
            }

            // 2. 卖空 + 功能开关开启 + 未开通美股卖空
            if (isModifyOrder && usShortFeature && !userInfo.isOpenedUSShortAccount) {
                Tip.showUsShortDialog(activity) { openUsShortAccount(activity) }
                return
            }

            // 3. 日内 + 未开通日内交易
            if (isQuickOrder && !userInfo.isOpenedDailyMarginAccount) {
                Tip.showIntradayOpenDialog(activity) { openAccount(activity) }
                return
            }

            // 4. 沪深股票（非 GGT_SZ / GGT_SH）→ 提示弹窗
            if (stock.isHSStock() && !stock.isGGT_SZ && !stock.isGGT_SH) {
                Tip.showBasicDialog(
                    activity,
                    "",
                    noDealMsg,
                    ResourceUtil.getStringFromTop(R.string.i_know),
                    { noOp() },
                    ResourceUtil.getStringFromTop(R.string.continue_trade),
                    {
                        tradeFromDialog(
                            this@toTrade, stock, quoteInfo, sourceType,
                            isConditionOrder, isSmartOrder, isModifyOrder, isQuickOrder
                        )
                    },
                    true
                )
                return
            }

            // 全部检查通过 → 执行交易
            openTrade(
                this, stock, quoteInfo, sourceType,
                isConditionOrder, isSmartOrder, isModifyOrder, isQuickOrder
            )
        } else {
            // The receiver was already checked to be an Activity at the start of this method.
            AppRouter.open((this as Activity), "fentaLor-goto://main_trade")
        }
    }

    /** 弹窗确认后继续交易 */
    private fun tradeFromDialog(
        context: Context,
        stock: Stock?,
        quoteInfo: QuoteInfo?,
        sourceType: Int,
        isConditionOrder: Boolean,
        isSmartOrder: Boolean,
        isModifyOrder: Boolean,
        isQuickOrder: Boolean
    ) {
        // Passes every argument unchanged. It is the "continue" path from the dialog in toTrade.
        openTrade(
            context, stock, quoteInfo, sourceType,
            isConditionOrder, isSmartOrder, isModifyOrder, isQuickOrder
        )
    }

    // ================================================================
    // Trade / Account 动作
    // ================================================================

    private fun openTrade(
        context: Context,
        stock: Stock?,
        quoteInfo: QuoteInfo?,
        sourceType: Int,
        isConditionOrder: Boolean,
        isSmartOrder: Boolean,
        isModifyOrder: Boolean,
        isQuickOrder: Boolean
    ) {
        // Needs both a stock and a quote. The context must be a BaseActivity or the cast below
        // throws.
        if (stock == null || quoteInfo == null) return

        // All three stay 0.0 when neither quote source is present.
        var limitPrice = 0.0
        var amount = 0.0
        var ratio = 0.0

        val activity = context as BaseActivity
        // During simple quote hours the simple quote is used when it exists. Otherwise the full
        // quote_data is used.
        if (quoteInfo.isSimpleQuoteHours && quoteInfo.simple_quote != null) {
            limitPrice = quoteInfo.simple_quote.now
            amount = quoteInfo.simple_quote.change
            ratio = quoteInfo.simple_quote.roc
        } else if (quoteInfo.quote_data != null) {
            limitPrice = quoteInfo.quote_data.now
            amount = quoteInfo.quote_data.change
            ratio = quoteInfo.quote_data.roc
        }

        val tradeParams = TradeOrderParams().apply {
            setLimitPrice(limitPrice)
            setAmount(amount)
            setRatio(ratio)
            quoteInfo.quote_data?.let { setQuantity(it.open) }
            setSide(stock.stc)
            setCount(stock.getInfo().getCurrency())
            setStatus(stock.getDailyMarginGearing().toInt())
        }

        // Only a stock whose grey flag is already set has it replaced with sourceType before
        // launch.
        if (stock.isGrey_flag()) {
            stock.setGrey_flag(sourceType)
        }

        when {
            // The first true flag wins, in the order condition, smart, modify (short), quick (HK
            // daily margin), then basic. For example, if isConditionOrder and isSmartOrder are
            // both true, a condition order opens.
            isConditionOrder -> {
                TradeOrderActivity.launchConditionOrder(activity, stock)
            }

            isSmartOrder -> {
                TradeOrderActivity.launchSmartOrder(activity, stock)
            }

            isModifyOrder -> {
                TradeOrderActivity.launchShort(activity, stock)
            }

            isQuickOrder -> {
                TradeOrderActivity.launchHKDailyMargin(activity, stock)
            }

            else -> {
                TradeOrderActivity.launchBasic(activity, stock)
            }
        }
    }

    /** 弹窗「我知道了」回调，不做处理 */
    private fun noOp() {
    }

    /** 弹窗回调：打开开户页 */
    private fun openAccount(activity: BaseActivity) {
        // The intraday dialog in toTrade uses this to open the account opening screen.
        OpenAccountActivity.start(activity)
    }

    /** 弹窗回调：打开美股卖空开户 */
    private fun openUsShortAccount(activity: BaseActivity) {
        // The US short dialog in toTrade uses this callback.
        OpenAccountActivity.startWithType(activity)
    }

    /** 弹窗回调：打开美股期权开户 */
    private fun openUsOptionAccount(activity: BaseActivity) {
        // The US option dialog in toTrade uses this callback.
        OpenAccountActivity.startWithType(activity)
    }

    // ================================================================
    // ActionButton 按钮项
    // ================================================================

    class ActionButton(itemId: String, iconRes: Int, text: CharSequence?, listener: View.OnClickListener?) : IconTextButton(itemId, iconRes, text, listener) {
        /**
         * Used by the option button to show whether the stock was in the watchlist when the list
         * was built. It is false by default.
         */
        var isSelected: Boolean = false
    }
}

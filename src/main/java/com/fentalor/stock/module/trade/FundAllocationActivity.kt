/*
 * Lets the user move money in one currency from one of their fund accounts to another. launch
 * picks a currency from the market code, and onCreate reads it back, wires three AccountPopup
 * dropdowns (currency, from account, to account) and the amount field, then calls
 * loadAllocateInfo. loadAllocateInfo fills the from and to lists, picks default accounts and
 * narrows each popup through updatePopupSelection so that both sides never show the same account.
 * The chosen accounts live only in the popups, and fromAccount and toAccount read them back.
 * Submitting disables the button, goes through requireTradeUnlock and applyAllocate, and passes
 * down a callback that re-enables the button.
 */
package com.fentalor.stock.module.trade

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import com.fentalor.stock.R
import com.fentalor.stock.databinding.ActivityFundAllotBinding
import com.fentalor.stock.module.trade.api.TradeLoader
import com.fentalor.stock.module.trade.api.response.ApplyAllocateResponse
import com.fentalor.stock.module.trade.api.response.FundAllocateInfoResponse
import com.fentalor.stock.module.trade.api.response.FundAllocateInfoResponse.FundAllocateAccount
import com.fentalor.stock.module.trade.api.response.fundAccountOf
import com.fentalor.stock.module.trade.views.ListPopup
import com.fentalor.stock.module.web.CommonWebViewActivity
import com.fentalor.stock.utils.ResourceUtil
import com.fentalor.stock.utils.appendClickableSpan
import com.fentalor.stock.utils.beginSpanning
import com.fentalor.stock.utils.TradeUtils
import com.fentalor.stock.utils.UserUtil
import com.fentalor.stock.utils.removeIfMatches
import com.fentalor.stock.utils.tip.Tip
import com.fentalor.stock.views.recycler.SlimAdapter
import com.yx.basic.Organization
import com.yx.basic.base.BaseBindActivity
import com.yx.basic.bean.KeyValue
import com.yx.basic.checkType
import com.yx.basic.common.HttpDomainPath
import com.yx.basic.common.SingleManager
import com.yx.basic.common.feature.Feature
import com.yx.basic.common.rx.WithLoading
import com.yx.basic.model.http.api.user.request.ApplyAllocateRequest
import com.yx.basic.model.optstock.utils.StockUtils
import feature.FeatureSwitch
import java.text.DecimalFormat

/**
 * 资金调拨页。
 */
class FundAllocationActivity : BaseBindActivity<ActivityFundAllotBinding>() {
    // 币种、转出账户与转入账户各用一个下拉框。
    private val currencyPopup by lazy { AccountPopup(this) }
    /**
     * Filled once in onCreate and never changed afterwards. With a single entry, the currency
     * selector is disabled.
     */
    private val currencyOptions = ArrayList<String>()

    /**
     * Declared var because swapAccounts exchanges the two list references. Each popup also copies
     * whichever list it is given into its own sourceData.
     */
    private val fromPopup by lazy { AccountPopup(this) }
    private var fromAccounts: MutableList<FundAllocateAccount> = ArrayList()

    private val toPopup by lazy { AccountPopup(this) }
    private var toAccounts: MutableList<FundAllocateAccount> = ArrayList()

    /**
     * Reads the selection held by the popup. It is null until loadAllocateInfo or the user picks
     * an account, and every reader falls back to "--", 0.0 or "" when it is null.
     */
    private inline val fromAccount: FundAllocateAccount?
        get() = fromPopup.selected as FundAllocateAccount?

    private inline val toAccount: FundAllocateAccount?
        get() = toPopup.selected as FundAllocateAccount?

    private var currencyCode: String = "HKD"
    /**
     * Replaced in onCreate by the intent extra. It decides which currency selector options and
     * default accounts apply to crypto markets.
     */
    private var marketCode: String = "hk"
    private val tradeLoader by lazy { TradeLoader.get() }
    /**
     * Groups thousands and shows at most two fraction digits, with trailing fraction zeros
     * dropped. For example, 1000.0 becomes "1,000" and 12.50 becomes "12.5".
     */
    private val amountFormat = DecimalFormat("#,###.##")

    companion object {
        /**
         * 按市场推导币种并启动资金调拨页。
         */
        fun launch(context: Context, market: String) {
            // Maps each listed crypto market and "us" to USD, and "hs", "sh" and "sz" to CNY. Any
            // other market, "hk" included, falls back to HKD.
            val currency = when (market) {
                "cryptohash", "cryptobn", "usoption",
                "cryptoosl", "us" -> "USD"
                "hs", "sh", "sz" -> "CNY"
                else -> "HKD"
            }
            // The extra keys must match the ones onCreate reads. Otherwise the screen falls back
            // to HKD and "hk".
            val intent = Intent(context, FundAllocationActivity::class.java)
            intent.putExtra("PARAMS_CURRENCY", currency)
            intent.putExtra("PARAMS_MARKET", market)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // These fallbacks apply when the activity is started without going through launch.
        currencyCode = intent.getStringExtra("PARAMS_CURRENCY") ?: "HKD"
        marketCode = intent.getStringExtra("PARAMS_MARKET") ?: "hk"

        // loadAllocateInfo, called at the end of onCreate, disables the button again until
        // accounts and an amount are valid.
        mViewBinding.btnSubmit.isEnabled = true

        // 划转记录
        mViewBinding.tvTransferRecords.setOnClickListener(this::openTransferRecords)

        // The casts rely on the currency popup holding only Strings and the account popups holding
        // only FundAllocateAccount items.
        currencyPopup.setCallback { _, currency -> onCurrencySelected(currency as String) }
        fromPopup.setCallback { _, account -> onFromAccountSelected(account as FundAllocateAccount) }
        toPopup.setCallback { _, account -> onToAccountSelected(account as FundAllocateAccount) }

        val binding = mViewBinding
        binding.tvCurrency.setOnClickListener(this::showCurrencyDropdown)
        binding.tvOutAccount.setOnClickListener(this::showFromDropdown)
        binding.tvInAccount.setOnClickListener(this::showToDropdown)
        binding.ivSwap.setOnClickListener(this::swapAccountsClicked)
        binding.btnSubmit.setOnClickListener(this::onSubmitClicked)

        // Rewrites the typed amount into grouped form while the user types, and re-checks whether
        // submitting is allowed after every change.
        binding.etInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable?) {
                val text = s?.toString().orEmpty()
                if (text.isEmpty()) {
                    mViewBinding.tvInputAmount.text = "0"
                } else {
                    // The watcher removes itself before calling setText, because setText would
                    // otherwise call afterTextChanged again from inside itself. It is added back
                    // once the text is final.
                    binding.etInput.removeTextChangedListener(this)

                    // When more than one dot is present, every dot is dropped. For example,
                    // "1.2.3" becomes "123".
                    val dotCount = countDots(text)
                    if (dotCount > 1) {
                        val normalized = text.replace(".", "")
                        binding.etInput.setText(normalized)
                        binding.etInput.setSelection(normalized.length)
                    } else if (text.lastOrNull() == '.' || (dotCount == 1 && text.lastOrNull() == '0')) {
                        // A trailing dot, or a decimal ending in zero such as "1.50", is kept as
                        // typed. Formatting would turn "1." into "1" and "1.50" into "1.5", so the
                        // user could not keep typing.
                        binding.etInput.setText(text)
                        binding.etInput.setSelection(text.length)
                    } else {
                        // The text is re-parsed with grouping commas stripped and then
                        // reformatted, so "1234.567" becomes "1,234.57". Text ending in a decimal
                        // zero is left as typed above so that more digits can follow.
                        val amount = parseAmount(binding.etInput)
                        val formatted = amountFormat.format(amount)
                        binding.etInput.setText(formatted)
                        binding.etInput.setSelection(formatted.length)
                        mViewBinding.tvInputAmount.text = amountFormat.format(amount)
                    }
                    binding.etInput.addTextChangedListener(this)
                }
                // Runs on every change, including an empty field. Clearing the input therefore
                // always leaves the button disabled.
                refreshSubmitEnabled()
            }
        })

        // Crypto markets offer only USD. All other markets offer HKD, USD and CNY in that order.
        if (StockUtils.isCryptosMarket(marketCode)) {
            currencyOptions.add("USD")
        } else {
            currencyOptions.add("HKD")
            currencyOptions.add("USD")
            currencyOptions.add("CNY")
        }
        
        // The options are set before the selection so that the check mark can match the starting
        // currency in the list.
        currencyPopup.setData(currencyOptions)
        currencyPopup.setSelected(currencyCode)
        binding.tvCurrency.text = TradeUtils.getCurrencyLabel(currencyCode)
        // With only one currency there is nothing to choose, so the arrow icon is removed and taps
        // are ignored.
        if (currencyOptions.size == 1) {
            mViewBinding.tvCurrency.isEnabled = false
            mViewBinding.tvCurrency.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null)
        }

        // Loads the accounts for the starting currency. The dropdowns stay empty and the labels
        // show "--" until the response arrives.
        loadAllocateInfo()
    }

    /**
     * 打开资金划转记录网页。
     */
    private fun openTransferRecords(anchor: View) {
        // Sends an empty account number when no from account has been selected yet.
        val fromAccountNo = fromAccount?.fundAccount ?: ""
        // For crypto markets, the records page gets the account under a different query key plus
        // an accountType value. Other markets get a single fundAccount key.
        if (StockUtils.isCryptosMarket(marketCode)) {
            CommonWebViewActivity.open(
                this,
                ResourceUtil.getStringFromTop(R.string.funds_transfer_records),
                HttpDomainPath.buildWebUrl(
                    "/hqzx/market/fund-transfer-record.html",
                    KeyValue("accountType", "G"),
                    KeyValue("cryptoFundAccount", fromAccountNo)
                )
            )
        } else {
            CommonWebViewActivity.open(
                this,
                ResourceUtil.getStringFromTop(R.string.funds_transfer_records),
                HttpDomainPath.buildWebUrl(
                    "/hqzx/market/fund-transfer-record.html",
                    KeyValue("fundAccount", fromAccountNo)
                )
            )
        }
    }

    /**
     * Changing the currency reloads the account lists. That reload resets the labels, clears the
     * input and disables submit.
     */
    private fun onCurrencySelected(currency: String) {
        currencyCode = currency
        currencyPopup.setSelected(currency)
        mViewBinding.tvCurrency.text = TradeUtils.getCurrencyLabel(currency)
        loadAllocateInfo()
    }

    private fun showCurrencyDropdown(anchor: View) {
        // Does nothing until the currency options have been filled.
        if (currencyOptions.isEmpty()) return
        currencyPopup.showAsDropDown(anchor)
    }

    /**
     * Counts the '.' characters so the watcher can tell apart a single decimal point from repeated
     * ones.
     */
    private fun countDots(value: String): Int {
        var count = 0
        for (char in value) {
            if (char == '.') {
                count++
            }
        }
        return count
    }

    /**
     * Strips everything except digits and dots before parsing, so "1,234.5" becomes 1234.5. Text
     * that still cannot be parsed, such as "" or "1.2.3", gives 0.0.
     */
    private fun parseAmount(editText: EditText): Double {
        val raw = editText.text.toString()
        return raw.replace("[^0-9.]".toRegex(), "").toDoubleOrNull() ?: 0.0
    }

    /**
     * When the ACCOUNT_LOGIN feature is on, the password step is skipped and the request is sent
     * at once. Otherwise a password dialog is shown for the from account: a failure runs the
     * callback, which re-enables submit, and a success sends the request.
     */
    private fun requireTradeUnlock(callback: () -> Unit) {
        if (FeatureSwitch.isEnabled(Feature.ACCOUNT_LOGIN)) {
            applyAllocate(callback)
            return
        }
        if (SingleManager.getUserInfo().isTradePassword) { //已经设置了交易密码
            UserUtil.showFundAllocatePwdDialog(
                this,
                fromAccount?.fundAccount,
                object : UserUtil.TradePwdCallback {
                    override fun onFailed(op: Int, msg: String) {
                        super.onFailed(op, msg)
                        callback()
                    }

                    override fun onTradeLoginSuccess() {
                        super.onTradeLoginSuccess()
                        applyAllocate(callback)
                    }
                })
        } else {
            // A user without a trade password first sees a prompt, which leads to the dialog for
            // setting one.
            UserUtil.showNoTradePwdDialog(this) {
                showSetTradePwdAndAuth(callback)
            }
        }
    }

    /**
     * Once the password is set and login succeeds, the request is sent. A failure only runs the
     * callback.
     */
    private fun showSetTradePwdAndAuth(callback: () -> Unit) {
        UserUtil.showSetTradePwdDialog(this, object : UserUtil.TradePwdCallback {
            override fun onFailed(op: Int, msg: String) {
                super.onFailed(op, msg)
                callback()
            }

            override fun onTradeLoginSuccess() {
                applyAllocate(callback)
            }
        })
    }

    /**
     * Narrows the opposite popup to accounts that fit this popup's selection, and returns without
     * change if nothing is selected. For DASHENG, a cash account pairs only with crypto or margin
     * accounts and those pair only with cash, never with the same fundAccount, so selecting cash A
     * from [A cash, B margin, C cash] leaves [B]. Other organizations just drop the selected item.
     * Both paths rebuild from the popup's full list, so earlier narrowing does not pile up.
     */
    private fun updatePopupSelection(popup: AccountPopup) {
        val anotherPopup = if (popup == toPopup) fromPopup else toPopup
        val selected = popup.selected as FundAllocateAccount? ?: return
        if (Organization.DASHENG.checkType()) {
            anotherPopup.filterData { domain ->
                val account = domain as FundAllocateAccount
                val mostFiltered = if (selected.isCash) {
                    account.isCrypto || account.isMargin
                } else if (selected.isCrypto || selected.isMargin) {
                    account.isCash
                } else {
                    false
                }
                selected.fundAccount != account.fundAccount && mostFiltered
            }
        } else {
            anotherPopup.excludeItem(selected)
        }
    }

    /**
     * Choosing a from account narrows the to list, shows the new withdrawable balance and clears
     * the amount. Clearing the amount fires the watcher, which disables submit.
     */
    private fun onFromAccountSelected(account: FundAllocateAccount) {
        fromPopup.setSelected(account)
        updatePopupSelection(fromPopup)
        mViewBinding.tvOutAccount.text = account.fundAccountOf()

        // 转出可用余额
        val availableBalance = account.withdrawBalance?.toDoubleOrNull() ?: 0.0
        // A null or non-numeric withdrawBalance is shown as "0".
        mViewBinding.tvAvailableBalance.text = amountFormat.format(availableBalance)

        // 清空已输入的转账金额
        mViewBinding.etInput.setText("")
        // Clearing focus moves the cursor away from the amount field after the reset.
        mViewBinding.etInput.clearFocus()
    }

    private fun showFromDropdown(anchor: View) {
        if (fromAccounts.isEmpty()) return
        fromPopup.showAsDropDown(anchor)
    }

    /**
     * Choosing the to account only narrows the from list. It leaves the balance and the typed
     * amount unchanged.
     */
    private fun onToAccountSelected(account: FundAllocateAccount) {
        toPopup.setSelected(account)
        updatePopupSelection(toPopup)
        mViewBinding.tvInAccount.text = account.fundAccountOf()
    }

    private fun showToDropdown(anchor: View) {
        if (toAccounts.isEmpty()) return
        toPopup.showAsDropDown(anchor)
    }

    /**
     * 请求资金调拨可用账户数据并填充两个下拉框
     */
    private fun loadAllocateInfo() {
        // Empties both lists and resets every label before the request, so no account from the
        // previous currency can be shown or submitted.
        fromAccounts.clear()
        toAccounts.clear()

        fromPopup.setData(fromAccounts)
        toPopup.setData(toAccounts)
        mViewBinding.tvAvailableBalance.text = "--"
        mViewBinding.tvInAccount.text = "--"
        mViewBinding.tvOutAccount.text = "--"
        mViewBinding.btnSubmit.isEnabled = false
        // This setText fires the watcher, whose refreshSubmitEnabled call keeps the button
        // disabled.
        mViewBinding.etInput.setText("")
        mViewBinding.etInput.clearFocus()

        // 更新币种单位显示
        mViewBinding.tvBalanceCurrency.text = "(${TradeUtils.getCurrencyLabel(currencyCode)})"
        // The unit labels follow currencyCode, so they change as soon as a new currency is chosen,
        // before the accounts arrive.
        mViewBinding.tvAmountCurrency.text = "(${TradeUtils.getCurrencyLabel(currencyCode)})"
        mViewBinding.tvCurrencyName.text = TradeUtils.getCurrencyLabel(currencyCode)

        // bindToLifecycle ties the subscription to this activity's lifecycle. Only a success
        // handler is given; a response that is not successful shows its message as a toast.
        tradeLoader.requestFundAllocateInfo(currencyCode)
            .compose(this.bindToLifecycle())
            .compose(WithLoading(this))
            .subscribe { response ->
                if (response.isSuccess) {
                    // 少于两个账户时无法调拨
                    val data = response.data as FundAllocateInfoResponse
                    // With fewer than two accounts, the lists stay empty. The dropdown guards then
                    // ignore taps and the labels keep "--".
                    if (data.list.size < 2) {
                        return@subscribe
                    }

                    // On crypto markets outside DASHENG, the from side keeps only crypto accounts.
                    // The to side always starts with the full list.
                    if (StockUtils.isCryptosMarket(marketCode)) {
                        if (Organization.DASHENG.checkType()) {
                            fromAccounts.addAll(data.list)
                        } else {
                            val cryptoAccounts =
                                data.list.filter { account -> account.isCrypto }
                            fromAccounts.addAll(cryptoAccounts)
                        }
                    } else {
                        fromAccounts.addAll(data.list)
                    }
                    toAccounts.addAll(data.list)

                    // Any currency other than USD, compared without case, removes crypto accounts
                    // from both sides.
                    if (!"USD".equals(currencyCode, ignoreCase = true)) {
                        fromAccounts.removeIfMatches { it.isCrypto }
                        toAccounts.removeIfMatches { it.isCrypto }
                    }

                    // On DASHENG crypto markets without a cash account, a dialog that cannot be
                    // cancelled is shown, and confirming it closes the screen. Its text gets a
                    // clickable customer-service link. Processing goes on, but the cash default
                    // below is then null.
                    if (StockUtils.isCryptosMarket(marketCode) && Organization.DASHENG.checkType()) {
                        val cashAccounts =
                            data.list.firstOrNull { account -> account.isCash }

                        if (cashAccounts == null) {
                            val msg = getString(R.string.tip_no_cash_account_for_fund_allocation)
                            val tips = Tip.showConfirmDialog(this, getString(R.string.tips), msg) {
                                finish()
                            }
                            val customerService = getString(R.string.customer_service)
                            tips.setCancelable(false)
                            tips.setCanceledOnTouchOutside(false)
                            tips.content.beginSpanning(false).appendClickableSpan(
                                customerService,
                                ResourceUtil.getColorFromTop(R.color.colorPrimary),
                                false
                            ) {
                                UserUtil.showSupportTip(this@FundAllocationActivity)
                            }
                        }
                    }

                    // Default pair: on crypto markets, the to account is the user's crypto fund
                    // account, and the from account is the first cash account (DASHENG) or the
                    // first other account. On other markets, the to account is the user's main
                    // fund account and the from account is the first account that is not it.
                    val from: FundAllocateAccount?
                    val to: FundAllocateAccount?
                    if (StockUtils.isCryptosMarket(marketCode)) {
                        if (Organization.DASHENG.checkType()) {
                            from = fromAccounts.firstOrNull { it.isCash }
                        } else {
                            from = fromAccounts.firstOrNull {
                                it.fundAccount != SingleManager.getUserInfo().cryptoFundAccount
                            }
                        }
                        to = toAccounts.firstOrNull { it.fundAccount == SingleManager.getUserInfo().cryptoFundAccount }
                    } else {
                        from = fromAccounts.firstOrNull {
                            it.fundAccount != SingleManager.getUserInfo().fundAccount
                        } // 非数字货币市场，默认转出非主资金账号，转入为主账户
                        to =
                            toAccounts.firstOrNull { it.fundAccount == SingleManager.getUserInfo().fundAccount }
                    }

                    // If either default is missing, both popups keep their empty data and submit
                    // stays disabled.
                    if (from == null || to == null) {
                        return@subscribe
                    }
                    // Data must be set before the selection, and both selections must exist before
                    // the two narrowing calls. Each call filters the opposite popup against its
                    // own selection.
                    fromPopup.setData(fromAccounts)
                    fromPopup.setSelected(from)

                    toPopup.setData(toAccounts)
                    toPopup.setSelected(to)
                    updatePopupSelection(fromPopup)
                    updatePopupSelection(toPopup)
                    // The labels and balance are read back from the popups rather than from the
                    // local defaults.
                    mViewBinding.tvOutAccount.text = fromAccount?.fundAccountOf() ?: "--"
                    mViewBinding.tvInAccount.text = toAccount?.fundAccountOf() ?: "--"
                    val availableBalance =
                        fromAccount?.withdrawBalance?.toDoubleOrNull() ?: 0.0
                    mViewBinding.tvAvailableBalance.text = amountFormat.format(availableBalance)

                    // 只有一个账户时不能切换
                    val isEnabled = data.list.size > 2
                    // Account switching is allowed only with more than two accounts. With exactly
                    // two, both rows lose their arrow and ignore taps, since the pair is fixed.
                    var arrowDrawable: Drawable? = null
                    if (isEnabled) {
                        arrowDrawable = ResourceUtil.getTopDrawable(R.drawable.ic_drop_down)
                    }
                    mViewBinding.tvOutAccount.isClickable = isEnabled
                    mViewBinding.tvInAccount.isClickable = isEnabled
                    mViewBinding.tvOutAccount.setCompoundDrawablesWithIntrinsicBounds(
                        null, null, arrowDrawable, null
                    )
                    mViewBinding.tvInAccount.setCompoundDrawablesWithIntrinsicBounds(
                        null, null, arrowDrawable, null
                    )

                    // The amount was cleared at the start of the load, so the button stays
                    // disabled until the user types.
                    refreshSubmitEnabled()
                } else {
                    Tip.showToastText(response.msg)
                }
            }
    }
    
    /**
     * The button is disabled first so that repeated taps cannot start a second request. The
     * callback turns it back on.
     */
    private fun onSubmitClicked(anchor: View) {
        val binding = mViewBinding
        binding.btnSubmit.isEnabled = false
        requireTradeUnlock {
            binding.btnSubmit.isEnabled = true
        }
    }

    /**
     * Enabled only when both accounts are set and 0 < amount <= withdrawable balance. With a
     * balance of "500", "500" enables the button and "500.01" does not.
     */
    private fun refreshSubmitEnabled() {
        // 判断输入的金额
        val amount = parseAmount(mViewBinding.etInput)
        val availableBalance = fromAccount?.withdrawBalance?.toDoubleOrNull() ?: 0.0

        mViewBinding.btnSubmit.isEnabled =
            fromAccount != null && toAccount != null &&
                    amount > 0 && amount <= availableBalance
    }

    /**
     * 转入转出账户切换
     */
    private fun swapAccountsClicked(anchor: View?=null) {
        // The tap handler forwards to swapAccounts.
        swapAccounts()
    }

    private fun swapAccounts() {
        // Does nothing before loadAllocateInfo has filled both lists.
        if (fromAccounts.isEmpty() || toAccounts.isEmpty()) return
        // Clears the amount, because it was checked against the old from account's balance.
        mViewBinding.etInput.setText("")
        mViewBinding.etInput.clearFocus()

        // The list references are swapped so that each popup gets the other side's full list
        // before the narrowing runs.
        val temp = fromAccounts
        fromAccounts = toAccounts
        toAccounts = temp

        // The current from selection is kept before setData and setSelected overwrite the from
        // popup.
        val currentFrom = fromPopup.selected
        fromPopup.setData(fromAccounts)
        fromPopup.setSelected(toPopup.selected)

        toPopup.setData(toAccounts)
        toPopup.setSelected(currentFrom)
        // Both popups are narrowed again, in the same order as in loadAllocateInfo.
        updatePopupSelection(fromPopup)
        updatePopupSelection(toPopup)
        mViewBinding.tvOutAccount.text = fromAccount?.fundAccountOf() ?: "--"
        mViewBinding.tvInAccount.text = toAccount?.fundAccountOf() ?: "--"

        // Shows the balance of the new from account, which was the previous to account.
        val availableBalance = fromAccount?.withdrawBalance?.toDoubleOrNull() ?: 0.0
        mViewBinding.tvAvailableBalance.text = amountFormat.format(availableBalance)
    }

    /**
     * 提交调拨申请
     */
    private fun applyAllocate(callback: () -> Unit) {
        // Missing accounts are sent as empty strings. The account type fields come from each
        // account's assetProp.
        val request = ApplyAllocateRequest()
        // The amount is sent as a plain decimal string, so "1,234.5" is sent as "1234.5".
        request.amount = parseAmount(mViewBinding.etInput).toBigDecimal().toPlainString()
        request.inAccountNo = toAccount?.fundAccount ?: ""
        request.inAccountType = toAccount?.assetProp ?: ""
        request.outAccountNo = fromAccount?.fundAccount ?: ""
        request.outAccountType = fromAccount?.assetProp ?: ""
        // The currency sent with the request is the one selected in the currency popup.
        request.currencyLocal = currencyCode
        tradeLoader.applyFundAllocate(request)
            .compose(this.bindToLifecycle())
            .compose(WithLoading(this))
            .subscribe({ response ->
                if (response.isSuccess) {
                    // On success, the result screen opens and this screen closes. On failure, the
                    // server message is shown and the user stays on this screen.
                    FundAllocateApplyResultActivity.start(
                        this, response.data as ApplyAllocateResponse
                    )
                    finish()
                } else {
                    Tip.showToastText(response.msg)
                }
                // The callback runs after both success and failure, and it also runs in the error
                // handler, so the button is re-enabled.
                callback()
            }, {
                callback()
            })
    }

    /**
     * A ListPopup whose items are either currency strings or accounts. sourceData keeps the full
     * list, and excludeItem and filterData rebuild mData from it. selected decides where the check
     * mark is shown.
     */
    class AccountPopup(context: Context) : ListPopup(context) {
        // 保留完整列表，排除或过滤后据此重建 mData。
        private val sourceData = ArrayList<Any?>()
        /**
         * Set only through setSelected, so each change also redraws the check marks.
         */
        var selected: Any? = null
            private set

        /**
         * Both item types use the same layout. An account row shows fundAccountOf and a currency
         * row shows its label. The check mark is visible when the item at that position equals
         * selected. A tap reports the position and item to the callback, then closes the popup.
         */
        private val adapter by lazy {
                    SlimAdapter.create()
                        .register(
                            R.layout.item_fund_allocate_pop,
                            FundAllocateAccount::class.java
                        ) { item, injector ->
                            injector.visibility(
                                R.id.iv_check,
                                if (selected == mData.getOrNull(injector.itemPosition)
                                ) View.VISIBLE else View.INVISIBLE
                            )
                            injector.text(R.id.tv_name, item.fundAccountOf())
                            injector.clicked(R.id.tv_name) {
                                mCallback?.onItemSelected(injector.itemPosition, item)
                                dismiss()
                            }
                        }.register(
                            R.layout.item_fund_allocate_pop,
                            String::class.java
                        ) { item, injector ->
                            injector.visibility(
                                R.id.iv_check,
                                if (selected == mData.getOrNull(injector.itemPosition)
                                ) View.VISIBLE else View.INVISIBLE
                            )
                            injector.text(R.id.tv_name, TradeUtils.getCurrencyLabel(item))
                            injector.clicked(R.id.tv_name) {
                                mCallback?.onItemSelected(injector.itemPosition, item)
                                dismiss()
                            }
                        }.updateData(mData)
                }
        
        init {
            // Attaches the adapter to the popup's list view when the popup is created.
            mRecyclerView.adapter = adapter
        }

        /**
         * Removes every entry equal to item from the full list. Any earlier exclusion or filter is
         * undone.
         */
        fun excludeItem(item: Any?) {
            mData.clear()
            mData.addAll(sourceData.filterNot { it == item })
            adapter.notifyDataSetChanged()
        }

        /**
         * Only marks the item. It does not check that the item is in the list.
         */
        fun setSelected(item: Any?) {
            this.selected = item
            adapter.notifyDataSetChanged()
        }

        /**
         * Keeps only the entries for which the predicate is true. A null predicate empties the
         * list.
         */
        fun filterData(predicate: ((Any?) -> Boolean)?) {
            mData.clear()
            mData.addAll(sourceData.filter { predicate?.invoke(it) ?: false })
            adapter.notifyDataSetChanged()
        }

        /**
         * The data is copied into sourceData so that later exclusions and filters always start
         * from the full list.
         */
        override fun setData(data: List<Any?>) {
            super.setData(data)
            sourceData.clear()
            sourceData.addAll(data)
        }
    }
}

/*
 * Shows a trade account's asset screen: a totals card, a per-asset-kind breakdown list, a grid of
 * function shortcuts, and a pager of holding and order tabs whose titles carry counts. Loading
 * goes through the view model: its assets LiveData drives both showAccountTotals and the observer
 * that rewrites tab titles, and changing hideAmount re-posts the same assets so every figure
 * redraws masked or unmasked. holdItems, assetsHidden and the titles list are shared state that
 * these observers change in place before notifying the adapter or tab layout. initBaseView prunes
 * the bottom grid by feature switches, account type and subclass, and records the original slots
 * of the credit and purchasing-power rows so showAccountTotals can re-insert them. onVisibleChange
 * starts loading and one-minute polling when the fragment shows, and stops them when it hides.
 */
package com.fentalor.stock.module.trade.hold

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.arch.core.util.Function
import androidx.core.view.allViews
import androidx.core.view.children
import androidx.core.view.get
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.google.android.material.appbar.AppBarLayout
import com.fentalor.stock.R
import com.fentalor.stock.databinding.FragmentMultiAssetBinding
import com.fentalor.stock.module.config.dialog.AssetCardConfigBottomDialog
import com.fentalor.stock.module.information.adapter.FragmentAdapter
import com.fentalor.stock.module.trade.api.response.AssetsResponse
import com.fentalor.stock.module.trade.api.response.SystemConfigOtherResponse
import com.fentalor.stock.module.trade.hold.model.MultiAssetViewModel
import com.fentalor.stock.module.trade.hold.model.HoldFunctionModel
import com.fentalor.stock.module.trade.hold.view.MoneyTypePopup
import com.fentalor.stock.module.web.CommonWebViewActivity
import com.fentalor.stock.utils.UserUtil
import com.fentalor.stock.utils.clickWithDebounce
import com.fentalor.stock.utils.setDrawables
import com.fentalor.stock.utils.TradeUtils
import com.fentalor.stock.utils.tip.Tip
import com.fentalor.stock.utils.ConfigRepository
import com.fentalor.stock.utils.ResUtils
import com.fentalor.stock.views.itemdivider.HorizontalDividerItemDecoration
import com.fentalor.stock.views.recycler.SlimAdapter
import com.fentalor.stock.views.recycler.inject.IViewInjector
import com.yx.basic.base.BaseBindFragment
import com.yx.basic.base.feature.INetStateable
import com.yx.basic.bean.KeyValue
import com.yx.basic.bean.SwitchTradeAccountEvent
import com.yx.basic.common.HttpDomainPath
import com.yx.basic.common.SingleManager
import com.yx.basic.common.UserManager
import com.yx.basic.common.feature.Feature
import com.yx.basic.common.rx.NextObserver
import com.yx.basic.model.http.api.user.UserLoader
import com.yx.basic.utils.SkinUtil
import com.yx.basic.utils.UIUtil
import com.yx.basic.utils.Utils
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.disposables.Disposable
import java.math.BigDecimal
import java.util.concurrent.TimeUnit
import kotlin.math.min
import config.AssetKindConfig
import app.ui.event.AssetChangeEvent
import app.ui.event.ShowStatusChange
import feature.FeatureSwitch
import com.trello.rxlifecycle4.android.FragmentEvent as LifecycleEvent
import menu.OperationItem
import observer.ResponseObserver
import router.AppRouter
import theme.ThemeManager

/**
 * Open so subclasses can replace getHoldFunctionModel and loadAssets; several branches also check
 * for CryptoAssetFragment and then drop stock-only rows, extra tabs and loan rows. INetStateable
 * supplies onNetStateChanged, which toggles the offline banner.
 */
open class MultiAssetFragment : BaseBindFragment<FragmentMultiAssetBinding>(), INetStateable {

    /**
     * Assigned only when the Observable built in onCreate is subscribed; the title observer in
     * initBaseView calls onNext on it, so that subscription must exist first or the lateinit
     * access throws.
     */
    private lateinit var titlesEmitter: ObservableEmitter<Int>

    /**
     * Built in initBaseView over the fragments list; page titles are read from titles by position.
     */
    private var pagerAdapter: FragmentPagerAdapter? = null

    /**
     * Kept so onSkinChanged can remove the old divider before adding a recoloured one; without the
     * removal, dividers would stack on the list.
     */
    private var itemDecoration: HorizontalDividerItemDecoration? = null

    //存在负资产时不显示占比
    private var assetsHidden = false

    /**
     * Holds the one-minute polling subscription so hiding the fragment can dispose it.
     */
    private var disposable: Disposable? = null
    private var firstShow = true

    /**
     * The asset adapter is given this same list through updateData; showAccountTotals clears and
     * refills it, then calls notifyDataSetChanged.
     */
    private val holdItems: MutableList<AssetsResponse.AssetKindDetail> = mutableListOf()
    /**
     * Scoped to this fragment. LazyThreadSafetyMode.NONE creates it on first access without
     * locking, so it is meant to be reached from the main thread only.
     */
    protected val viewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProvider(this).get(MultiAssetViewModel::class.java)
    }
    /**
     * Comes from the overridable factory below, so subclasses can supply their own model; first
     * access needs an attached activity.
     */
    private val holdModel by lazy(LazyThreadSafetyMode.NONE) { getHoldFunctionModel() }

    /**
     * Run by the minute timer; it reloads with the default currency argument.
     */
    private val refreshRunnable = Runnable { loadAssets() }

    /**
     * Default factory; requireActivity throws if the fragment is not attached when holdModel is
     * first used.
     */
    open fun getHoldFunctionModel(): HoldFunctionModel {
        return HoldFunctionModel(
            requireActivity(),
            SingleManager.getFeatureStrategy().getSupportMarket("hk"),
            true
        )
    }

    /**
     * Used on each show to refetch user info and save it.
     */
    private val userLoader by lazy { UserLoader() }

    /**
     * Choosing a currency in the popup reloads assets in that currency. itemCount above one
     * decides both whether the arrow icon is shown and whether the popup opens.
     */
    private val moneyTypePopup by lazy {
        MoneyTypePopup(requireContext()) { _, item ->
            loadAssets(item.currency)
        }
    }

    /**
     * titles and fragments are parallel lists indexed by pager position. Entries in titles are
     * overwritten with count-bearing labels when assets arrive.
     */
    private val titles = mutableListOf<String>()
    private val fragments = mutableListOf<Fragment>()

    /**
     * Lazily registers the asset_item row binder and attaches to accountList over holdItems. The
     * first access needs mViewBinding, so it must not happen before the view exists.
     */
    private val assetAdapter by lazy {
        SlimAdapter.create()
            .register(R.layout.asset_item, AssetsResponse.AssetKindDetail::class.java) { data, injector ->
                bindAssetItem(
                    data,
                    injector
                )
            }
            .attachTo(mViewBinding.layoutAssetsCollapse.accountList)
            .updateData(holdItems)
    }
    /**
     * Both OperationItem and MoreFunction rows share layout_op_item2 but bind differently. Data
     * arrives later from holdModel.moreFunctions().
     */
    private val operationAdapter by lazy {
        SlimAdapter.create()
            .register(R.layout.layout_op_item2, OperationItem::class.java) { data, injector ->
                bindItemSimple(
                    data,
                    injector
                )
            }
            .register(R.layout.layout_op_item2, SystemConfigOtherResponse.MoreFunction::class.java) { data, injector ->
                bindMoreFunction(
                    data,
                    injector
                )
            }.attachTo(mViewBinding.layoutAssetsCollapse.rvFunctions)
    }

    /**
     * Binds one asset-kind row. Kinds listed in AssetKindConfig.followCurrencyKinds() take their
     * colour and name from the currently selected display currency; other kinds use the row's own
     * currency.
     */
    private fun bindAssetItem(data: AssetsResponse.AssetKindDetail, injector: IViewInjector) {
        val moneyFlag = viewModel.hideAmount().value!!
        val totalData = viewModel.assets().value?.totalData
        // A missing total, or the "--" set when there is no asset, counts as zero, which hides the
        // percent badge.
        val totalAsset = totalData?.totalAssetLocal ?: "0"
        // A string that does not parse as a plain decimal, such as one with grouping commas, also
        // becomes zero here.
        val totalBg = totalAsset.toBigDecimalOrNull() ?: BigDecimal.ZERO
        injector.findViewById<TextView>(R.id.percent_tv).apply {
            // The coloured background and text are set only for a positive total; the visibility
            // line below makes the final show/hide decision.
            if (totalBg > BigDecimal.ZERO) {
                val dr = GradientDrawable().apply {
                    if (data.assetKind in AssetKindConfig.followCurrencyKinds()) {
                        setColor(
                            TradeUtils.getAssetKindColor(
                                viewModel.currency().value,
                                data.assetKind
                            )
                        )
                    } else {
                        setColor(TradeUtils.getAssetKindColor(data.currency, data.assetKind))
                    }
                    // Rounds the badge corners by 2dp.
                    cornerRadius = UIUtil.dip2px(2f).toFloat()
                }
                background = dr
                // For example, assetPercentLocal "35.2" shows as "35.2%", or "***" while amounts
                // are hidden.
                text = if (moneyFlag) "***" else "${data.assetPercentLocal}%"
            }
            // The badge is hidden when any kind has a negative amount or the total is not above
            // zero. For example, a total of "--" parses to zero and hides it.
            visibility = if (assetsHidden || totalBg <= BigDecimal.ZERO) View.GONE else View.VISIBLE
        }

        if (data.assetKind in AssetKindConfig.followCurrencyKinds()) {
            injector.text(
                R.id.name_tv, TradeUtils.getAssetKindName(viewModel.currency().value, data.assetKind)
            )
        } else {
            injector.text(R.id.name_tv, TradeUtils.getAssetKindName(data.currency, data.assetKind))
        }
        // The amount shows "***" while masked. Otherwise it is parsed as a double and formatted by
        // Utils.addCommaForNumStr with 2; a null or unparseable value shows "--".
        injector.text(
            R.id.asset_tv, if (moneyFlag) "***" else (data.assetLocal?.run {
                toDoubleOrNull()?.let { Utils.addCommaForNumStr(2, it) }
            } ?: "--")
        )
    }

    /**
     * Binds a static operation entry with its name and icon.
     */
    private fun bindItemSimple(data: OperationItem, injector: IViewInjector) {
        injector.text(R.id.name_tv, data.name)
        injector.image(R.id.img_iv, data.icon)
        // Items without a listener have any earlier click handler cleared.
        if (data.clickListener != null) {
            injector.itemView().setOnClickListener(data.clickListener)
        } else {
            injector.itemView().setOnClickListener(null)
        }
    }

    /**
     * Loads logoDarkMode only when SkinUtil reports mode 1 and that URL is non-empty; otherwise it
     * loads logo. Tapping the row routes through openMoreFunction.
     */
    private fun bindMoreFunction(data: SystemConfigOtherResponse.MoreFunction, injector: IViewInjector) {
            val img = injector.findViewById<ImageView>(R.id.img_iv)
            val text = injector.findViewById<TextView>(R.id.name_tv)
            if (SkinUtil.getSkinMode() == 1 && !data.logoDarkMode.isNullOrEmpty()) {
                Glide.with(img).load(data.logoDarkMode).into(img)
            } else {
                Glide.with(img).load(data.logo).into(img)
            }
            text.text = data.name
        injector.itemView().setOnClickListener {
            openMoreFunction(data, it)
        }
    }

    /**
     * The browser flag takes precedence over the native flag. When neither is set, the link opens
     * in the in-app web view through holdModel.
     */
    private fun openMoreFunction(item: SystemConfigOtherResponse.MoreFunction, view: View) {
        if (item.isJumpBrowser) {
            holdModel.openBrowser(context, item.link)
        } else if (item.isJumpNative) {
            AppRouter.open(context, item.link)
        } else {
            holdModel.openWeb(context, item.link)
        }
    }

    /**
     * Renders one assets response. It fills the total fields, re-inserts or removes the credit and
     * purchasing-power rows, realigns the grid, stores the response currency, refills the kind
     * list, and hands the response to holdModel. A null response returns before any view changes.
     */
    private fun showAccountTotals(assets: AssetsResponse?) {
        val dataVisible = viewModel.hideAmount().value
        if (assets == null) return
        val isMoneyHidden = dataVisible ?: false

        // While amounts are hidden every field reads "***"; otherwise a null value reads "--" and
        // any other value is shown unchanged.
        fun getMoneyDisplay(value: String?): String {
            return when {
                isMoneyHidden -> "***"
                else -> value ?: "--"
            }
        }

        val totalAsset = getMoneyDisplay(assets.totalData?.totalAssetLocal)
        val cash = getMoneyDisplay(assets.totalData?.cashBalance)
        val totalInvestPrincipal = getMoneyDisplay(assets.totalData?.totalHoldingBalanceLocal)
        val totalProfit = getMoneyDisplay(assets.totalData?.totalTodayProfitLocal)
        val marketValue = getMoneyDisplay(assets.totalData?.totalStockMarketValueLocal)
        // Prefers the local-currency margin value and falls back to marginValue when that is null.
        val margin = getMoneyDisplay(assets.totalData?.marginValueLocal ?: assets.totalData?.marginValue)
        val creditLoan = getMoneyDisplay(assets.totalData?.creditAmount)
        val borrowingLine = getMoneyDisplay(assets.totalData?.purchasePower)
        val initMarginUopt = getMoneyDisplay(assets.totalData?.usopIm)
        val shortSellMarketValue = getMoneyDisplay(assets.totalData?.shortSellMarketValue)
        val shortSellCash = getMoneyDisplay(assets.totalData?.shortSellCashHold)
        val totalFrozenBalance = getMoneyDisplay(assets.totalData?.totalFrozenBalance)

        mViewBinding.layoutAssetsCollapse.apply {
            tvTotalAsset.text = totalAsset
            tvCashBalance.text = cash
            tvHoldingBalance.text = totalInvestPrincipal
            tvTodayProfit.text = totalProfit
            tvStockMarketValue.text = marketValue
            tvMarginValue.text = margin
            tvCreditAmount.text = creditLoan
            tvPurchasePower.text = borrowingLine
            tvUsopIm.text = initMarginUopt
            tvShortSellMarketValue.text = shortSellMarketValue
            tvShortSellCashHold.text = shortSellCash
            tvFrozenBalance.text = totalFrozenBalance
        }

        // Any exception while adding or removing these rows is swallowed, so the rest of the
        // update still runs.
        runCatching {
            // The credit row stays only when creditAmount is non-null, the loan feature is on and
            // this is not the crypto subclass. A null creditAmount takes the elvis branch and
            // detaches the row.
            assets.totalData?.creditAmount?.apply {
                if (FeatureSwitch.isEnabled(Feature.AVAILABLE_PURCHASE_LOAN) && this@MultiAssetFragment !is CryptoAssetFragment) {
                    val parent = mViewBinding.layoutAssetsCollapse.layoutCreditAmount.parent
                    // The tag is the slot recorded in initBaseView; 3 is used when no slot was
                    // recorded.
                    val position = mViewBinding.layoutAssetsCollapse.layoutCreditAmount.tag as? Int ?: 3
                    if (parent == null) {
                        // The insertion index is capped at the current child count. For example, a
                        // recorded slot of 5 with only 4 children appends at index 4.
                        val childCount = mViewBinding.layoutAssetsCollapse.layoutBottomAsset.childCount
                        mViewBinding.layoutAssetsCollapse.layoutBottomAsset.addView(
                            mViewBinding.layoutAssetsCollapse.layoutCreditAmount,
                            min(position, childCount)
                        )
                        // Re-applies the current expanded or collapsed state, taken from
                        // accountList visibility, so the newly added row matches its neighbours.
                        showBottomAssets(mViewBinding.layoutAssetsCollapse.accountList.isVisible)
                    }
                }
            } ?: mViewBinding.layoutAssetsCollapse.layoutBottomAsset.removeView(
                mViewBinding.layoutAssetsCollapse.layoutCreditAmount
            )

            // The purchasing-power row follows the same rules as the credit row, with its own
            // feature switch.
            assets.totalData?.purchasePower?.apply {
                if (FeatureSwitch.isEnabled(Feature.AVAILABLE_PURCHASING_POWER) && this@MultiAssetFragment !is CryptoAssetFragment) {
                    val parent = mViewBinding.layoutAssetsCollapse.layoutPurchasePower.parent
                    // Slots were recorded while the credit row could still be in the grid, so when
                    // that row is now detached the slot drops by one. For example, a tag of 4
                    // becomes 3.
                    val position = (mViewBinding.layoutAssetsCollapse.layoutPurchasePower.tag as? Int ?: 3)
                        .run {
                            if (mViewBinding.layoutAssetsCollapse.layoutCreditAmount.parent == null) {
                                this - 1
                            } else {
                                this
                            }
                        }
                    if (parent == null) {
                        val childCount = mViewBinding.layoutAssetsCollapse.layoutBottomAsset.childCount
                        mViewBinding.layoutAssetsCollapse.layoutBottomAsset.addView(
                            mViewBinding.layoutAssetsCollapse.layoutPurchasePower,
                            min(position, childCount)
                        )
                        showBottomAssets(mViewBinding.layoutAssetsCollapse.accountList.isVisible)
                    }
                }
            } ?: mViewBinding.layoutAssetsCollapse.layoutBottomAsset.removeView(
                mViewBinding.layoutAssetsCollapse.layoutPurchasePower
            )
        }

        // Rows may have moved above, so padding and text alignment are recomputed from the new
        // positions.
        syncBottomGrid()


        // Writing the server's currency back means badge colours, kind names, the popup selection
        // and the analysis link all follow what was actually returned.
        viewModel.currency().value = assets.currency
        mViewBinding.layoutAssetsCollapse.moneyTypeTv.text = TradeUtils.getCurrencyName(assets.currency)

        // The flag is reset before refilling. An empty or null kind list leaves the list empty and
        // the flag false.
        holdItems.clear()
        assetsHidden = false
        if (!assets.assetKindDetailList.isNullOrEmpty()) {
            assets.assetKindDetailList?.forEach {
                holdItems.add(it)
            }
            // A kind whose assetLocal is negative sets the flag that hides every percent badge; a
            // null assetLocal counts as zero.
            holdItems.firstOrNull {
                (it.assetLocal?.toBigDecimal() ?: 0.0.toBigDecimal()) < BigDecimal.ZERO
            }?.let {
                assetsHidden = true
            } ?: run {
                assetsHidden = false
            }
        }

        // The whole list is replaced, so every row is rebound.
        assetAdapter.notifyDataSetChanged()
        holdModel.updateAssets(assets)
    }

    /**
     * The first three grid children always stay visible; children from index 3 on are shown only
     * when open. For example, with 7 children and open false, indices 3 to 6 are hidden. With
     * three or fewer children, allViews also yields the grid itself, so collapsing then hides the
     * entire grid.
     */
    private fun showBottomAssets(open: Boolean) {
        mViewBinding.layoutAssetsCollapse.apply {
            layoutBottomAsset.visibility = View.VISIBLE
            accountList.visibility = if (open) View.VISIBLE else View.GONE
            ivExpand.setImageResource(if (open) R.drawable.more_up_white else R.drawable.more_down_white)
            val bottomChildCount = layoutBottomAsset.childCount
            if (bottomChildCount > 3) {
                for (index in 3 until bottomChildCount) {
                    layoutBottomAsset[index].visibility = if (open) View.VISIBLE else View.GONE
                }
            } else {
                layoutBottomAsset.allViews.forEach {
                    it.visibility = if (open) View.VISIBLE else View.GONE
                }
            }
        }
    }

    /**
     * Walks the grid's children by index. From the fourth child on, each gets a 10dp top padding,
     * and the first three get 0. Each child's TextViews are aligned by column: with columnCount 3,
     * index 0 gives column 1 (START), index 1 gives 2 (CENTER), index 2 gives 0 (END), and index 3
     * wraps back to START.
     */
    private fun syncBottomGrid() {
        var rowIndex = 0
        mViewBinding.layoutAssetsCollapse.layoutBottomAsset.children.forEach { rowView ->
            val dip = if (rowIndex > 2) {
                UIUtil.dip2px(10f)
            } else {
                0
            }
            rowView.setPadding(
                rowView.paddingLeft, dip,
                rowView.paddingRight, rowView.paddingBottom
            )

            val rowChildrenCount = mViewBinding.layoutAssetsCollapse.layoutBottomAsset.columnCount
            val columnIndex = (rowIndex + 1) % rowChildrenCount
            val isFirstColumn = columnIndex == 1
            val isCenterColumn = columnIndex == 2
            val isLastColumn = columnIndex == 0
            (rowView as? ViewGroup)?.let { rowView ->
                rowView.children.forEach {
                    //column
                    it.allViews.forEach {
                        if (it is TextView) {
                            it.gravity = if (isFirstColumn) {
                                Gravity.START
                            } else if (isCenterColumn) {
                                Gravity.CENTER
                            } else if (isLastColumn) {
                                Gravity.END
                            } else {
                                Gravity.START
                            }
                        }
                    }
                }
            }
            rowIndex++
        }
    }

    /**
     * Pull-to-refresh, the timer and the visibility handler call this without a currency, so null
     * is passed through to the view model.
     */
    open fun loadAssets(currency: String? = null) {
        viewModel.requestAssets(currency)
    }

    /**
     * Opens the popup only when there is more than one currency, passing the current currency name
     * so it can be marked.
     */
    private fun showMoneyTypeAndBind(view: TextView) {
        if (moneyTypePopup.itemCount > 1) {
            val currency = TradeUtils.getCurrencyName(viewModel.currency().value)
            moneyTypePopup.showAt(view, currency)
        }
    }

    /**
     * Builds the screen once the view exists. It removes grid rows the account or subclass should
     * not show, records the re-insertable slots, wires the lists, refresh and observers, and
     * builds the tab pages.
     */
    override fun initBaseView(view: View) {
        super.initBaseView(view)

        // The drop-down arrow is shown only when the popup has a choice to offer.
        val showMoneyTypeIcon = if (moneyTypePopup.itemCount > 1) {
            ResUtils.getDrawable(R.drawable.more_down_white)
        } else {
            null
        }
        //币种
        mViewBinding.layoutAssetsCollapse.moneyTypeTv.apply {
            setDrawables(right = showMoneyTypeIcon)
            text = TradeUtils.getCurrencyName(viewModel.currency().value)
            clickWithDebounce { view ->
                showMoneyTypeAndBind(view)
            }
        }

        // The crypto subclass drops stock rows, loan rows, short-sell rows and the mortgageable
        // row.
        val isCryptoFragment = this is CryptoAssetFragment


        if (isCryptoFragment) {
            mViewBinding.layoutAssetsCollapse.layoutBottomAsset.removeView(mViewBinding.layoutAssetsCollapse.layoutStockAssets)
            mViewBinding.layoutAssetsCollapse.layoutBottomAsset.removeView(mViewBinding.layoutAssetsCollapse.layoutStockProfit)
        }
        //抵押总值
        if (FeatureSwitch.isEnabled(Feature.TOTAL_MORTGAGEABLE_VALUE)) {
            val fundAccountAsset = SingleManager.getUserInfo().currentFundAccount()
            // The mortgageable row stays only when the feature is on, the current fund account is
            // margin, and this is not the crypto subclass.
            if (fundAccountAsset?.isMargin != true || isCryptoFragment) {
                mViewBinding.layoutAssetsCollapse.layoutBottomAsset.removeView(mViewBinding.layoutAssetsCollapse.layoutMortgageableValue)
            }
        } else {
            mViewBinding.layoutAssetsCollapse.layoutBottomAsset.removeView(mViewBinding.layoutAssetsCollapse.layoutMortgageableValue)
        }
        //融资余额
        if (!FeatureSwitch.isEnabled(Feature.AVAILABLE_PURCHASE_LOAN) || isCryptoFragment) {
            mViewBinding.layoutAssetsCollapse.layoutBottomAsset.removeView(mViewBinding.layoutAssetsCollapse.layoutCreditAmount)
        }
        //购买力
        if (!FeatureSwitch.isEnabled(Feature.AVAILABLE_PURCHASING_POWER) || isCryptoFragment) {
            mViewBinding.layoutAssetsCollapse.layoutBottomAsset.removeView(mViewBinding.layoutAssetsCollapse.layoutPurchasePower)
        }
        val fundAccount = SingleManager.getUserInfo().currentFundAccount()
        // isMargin is false when there is no current fund account, which removes the margin-only
        // rows below.
        val isMargin = fundAccount?.isMargin ?: false
        if (!FeatureSwitch.isEnabled(Feature.USOP_IM) || isCryptoFragment || !isMargin) {
            mViewBinding.layoutAssetsCollapse.layoutBottomAsset.removeView(mViewBinding.layoutAssetsCollapse.layoutUsopIm)
        }

        if (!FeatureSwitch.isEnabled(Feature.SHORT_SELL) || isCryptoFragment || !isMargin) {
            mViewBinding.layoutAssetsCollapse.layoutBottomAsset.removeView(mViewBinding.layoutAssetsCollapse.layoutShortSellMarketValue)
            mViewBinding.layoutAssetsCollapse.layoutBottomAsset.removeView(mViewBinding.layoutAssetsCollapse.layoutShortSellCashHold)
        }


        if (!ConfigRepository.getInstance().isHS3Counter) {
            mViewBinding.layoutAssetsCollapse.layoutBottomAsset.removeView(mViewBinding.layoutAssetsCollapse.layoutHs3Counter)
        }

        //记录融资余额、购买力的原始位置，以便之后重新添加
        mViewBinding.layoutAssetsCollapse.layoutBottomAsset.children.forEachIndexed { index, child ->
            if (child == mViewBinding.layoutAssetsCollapse.layoutCreditAmount) {
                // Indexes are taken after all the removals above, so they are slots in the pruned
                // grid that showAccountTotals uses for re-insertion.
                mViewBinding.layoutAssetsCollapse.layoutCreditAmount.tag = index
            }
            if (child == mViewBinding.layoutAssetsCollapse.layoutPurchasePower) {
                mViewBinding.layoutAssetsCollapse.layoutPurchasePower.tag = index
            }
        }

        // Aligns the grid once after pruning; showAccountTotals repeats this after each data load.
        syncBottomGrid()

        // The analysis link reads the currency at click time, so it follows the latest currency
        // chosen or returned.
        mViewBinding.layoutAssetsCollapse.tvAssetsAnalysis.apply {
            isVisible = FeatureSwitch.areEnabled(Feature.TRADE_ACCOUNT_ASSET_ANALYSIS, Feature.TRADE_ACCOUNT_PL_ANALYSIS)
            clickWithDebounce {
                CommonWebViewActivity.start(
                    this@MultiAssetFragment.context, "", HttpDomainPath.buildWebUrl(
                        "/webapp/account-asset/analysis.html#/",
                        KeyValue("currency", viewModel.currency().value)
                    )
                )
            }
        }

        // The divider instance is kept in itemDecoration so onSkinChanged can swap it.
        mViewBinding.layoutAssetsCollapse.accountList.apply {
            itemDecoration = HorizontalDividerItemDecoration.Builder(mActivity).color(
                ResUtils.getColor(R.color.dividerColor)
            ).size(UIUtil.dip2px(1f)).margin(0).build()
            addItemDecoration(itemDecoration!!)
            layoutManager = LinearLayoutManager(mActivity)
            adapter = assetAdapter
        }

        // A pull reloads assets, and the refreshing observer below closes the spinner once it
        // turns false.
        mViewBinding.refreshLayout.apply {
            setBackgroundColor(ResUtils.getColor(R.color.grayBackground))
            setOnRefreshListener {
                loadAssets()
            }
        }

        viewModel.refreshing().observe(viewLifecycleOwner) {
            if (!it) {
                mViewBinding.refreshLayout.finishRefresh()
            }
        }
        // This signal carries no data of its own; the current assets value is re-rendered instead.
        viewModel.assetsUpdated().observe(viewLifecycleOwner) {
            showAccountTotals(viewModel.assets().value)
        }
        viewModel.assets().observe(viewLifecycleOwner) {
            showAccountTotals(it)
        }
        // The bottom grid starts collapsed; ivExpand toggles it based on accountList visibility.
        showBottomAssets(false)
        mViewBinding.layoutAssetsCollapse.ivExpand.setOnClickListener {
            toggleBottomAssets()
        }
        // Function shortcuts are laid out five per row.
        val layoutManager = GridLayoutManager(mActivity, 5)
        mViewBinding.layoutAssetsCollapse.rvFunctions.layoutManager = layoutManager
        mViewBinding.layoutAssetsCollapse.rvFunctions.adapter = operationAdapter
        holdModel.moreFunctions().observe(viewLifecycleOwner) {
            operationAdapter.updateData(it)
        }

        mViewBinding.notificationView.setMarqueeMaxLine(1)
        // Tapping flips hideAmount; the observer below updates the icon's selected state and
        // redraws the figures.
        mViewBinding.layoutAssetsCollapse.ivHideAmount.apply {
            isSelected = viewModel.hideAmount().value ?: false
            clickWithDebounce {
                val flag = viewModel.hideAmount().value ?: false
                viewModel.hideAmount().value = !flag

            }
        }
        mViewBinding.layoutAssetsCollapse.ivHelp.setOnClickListener {
            openHelp()
        }
        mViewBinding.ivCardConfig.setOnClickListener {
            showCardConfig()
        }
        mViewBinding.appBarLayout.addOnOffsetChangedListener { appbar, verticalOffset ->
            updateTopBackground(appbar, verticalOffset)
        }

        // Assigning the assets LiveData its own value still notifies observers, so
        // showAccountTotals and the title counter rerun and show or hide the figures.
        viewModel.hideAmount().observe(viewLifecycleOwner) {
            viewModel.assets().value = viewModel.assets().value
            mViewBinding.layoutAssetsCollapse.ivHideAmount.isSelected = it
        }
        // An app-wide show/hide event sets the same flag; the subscription ends on DESTROY.
        SingleManager.getRxBus().toAutoLifecycleObservable(
            this, ShowStatusChange::class.java, LifecycleEvent.DESTROY
        ).observeOn(AndroidSchedulers.mainThread()).subscribe(object : ResponseObserver<ShowStatusChange>() {
            override fun onNext(t: ShowStatusChange) {
                super.onNext(t)
                viewModel.hideAmount().value = t.isHide
            }

        })

        updateAccountInfo()

        mViewBinding.ivSwitchTradeAccount.setOnClickListener {
            switchTradeAccount()
        }
        // Both lists are cleared first so that running this again does not append duplicate pages.
        titles.clear()
        fragments.clear()
        titles.add(getString(R.string.hold))
        titles.add(getString(R.string.today_order))
        fragments.add(AccountListFragment())
        fragments.add(AccountListTodayOrderContainerFragment())

        // Condition-order and smart-order pages are added only for accounts that are not US
        // option, US short or daily margin, and only on this exact class; the javaClass check
        // excludes every subclass.
        if (!SingleManager.getUserInfo().currentIsUSOptionAccount() && !SingleManager.getUserInfo().currentIsUSShortAccount() && !SingleManager.getUserInfo().currentIsDailyMarginAccount()) {
            if (SingleManager.getFeatureStrategy().isSupportConditionOrder(null) && javaClass == MultiAssetFragment::class.java) {
                titles.add(getString(R.string.condition_order))
                fragments.add(AccountListConditionOrSmartOrderFragment.createConditionOrderFragment())
            }
            if (SingleManager.getFeatureStrategy().isSupportSmartOrder(null) && javaClass == MultiAssetFragment::class.java) {
                titles.add(getString(R.string.title_smart_order))
                fragments.add(AccountListConditionOrSmartOrderFragment.createSmartOrderFragment())
            }
        }
        // Titles are read by position on each request, so rewriting entries in titles and
        // notifying the tab layout relabels the tabs.
        pagerAdapter = object : FragmentAdapter(childFragmentManager, fragments) {

            override fun getPageTitle(position: Int): String {
                return titles[position]
            }
        }
        // With offscreenPageLimit equal to the page count, every page stays alive while the user
        // switches tabs.
        mViewBinding.viewPager.let { viewPager ->
            viewPager.offscreenPageLimit = fragments.size
            viewPager.adapter = pagerAdapter
            viewPager.setScroll(false)

            viewPager.offscreenPageLimit = fragments.size
            mViewBinding.tabLayout.setViewPager(viewPager)
        }

        // Recomputes tab labels from counts summed over holdAssetRespVOS. Today's orders show
        // active/total, for example 2 active of 5 gives "(2/5)"; a total of zero gives "(0)".
        // Pages 2 and 3 are labelled by the mode of the fragment at that slot.
        viewModel.assets().observe(viewLifecycleOwner) { assets ->
            //refresh titles
            var holdQty = 0
            var todayOrderQty = 0
            var todayOrderTotalQty = 0
            var conditionOrderQty = 0
            var smartOrderQty = 0
            assets?.holdAssetRespVOS?.also {
                holdQty = it.sumOf {
                    it.holdInfos?.size ?: 0
                }
                todayOrderTotalQty = it.sumOf {
                    it.todayOrders?.size ?: 0
                }
                todayOrderQty = it.sumOf {
                    it.todayOrders?.count {
                        it.isActive
                    } ?: 0
                }
                conditionOrderQty = it.sumOf {
                    it.conditionOrders?.size ?: 0
                }
                smartOrderQty = it.sumOf {
                    it.smartOrders?.size ?: 0
                }
            }

            val todayOrderCount = if (todayOrderTotalQty == 0) {
                "0"
            } else {
                "$todayOrderQty/$todayOrderTotalQty"
            }
            // Set when any label changed, so the tab layout is notified only on a real change.
            var unify = false
            for (index in 0 until titles.size) {
                val title = when (index) {
                    0 -> {
                        "${getString(R.string.hold)}(${holdQty})"
                    }
                    1 -> {
                        "${getString(R.string.today_order)}($todayOrderCount)"
                    }
                    // Slot 2 or 3 may hold either kind of order page, depending on which features
                    // were supported when the pages were built.
                    2, 3 -> {
                        val assetFragment =
                            fragments.getOrNull(index) as? AccountListConditionOrSmartOrderFragment
                        if (assetFragment?.isConditionOrderMode() == true) {
                            "${getString(R.string.condition_order)}(${conditionOrderQty})"
                        } else if (assetFragment?.isSmartOrderMode() == true) {
                            "${getString(R.string.title_smart_order)}(${smartOrderQty})"
                        } else {
                            ""
                        }
                    }
                    else -> "--"
                }
                if (titles[index] != title) {
                    titles[index] = title
                    unify = true
                }
            }
            if (unify) {
                titlesEmitter.onNext(1)
            }
        }
    }

    /**
     * Uses accountList visibility as the current open state.
     */
    private fun toggleBottomAssets() {
        val isOpen = mViewBinding.layoutAssetsCollapse.accountList.visibility == View.VISIBLE
        showBottomAssets(!isOpen)
    }

    private fun openHelp() {
        CommonWebViewActivity.start(
            requireContext(),
            "",
            HttpDomainPath.buildWebUrl("/webapp/market/generator.html?key=asset_detail_help&intel_source=1")
        )
    }

    /**
     * Does nothing until assets have loaded. A change in the dialog re-posts the current assets so
     * every observer redraws with the new card settings.
     */
    private fun showCardConfig() {
        val result = viewModel.assets().value ?: return
        assetCardDialog.setChangeCallback {
            viewModel.assets().let {
                it.value?.also { asset -> it.postValue(asset) }
            }
        }
        assetCardDialog.updateAssets(result)
        assetCardDialog.show(childFragmentManager, null)
    }

    /**
     * verticalOffset runs from 0 (expanded) to minus totalScrollRange (collapsed). With a range of
     * 200 and an offset of -50, height is 150, fraction is 0.25 and alpha is 63; fully collapsed
     * gives 255. A range of 0 yields NaN, which converts to alpha 0.
     */
    private fun updateTopBackground(appbar: AppBarLayout, verticalOffset: Int) {
        val height = appbar.totalScrollRange + verticalOffset
        val fraction = 1 - height.toFloat() / appbar.totalScrollRange
        val bgColor = ResUtils.getColor(R.color.mainBackground)
        val alpha = (255 * fraction).toInt()
        val color = Color.argb(alpha, Color.red(bgColor), Color.green(bgColor), Color.blue(bgColor))
        mViewBinding.layoutTop.setBackgroundColor(color)
    }

    /**
     * The first tick comes one minute after subscribing and then every minute. No scheduler is
     * given, so ticks arrive on RxJava's computation scheduler. onSubscribe stores the handle that
     * the hide path disposes.
     */
    private fun startMinuteRefresh() {
        Observable.interval(1, 1, TimeUnit.MINUTES)
            .subscribe(object : NextObserver<Long>() {
                override fun onNext(t: Long) {
                    super.onNext(t)
                    refreshRunnable.run()
                }

                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    disposable = d
                }

            })
    }

    /**
     * Posts SwitchTradeAccountEvent, carrying whether this is the crypto subclass, only when the
     * user confirms the dialog.
     */
    private fun switchTradeAccount() {
        val isCrypto = this is CryptoAssetFragment
        Tip.showAccountSwitchDialog(
            requireActivity(), isCrypto, Function<Boolean, Unit> { confirmed ->
                if (confirmed) {
                    SingleManager.getRxBus().post(
                        SwitchTradeAccountEvent(
                            isCrypto
                        )
                    )
                }
            }
        )


    }

    /**
     * Refreshes the header from the current user. The dormant label shows when the fund account
     * status equals "D", ignoring case. The switch icon depends on switchable accounts of the
     * matching kind.
     */
    private fun updateAccountInfo() {
        mViewBinding?.let {
            it.tvUserName.text = UserUtil.getUserName()
            it.tvAccountType.text = UserUtil.getCurrentAccountLabel()

            val fundAccount = SingleManager.getUserInfo().fundAccount
            if (!fundAccount.isNullOrEmpty()) {
                it.tvFundAccount.text = fundAccountLabel
            }
            val currentFundAccount = SingleManager.getUserInfo().currentFundAccount()
            mViewBinding.tvDormantLabel.isVisible =
                "D".equals(currentFundAccount?.fundAccountStatus, true)

            mViewBinding.ivSwitchTradeAccount.isVisible = if (this is CryptoAssetFragment) {
                UserUtil.hasSwitchableVaAccount()
            } else {
                UserUtil.hasMultipleAccounts()
            }

        }
    }

    /**
     * Wraps the fund account in parentheses; for example, "A1" becomes "(A1)".
     */
    private val fundAccountLabel: String
        get() {
            val fundAccount = SingleManager.getUserInfo().fundAccount
            return String.format("(%s)", fundAccount)
        }


    /**
     * One dialog instance is reused on every open, and its change callback is reset each time.
     */
    private val assetCardDialog by lazy {
        AssetCardConfigBottomDialog()
    }

    /**
     * Subscribes to asset-change events, which reload only while the fragment is showing, and to
     * user changes, which refresh the header. It also sets up the throttled title-refresh stream.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UIUtil.setStatusBarColor(mActivity, android.R.color.transparent)
        SingleManager.getRxBus().toAutoLifecycleObservable(this, AssetChangeEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread()).compose(bindToLifecycle())
            .subscribe(object : NextObserver<AssetChangeEvent>() {
                override fun onNext(t: AssetChangeEvent) {
                    super.onNext(t)
                    if (isShowing()) {
                        loadAssets()
                    }
                }
            })
        SingleManager.getRxBus().toObservable(UserManager.UserChangeEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread()).compose(bindToLifecycle())
            .subscribe(object : NextObserver<UserManager.UserChangeEvent>() {
                override fun onNext(t: UserManager.UserChangeEvent) {
                    super.onNext(t)
                    updateAccountInfo()
                }
            })


        // The emitter is captured when subscribe runs. throttleLast passes on only the last signal
        // in each 200 ms window, so several title changes within 200 ms cause one
        // notifyDataSetChanged.
        Observable.create<Int> { emitter -> titlesEmitter = emitter }.compose(bindToLifecycle())
            .throttleLast(200, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread()).subscribe {
                mViewBinding.tabLayout.notifyDataSetChanged()
            }

    }

    override fun onNetStateChanged(isConnect: Boolean) {
        if (isConnect) {
            mViewBinding.notificationView.dismissNetNotification()
        } else {
            mViewBinding.notificationView.showNetNotification()
        }
    }

    /**
     * Resource colours are re-read for the new skin, the divider is rebuilt, and rows are rebound
     * so badge colours refresh.
     */
    override fun onSkinChanged(isNightMode: Boolean) {
        super.onSkinChanged(isNightMode)
        mViewBinding.refreshLayout.setBackgroundColor(ResUtils.getColor(R.color.grayBackground))
        // 移除并重新创建分割线
        itemDecoration?.let { mViewBinding.layoutAssetsCollapse.accountList.removeItemDecoration(it) }

        itemDecoration = HorizontalDividerItemDecoration.Builder(mActivity).color(
            ResUtils.getColor(R.color.dividerColor)
        ).size(UIUtil.dip2px(1f)).margin(0).build()

        mViewBinding.layoutAssetsCollapse.accountList.addItemDecoration(itemDecoration!!)
        assetAdapter.notifyDataSetChanged()
        // Dims the header background image to 0.75 in night mode.
        mViewBinding.layoutAssetsCollapse.ivBackground.alpha = if (isNightMode) 0.75f else 1f
    }

    /**
     * On show it loads assets, starts polling, sets status-bar icon contrast for the theme,
     * reloads functions and config, and refetches user info. On hide it disposes the view model's
     * work and the timer and stops the marquee.
     */
    override fun onVisibleChange(visible: Boolean) {
        super.onVisibleChange(visible)
        if (visible) {
            viewModel.onShow()
            loadAssets()
            startMinuteRefresh()
            firstShow = false
            if (ThemeManager.getInstance().isNightMode()) {
                UIUtil.lightMode(mActivity)
            } else {
                UIUtil.darkMode(mActivity)
            }
            holdModel.loadFunctions(true)
            holdModel.loadConfig(true)


            // Only successful responses are saved; errors go to an empty handler and are dropped.
            userLoader.getUserInfo().compose(bindToLifecycle()).filter { it.isSuccess }
                .subscribe(
                    {
                        SingleManager.getUserInfo().saveUserInfo(it.data)
                    },
                    {})

        } else {
            viewModel.dispose()
            disposable?.dispose()
            mViewBinding.notificationView.stopMarqueeNotification()
        }
    }

    /**
     * Triggers the same path as tapping the card-config icon. runCatching swallows any failure,
     * such as calling it before the view binding exists.
     */
    open fun openCardConfig() {
        runCatching {
            mViewBinding.ivCardConfig.callOnClick()
        }
    }

}

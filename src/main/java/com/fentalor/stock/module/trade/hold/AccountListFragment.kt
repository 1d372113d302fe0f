/*
 * Shows one summary row per asset account, with total assets, holding profit, today's profit, a
 * currency-labelled title and the holding record layout beneath. The rows are redrawn from
 * holdItems whenever assetsLiveData emits while the page is showing. Each time the page becomes
 * visible again after data has loaded, an asset reload is scheduled for 500 ms later, and a
 * CryptoAssetFragment parent gets the crypto refresh instead. While isAssetsHidden is set, every
 * amount is masked as "***" and drawn in a muted colour. onAccountsReady removes invisible
 * accounts before display and appends a HiddenState marker.
 */
package com.fentalor.stock.module.trade.hold

import android.view.View
import android.widget.TableLayout
import android.widget.TextView

import androidx.annotation.LayoutRes

import com.fentalor.stock.R
import com.fentalor.stock.module.trade.hold.model.AssetAccount
import com.fentalor.stock.module.trade.hold.view.StockHoldRecordLayout
import com.fentalor.stock.utils.ResUtils
import com.fentalor.stock.utils.TradeUtils
import com.fentalor.stock.utils.removeIfMatches
import com.fentalor.stock.utils.setPriceTextColor
import com.fentalor.stock.views.MoneyTextView
import com.fentalor.stock.views.recycler.inject.IViewInjector
import com.yx.basic.utils.Utils

import java.math.BigDecimal

class AccountListFragment : BaseAccountListFragment() {
    
    @LayoutRes
    override fun getItemLayoutId(): Int = R.layout.margin_account
    
    override fun initBaseView(view: View) {
        super.initBaseView(view)
        // The observer is tied to the view lifecycle and redraws from holdItems rather than from
        // the emitted value, and only while the page is showing.
        viewModel.assetsLiveData.observe(viewLifecycleOwner) {
            if (isShowing) {
                onAssetsLoaded(viewModel.holdItems.value)
            }
        }
    }
    
    override fun onVisibleChange(isVisible: Boolean) {
        super.onVisibleChange(isVisible)
        if (isVisible && viewModel.holdItems.value != null) {
            // The reload is posted on the root view so that it runs on the main thread after 500
            // ms, and it is skipped until holdItems has a value.
            mViewBinding.root.postDelayed({ refreshAssets() }, 500L)
        }
    }
    
    private fun refreshAssets() {
        parentFragment.let {
            // A null parent fails the is-check, so it falls through to the normal asset load.
            if (it is CryptoAssetFragment) {
                viewModel.refreshCryptoAssets(true)
            } else {
                viewModel.loadAssets(isRefresh = true)
            }
        }
    }
    
    override fun bindItem(assetAccount: AssetAccount, injector: IViewInjector) {
        // Invisible accounts collapse their row and skip all binding. Because rows are recycled,
        // visible accounts must set VISIBLE again explicitly.
        if (!assetAccount.isVisible) {
            injector.itemView().visibility = View.GONE
            return
        }
        injector.itemView().visibility = View.VISIBLE
        // When holdAsset is null the summary views keep whatever they held before, and only the
        // record layout at the end is updated.
        assetAccount.holdAsset?.let { record ->
            injector.findViewById<MoneyTextView>(R.id.total_asset_tv).text =
                if (isAssetsHidden) "***" else (record.assetLocal ?: "--")
            injector.findViewById<MoneyTextView>(R.id.total_asset_tv).setTextColor(
                ResUtils.getColorFromTop(
                    if (isAssetsHidden) R.color.dark_third_text_color
                    else R.color.dark_default_text_color
                )
            )
            
            val holdProfitTv = injector.findViewById<TextView>(R.id.hold_profit_tv)
            val todayProfitTv = injector.findViewById<TextView>(R.id.today_profit_tv)
            record.totalHoldingBalanceLocal?.let {
                val bigDecimal = BigDecimal(it)
                /**
                 * The sign colour is used only for a nonzero amount that is not hidden, while zero
                 * or a masked value uses the flat colour.
                 */
                if (bigDecimal.compareTo(BigDecimal.ZERO) != 0 && !isAssetsHidden) {
                    setPriceTextColor(bigDecimal.toDouble(), holdProfitTv)
                } else {
                    holdProfitTv.setTextColor(
                        ResUtils.getColorFromTop(R.color.flat)
                    )
                }
                /**
                 * The "+" prefix is added only for values above zero, so zero and negative values
                 * get no prefix.
                 */
                val symbol = if (bigDecimal.compareTo(BigDecimal.ZERO) > 0) "+" else ""
                holdProfitTv.text = if (isAssetsHidden)
                    "***"
                else symbol + Utils.addCommaForNumStr(2, bigDecimal.toDouble())
                
            } ?: kotlin.run {
                holdProfitTv.setTextColor(
                    ResUtils.getColorFromTop(R.color.flat)
                )
                holdProfitTv.text = "--"
            }
            val tableLayout = injector.findViewById<TableLayout>(R.id.layout_profit)
            // Column 0 of the table is collapsed when the account does not show today's profit.
            // Otherwise it stays visible, showing "--" when the value is missing.
            if (!assetAccount.showTodayProfit) {
                tableLayout.setColumnCollapsed(0, true)
            } else {
                record.totalTodayProfitLocal?.let {
                    tableLayout.setColumnCollapsed(0, false)
                    val bigDecimal = BigDecimal(it)
                    if (bigDecimal.compareTo(BigDecimal.ZERO) != 0 && !isAssetsHidden) {
                        setPriceTextColor(bigDecimal.toDouble(), todayProfitTv)
                    } else {
                        todayProfitTv.setTextColor(
                            ResUtils.getColorFromTop(R.color.flat)
                        )
                    }
                    // This is the same rule as the holding-profit prefix, written with the
                    // comparison inverted, so "0" gets no "+".
                    val symbol = if (bigDecimal.compareTo(BigDecimal.ZERO) <= 0) "" else "+"
                    todayProfitTv.text =
                        if (isAssetsHidden) "***" else symbol + Utils.addCommaForNumStr(
                            2,
                            bigDecimal.toDouble()
                        )
                }
                    ?: kotlin.run {
                        tableLayout.setColumnCollapsed(0, false)
                        todayProfitTv.setTextColor(
                            ResUtils.getColorFromTop(R.color.flat)
                        )
                        todayProfitTv.text = "--"
                    }
            }
            
            // INVISIBLE rather than GONE keeps the arrow's space, so the row layout does not shift
            // between accounts.
            injector.visibility(
                R.id.item_iv_info_arrow,
                if (assetAccount.hasInfoArrow) View.VISIBLE else View.INVISIBLE
            )
            // Market codes 10, 11, 50 and 51 get the US dollar label, 30 the Hong Kong dollar and
            // 40 the Chinese yuan. Any other code takes its label from the record's currency
            // through TradeUtils.
            val purityAssetTitle: String =
                when (assetAccount.marketType) {
                    10 -> {
                        String.format(
                            "%s(%s)",
                            getString(R.string.title_assets),
                            getString(R.string.us_dollar)
                        )
                    }
                    
                    11 -> {
                        String.format(
                            "%s(%s)",
                            getString(R.string.title_assets),
                            getString(R.string.us_dollar)
                        )
                    }
                    
                    30 -> {
                        String.format(
                            "%s(%s)",
                            getString(R.string.title_assets),
                            getString(R.string.hk_dollar)
                        )
                    }
                    
                    40 -> {
                        String.format(
                            "%s(%s)",
                            getString(R.string.title_assets),
                            getString(R.string.chinese_yuan)
                        )
                    }
                    
                    50, 51 -> {
                        String.format(
                            "%s(%s)",
                            getString(R.string.title_assets),
                            getString(R.string.us_dollar)
                        )
                    }
                    
                    else -> {
                        String.format(
                            "%s(%s)",
                            getString(R.string.title_assets),
                            TradeUtils.getCurrencyLabel(record.currency)
                        )
                    }
                }
            
            injector.text(R.id.item_tv_purity_asset, purityAssetTitle)
        }
        // This runs even when holdAsset is null, so the record layout is always bound with the
        // current hidden flag.
        injector.findViewById<StockHoldRecordLayout>(R.id.item_layout_content)
            .setData(assetAccount, isAssetsHidden)
    }
    
    override fun onAccountsReady(data: MutableList<Any>) {
        // 移除隐藏账户；若已无账户则清空列表，再追加状态项
        if (data.removeIfMatches { it is AssetAccount && !it.isVisible }) {
            val noAccount = data.none { it is AssetAccount }
            if (noAccount) {
                // Clearing also drops any non-account items, so the list ends up holding just the
                // HiddenState marker.
                data.clear()
            }
            data.add(BaseAccountListFragment.HiddenState(noAccount))
        }
    }
    
}

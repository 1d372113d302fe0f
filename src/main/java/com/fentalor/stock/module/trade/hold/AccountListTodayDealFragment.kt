/*
 * Shows today's deals for each supported account as a stack of per-account adapters inside one
 * ConcatAdapter. On every assets load it removes all adapters and cancels pending loads. For each
 * AssetAccount it then builds rows from the deals cached on the account and asks
 * TodayOrderDealLoader for fresh ones. The load callback turns the results into HoldOrderItem
 * rows, caches them on the account and rebuilds that account's rows. The expandedAccounts set from
 * the base class is shared with each adapter and decides which rows buildItems emits.
 */
package com.fentalor.stock.module.trade.hold

import android.view.View
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import com.fentalor.stock.R
import com.fentalor.stock.module.trade.api.response.AssetsResponse
import com.fentalor.stock.module.trade.api.response.OrderDealCalc
import com.fentalor.stock.module.trade.api.response.TodayOrderDealResp
import com.fentalor.stock.module.trade.hold.adapter.AccountListOrderDealAdapter
import com.fentalor.stock.module.trade.hold.model.AssetAccount
import com.fentalor.stock.utils.DensityUtils
import com.fentalor.stock.views.recycler.inject.IViewInjector
import trade.holdings.HoldOrderItem
import app.trade.order.TodayOrderDealLoader

class AccountListTodayDealFragment : BaseAccountListFragment() {

    /**
     * The loader is only created on the first read of state, which first happens in
     * onAssetsLoaded.
     */
    private val stateLazy = lazy {
        TodayOrderDealLoader()
    }

    /**
     * One instance lives for the whole fragment, and its child adapters are replaced on each
     * assets load.
     */
    private val concatAdapter = ConcatAdapter()
    override fun onAssetsLoaded(resp: AssetsResponse?) {
        super.onAssetsLoaded(resp)
        // Removes from a snapshot taken with toList, so the loop does not walk the list it is
        // shrinking; updateDealAdapter below then adds fresh adapters.
        concatAdapter.adapters.toList().forEach {
            concatAdapter.removeAdapter(it)
        }
        // Pending requests are cancelled before new ones are started for the same accounts.
        state.cancelAll()
        holdItems.filterIsInstance<AssetAccount>().forEach { account ->
            updateDealAdapter(account)
        }
        // Item animation is turned off because rows are swapped wholesale through replaceData on
        // every load result.
        mViewBinding.recyclerView.itemAnimator = null
        if (mViewBinding.recyclerView.layoutManager == null) {
            mViewBinding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        }
        // The adapter is only reassigned when it differs, so repeated loads keep the same adapter
        // attached to the list.
        if (mViewBinding.recyclerView.adapter != concatAdapter) {
            mViewBinding.recyclerView.adapter = concatAdapter
        }
    }

    override fun initBaseView(root: View) {
        super.initBaseView(root)
        mViewBinding.recyclerView.run {
            // Clipping is disabled and 12dp is added to the existing top padding, so the first row
            // starts lower while content may still draw into the padding.
            clipChildren = false
            clipToPadding = false
            setPadding(
                paddingLeft,
                paddingTop + DensityUtils.dp2px(12f),
                paddingRight,
                paddingBottom
            )
        }
    }

    private val state: TodayOrderDealLoader
        get() {
            return stateLazy.value
        }

    override fun onVisibleChange(isVisibleToUser: Boolean) {
        super.onVisibleChange(isVisibleToUser)
        // Re-submits the already loaded assets each time the page becomes visible; nothing is
        // re-submitted before assets have arrived once.
        if (isVisibleToUser && viewModel.assets.value != null) {
            viewModel.updateAssets(viewModel.assets.value!!)
        }
    }

    // Builds the rows of one account from its cached today deals.
    private fun buildItems(account: AssetAccount): List<HoldOrderItem> {
        // Row types 0, 1 and 99 act as fixed rows around the deal rows, and 100 stands in when
        // there are no deals.
        val first = HoldOrderItem(0, account)
        val second = HoldOrderItem(1, account)
        val last = HoldOrderItem(99, account)
        val todayOrdersDeal = account.holdAsset?.todayOrdersDeal
        val list: MutableList<HoldOrderItem>
        // Worked cases: an account not in expandedAccounts with three deals d1..d3 gives [0, 1,
        // d1, d2, d3, 99]; with one deal it gives [0, d1, 99], because type 1 is only added for
        // more than one deal; with none it gives [0, 100, 99]. An account in expandedAccounts
        // always gives [0, 99], whatever is cached.
        if (!expandedAccounts.contains(account.accountId)) {
            if (todayOrdersDeal.isNullOrEmpty()) {
                list = mutableListOf(first, HoldOrderItem(100, account), last)
            } else {
                list = mutableListOf(first)
                if (todayOrdersDeal.size > 1) {
                    list.add(second)
                }
                list.addAll(todayOrdersDeal)
                list.add(last)
            }
        } else {
            list = mutableListOf(first, last)
        }
        return list
    }

    private fun updateDealAdapter(account: AssetAccount) {
        // The lookup matches by account equality. Because onAssetsLoaded clears the ConcatAdapter
        // first, it only finds an adapter when the same account occurs twice in holdItems.
        val item = concatAdapter.adapters.filterIsInstance<AccountListOrderDealAdapter>()
            .firstOrNull {
                it.account == account
            }
        if (item == null) {
            AccountListOrderDealAdapter(account, expandedAccounts).apply {
                replaceData(buildItems(account))
                setHasStableIds(true)
            }.also {
                concatAdapter.addAdapter(it)
            }
        } else {
            item.replaceData(buildItems(account))
        }
        // The callback searches for the adapter again instead of capturing it. If no adapter for
        // this account is attached any more, the result is dropped and the cache on holdAsset is
        // left unchanged.
        state.loadTodayOrders(
            account.accountNo,
            callback = {
                concatAdapter
                    .adapters
                    .filterIsInstance<AccountListOrderDealAdapter>()
                    .firstOrNull {
                        it.account == account
                    }?.apply account@{
                        // A null or empty result clears the cached deals, so buildItems falls back
                        // to the placeholder row 100.
                        if (it.isNullOrEmpty()) {
                            account.holdAsset?.todayOrdersDeal = null
                            replaceData(buildItems(account))
                        } else {
                            val todayOrdersDeal = it
                                .flatMap {
                                    mutableListOf<HoldOrderItem>().run {
                                        if (it is TodayOrderDealResp) {
                                            add(
                                                HoldOrderItem(
                                                    2,
                                                    account
                                                ).apply {
                                                    this.todayOrderDealResp = it
                                                })
                                        }
                                        if (it is OrderDealCalc) {
                                            add(
                                                HoldOrderItem(
                                                    3,
                                                    account
                                                ).apply {
                                                    this.orderDealCalc = it
                                                })
                                        }
                                        this
                                    }
                                }

                            // Storing the rows on holdAsset lets every later buildItems call for
                            // this account show them without another load.
                            account.holdAsset?.todayOrdersDeal = todayOrdersDeal
                            replaceData(buildItems(account))
                        }
                    }
            },
            errorCallback = {
                concatAdapter
                    .adapters
                    .filterIsInstance<AccountListOrderDealAdapter>()
                    .filter {
                        it.account == account
                    }.forEach { adapter ->
                        if (adapter.data.isEmpty() && !expandedAccounts
                                .contains(account.accountId)
                        ) {
                            adapter.replaceData(
                                arrayListOf(
                                    HoldOrderItem(
                                        0,
                                        account
                                    ),
                                    HoldOrderItem(
                                        100,
                                        account
                                    ),
                                    HoldOrderItem(
                                        99,
                                        account
                                    ),
                                )
                            )
                        }
                    }
            },
            false
        )
    }

    override fun keepContentView(): Boolean {
        return true
    }

    override fun getItemLayoutId() = R.layout.item_account_list_today_order

    override fun isAccountSupported(account: AssetAccount): Boolean {
        return arrayOf(10, 30, 40, 11).contains(account.accountId)
    }

    override fun bindItem(account: AssetAccount, helper: IViewInjector) {
    }
}

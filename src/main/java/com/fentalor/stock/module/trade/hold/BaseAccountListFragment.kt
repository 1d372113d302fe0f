/*
 * Shows a list of asset accounts in a RecyclerView through a SlimAdapter that maps three row
 * kinds: AssetAccount cards, a PlaceHolder row and a HiddenState notice. Account data comes from
 * MultiAssetViewModel's assetsLiveData, which is observed from onViewCreated and re-read in
 * onVisibleChange. onAssetsLoaded rebuilds holdItems, which the adapter holds, and then notifies
 * the adapter. Subclasses supply the card layout and bindItem, and they can filter accounts or
 * adjust the rows in onAccountsReady. The adapter is lazy and reads mViewBinding, so it must not
 * be touched before initContentView runs; expandedAccounts is shared by the loader and the card
 * click handler and decides which cards show their content.
 */
package com.fentalor.stock.module.trade.hold

import com.yx.basic.BuildConfig
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.fentalor.stock.R
import com.fentalor.stock.databinding.FragmentBaseAccountListBinding
import com.fentalor.stock.databinding.ItemAssetCardHiddenBinding
import com.fentalor.stock.enter.MainActivity
import com.fentalor.stock.module.share.hold.ShareHoldMarketDialog
import com.fentalor.stock.module.trade.api.response.AssetsResponse
import com.fentalor.stock.module.trade.hold.model.AccountTypes
import com.fentalor.stock.module.trade.hold.model.AssetAccount
import com.fentalor.stock.module.trade.hold.model.MultiAssetViewModel
import com.fentalor.stock.module.web.CommonWebViewActivity
import com.fentalor.stock.views.recycler.SlimAdapter
import com.fentalor.stock.views.recycler.inject.IViewInjector
import com.yx.basic.Organization
import com.yx.basic.base.BaseActivity
import com.yx.basic.base.BaseFragment
import com.yx.basic.bean.KeyValue
import com.yx.basic.common.HttpDomainPath
import com.yx.basic.common.feature.Feature
import feature.FeatureSwitch
import app.shell.StockSchemeRouter

/**
 * 持仓列表页Base
 */
abstract class BaseAccountListFragment : BaseFragment() {

    /**
     * Marker row type that is registered with R.layout.place_holder and binds nothing.
     * onAssetsLoaded appends one after the accounts.
     */
    protected class PlaceHolder

    /**
     * Row type for the notice about hidden positions. True picks the all-hidden text and shows the
     * top icon and edit button; false picks the partly-hidden text and hides both. Nothing in this
     * class adds one to holdItems.
     */
    protected class HiddenState(private val hidden: Boolean) {
        fun isHidden() = hidden
    }

    /**
     * 向上查找第一个属于[clazz]类型的父Fragment
     */
    private fun findParentFragment(clazz: Class<*>): Fragment? {
        // Starts at the direct parent, not at this fragment, and climbs until a match or the top.
        // clazz.isInstance also matches subclasses.
        var target = parentFragment
        while (target != null) {
            if (clazz.isInstance(target)) return target
            target = target.parentFragment
        }
        return null
    }

    private fun getMultiAssetParent(): Fragment? {
        return findParentFragment(MultiAssetFragment::class.java)
    }

    private fun getCryptoAssetParent(): Fragment? {
        return findParentFragment(CryptoAssetFragment::class.java)
    }

    /**
     * Assigned in initContentView; reading it before then throws, and the lazy adapter reads it.
     */
    protected lateinit var mViewBinding: FragmentBaseAccountListBinding

    /**
     * Becomes true on the first non-null response, so default collapsing runs once per fragment
     * instance and later user toggles are not overwritten by reloads.
     */
    private var initialized = false
    /**
     * Copied from assetsHiddenLiveData on each load; a null value counts as not hidden.
     */
    private var assetsHidden = false

    /**
     * 处于折叠状态的账户类型
     */
    protected val expandedAccounts = mutableSetOf<Int>()

    /**
     * ViewModel实例
     */
    protected val viewModel: MultiAssetViewModel by lazy {
        // The crypto parent is checked first, so a fragment nested under both shares the crypto
        // parent's ViewModel. With neither, the activity scope is used, which requires mActivity
        // to be a BaseActivity.
        val cryptoAssetParent = getCryptoAssetParent()
        val multiAssetParent = getMultiAssetParent()
        when {
            cryptoAssetParent != null -> ViewModelProvider(cryptoAssetParent).get(MultiAssetViewModel::class.java)
            multiAssetParent != null -> ViewModelProvider(multiAssetParent).get(MultiAssetViewModel::class.java)
            else -> ViewModelProvider(mActivity as BaseActivity).get(MultiAssetViewModel::class.java)
        }
    }

    /**
     * 数据集合
     */
    protected val holdItems: MutableList<Any> = mutableListOf()

    /**
     * 用于渲染整个[RecyclerView]的[SlimAdapter]
     */
    private val adapter: SlimAdapter by lazy {
        // The adapter is given holdItems itself, so clearing and refilling that list in
        // onAssetsLoaded changes what is shown once a notify call follows.
        SlimAdapter.create()
            .register(
                getItemLayoutId(),
                AssetAccount::class.java,
            ) { hold: AssetAccount, injector: IViewInjector ->
                val item = hold.assetItem
                // Equality with AccountTypes.getFund() decides whether a tap opens the fund
                // destination instead of the per-market AccountActivity.
                val isFund = hold == AccountTypes.getFund()
                injector.clicked(R.id.ivShare) {
                    val dialog = ShareHoldMarketDialog().apply {
                        bindHoldData(hold)
                    }
                    dialog.showDialog(this@BaseAccountListFragment.childFragmentManager)
                }.clicked(R.id.v_assets_info) {
                    // Taps on the info area do nothing for accounts whose isClickable is false;
                    // the share button above has no such guard.
                    if (!hold.isClickable) {
                        return@clicked
                    }
                    if (isFund) {
                        // For this app type a fund tap opens MainActivity on the "/main" route
                        // with tag=fund when TRADE_FUND is on, and otherwise opens the fund web
                        // page.
                        if (BuildConfig.APP_TYPE == Organization.HUAYING.appType) {
                            if (FeatureSwitch.isEnabled(Feature.TRADE_FUND)) {
                                val intent = Intent(requireContext(), MainActivity::class.java)
                                intent.data = StockSchemeRouter.buildUri("/main", KeyValue("tag", "fund"))
                                startActivity(intent)
                            } else {
                                val path = HttpDomainPath.buildWebUrl("/hqzx/market/fund.html")
                                CommonWebViewActivity.startWebView(requireContext(), "", path)
                            }
                        } else {
                            // For other app types the same route is used when TRADE_FUND is on,
                            // and otherwise the tap does nothing.
                            if (FeatureSwitch.isEnabled(Feature.TRADE_FUND)) {
                                val intent = Intent(requireContext(), MainActivity::class.java)
                                intent.data = StockSchemeRouter.buildUri("/main", KeyValue("tag", "fund"))
                                startActivity(intent)
                            }
                        }
                    } else {
                        AccountActivity.start(mActivity, hold.market)
                    }
                }.apply {
                    val fragment = this@BaseAccountListFragment
                    // The count in the title depends on which subclass this is. For example, a
                    // card with 3 holdInfos in an AccountListFragment reads "Title(3)". Other
                    // subclasses, a null item or list, or an order fragment in neither mode give
                    // 0.
                    val size = when (fragment) {
                        is AccountListFragment -> item?.holdInfos?.size
                        is AccountListTodayOrderFragment -> item?.todayOrders?.size
                        is AccountListConditionOrSmartOrderFragment -> when {
                            fragment.isSmartOrderMode() -> item?.smartOrders?.size
                            fragment.isConditionOrderMode() -> item?.conditionOrders?.size
                            else -> 0
                        }
                        else -> 0
                    } ?: 0
                    image(R.id.account_type_iv, hold.icon)
                    text(R.id.account_name_tv, String.format("%s(%s)", hold.title, size))
                    val isExpand = expandedAccounts.contains(hold.cardType)
                    // Membership in expandedAccounts means the content is hidden and the arrow is
                    // turned to 90 degrees. Otherwise the content is visible and the arrow sits at
                    // -90 degrees.
                    findViewById<View>(R.id.item_iv_arrow).rotation = if (isExpand) 90f else -90f
                    visibility(R.id.item_layout_content, if (isExpand) View.GONE else View.VISIBLE)
                    clicked(R.id.layout_mask_arrow) {
                        // Toggles this card's membership and redraws only its row through
                        // notifyItemChanged.
                        if (expandedAccounts.contains(hold.cardType)) expandedAccounts.remove(hold.cardType)
                        else expandedAccounts.add(hold.cardType)
                        adapter.notifyItemChanged(injector.itemPosition)
                    }
                    // Subclass binding runs last, after the shared header views are set, so it can
                    // override them.
                    this@BaseAccountListFragment.bindItem(hold, this)
                }
            }
            .register(R.layout.place_holder, PlaceHolder::class.java) { _: PlaceHolder, _: IViewInjector ->
            }.register(R.layout.item_asset_card_hidden, HiddenState::class.java) { hs: HiddenState, injector: IViewInjector ->
                (ItemAssetCardHiddenBinding.bind(injector.itemView())).apply {
                    itemTvHiddenText.text =
                            if (hs.isHidden()) getString(R.string.all_positions_in_the_market_have_been_set_to_hide) else getString(
                                R.string.some_positions_in_the_market_have_been_set_to_hide
                            )
                    itemIvTop.visibility = if (hs.isHidden()) View.VISIBLE else View.GONE
                    itemTvEdit.visibility = if (hs.isHidden()) View.VISIBLE else View.GONE
                }
                injector.clicked(R.id.item_tv_edit) {
                    // requireParentFragment throws if there is no parent. Only a direct
                    // MultiAssetFragment parent opens the card config, unlike the ancestor search
                    // used for the ViewModel.
                    val parent = requireParentFragment()
                    if (parent is MultiAssetFragment) {
                        parent.openCardConfig()
                    }
                }
            }
            .attachTo(mViewBinding.recyclerView)
            .updateData(holdItems)
    }

    /**
     * 对一个账户进行UI布局渲染的时候需要如何处理，使用方需要返回对应的[View]布局id
     */
    abstract fun getItemLayoutId(): Int

    /**
     * 获取当前是否是已经把持仓隐藏
     */
    protected val isAssetsHidden get() = assetsHidden

    /**
     * 对一个账户进行UI布局渲染的时候如何处理
     */
    abstract fun bindItem(assetAccount: AssetAccount, holder: IViewInjector)

    /**
     * 账户数据发生改变，通知UI更新，默认会将[AssetsResponse]中的账户添加到[holdItems]中，首次加载时没有数据的账户默认折叠
     *
     * @param response 账户数据
     */
    protected open fun onAssetsLoaded(response: AssetsResponse?) {
        // Returns without touching holdItems while hidden. onVisibleChange reloads later.
        if (!isShowing()) {
            return
        }
        // Read before the list is rebuilt so that bindItem and onAccountsReady see the current
        // flag through isAssetsHidden.
        assetsHidden = viewModel.assetsHiddenLiveData().value ?: false
        holdItems.clear()
        // Each response entry is matched to the first AccountTypes value with the same cardType;
        // unmatched entries are dropped, then isAccountSupported filters the rest. A PlaceHolder
        // is appended whenever holdAssetRespVOS is non-null, even if no account survives. A null
        // response or list leaves holdItems empty.
        response?.holdAssetRespVOS?.map { item ->
            AccountTypes.getValues().firstOrNull { it.cardType == item.appCardType }
        }?.filterNotNull()?.let { accounts ->
            holdItems.addAll(accounts.filter { isAccountSupported(it) })
            holdItems.add(PlaceHolder())
        }
        // On the first non-null load, accounts whose list for this subclass has size 0 go into
        // expandedAccounts, so their content starts hidden. A null list does not count: an empty
        // holdInfos hides that card, while a null holdInfos leaves it open.
        if (!initialized && response != null) {
            initialized = true
            for (account in holdItems.filterIsInstance<AssetAccount>()) {
                val item = account.assetItem
                val fragment = this
                when (fragment) {
                    is AccountListFragment -> {
                        if (item?.holdInfos?.size == 0) {
                            expandedAccounts.add(account.cardType)
                        }
                    }
                    is AccountListTodayOrderFragment -> {
                        if (item?.todayOrders?.size == 0) {
                            expandedAccounts.add(account.cardType)
                        }
                    }
                    is AccountListConditionOrSmartOrderFragment -> {
                        // The fragment's mode selects which order list is checked, so in condition
                        // mode only conditionOrders can collapse a card.
                        if (fragment.isConditionOrderMode() && item?.conditionOrders?.size == 0) {
                            expandedAccounts.add(account.cardType)
                        }
                        if (fragment.isSmartOrderMode() && item?.smartOrders?.size == 0) {
                            expandedAccounts.add(account.cardType)
                        }
                    }
                }
            }
        }
        // Runs after holdItems is final and before the notify, so subclasses can insert or remove
        // rows that the adapter will then show.
        onAccountsReady(holdItems)
        if (mViewBinding != null) {
            adapter.notifyDataSetChanged()
        }
    }

    protected open fun onAccountsReady(data: MutableList<Any>) {}

    /**
     * 账户过滤
     */
    protected open fun isAccountSupported(assetAccount: AssetAccount) = true

    override fun initContentView(inflater: LayoutInflater, container: ViewGroup): View {
        mViewBinding = FragmentBaseAccountListBinding.inflate(inflater)
        initBaseView(mViewBinding.root)
        return mViewBinding.root
    }

    override fun onSkinChanged(mNewSkinIsNight: Boolean) {
        // Redraws every row so that skin-dependent views bind again.
        adapter.notifyDataSetChanged()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Sets a LinearLayoutManager only if the layout gives none, and attaches the adapter only
        // if none is set. Reading adapter here creates the lazy adapter, which attaches itself on
        // first use.
        val layoutManager = mViewBinding.recyclerView.layoutManager
        if (layoutManager == null) {
            val llm = LinearLayoutManager(requireContext())
            mViewBinding.recyclerView.layoutManager = llm
        }
        if (mViewBinding.recyclerView.adapter == null) {
            adapter.attachTo(mViewBinding.recyclerView)
        }
        adapter.notifyDataSetChanged()
        // Observing with viewLifecycleOwner stops delivery when the view is destroyed, and each
        // new view gets a fresh observer. LiveData hands an active observer its current value, so
        // an existing response is applied at once.
        viewModel.assetsLiveData().observe(viewLifecycleOwner) {
            onAssetsLoaded(it as AssetsResponse?)
        }
    }

    override fun onVisibleChange(isVisibleToUser: Boolean) {
        super.onVisibleChange(isVisibleToUser)
        // Loads that arrive while hidden are skipped, so the current LiveData value is applied
        // now.
        if (isVisibleToUser) {
            onAssetsLoaded(viewModel.assetsLiveData().value as AssetsResponse?)
        }
    }
}

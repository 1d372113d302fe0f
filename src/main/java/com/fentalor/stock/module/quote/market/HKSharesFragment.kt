/*
 * Shows the Hong Kong market screen: three capital-flow rows, a time label, a notice bar and a
 * child rank container, all reloaded by pull-down or when the fragment becomes visible.
 * initBaseView wires the views once and attaches the child fragment, refreshData queries
 * MarketLoader, and bindCapitalFlows writes the result into the rows. Each request's Disposable
 * goes into disposables, so cancelRequests drops any request still in flight before a new query
 * starts and when the screen is hidden. The notice bar is rebuilt from the user's hk permission on
 * each visibility change and on each UserInfo event from the Rx bus.
 */
package com.fentalor.stock.module.quote.market

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.fentalor.stock.R
import com.fentalor.stock.module.quote.api.MarketLoader
import com.fentalor.stock.module.quote.api.response.ScmCapitalFlowsResponse
import com.fentalor.stock.utils.ResourceUtil
import com.fentalor.stock.utils.UserUtil
import com.fentalor.stock.utils.tip.Tip
import com.fentalor.stock.views.NotificationBar
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.trello.rxlifecycle4.android.FragmentEvent
import com.yx.basic.base.BaseFragment
import com.yx.basic.common.SingleManager
import com.yx.basic.common.UserInfo
import com.yx.basic.common.rx.NextObserver
import com.yx.basic.model.http.engine.base.BaseResponse
import com.yx.basic.utils.DateUtil
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import observer.ResponseObserver

/**
 * 港股市场
 */
class HKSharesFragment : BaseFragment(), OnRefreshListener {
    /**
     * Root cached by initBaseView; onCreateView returns it when non-null instead of inflating
     * again.
     */
    private var rootView: View? = null
    private var timeView: TextView? = null
    /**
     * Shows the total amount in bindCapitalFlows; hSharesView and sSharesView below show the SH
     * and SZ amounts together with their ratios.
     */
    private var aSharesView: View? = null
    private var hSharesView: View? = null
    private var sSharesView: View? = null

    // 下拉刷新的Layout
    var refreshLayout: SmartRefreshLayout? = null
        private set
    private val marketLoader: MarketLoader = MarketLoader()
    /**
     * clear() disposes the held subscriptions but leaves the container open for the next
     * refreshData, which dispose() would not.
     */
    val disposables: CompositeDisposable = CompositeDisposable()

    /**
     * Assigned in initBaseView; updateNoticeBar reads it, so that method must not run before
     * initBaseView.
     */
    private lateinit var mNotificationBar: NotificationBar
    override fun getLayoutId(): Int {
        return R.layout.fragment_market_stock_shares
    }

    override fun initBaseView(rootView: View) {
        this.rootView = rootView
        timeView = rootView.findViewById(R.id.time_tv)
        // The radio group, tab layout and capital-flow section of the shared layout are hidden, so
        // this screen shows only the three rows and the child fragment.
        rootView.findViewById<View>(R.id.rg_shares).visibility = View.GONE
        //下拉刷新
        refreshLayout = rootView.findViewById<SmartRefreshLayout>(R.id.refresh_layout)
            ?.apply {
                setBackgroundColor(ResourceUtil.getColorFromTop(R.color.colorForeground))
                // The fragment is its own listener, so a pull-down reaches onRefresh and then
                // refreshData.
                setOnRefreshListener(this@HKSharesFragment)
            }
        // The SH and SZ rows relabel the change column and recolor the change and roc columns; the
        // total row sets only its name, so its other columns keep the layout defaults.
        hSharesView = rootView.findViewById<View>(R.id.layout_h_shares)?.apply {
            findViewById<TextView>(R.id.plate_item_change_tv)
                ?.apply {
                    text = ResourceUtil.getString(R.string.quota_rate)
                    setTextColor(ResourceUtil.getColorFromTop(R.color.dark_second_text_color))
                }
            findViewById<TextView>(R.id.plate_item_name_tv)
                ?.apply {
                    setText(R.string.hk_shares_sh)
                }
            findViewById<TextView>(R.id.plate_item_roc_tv)?.apply {
                setTextColor(ResourceUtil.getColorFromTop(R.color.dark_second_text_color))
            }
        }
        aSharesView = rootView.findViewById<View>(R.id.layout_a_shares)?.apply {
            findViewById<TextView>(R.id.plate_item_name_tv)
                ?.apply {
                    setText(R.string.hk_shares_all)
                }
        }
        sSharesView = rootView.findViewById<View>(R.id.layout_s_shares)?.apply {
            findViewById<TextView>(R.id.plate_item_change_tv)
                ?.apply {
                    text = ResourceUtil.getString(R.string.quota_rate)
                    setTextColor(ResourceUtil.getColorFromTop(R.color.dark_second_text_color))
                }
            findViewById<TextView>(R.id.plate_item_name_tv)
                ?.apply {
                    setText(R.string.hk_shares_sz)
                }
            findViewById<TextView>(R.id.plate_item_roc_tv)?.apply {
                setTextColor(ResourceUtil.getColorFromTop(R.color.dark_second_text_color))
            }
        }
        rootView.findViewById<View>(R.id.tab_layout)?.visibility = View.GONE
        rootView.findViewById<View>(R.id.layout_capital_flow)?.visibility = View.GONE
        // Attached during view setup so the rank list sits in v_content under the three rows.
        addSubFragment()
        this.mNotificationBar = rootView.findViewById(R.id.market_notice_bar)
        this.mNotificationBar.marqueeMaxLine = 1
        this.mNotificationBar.setOnMarqueeListener(object : NotificationBar.OnMarqueeListener<NotificationBar.MarqueeItem> {
            override fun onClick(item: NotificationBar.MarqueeItem, position: Int) {
                // Only items of type 3 react: user info is reloaded with the account update flag,
                // and the refresh that follows reloads the rows.
                if (item.type == 3) {
                    // 更新个人信息
                    refreshAfterUpdate(true);
                }
            }
        })
        // observeOn moves each UserInfo event to the main thread before the notice bar is changed.
        SingleManager.getRxBus()
            .toAutoLifecycleObservable(this, UserInfo::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NextObserver<UserInfo>() {
                override fun onNext(userInfo: UserInfo) {
                    super.onNext(userInfo)
                    updateNoticeBar()
                }
            })
    }

    /**
     * The callback runs once loadUserInfoAggregation finishes and starts the refresh layout's
     * refresh, which ends in onRefresh and refreshData.
     */
    private fun refreshAfterUpdate(updateAccount: Boolean) {
        UserUtil.loadUserInfoAggregation(
            mActivity, updateAccount, bindToLifecycle<Any>()
        ) {
            refreshLayout?.autoRefresh()
        }
    }

    /**
     * The kick-out flag for the hk permission decides the tip that updatePermissionTip puts in the
     * notice bar.
     */
    private fun updateNoticeBar() {
        val kick =
            SingleManager.getUserInfo().isPermissionKickOut("hk")
        UserUtil.updatePermissionTip(mNotificationBar, kick)
    }

    /**
     * Hidden: pending requests are dropped and nothing reloads. Visible: rows are queried again
     * and the notice bar is recomputed.
     */
    override fun onVisibleChange(visible: Boolean) {
        super.onVisibleChange(visible)
        if (!visible) {
            cancelRequests()
            return
        }
        refreshData()
        updateNoticeBar()
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return rootView ?: super.onCreateView(inflater, container, savedInstanceState)
    }

    /**
     * A child already held under the tag is shown rather than added again, so repeated calls never
     * stack two rank containers; otherwise a new hk container is added.
     */
    private fun addSubFragment() {
        val fragmentManager = childFragmentManager
        val transaction = fragmentManager.beginTransaction()
        val tag = "hk_shares_sub_fragment"
        var subFragment = fragmentManager.findFragmentByTag(tag)
        if (subFragment != null && transaction.show(subFragment) != null) {
        } else {
            subFragment = RankIndexContainerFragment.newInstance("hk", false)
            if (subFragment != null) {
                transaction.add(R.id.v_content, subFragment, tag)
            }
        }
        // commitAllowingStateLoss lets the commit go through even after state has been saved; such
        // a change is not kept in the saved state.
        transaction.commitAllowingStateLoss()
    }

    override fun keepContentView(): Boolean {
        return true
    }

    /**
     * Cancelling first keeps at most one query alive; bindUntilEvent(DESTROY) also ends it when
     * the fragment is destroyed.
     */
    private fun refreshData() {
        cancelRequests()
        marketLoader.queryScmCapitalFlow(false)
            .compose(bindUntilEvent(FragmentEvent.DESTROY))
            .subscribe(object : ResponseObserver<BaseResponse<ScmCapitalFlowsResponse>>() {
                override fun onSubscribe(disposable: Disposable) {
                    disposables.add(disposable)
                }

                // Errors only stop the refresh animation; the rows keep their last values.
                override fun onError(throwable: Throwable) {
                    refreshLayout?.finishRefresh()
                }

                override fun onNext(response: BaseResponse<ScmCapitalFlowsResponse>) {
                    refreshLayout?.finishRefresh()
                    // A failed response shows its message as a toast and leaves the rows
                    // untouched.
                    if (response.isSuccess()) {
                        bindCapitalFlows(response.getData())
                    } else {
                        Tip.showToastText(response.getMsg())
                    }
                }
            })
    }

    /**
     * The time arrives as yyyyMMddHHmmssSSS and is shown as yyyy-MM-dd, so the time of day is
     * dropped.
     */
    private fun bindCapitalFlows(data: ScmCapitalFlowsResponse) {
        // 1. 显示时间
        timeView?.setText(
            String.format(
                ResourceUtil.getString(R.string.update_date),
                DateUtil.changeDateFormat(data.getTime(), "yyyyMMddHHmmssSSS", "yyyy-MM-dd")
            )
        )

        aSharesView?.let {
            // For each row the numeric value of the raw amount sets the text color, while a
            // separate formatted getter supplies the text; apply returns the same TextView, so run
            // colors the view that was just filled.
            val aValue = data.getValue(data.getTotalAmount())
            it.findViewById<TextView?>(R.id.plate_item_price_tv)
                ?.apply {
                    text = data.getTotalAmount_2()
                }?.run {
                    setTextColor(data.getTextColor(aValue))
                }
        }

        // H->SH
        hSharesView?.let {
            val hValue = data.getValue(data.getShAmount())
            it.findViewById<TextView?>(R.id.plate_item_price_tv)
                ?.apply {
                    text = data.getSHAmount()
                }?.run {
                    setTextColor(data.getTextColor(hValue))
                }

            // Only the SH and SZ rows carry a ratio; the total row's roc column is never filled
            // here.
            it.findViewById<TextView?>(R.id.plate_item_roc_tv)
                ?.apply {
                    text = data.getSHRatio()
                }
        }
        // S->SZ
        sSharesView?.let {
            val sValue = data.getValue(data.getSzAmount())
            it.findViewById<TextView?>(R.id.plate_item_price_tv)
                ?.apply {
                    text = data.getSZAmount()
                }?.run {
                    setTextColor(data.getTextColor(sValue))
                }

            it.findViewById<TextView?>(R.id.plate_item_roc_tv)
                ?.apply {
                    text = data.getSZRatio()
                }
        }
    }

    private fun cancelRequests() {
        disposables.clear()
    }

    /**
     * Pull-down and autoRefresh both end here.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        refreshData()
    }
}

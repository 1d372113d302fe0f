/*
 * Shows the user's watchlist as one pager page per stock group, with a tab strip, an optional
 * marketing banner, a notification bar and a button that leads to the edit screen. reloadGroups
 * builds the pages from the manager's group list, minus the groups the manager filters out.
 * Updates that arrive while the page is hidden only set needsReload, and the next time the page
 * becomes visible it rebuilds. Quotes start and stop with visibility. The static selectedPosition
 * holds the chosen group id across reloads and instances, and it decides which tab is restored and
 * whether holdings are refreshed.
 */
package com.fentalor.stock.module.quote.optional;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.fentalor.stock.R;
import com.fentalor.stock.banner.BannersFragment;
import com.fentalor.stock.databinding.FragmentOptionalStockContainerBinding;
import com.fentalor.stock.module.quote.optional.adapter.OptStockGroupAdapter;
import com.fentalor.stock.module.user.LoginActivity;
import com.fentalor.stock.utils.tip.Tip;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.base.BaseBindFragment;
import com.yx.basic.base.feature.INetStateable;
import com.yx.basic.bean.NetStateChangedEvent;
import com.yx.basic.bean.SwitchTradeAccountEvent;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.feature.Feature;
import com.yx.basic.common.rx.NextObserver;
import com.yx.basic.model.http.api.user.UserLoader;
import com.yx.basic.model.http.api.user.response.MessageResponse;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.model.optstock.OptGroup;
import com.yx.basic.model.optstock.OptStockUpdateEvent;
import com.yx.basic.utils.SafetyUtil;
import com.yx.basic.utils.log.YXLog;

import com.trello.rxlifecycle4.android.FragmentEvent;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import binding.ViewClicks;

import app.ui.event.AssetChangeEvent;
import app.ui.event.EventToken;

import kotlin.Unit;

import statistics.Statistics;

/**
 * @description:自选股主页面
 */
public class OptStockContainerFragment extends BaseBindFragment<FragmentOptionalStockContainerBinding> implements INetStateable {
    /**
     * Refilled on every reloadGroups and passed to each new adapter, so the adapter and this list
     * always hold the same groups.
     */
    private final List groups = new ArrayList<>();
    private OptStockGroupAdapter groupAdapter;

    /**
     * Set by view creation and by stock update events, and cleared only at the start of a visible
     * reloadGroups, so changes made while hidden are applied on the next show.
     */
    private boolean needsReload = true;


    public static OptStockContainerFragment newInstance() {
        return new OptStockContainerFragment();
    }


    @Override
    protected void initBaseView(View rootView) {
        super.initBaseView(rootView);

        // The view and its pager are new here, so the pages must be rebuilt on the next visible
        // change.
        needsReload=true;

        // The banner child fragment is added only when the feature strategy enables it; otherwise
        // the container stays empty.
        if(SingleManager.getFeatureStrategy().isSupportFeature(Feature.MARKETING_BANNER)){
            getChildFragmentManager().beginTransaction().replace(R.id.bannerContainer, BannersFragment.newInstance(1,"5:1",4000L)).commitAllowingStateLoss();
        }

        // Only the first click in each 500 ms window is handled, so a double tap opens one dialog
        // or one edit screen.
        ViewClicks.clicks(mViewBinding.loginButton)
                .throttleFirst(500L, TimeUnit.MILLISECONDS)
                .subscribe(new NextObserver<Unit>() {
                    @Override
                    public void onNext(Unit clickEvent) {
                        // A logged-out user gets a dialog whose confirm action starts login; the
                        // edit screen opens only after a login that succeeds.
                        if (!SingleManager.getUserInfo().isLogin()) {
                            Tip.showBasicDialog(getActivity(), "", mActivity.getString(com.fentalor.stock.R.string.pls_login), mActivity.getString(com.fentalor.stock.R.string.login), () -> launchLoginForResult(), mActivity.getString(com.fentalor.stock.R.string.next_time), null, true);
                        } else {
                            OptStockEditActivity.startEdit(mActivity);
                        }
                    }

                    // The result callback is given to BaseActivity, so mActivity must be a
                    // BaseActivity at click time or the cast fails.
                    private void launchLoginForResult() {
                        Intent intent = new Intent(mActivity, LoginActivity.class);
                        ((BaseActivity) mActivity).startActivityForResult(intent, (baseActivity, returnCode, resultCode, data) -> onLoginResult(baseActivity, returnCode, resultCode, data));
                    }

                    // The request and result codes are ignored; only the login state after
                    // returning decides whether the edit screen opens.
                    private void onLoginResult(BaseActivity baseActivity, int returnCode, int resultCode, Intent data) {
                        if (SingleManager.getUserInfo().isLogin()) {

                            OptStockEditActivity.startEdit(mActivity);

                        }
                    }
                });


        mViewBinding.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Starts at -1 so that the first selection, page 0 included, always goes through.
            private int lastPosition = -1;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {

                // Selecting the page that is already current changes nothing and does not refresh
                // holdings again.
                if (lastPosition == position) {
                    return;
                }
                lastPosition = position;
                // Stores the group id, not the index; getCurrentGroupIndex maps it back to a page
                // later.
                selectedPosition = groupAdapter.getGroupId(position);
                maybeRefreshHolding();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        YXLog.v(TAG, SafetyUtil.rsaEncrypt(TAG));

        //订阅自选股数据更新事件
        SingleManager.getRxBus().toAutoLifecycleObservable(this, OptStockUpdateEvent.class, FragmentEvent.DESTROY)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new NextObserver<OptStockUpdateEvent>() {
                    @Override
                    public void onNext(OptStockUpdateEvent event) {
                        //自选股数据更新时回调
                        if (isShowing()) {

                            // The flag is set here as well, so that if reloadGroups bails out the
                            // rebuild is still pending; a successful reload clears it again.
                            needsReload = true;

                            startAllQuote();
                            reloadGroups();
                        } else {
                            needsReload = true;
                        }
                    }
                });

        // There is no switch to the main thread here because the handler only calls startAllQuote.
        SingleManager.getRxBus().toAutoLifecycleObservable(this, NetStateChangedEvent.class, FragmentEvent.DESTROY).
                subscribe(netStateChangedEvent -> handleNetStateChanged(netStateChangedEvent));

        // A token event always moves the view back to group id 0.
        SingleManager.getRxBus().toAutoLifecycleObservable(this, EventToken.class, FragmentEvent.DESTROY).
                observeOn(AndroidSchedulers.mainThread()).subscribe(eventToken -> resetToFirstGroup(eventToken));


        //订阅持仓更新事件
        SingleManager.getRxBus().toAutoLifecycleObservable(this, AssetChangeEvent.class, FragmentEvent.DESTROY).
                observeOn(AndroidSchedulers.mainThread()).subscribe(new NextObserver<AssetChangeEvent>() {
                    @Override
                    public void onNext(AssetChangeEvent holdingEvent) {
                        super.onNext(holdingEvent);
                        // Asset changes refresh holdings only while the page is visible, whereas
                        // an account switch below refreshes them in every case.
                        if (isShowing()) {
                            refreshHolding();
                        }
                    }
                });

        //订阅交易账户切换事件
        SingleManager.getRxBus().toAutoLifecycleObservable(this, SwitchTradeAccountEvent.class, FragmentEvent.DESTROY).
                observeOn(AndroidSchedulers.mainThread()).subscribe(new NextObserver<SwitchTradeAccountEvent>() {
                    @Override
                    public void onNext(SwitchTradeAccountEvent event) {
                        super.onNext(event);
                        refreshHolding();
                    }
                });
    }

    private void handleNetStateChanged(NetStateChangedEvent netStateChangedEvent) {

        // Quotes restart only when the network comes back while the page is showing; a lost
        // connection does not stop them here.
        if (isShowing() && netStateChangedEvent.isAvailable()) {
            startAllQuote();
        }
    }

    @Override
    public void onNetStateChanged(boolean netAvailable) {
        // Quote restart depends on both conditions, but the network banner toggles even while the
        // page is hidden.
        if (netAvailable && isShowing()) {
            startAllQuote();
        }
        if (netAvailable) {
            mViewBinding.notificationBar.dismissNetNotification();
        } else {
            mViewBinding.notificationBar.showNetNotification();
        }
    }


    @Override
    protected boolean keepContentView() {
        return true;
    }


    /**
     * Refreshes holdings only when the selected group id is 4, for example after swiping to that
     * tab or on becoming visible with it selected.
     */
    private void maybeRefreshHolding() {
        // group id 4 is the holdings group
        if (selectedPosition == 4) {
            refreshHolding();
        }
    }

    /**
     * The id is reset before the adapter check, so if no pages exist yet the next reloadGroups
     * still opens group 0.
     */
    private void resetToFirstGroup(EventToken eventToken) {
        selectedPosition = 0;
        if (groupAdapter == null) {
            return;
        }
        mViewBinding.viewPager.setCurrentItem(getCurrentGroupIndex());
    }

    private int getCurrentGroupIndex() {
        // An id that no page has is clamped to the first page: if findPositionById returns -1, the
        // result is 0.
        return Math.max(groupAdapter.findPositionById(selectedPosition), 0);
    }

    @Override
    protected void onVisibleChange(boolean isVisibleToUser) {
        if (isShowing()) {
            // Rebuilds when flagged or when the pager has no child views, for example after the
            // views were dropped while hidden.
            if (needsReload || mViewBinding.viewPager.getChildCount() == 0) {
                reloadGroups();
            }
            startAllQuote();
            maybeRefreshHolding();
            loadNoteMessages();

            Statistics.INSTANCE.reportPage(this, 1);

        } else {
            stopAllQuote();
        }
    }

    /**
     * Static, so every instance shares it and it outlives fragment recreation; resetToFirstGroup
     * and page selection are the only writers.
     */
    private static int selectedPosition;

    private void reloadGroups() {
        // Returning early leaves needsReload unchanged, so a pending rebuild is retried when the
        // page is shown.
        if (!isShowing()) {
            return;
        }
        needsReload = false;

        // Clean children if exist
        if (!getChildFragmentManager().getFragments().isEmpty()) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            for (androidx.fragment.app.Fragment fragment : getChildFragmentManager().getFragments()) {
                if (fragment instanceof BaseOptStockFragment) {
                    transaction.remove(fragment);
                }
            }
            transaction.commitNowAllowingStateLoss();
        }

        groups.clear();
        List list = SingleManager.getOptStockManager().getGroupList();
        // The list from the manager is edited in place by removeFilteredGroups before it is copied
        // into groups.
        removeFilteredGroups(list);
        groups.addAll(list);

        groupAdapter = new OptStockGroupAdapter(getChildFragmentManager(), groups);
        mViewBinding.viewPager.setAdapter(groupAdapter);
        mViewBinding.tabLayout.setViewPager(mViewBinding.viewPager);
        // Restores the tab for selectedPosition, and switches only when the pager is not already
        // on it.
        int index = getCurrentGroupIndex();
        if (mViewBinding.viewPager.getCurrentItem() != index) {
            mViewBinding.tabLayout.setCurrentTab(index);
        }
    }

    public void loadNoteMessages() {
        // The request is tied to the fragment lifecycle, so a reply that arrives after the
        // fragment is gone is not delivered.
        new UserLoader().getNoteMessage("fentaLor-goto://main_optstocks")
                .compose(this.bindToLifecycle())
                .subscribe(new NextObserver<BaseResponse<MessageResponse>>() {
                    @Override
                    public void onNext(BaseResponse<MessageResponse> s) {
                        super.onNext(s);
                        // A response that is not a success leaves the bar as it is; a success with
                        // no data or no list hides the marquee.
                        if (s.isSuccess()) {
                            if (s.getData() != null && s.getData().getMessageList() != null) {
                                mViewBinding.notificationBar.setMarqueeDatasList(s.getData().getMessageList());
                            } else {
                                mViewBinding.notificationBar.hideMarqueeNotification();
                            }
                        }
                    }
                });
    }

    private void startAllQuote() {
        SingleManager.getOptStockManager().startAllQuote(false);
    }

    private void stopAllQuote() {
        SingleManager.getOptStockManager().stopAllQuote();
    }

    private void refreshHolding() {
        SingleManager.getOptStockManager().refreshHoldingFromNet();
    }

    /**
     * Uses iterator.remove so groups can be dropped while walking the list without a
     * concurrent-modification error.
     */
    private void removeFilteredGroups(List list) {
        Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            OptGroup group = (OptGroup) iterator.next();
            if (SingleManager.getOptStockManager().isFilterGroup(group.getId())) {
                iterator.remove();
            }
        }
    }


}

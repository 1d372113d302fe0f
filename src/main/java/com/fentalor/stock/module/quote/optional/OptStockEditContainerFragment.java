/*
 * Shows a stock's groups as pager tabs on the edit screen. rebuildTabs builds them from the
 * manager's group list. It drops group id 2 when the US market feature is off, and it always drops
 * ids 4 and 5. The tab to open first comes from the group_id argument and is worked out only once.
 * Update events rebuild the tabs at once when visible; otherwise needsReload defers the rebuild
 * until onVisibleChange.
 */
package com.fentalor.stock.module.quote.optional;

import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.optional.adapter.OptStockEditGroupAdapter;
import com.fentalor.stock.views.YxSlidingTabLayout;
import com.yx.basic.base.BaseFragment;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.feature.Feature;
import com.yx.basic.common.rx.NextObserver;
import com.yx.basic.model.optstock.OptGroup;
import com.yx.basic.model.optstock.OptStockUpdateEvent;
import com.yx.basic.utils.Check;

import com.trello.rxlifecycle4.android.FragmentEvent;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class OptStockEditContainerFragment extends BaseFragment {

    /**
     * Computed once from the group_id argument, then reused on every later rebuild.
     */
    private int targetIndex;

    private String stockId;

    /**
     * True until the arguments have been read the first time.
     */
    private boolean pendingArguments = true;

    private OptStockEditGroupAdapter adapter;

    private List groups = new ArrayList<>();

    private ViewPager viewPager;
    private YxSlidingTabLayout tabLayout;

    private boolean needsReload=true;


    public static OptStockEditContainerFragment newInstance(String stockId, int groupId) {
        Bundle bundle = new Bundle();
        bundle.putString("stock_id", stockId);
        bundle.putInt("group_id", groupId);
        OptStockEditContainerFragment fragment = new OptStockEditContainerFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_opt_stock_edit_container;
    }

    @Override
    protected void initBaseView(View rootView) {
        super.initBaseView(rootView);

        needsReload=true;

        tabLayout = rootView.findViewById(R.id.tab_layout);
        viewPager = rootView.findViewById(R.id.viewpager);

        // Subscribed once per created view and disposed at DESTROY by the rx bus helper.
        SingleManager.getRxBus().toAutoLifecycleObservable(this, OptStockUpdateEvent.class, FragmentEvent.DESTROY)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new NextObserver<OptStockUpdateEvent>() {
                    @Override
                    public void onNext(OptStockUpdateEvent event) {
                        //自选股数据更新时回调
                        if (isShowing()) {
                            needsReload = true;
                            rebuildTabs();
                        } else {
                            needsReload = true;
                        }
                    }
                });

        // The first build; if the fragment is not yet showing, this returns early and needsReload
        // stays true for onVisibleChange.
        rebuildTabs();

    }

    private void applyTargetIndex() {
        // Arguments are read only on the first call; later rebuilds restore the same index even if
        // the group list has since changed.
        if (pendingArguments) {
            pendingArguments = false;
            Bundle arguments = getArguments();
            if (arguments != null) {
                int groupId = arguments.getInt("group_id");
                // Gives -1 when no current group has that id.
                targetIndex = indexOfGroup(groupId);
                stockId = arguments.getString("stock_id");
            }
        }
        viewPager.setCurrentItem(targetIndex);
        tabLayout.onPageSelected(targetIndex);
    }

    private void rebuildTabs() {
        if (!isShowing()) {
            return;
        }

        groups.clear();

        needsReload=false;

        List groupList = SingleManager.getOptStockManager().getGroupList();
        // without US market support, drop group id 2
        if (!SingleManager.getFeatureStrategy().isSupportFeature(Feature.MARKET_US)) {
            // The loop breaks right after the remove, so the for-each iterator is not advanced
            // over the changed list.
            for (OptGroup group : (List<OptGroup>) groupList) {
                if (group.getId() == 2) {
                    groupList.remove(group);
                    break;
                }
            }
        }

        removeExcludedGroups(groupList);

        groups.addAll(groupList);

        // stockId is filled from the arguments only in applyTargetIndex below, so this call passes
        // the value left by any earlier rebuild.
        adapter = new OptStockEditGroupAdapter(getChildFragmentManager(), groups, stockId);

        viewPager.setAdapter(adapter);

        tabLayout.setViewPager(viewPager);

        applyTargetIndex();
    }

    private void removeExcludedGroups(List groupList) {
        Iterator iterator = groupList.iterator();
        while (iterator.hasNext()) {
            OptGroup group = (OptGroup) iterator.next();
            if (group.getId() == 4 || group.getId() == 5) {
                iterator.remove();
            }
        }
    }

    /**
     * A linear scan over the current groups; returns -1 when the list is empty or no group
     * matches, for example id 4, which is always removed.
     */
    public int indexOfGroup(int groupId) {
        if (Check.isNotEmpty(groups)) {
            for (int index = 0; index < groups.size(); index++) {
                if (groupId == ((OptGroup) groups.get(index)).getId()) {
                    return index;
                }
            }
        }
        return -1;
    }


    @Override
    protected void onVisibleChange(boolean isVisibleToUser) {
        if (isShowing()) {
            // Rebuilds only when flagged or when the pager has no child views; becoming hidden
            // does nothing.
            if (needsReload || viewPager.getChildCount() == 0) {
                rebuildTabs();
            }
        }
    }
}

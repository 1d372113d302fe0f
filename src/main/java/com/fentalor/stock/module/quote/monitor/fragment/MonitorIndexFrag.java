/*
 * Tab page at index 3 that tracks one index of the current market. loadData requests the index
 * list and keeps only the entries for this fragment's market. On the first success it turns them
 * into type 6 items, picks a default by name for the market, and tags it on the key view. Later
 * loads only copy each index's num onto the item with the same code. Tapping the key view opens a
 * dropdown of all items; choosing one swaps the tag and text, clears signalList, shows loading and
 * reloads.
 */
package com.fentalor.stock.module.quote.monitor.fragment;

import android.view.View;
import android.widget.TextView;

import binding.ViewClicks;
import kotlin.Unit;
import observer.ResponseObserver;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.monitor.api.bean.MonitorItem;
import com.fentalor.stock.module.quote.monitor.api.bean.MonitorItemBase;
import com.fentalor.stock.module.quote.monitor.api.response.IndexListResponse;
import com.fentalor.stock.module.quote.monitor.api.response.MonitorIndexBean;
import com.fentalor.stock.module.quote.monitor.view.MonitorListPopup;
import com.fentalor.stock.module.quote.stockquote.views.BasePopup;
import com.fentalor.stock.utils.ResUtils;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.utils.UIUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 指数跟踪
 */
public class MonitorIndexFrag extends MonitorSubBaseFrag {
    /**
     * Raw list of MonitorItem values, built from the first non-empty index response and kept
     * across reloads.
     */
    private List monitorItems;

    @Override
    public int getTabIndex() {
        return 3;
    }

    @Override
    public void loadData() {

        loader.getIndexList(0)
                .compose(bindToLifecycle())
                .subscribe(new ResponseObserver<BaseResponse<IndexListResponse>>() {
                    @Override
                    public void onNext(BaseResponse<IndexListResponse> baseResponse) {
                        super.onNext(baseResponse);
                        if (baseResponse.isSuccess()) {
                            //按当前市场获取指数数据，作为指数跟踪数据
                            List<MonitorIndexBean> indexBeans = baseResponse.getData().getIndexBeansByMarket(market);
                            // A missing or empty list for this market returns early, so
                            // startRefreshTimer is not called for that load.
                            if (indexBeans == null || indexBeans.isEmpty()) {
                                return;
                            }
                            if (monitorItems == null) {
                                List<MonitorItemBase> beans = new ArrayList<>();
                                //创建 index bean
                                for (MonitorIndexBean indexBean : indexBeans) {
                                    MonitorItem monitorItem = new MonitorItem(indexBean.getName(), indexBean.getCode(), 6, 0, indexBean.getNum());
                                    beans.add(monitorItem);
                                }
                                monitorItems = beans;
                                // Falls back to the first item when no name matches; the list
                                // cannot be empty here because of the check above.
                                MonitorItemBase monitorIndexBean = findMarketIndex(market);
                                if (monitorIndexBean == null) {
                                    monitorIndexBean = (MonitorItem) monitorItems.get(0);
                                }
                                switchView.getKeyTv().setTag(monitorIndexBean);
                                switchView.setIndicatorText(monitorIndexBean.getName());
                            } else {
                                for (MonitorIndexBean indexBean : indexBeans) {
                                    // Items are matched by code. Items whose code is absent from
                                    // the new response keep their old num, and new codes in the
                                    // response are not added.
                                    for (MonitorItem bean : (List<MonitorItem>) monitorItems) {
                                        if (bean.getCode().equals(indexBean.getCode())) {
                                            bean.setNum(indexBean.getNum());
                                        }
                                    }
                                }
                            }
                            // The timer starts only after a successful response that had entries
                            // for this market.
                            startRefreshTimer();
                        }
                    }
                });
    }

    /**
     * 找一个市场指数，作为默认显示
     *
     * @param market 市场
     */
    private MonitorItem findMarketIndex(String market) {
        // Covers calls made before loadData has built the list.
        if (monitorItems == null || monitorItems.isEmpty()) {
            return null;
        }

        // Each branch does a substring test of the item name against a string resource and returns
        // the first item that contains it.
        if ("hk".equals(market)) {
            for (MonitorItem indexBean : (List<MonitorItem>) monitorItems) {
                if (indexBean.getName().contains(getResources().getString(R.string.hsi_index))) {
                    return indexBean;
                }
            }
        } else if ("us".equals(market)) {
            for (MonitorItem indexBean : (List<MonitorItem>) monitorItems) {
                // For us, either of two name strings counts as a match.
                if (indexBean.getName().contains(getResources().getString(R.string.usDJIA_1)) || indexBean.getName().contains(getResources().getString(R.string.usDJIA_2))) {
                    return indexBean;
                }
            }
        } else if ("hs".equals(market)) {
            for (MonitorItem indexBean : (List<MonitorItem>) monitorItems) {
                if (indexBean.getName().contains(getResources().getString(R.string.sh_index))) {
                    return indexBean;
                }
            }
        }
        // Any other market, or no match, gives null; loadData then uses the first item instead.
        return null;
    }

    @Override
    protected void initViews() {
        // The switch layout is hidden here, and the key text view becomes the dropdown trigger,
        // with a 12 dp arrow on its right.
        switchView.setSwitchLayoutVisibility(View.GONE);
        TextView keyTv = switchView.getKeyTv();
        keyTv.setCompoundDrawablePadding(UIUtil.dip2px(4.0F));
        ResUtils.setRightDrawableFromRes(mActivity, keyTv, R.drawable.ic_pull_down_gray, UIUtil.dip2px(12.0F), UIUtil.dip2px(12.0F));
        ViewClicks.clicks(keyTv)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new ResponseObserver<Unit>() {
                    @Override
                    public void onNext(Unit clickEvent) {
                        super.onNext(clickEvent);
                        // The popup receives the currently tagged item, which is null if no index
                        // data has loaded yet.
                        MonitorListPopup popup = new MonitorListPopup(mActivity, (MonitorItem) keyTv.getTag(), new BasePopup.OnItemSelectListener<MonitorItem>() {
                            @Override
                            public void onItemSelect(int position, MonitorItem data) {
                                keyTv.setTag(data);
                                keyTv.setText(data.getName());
                                // The switch follows the chosen item's status, even though its
                                // layout is hidden on this page.
                                switchView.setOpen(data.getStatus() == 1);
                                signalList.clear();
                                stateLayout.showLoadingView();
                                reload();
                            }
                        });
                        popup.setAlphaBack(true);
                        // monitorItems can still be null if no index data has arrived, and it is
                        // passed to the popup as is.
                        popup.setData(monitorItems);
                        popup.showAsDropDown(keyTv);
                    }
                });
    }
}

/*
 * Shows a single push-monitor switch for new-stock alerts in the current market. The switch is
 * backed by one "all" MonitorItem of type 3. loadData builds that item once, binds it to the
 * switch through the key text view's tag, then fetches the push settings and copies the matching
 * server status into both the item and the switch. Taps on the switch layout are throttled and
 * gated on this market's quote permission before they flip the switch. The checked-change listener
 * sends updatePushSetting only when the new state differs from the item's stored status.
 */
package com.fentalor.stock.module.quote.monitor.fragment;

import android.view.View;
import android.widget.CompoundButton;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.monitor.api.bean.MonitorItem;
import com.fentalor.stock.module.quote.monitor.api.response.PushSettingListResponse;
import com.fentalor.stock.module.quote.monitor.view.IndicatorSwitchView;
import com.fentalor.stock.utils.ResourceUtil;
import com.fentalor.stock.utils.tip.Tip;
import com.yx.basic.common.SingleManager;
import com.yx.basic.model.http.engine.base.BaseResponse;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import binding.ViewClicks;
import kotlin.Unit;
import observer.ResponseObserver;

/**
 * 我的-智能监控-新股
 */
public class MonitorNewStockFrag extends MonitorSubBaseFrag {

    @Override
    protected void initViews() {
        switchView.setSwitchLayoutVisibility(View.GONE);
        switchView.setListener(this::showHoldPushTips);
        // The switch itself ignores taps, so every toggle goes through the throttled layout click
        // below, where the permission check runs.
        switchView.getSwitch().setClickable(false);
        // throttleFirst keeps the first click in each 500 ms window and drops the rest, so a quick
        // double tap toggles only once.
        ViewClicks.clicks(switchView.getSwitchLayout())
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new ResponseObserver() {
                    @Override
                    public void onNext(Object o) {
                        onSwitchClicked((Unit) o);
                    }

                    public void onSwitchClicked(Unit event) {
                        super.onNext(event);
                        // A permission level below 2 for this market shows a tip instead of
                        // toggling; for example, level 1 leaves the switch unchanged.
                        if (SingleManager.getUserInfo().getQuotePermission(market) < 2) {
                            Tip.showTipDialog(mActivity, getResources().getString(R.string.monitor_quote_permission_describe_tips));
                        } else {
                            if (switchView.isOpen()) {
                                switchView.setOpen(false);
                            } else {
                                switchView.setOpen(true);
                            }
                        }
                    }
                });

        switchView.setOnCheckedChangeListener(new IndicatorSwitchView.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Object tag = switchView.getKeyTv().getTag();
                if (tag instanceof MonitorItem) {
                    MonitorItem item = (MonitorItem) tag;
                    // Status 1 means on and 0 means off. When they already agree, the change came
                    // from stored data (loadData sets the item's status before calling setOpen),
                    // so no request is sent.
                    if (item.getStatus() == (isChecked ? 1 : 0)) {
                        return;
                    }
                    // Type 3 is the same code the item was built with and the one loadData filters
                    // on.
                    updatePushSetting(isChecked, item, 3);
                }

            }
        });
    }

    private void showHoldPushTips(View v) {
        Tip.showTipDialog(mActivity, ResourceUtil.getStringFromTop(R.string.monitor_hold_push_tips));
    }

    @Override
    public int getTabIndex() {
        return 2;
    }

    @Override
    public void loadData() {
        // The item is created only on the first call. Later calls reuse it, so the tag bound to
        // the key text view stays the same object that the listener reads.
        if (stocks == null) {
            stocks = new ArrayList<>();
            stocks.add(new MonitorItem(getResources().getString(R.string.all), market, 3, 0));
            switchView.setOpen(stocks.get(0).getStatus() == 1);
            switchView.getKeyTv().setTag(stocks.get(0));
            switchView.setIndicatorText(stocks.get(0).getName());
        }
        loader.getPushSettingList().compose(bindToLifecycle()).subscribe(new ResponseObserver<BaseResponse<PushSettingListResponse>>() {
            @Override
            public void onNext(BaseResponse<PushSettingListResponse> baseResponse) {
                super.onNext(baseResponse);
                if (baseResponse != null && baseResponse.isSuccess()) {
                    // Scans for the type-3 entry and, inside it, takes the first sub-entry whose
                    // identifier equals market. If that entry has no match, or no type-3 entry
                    // exists, the switch keeps its current state.
                    for (PushSettingListResponse.ListBean listBean : baseResponse.getData().getList()) {
                        if (listBean.getType() == 3) {
                            for (PushSettingListResponse.ListBean.ListSubBean subBean : listBean.getList()) {
                                if (subBean.getIdentifier().equals(market)) {
                                    stocks.get(0).setStatus(subBean.getStatus());
                                    switchView.setOpen(subBean.getStatus() == 1);
                                    return;
                                }
                            }
                            return;
                        }
                    }
                }
            }
        });
        // Runs on every loadData call, right after the request is subscribed and regardless of its
        // outcome.
        startRefreshTimer();
    }
}

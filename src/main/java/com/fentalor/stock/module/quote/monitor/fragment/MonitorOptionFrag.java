/*
 * Shows a single "all" push switch for the user's option-list stocks, stored as a type-0
 * MonitorItem with an empty identifier. Turning the switch off happens at once, while turning it
 * on first needs a confirm dialog. The checked-change listener sends updatePushSetting only when
 * the new state differs from the item's status. loadData syncs the item and switch from the type-0
 * push setting, or resets both to off when a successful response has none. getOptStockIds returns
 * the ids of the option list, dropping HK stocks when HK quote permission is 1 or lower.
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
import com.yx.quote.domainmodel.model.Stock;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import binding.ViewClicks;
import kotlin.Unit;
import observer.ResponseObserver;

/**
 * 我的-智能监控-自选
 */
public class MonitorOptionFrag extends MonitorSubBaseFrag {

    @Override
    protected void initViews() {
        switchView.setListener(this::showHoldPushTips);
        // Direct taps on the switch are disabled so that every change passes through the throttled
        // handler and its confirm step.
        switchView.getSwitch().setClickable(false);
        // Only the first click in each 500 ms window is handled.
        ViewClicks.clicks(switchView.getSwitchLayout())
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new ResponseObserver() {
                    @Override
                    public void onNext(Object o) {
                        onSwitchClicked((Unit) o);
                    }

                    public void onSwitchClicked(Unit event) {
                        super.onNext(event);
                        // Turning off needs no confirmation; only the off-to-on path shows a
                        // dialog.
                        if (switchView.isOpen()) {
                            switchView.setOpen(false);
                        } else {
                            // 开启前先弹窗确认
                            Tip.showConfirmDialog(mActivity, ResourceUtil.getStringFromTop(R.string.monitor_industry_push_open_tips), this::enableSwitch, this::noOp);
                        }

                    }

                    // Used as the cancel action, so dismissing the dialog leaves the switch off.
                    private void noOp() {
                    }

                    // Runs only when the user confirms the dialog.
                    private void enableSwitch() {
                        switchView.setOpen(true);
                    }
                });

        switchView.setOnCheckedChangeListener(new IndicatorSwitchView.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Object tag = switchView.getKeyTv().getTag();
                if (tag instanceof MonitorItem) {
                    MonitorItem item = (MonitorItem) tag;
                    // Matching status means the change came from synced data rather than the user,
                    // so no request is sent.
                    if (item.getStatus() == (isChecked ? 1 : 0)) {
                        return;
                    }
                    // Type 0 matches the item's type and the entry that loadData reads.
                    updatePushSetting(isChecked, item, 0);
                }
            }
        });
    }

    private void showHoldPushTips(View v) {
        Tip.showTipDialog(mActivity, ResourceUtil.getStringFromTop(R.string.monitor_hold_push_tips));
    }

    @Override
    public int getTabIndex() {
        return 5;
    }

    @Override
    public void loadData() {
        if (stocks == null) {
            stocks = new ArrayList<>();
            // The empty identifier is used because this one setting covers all option stocks
            // rather than a single market.
            stocks.add(new MonitorItem(getResources().getString(R.string.all), "", 0, 0));
            switchView.setOpen(stocks.get(0).getStatus() == 1);
            switchView.getKeyTv().setTag(stocks.get(0));
            switchView.setIndicatorText(stocks.get(0).getName());
        }
        loader.getPushSettingList().compose(bindToLifecycle()).subscribe(new ResponseObserver<BaseResponse<PushSettingListResponse>>() {
            @Override
            public void onNext(BaseResponse<PushSettingListResponse> baseResponse) {
                super.onNext(baseResponse);
                if (baseResponse != null && baseResponse.isSuccess()) {
                    for (PushSettingListResponse.ListBean listBean : baseResponse.getData().getList()) {
                        // Every sub-entry of the type-0 entry overwrites the status, so the last
                        // one wins; for example, statuses [1, 0] end with the switch off. An empty
                        // sub-list returns without any change.
                        if (listBean.getType() == 0) {
                            for (PushSettingListResponse.ListBean.ListSubBean subBean : listBean.getList()) {
                                stocks.get(0).setStatus(subBean.getStatus());
                                switchView.setOpen(subBean.getStatus() == 1);
                            }
                            return;
                        }
                    }
                    // Reached only on a successful response with no type-0 entry. A failed
                    // response leaves the item and switch as they were.
                    stocks.get(0).setStatus(0);
                    switchView.setOpen(false);
                }
            }
        });
        startRefreshTimer();
    }

    @Override
    protected ArrayList getOptStockIds() {
        // For example, at level 1 a list holding one HK stock and one non-HK stock returns only
        // the non-HK id. At level 2 or above, both ids are returned.
        boolean show500Prompt = SingleManager.getUserInfo().getQuotePermission("hk") <= 1;
        // Reads the stock list that the option stock manager returns for argument 0, and keeps the
        // list's order in the result.
        List<Stock> list = SingleManager.getOptStockManager().getStocks(0);
        ArrayList<String> list1 = new ArrayList<>();
        for (Stock stock : list) {
            if (show500Prompt && stock.isHKStock()) {
                continue;
            }
            list1.add(stock.getId());
        }
        return list1;
    }
}

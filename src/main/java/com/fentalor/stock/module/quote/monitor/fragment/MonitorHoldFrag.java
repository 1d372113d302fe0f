/*
 * Tab page at index 4 with one push toggle, stored under type 5 in the push settings. On its first
 * call, loadData builds a one-item list with an "all" item and ties it to the switch view through
 * the key view's tag. It then fetches the push setting list and copies the type 5 status into both
 * the item and the switch. A tap on the switch layout turns the toggle off at once, but turning it
 * on needs a confirmation first. The checked-change listener calls updatePushSetting only when the
 * new state differs from the item's status.
 */
package com.fentalor.stock.module.quote.monitor.fragment;

import android.view.View;
import android.widget.CompoundButton;

import binding.ViewClicks;
import kotlin.Unit;
import observer.ResponseObserver;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.monitor.api.bean.MonitorItem;
import com.fentalor.stock.module.quote.monitor.api.response.PushSettingListResponse;
import com.fentalor.stock.module.quote.monitor.view.IndicatorSwitchView;
import com.fentalor.stock.utils.ResUtils;
import com.fentalor.stock.utils.tip.Tip;
import com.yx.basic.model.http.engine.base.BaseResponse;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class MonitorHoldFrag extends MonitorSubBaseFrag {
    /**
     * Raw list that holds exactly one MonitorItem in this class; it stays null until the first
     * loadData.
     */
    private java.util.List monitorItems;


    @Override
    public int getTabIndex() {
        return 4;
    }

    @Override
    public void loadData() {

        if (monitorItems == null) {
            //创建默认的"全部"项
            monitorItems = new ArrayList();
            monitorItems.add(new MonitorItem(getResources().getString(R.string.all), "", 5, 0));
            // The switch starts from the new item's status, and the tag lets the change listener
            // find the item later.
            switchView.setOpen(((MonitorItem) monitorItems.get(0)).getStatus() == 1);
            switchView.getKeyTv().setTag(monitorItems.get(0));
            switchView.setIndicatorText(((MonitorItem) monitorItems.get(0)).getName());
        }

        loader.getPushSettingList()
                .compose(bindToLifecycle())
                .subscribe(new ResponseObserver<BaseResponse<PushSettingListResponse>>() {
                    @Override
                    public void onNext(BaseResponse<PushSettingListResponse> baseResponse) {
                        super.onNext(baseResponse);
                        if (baseResponse != null && baseResponse.isSuccess()) {
                            PushSettingListResponse pushSettingListBean = baseResponse.getData();
                            for (PushSettingListResponse.ListBean listBean : pushSettingListBean.getList()) {
                                // Only the first type 5 entry is used. If it has several
                                // sub-entries, the last one's status wins, and the return skips
                                // the reset below.
                                if (listBean.getType() == 5) {
                                    for (PushSettingListResponse.ListBean.ListSubBean listSubBean : listBean.getList()) {
                                        ((MonitorItem) monitorItems.get(0)).setStatus(listSubBean.getStatus());
                                        switchView.setOpen(listSubBean.getStatus() == 1);
                                    }
                                    return;
                                }
                            }
                            ((MonitorItem) monitorItems.get(0)).setStatus(0);
                            switchView.setOpen(false);
                        }
                    }
                });
        // Called right after subscribing, without waiting for the response.
        startRefreshTimer();
    }

    @Override
    protected void initViews() {
        //处理问号文字弹框
        switchView.setListener(v -> showPushTips(v));
        // The switch widget itself ignores taps, so user toggles go through the layout clicks
        // below.
        switchView.getSwitch().setClickable(false);
        ViewClicks.clicks(switchView.getSwitchLayout())
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new ResponseObserver<Unit>() {
                    @Override
                    public void onNext(Unit clickEvent) {
                        super.onNext(clickEvent);
                        if (switchView.isOpen()) {
                            switchView.setOpen(false);
                        } else {
                            Tip.showConfirmDialog(mActivity, ResUtils.getStringFromTop(R.string.monitor_industry_push_open_tips), () -> onOpenConfirmed(), () -> onOpenCancelled());
                        }
                    }

                    private void onOpenConfirmed() {
                        switchView.setOpen(true);
                    }

                    private void onOpenCancelled() {
                        //不处理
                    }
                });

        switchView.setOnCheckedChangeListener(new IndicatorSwitchView.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton btn, boolean checked) {
                Object tag = switchView.getKeyTv().getTag();
                if (tag instanceof MonitorItem) {
                    MonitorItem indexBean = (MonitorItem) tag;
                    // Example: status 1 with checked true compares 1 to 1 and returns. Because
                    // loadData sets the status before calling setOpen, a listener call from there
                    // also returns here.
                    if (indexBean.getStatus() == (checked ? 1 : 0)) {
                        //状态相同，无需更新
                        return;
                    }
                    updatePushSetting(checked, indexBean, 5);
                }
            }
        });
    }

    /**
     * 显示推送的文案
     */
    private void showPushTips(View vv) {
        Tip.showTipDialog(mActivity, ResUtils.getStringFromTop(R.string.monitor_hold_push_tips));
    }
}

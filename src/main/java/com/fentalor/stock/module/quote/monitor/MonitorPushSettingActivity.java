/*
 * Lets the user choose how monitor alerts are pushed and which signals trigger them, and saves
 * each change to the server through MonitorLoader. initBaseView finds the views and starts two
 * loads. The push-setting load sets the App/WeChat pair and the All/Smart area radios. The signal
 * load builds one switch group per server group. The App/WeChat clicks and area changes each post
 * one setting. Any switch toggle rebuilds and posts the full set of open signals, read back from
 * the view tags, so the views are the source of truth for what is saved.
 */
package com.fentalor.stock.module.quote.monitor;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.monitor.api.MonitorLoader;
import com.fentalor.stock.module.quote.monitor.api.request.MonitorPushSettingRequestBody;
import com.fentalor.stock.module.quote.monitor.api.request.MonitorSignalSettingRequestBody;
import com.fentalor.stock.module.quote.monitor.api.response.PushSettingListResponse;
import com.fentalor.stock.module.quote.monitor.api.response.PushSignalSettingListResponse;
import com.fentalor.stock.module.quote.monitor.view.IndicatorSwitchView;
import com.fentalor.stock.module.web.CommonWebViewActivity;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.TitleBar;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.common.HttpDomainPath;
import com.yx.basic.common.SingleManager;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.utils.UIUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import binding.ViewClicks;
import observer.ResponseObserver;

public class MonitorPushSettingActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {

    private MonitorLoader monitorLoader = new MonitorLoader();
    private TextView appRadio;
    private TextView wechatRadio;
    private LinearLayout switchContainer;
    private RadioButton allRadio;
    private RadioButton smartRadio;
    private RadioGroup pushAreaGroup;
    private TitleBar titleBar;
    private TextView smartDescribe;

    /**
     * Entries of type 4 drive the WeChat channel and entries of type 2 drive the Smart area.
     * Inside each entry the loop overwrites the state, so the last sub-item decides it.
     */
    private void loadPushSettings() {
        monitorLoader.getPushSettingList().compose(bindToLifecycle()).subscribe(new ResponseObserver() {
            @Override
            public void onNext(Object o) {
                onNext((BaseResponse) o);
            }

            public void onNext(BaseResponse baseResponse) {
                super.onNext(baseResponse);
                if (baseResponse != null && baseResponse.isSuccess()) {
                    PushSettingListResponse pushSettingListResponse = (PushSettingListResponse) baseResponse.getData();
                    for (PushSettingListResponse.ListBean listBean : pushSettingListResponse.getList()) {
                        if (listBean.getType() == 4) {
                            for (PushSettingListResponse.ListBean.ListSubBean listSubBean : listBean.getList()) {
                                wechatRadio.setSelected(listSubBean.getStatus() == 1);
                            }
                        } else if (listBean.getType() == 2) {
                            for (PushSettingListResponse.ListBean.ListSubBean listSubBean : listBean.getList()) {
                                smartRadio.setChecked(listSubBean.getStatus() == 1);
                            }
                        }
                    }
                    // App and WeChat are kept mutually exclusive, as are All and Smart. Example: a
                    // type-4 status of 1 selects WeChat and deselects App.
                    appRadio.setSelected(!wechatRadio.isSelected());
                    allRadio.setChecked(!smartRadio.isChecked());
                    // The area listener is attached only after the radios reflect the server
                    // state. The setChecked above therefore posts nothing back, and after a failed
                    // load area changes are never posted.
                    bindPushAreaListener();
                }
            }
        });
    }

    private void loadSignalSettings() {
        monitorLoader.getSignalSettingList().compose(bindToLifecycle()).subscribe(new ResponseObserver() {
            @Override
            public void onNext(Object o) {
                onNext((BaseResponse) o);
            }

            public void onNext(BaseResponse baseResponse) {
                super.onNext(baseResponse);
                if (baseResponse.isSuccess()) {
                    PushSignalSettingListResponse response = (PushSignalSettingListResponse) baseResponse.getData();
                    List<PushSignalSettingListResponse.SignalSettingBean.GroupBean> list = response.getList().getGroup();
                    // An empty or missing group list leaves the switch container as the layout
                    // defines it.
                    if (list != null && list.size() > 0) {
                        populateSignalGroups(list);
                    }
                }
            }
        });
    }

    /**
     * Each group becomes a vertical LinearLayout tagged with its groupId. It holds a label
     * followed by one IndicatorSwitchView per signal, tagged with the signal id.
     * buildSignalRequest relies on both tags, and switchContainer is only assigned here.
     */
    private void populateSignalGroups(List list) {
        switchContainer = findViewById(R.id.mSwitchContainerLayout);
        // Clearing first means a repeated load replaces the groups instead of appending
        // duplicates.
        switchContainer.removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            PushSignalSettingListResponse.SignalSettingBean.GroupBean groupBean = (PushSignalSettingListResponse.SignalSettingBean.GroupBean) list.get(i);
            int groupId = groupBean.getGroupId();
            LinearLayout linearLayout = createGroupLayout(groupId);
            switchContainer.addView(linearLayout);
            linearLayout.addView(createConditionLabel(i, groupBean));
            for (PushSignalSettingListResponse.SignalSettingBean.GroupBean.SignalBean signalBean : groupBean.getSignal()) {
                // Signals with ids 10 and 13 get no switch, so they can never appear in a saved
                // selection.
                if (signalBean.getSignalId() != 10 && signalBean.getSignalId() != 13) {
                    signalBean.setGroupId(groupId);
                    IndicatorSwitchView indicatorSwitchView = new IndicatorSwitchView(this);
                    // A signal starts open when its default flag is 1.
                    indicatorSwitchView.setOpen(signalBean.getDefult() == 1 ? true : false);
                    indicatorSwitchView.setIndicatorText(signalBean.getSignalName());
                    indicatorSwitchView.setIndicatorTextColor(R.color.monitor_default_text_Color);
                    indicatorSwitchView.setIndicatorTextSize(R.dimen.sp_14);
                    // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, height set by
                    // content.
                    indicatorSwitchView.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
                    indicatorSwitchView.setIndicatorSwitchLayoutHeight(UIUtil.dip2px(50.0f));
                    indicatorSwitchView.setTag(Integer.valueOf(signalBean.getSignalId()));
                    indicatorSwitchView.setOnCheckedChangeListener((buttonView, isChecked) -> {
                        onSignalToggled(signalBean, buttonView, isChecked);
                    });
                    linearLayout.addView(indicatorSwitchView);
                }
            }
        }
    }

    /**
     * Sends the open state of every switch in every group, not only the toggled one, because the
     * request body carries the whole selection. Only a successful response copies the new state
     * into the bean's default flag.
     */
    private void saveSignalSetting(CompoundButton buttonView, PushSignalSettingListResponse.SignalSettingBean.GroupBean.SignalBean signalBean, boolean isChecked) {
        MonitorSignalSettingRequestBody signalSetting = buildSignalRequest();
        monitorLoader.postSignalSetting(signalSetting).compose(bindToLifecycle()).subscribe(new ResponseObserver() {
            @Override
            public void onNext(Object o) {
                onNext((BaseResponse) o);
            }

            public void onNext(BaseResponse baseResponse) {
                super.onNext(baseResponse);
                if (baseResponse.isSuccess()) {
                    signalBean.setDefult(isChecked ? 1 : 0);
                }
            }

            @Override
            public void onError(Throwable t) {
                super.onError(t);
            }
        });
    }

    private void onSignalToggled(PushSignalSettingListResponse.SignalSettingBean.GroupBean.SignalBean signalBean, CompoundButton buttonView, boolean isChecked) {
        saveSignalSetting(buttonView, signalBean, isChecked);
    }

    /**
     * The Integer tag is cast back in buildSignalRequest to name the group in the request.
     */
    private LinearLayout createGroupLayout(int groupId) {
        LinearLayout linearLayout = new LinearLayout(this);
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(linearLayoutParams);
        linearLayout.setTag(Integer.valueOf(groupId));
        return linearLayout;
    }

    private TextView createConditionLabel(int pos, PushSignalSettingListResponse.SignalSettingBean.GroupBean groupBean) {
        TextView textView = new TextView(this);
        textView.setText(getResources().getString(R.string.push_condition_setting));
        textView.setTextColor(getResources().getColor(R.color.monitor_third_text_Color));
        // getDimension returns pixels and the paint takes pixels, so the sp_14 resource is applied
        // at its scaled size.
        textView.getPaint().setTextSize(getResources().getDimension(R.dimen.sp_14));
        ViewGroup.MarginLayoutParams marginLayoutParams = new LinearLayout.LayoutParams(-2, -2);
        // Margins of 30 dp above and 14 dp below separate each group's label from the previous
        // group's switches.
        marginLayoutParams.setMargins(0, UIUtil.dip2px(30.0f), 0, UIUtil.dip2px(14.0f));
        textView.setLayoutParams(marginLayoutParams);
        return textView;
    }

    private void setupTitleRightClick() {
        titleBar = findViewById(R.id.title_bar);
        ViewClicks.clicks(titleBar.getRightView()).throttleFirst(500L, TimeUnit.MILLISECONDS).subscribe(new ResponseObserver() {
            @Override
            public void onNext(Object o) {
                super.onNext(o);
                startActivity(new Intent(MonitorPushSettingActivity.this, MyMonitorPushActivity.class));
            }
        });
    }

    /**
     * Walks the group layouts in order, and within each collects the tags of open switches. The
     * label TextView is skipped by the instanceof check. A group with no open switch is left out.
     * Example: group 7 with switches 1 open, 2 closed and 3 open yields {groupId 7, signalId [1,
     * 3]}. If every switch is closed, the list is empty.
     */
    private MonitorSignalSettingRequestBody buildSignalRequest() {
        MonitorSignalSettingRequestBody requestBody = new MonitorSignalSettingRequestBody();
        List<MonitorSignalSettingRequestBody.SignalSettingListBean> signalSettingListBeans = new ArrayList<>();
        for (int i = 0; i < switchContainer.getChildCount(); i++) {
            // The cast holds because populateSignalGroups adds only LinearLayouts to this
            // container.
            LinearLayout linearLayout = (LinearLayout) switchContainer.getChildAt(i);
            List<Integer> signalIds = new ArrayList<>();
            for (int j = 0; j < linearLayout.getChildCount(); j++) {
                View view = linearLayout.getChildAt(j);
                if (view instanceof IndicatorSwitchView) {
                    IndicatorSwitchView indicatorSwitchView = (IndicatorSwitchView) view;
                    if (indicatorSwitchView.isOpen()) {
                        signalIds.add((Integer) indicatorSwitchView.getTag());
                    }
                }
            }
            if (signalIds.size() > 0) {
                MonitorSignalSettingRequestBody.SignalSettingListBean signalSettingListBean = new MonitorSignalSettingRequestBody.SignalSettingListBean();
                signalSettingListBean.setGroupId((Integer) linearLayout.getTag());
                signalSettingListBean.setSignalId(signalIds);
                signalSettingListBeans.add(signalSettingListBean);
            }
        }
        requestBody.setList(signalSettingListBeans);
        return requestBody;
    }

    private void bindPushAreaListener() {
        pushAreaGroup.setOnCheckedChangeListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_monitor_push_setting_layout;
    }

    /**
     * The type picks the setting, matching the load: 4 is the push channel and 2 is the push area.
     * The flag maps to status 1 or 0 in a single-entry list, so for type 4 true means WeChat and
     * for type 2 true means Smart. Both outcomes are shown with showErrorToast. A failure includes
     * the response code in the formatted message.
     */
    protected void postPushSetting(boolean smartEnabled, int type) {
        int status = 1;
        List<MonitorPushSettingRequestBody.PushSettingListBean> list = new ArrayList();
        MonitorPushSettingRequestBody.PushSettingListBean pushSubBean = new MonitorPushSettingRequestBody.PushSettingListBean();
        if (!smartEnabled) {
            status = 0;
        }
        pushSubBean.setStatus(status);
        list.add(pushSubBean);
        monitorLoader.postPushSetting(new MonitorPushSettingRequestBody(type, list)).compose(bindToLifecycle()).subscribe(new ResponseObserver() {
            @Override
            public void onNext(Object o) {
                onNext((BaseResponse) o);
            }

            public void onNext(BaseResponse baseResponse) {
                super.onNext(baseResponse);
                if (baseResponse.isSuccess()) {
                    Tip.showErrorToast(getResources().getString(R.string.set_success));
                } else {
                    Tip.showErrorToast(String.format(getResources().getString(R.string.setting_fail_whith_error_code), baseResponse.getCode()));
                }
            }
        });
    }


    @Override
    protected void initBaseView() {
        super.initBaseView();
        setupTitleRightClick();
        this.appRadio = findViewById(R.id.mAppRb);
        this.wechatRadio = findViewById(R.id.mWeChatRb);
        // These views must be found before the loads below start, because their callbacks read and
        // set them.
        this.pushAreaGroup = findViewById(R.id.mPushAreaGroup);
        this.allRadio = findViewById(R.id.mPushAreaAllRb);
        this.smartRadio = findViewById(R.id.mPushAreaSmartRb);
        this.smartDescribe = findViewById(R.id.tv_smart_describe);
        loadPushSettings();
        loadSignalSettings();
        this.appRadio.setOnClickListener(this);
        this.wechatRadio.setOnClickListener(this);
        smartDescribe.setOnClickListener(this);
    }


    /**
     * All posts status 0 and Smart posts status 1, both under type 2. Other ids post nothing.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.mPushAreaAllRb) {
            this.postPushSetting(false, 2);
            return;
        }
        if (checkedId == R.id.mPushAreaSmartRb) {
            this.postPushSetting(true, 2);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * The channel views use the selected state as their radio mark. Tapping the one already
     * selected returns early, so no duplicate request is sent.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.mAppRb) {
            if (appRadio.isSelected()) {
                return;
            }
            wechatRadio.setSelected(false);
            appRadio.setSelected(true);
            postPushSetting(false, 4);
        } else if (id == R.id.mWeChatRb) {
            if (wechatRadio.isSelected()) {
                return;
            } else if (SingleManager.getUserInfo().isBindWeChat()) {
                wechatRadio.setSelected(true);
                appRadio.setSelected(false);
                postPushSetting(true, 4);
            } else {
                CommonWebViewActivity.open(this, "", HttpDomainPath.buildWebUrl("/webapp/market/generator.html?key=binding_wechat"));
            }
        } else if (id == R.id.tv_smart_describe) {
            Tip.showTipDialog(this, getResources().getString(R.string.monitor_smart_describe_tips));
        }
    }
}

/*
 * Builds the screen of monitor push settings and keeps its switches in step with the server. On
 * view setup it reads the cached industry lists and their per-market versions. It asks the server
 * for newer lists, merges any newer markets into the cache, and then loads the push settings. The
 * settings drive the fixed hold and opt switches, name the industry and new-stock entries, and
 * build a switch row for each of those entries. Every switch carries a MonitorItemBase tag holding
 * its last known status. A listener sends a request only when the new checked state differs from
 * that status, and a failed request puts both the status and the switch back.
 */
package com.fentalor.stock.module.quote.monitor;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.fentalor.stock.R;
import com.fentalor.stock.model.storage.sharedpreferences.NewsCache;
import com.fentalor.stock.module.quote.monitor.api.MonitorLoader;
import com.fentalor.stock.module.quote.monitor.api.bean.Industry;
import com.fentalor.stock.module.quote.monitor.api.bean.IndustryLang;
import com.fentalor.stock.module.quote.monitor.api.bean.MonitorItemBase;
import com.fentalor.stock.module.quote.monitor.api.request.MonitorPushSettingRequestBody;
import com.fentalor.stock.module.quote.monitor.api.response.IndusTryListResponse;
import com.fentalor.stock.module.quote.monitor.api.response.PushSettingListResponse;
import com.fentalor.stock.module.quote.monitor.view.IndicatorSwitchView;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.utils.ResourceUtil;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.common.Global;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.utils.UIUtil;

import java.util.ArrayList;
import java.util.List;

import observer.ResponseObserver;

/**
 * 监控的设置页
 */
public class MyMonitorPushActivity extends BaseActivity {
    //持仓 自选的开关
    private IndicatorSwitchView holdOptSwitchView;
    //持仓相关
    private IndicatorSwitchView holdSwitchView;
    //自选相关
    private IndicatorSwitchView optSwitchView;
    //行业数据
    private IndusTryListResponse industryResponse;
    //各个开关的容器
    private LinearLayout switchContainer;

    /**
     * One loader serves all three requests on this screen: the industry list, the setting list and
     * posting a setting.
     */
    private MonitorLoader monitorLoader = new MonitorLoader();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_monitor_my_push_layout;
    }

    @Override
    protected void initBaseView() {
        super.initBaseView();
        holdOptSwitchView = findViewById(R.id.hold_opt_switch_view);
        // The combined hold/opt row only labels the section, so its switch area is hidden.
        holdOptSwitchView.getSwitchLayout().setVisibility(View.GONE);
        holdSwitchView = findViewById(R.id.hold_switch_view);
        optSwitchView = findViewById(R.id.opt_switch_view);
        // The tags start with no status. reloadPushSettings fills in the status from the server
        // before any listener is bound, and the listeners compare against it.
        MonitorItemBase holdItemBase = new MonitorItemBase();
        holdItemBase.setName("hold");
        holdSwitchView.setTag(holdItemBase);
        MonitorItemBase optItemBase = new MonitorItemBase();
        optItemBase.setName("opt");
        optSwitchView.setTag(optItemBase);
        //判断是否需要更新
        getCacheVersion();
    }

    /**
     * 获取缓存中的当前的行业版本
     */
    private void getCacheVersion() {
        // With no cache all three versions stay 0, so a server version above 0 counts as newer and
        // the whole response is taken as the cache.
        int hsV = 0;
        int hkV = 0;
        int usV = 0;
        industryResponse = NewsCache.getIndustryTryList();
        if (industryResponse != null) {
            // The cached versions come from the language entry that matches the current app
            // language.
            hsV = industryResponse.getIndustryLangByLangType(Global.getAppLangType()).getHs().getVersion();
            hkV = industryResponse.getIndustryLangByLangType(Global.getAppLangType()).getHk().getVersion();
            usV = industryResponse.getIndustryLangByLangType(Global.getAppLangType()).getUs().getVersion();
        }
        fetchIndustryList(hsV, hkV, usV);
    }

    /**
     * 获取行业数据
     */
    private void fetchIndustryList(int hsV, int hkV, int usV) {
        // The request carries the local versions. If it fails, settings are loaded only when a
        // cached list exists, so cached industry names can still be used.
        monitorLoader.getIndusTryList(hsV, hkV, usV)
                .compose(bindToLifecycle())
                .subscribe(new ResponseObserver<BaseResponse<IndusTryListResponse>>() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (industryResponse != null) {
                            reloadPushSettings();
                        }
                    }

                    @Override
                    public void onNext(BaseResponse<IndusTryListResponse> response) {
                        super.onNext(response);
                        // A failed or empty response is handled like a network error and falls
                        // back to the cached list.
                        if (response == null || !response.isSuccess()) {
                            if (industryResponse != null) {
                                reloadPushSettings();
                            }
                            return;
                        }
                        IndusTryListResponse data = response.getData();
                        // The cn entry's versions decide whether anything changed. For example,
                        // with cached hs=3, hk=2, us=5 and a response of hs=4, hk=2, us=5, only
                        // the hs lists are replaced.
                        if (data != null && (data.getCn().getHs().getVersion() > hsV
                                || data.getCn().getHk().getVersion() > hkV
                                || data.getCn().getUs().getVersion() > usV)) {
                            // Without a cache the whole response is adopted as it is, for every
                            // language.
                            if (industryResponse == null) {
                                industryResponse = data;
                            } else {
                                // Each newer market is replaced in the cn, en and tc entries
                                // together, so the three languages keep the same version for that
                                // market.
                                if (data.getCn().getHs().getVersion() > hsV) {
                                    industryResponse.getCn().setHs(data.getCn().getHs());
                                    industryResponse.getEn().setHs(data.getEn().getHs());
                                    industryResponse.getTc().setHs(data.getTc().getHs());
                                }
                                if (data.getCn().getUs().getVersion() > usV) {
                                    industryResponse.getCn().setUs(data.getCn().getUs());
                                    industryResponse.getEn().setUs(data.getEn().getUs());
                                    industryResponse.getTc().setUs(data.getTc().getUs());
                                }
                                if (data.getCn().getHk().getVersion() > hkV) {
                                    industryResponse.getCn().setHk(data.getCn().getHk());
                                    industryResponse.getEn().setHk(data.getEn().getHk());
                                    industryResponse.getTc().setHk(data.getTc().getHk());
                                }
                            }
                            // Saving happens only when at least one market was newer. Otherwise
                            // the cache is left untouched.
                            NewsCache.saveIndustryTryList(industryResponse);
                        }
                        // Settings load only after the merge, because industry names are resolved
                        // from industryResponse.
                        reloadPushSettings();
                    }
                });
    }

    private void reloadPushSettings() {
        monitorLoader.getPushSettingList()
                .compose(bindToLifecycle())
                .subscribe(new ResponseObserver<BaseResponse<PushSettingListResponse>>() {

                    @Override
                    public void onNext(BaseResponse<PushSettingListResponse> response) {
                        super.onNext(response);
                        if (response == null || !response.isSuccess()) {
                            return;
                        }

                        // The group type decides handling: 5 drives holdSwitchView, 0 drives
                        // optSwitchView, and 3 and 1 get their names filled in here and rows built
                        // later.
                        final List<PushSettingListResponse.ListBean> list = response.getData().getList();
                        //将行业的名字塞到后边
                        for (PushSettingListResponse.ListBean listBean : list) {
                            if (listBean.getType() == 5) {
                                for (PushSettingListResponse.ListBean.ListSubBean listSubBean : listBean.getList()) {
                                    // Each sub-entry overwrites the switch, so the last entry in
                                    // the group sets the final state. No listener is bound on the
                                    // first load, so this sends nothing.
                                    holdSwitchView.setOpen(listSubBean.getStatus() == 1);
                                    if (holdSwitchView.getTag() instanceof MonitorItemBase) {
                                        final MonitorItemBase itemBase = (MonitorItemBase) holdSwitchView.getTag();
                                        itemBase.setStatus(listSubBean.getStatus());
                                    }
                                }
                            } else if (listBean.getType() == 0) {
                                for (PushSettingListResponse.ListBean.ListSubBean listSubBean : listBean.getList()) {
                                    optSwitchView.setOpen(listSubBean.getStatus() == 1);
                                    if (optSwitchView.getTag() instanceof MonitorItemBase) {
                                        ((MonitorItemBase) optSwitchView.getTag()).setStatus(listSubBean.getStatus());
                                    }
                                }
                            } else if (listBean.getType() == 3) {
                                //新股
                                for (PushSettingListResponse.ListBean.ListSubBean listSubBean : listBean.getList()) {
                                    // The identifier is used as a market key. Keys other than hs,
                                    // hk and us get a null name.
                                    listSubBean.setName(getMarketName(listSubBean.getIdentifier()));
                                }
                            } else if (listBean.getType() == 1) {
                                //行业
                                for (PushSettingListResponse.ListBean.ListSubBean listSubBean : listBean.getList()) {
                                    // Without industry data or a matching language entry the loop
                                    // stops, and names stay as the server sent them.
                                    if (industryResponse == null) {
                                        break;
                                    }
                                    IndustryLang industryLang = industryResponse.getIndustryLangByLangType(Global.getAppLangType());
                                    if (industryLang == null) {
                                        break;
                                    }
                                    // Identifiers that are null or shorter than two characters
                                    // cannot yield a market prefix and are skipped.
                                    if (listSubBean.getIdentifier() == null) {
                                        continue;
                                    }
                                    if (listSubBean.getIdentifier().length() < 2) {
                                        continue;
                                    }
                                    // The first two characters select the market list, and "sh" is
                                    // looked up under "hs". For example, identifier "sh801"
                                    // searches the hs list, and a matching code gets the name "<hs
                                    // stock label>-<industry name>".
                                    String marked = listSubBean.getIdentifier().substring(0, 2);
                                    if ("sh".equals(marked)) {
                                        marked = "hs";
                                    }
                                    final List<Industry> industries = industryLang.getIndustriesByMarket(marked);
                                    if (industries != null) {
                                        for (Industry industry : industries) {
                                            if (industry.getCode().equals(listSubBean.getIdentifier())) {
                                                // A matching code of two characters or fewer leaves
                                                // the name unchanged. Either way the search stops at
                                                // the first match.
                                                if (industry.getCode().length() > 2) {
                                                    final String s = getExchangeName(industry.getCode().substring(0, 2));
                                                    final String format = String.format("%s-%s", s, industry.getName());
                                                    listSubBean.setName(format);
                                                }
                                                break;
                                            }
                                        }
                                    }

                                }
                            }
                        }
                        // Listeners are bound only after every status is applied, and rows are
                        // built last so they pick up the names computed above.
                        bindSwitchListeners();
                        buildSettingViews(list);
                    }
                });
    }

    /**
     * 全是绑定开关的监听
     */
    private void bindSwitchListeners() {
        //持仓
        holdSwitchView.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // A switch without a MonitorItemBase tag cannot be compared, so its change is ignored.
            if (!(holdSwitchView.getTag() instanceof MonitorItemBase)) {
                return;
            }
            MonitorItemBase monitorItemBase = (MonitorItemBase) holdSwitchView.getTag();
            // A status that already matches means the change came from code, such as a rollback or
            // loading, and not from the user, so nothing is sent.
            if (monitorItemBase.getStatus() == (isChecked ? 1 : 0)) {
                return;
            }
            // The hold switch posts type 5 with no identifier.
            applyPushSetting(isChecked, monitorItemBase, 5, holdSwitchView);
        });
        //自选
        optSwitchView.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (!(optSwitchView.getTag() instanceof MonitorItemBase)) {
                return;
            }
            final MonitorItemBase itemBase = (MonitorItemBase) optSwitchView.getTag();
            if (itemBase.getStatus() == (isChecked ? 1 : 0)) {
                return;
            }

            // The opt switch posts type 0 with no identifier.
            applyPushSetting(isChecked, itemBase, 0, optSwitchView);
        });
    }

    /**
     * 新股配置项的市场名
     */
    private String getMarketName(String market) {
        // This gives "<market> <new stock>" labels for the new-stock group, for example the hk
        // label followed by the new-stock label for "hk".
        if ("hs".equals(market)) {
            return ResourceUtil.getStringFromTop(R.string.hs_stock) + " " + ResourceUtil.getStringFromTop(R.string.new_stock);
        } else if ("hk".equals(market)) {
            return ResourceUtil.getStringFromTop(R.string.hk_stock) + " " + ResourceUtil.getStringFromTop(R.string.new_stock);
        } else if ("us".equals(market)) {
            return ResourceUtil.getStringFromTop(R.string.us_stock) + " " + ResourceUtil.getStringFromTop(R.string.new_stock);
        } else {
            return null;
        }
    }

    private String getExchangeName(String marked) {
        // The sh, sz and hs prefixes all share the same mainland label. An unknown prefix gives
        // null, which then shows up as "null-" in the formatted name.
        if ("sh".equals(marked) || "sz".equals(marked) || "hs".equals(marked)) {
            return ResourceUtil.getStringFromTop(R.string.hs_stock);
        } else if ("hk".equals(marked)) {
            return ResourceUtil.getStringFromTop(R.string.hk_stock);
        } else if ("us".equals(marked)) {
            return ResourceUtil.getStringFromTop(R.string.us_stock);
        } else {
            return null;
        }
    }

    /**
     * add 行业  新股 配置相关
     */
    private void buildSettingViews(List<PushSettingListResponse.ListBean> list) {
        // Groups are appended to the container, and existing children are never removed.
        switchContainer = findViewById(R.id.mSwitchContainerLayout);
        for (int i = 0; i < list.size(); i++) {
            final PushSettingListResponse.ListBean listBean = list.get(i);
            // Only industry (1) and new-stock (3) groups get dynamic rows. Types 5 and 0 use the
            // fixed switches.
            if (listBean.getType() == 1 || listBean.getType() == 3) {
                final ViewGroup groupLayout = createGroupLayout();
                switchContainer.addView(groupLayout);
                final IndicatorSwitchView headerView = createHeaderView(listBean);
                groupLayout.addView(headerView);
                for (final PushSettingListResponse.ListBean.ListSubBean subItem : listBean.getList()) {
                    final IndicatorSwitchView itemView = new IndicatorSwitchView(this);
                    // The initial state is set before the listener is attached at the end of this
                    // loop, so building the rows sends no request.
                    itemView.setOpen(subItem.getStatus() == 1);
                    itemView.setIndicatorText(subItem.getName());
                    itemView.setIndicatorTextColor(R.color.monitor_second_text_Color);
                    itemView.setIndicatorTextSize(R.dimen.sp_14);
                    itemView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    // Each row is 50dp tall, converted to pixels, matching the header rows.
                    itemView.setIndicatorSwitchLayoutHeight(UIUtil.dip2px(50.0F));
                    // Each row gets its own tag with the server status. onSubItemChecked compares
                    // against this tag to tell user changes from changes made in code.
                    final MonitorItemBase item = new MonitorItemBase();
                    item.setName(subItem.getName());
                    item.setStatus(subItem.getStatus());
                    itemView.setTag(item);
                    // The lambda keeps a reference to subItem and listBean, so a toggle sends that
                    // entry's identifier together with its group type.
                    itemView.setOnCheckedChangeListener((buttonView, isChecked) -> onSubItemChecked(itemView, subItem, listBean, buttonView, isChecked));
                    groupLayout.addView(itemView);
                }
            }
        }
    }

    /**
     * 新配置项的组container
     */
    private LinearLayout createGroupLayout() {
        // This is a vertical, full-width wrapper that holds one header and its rows.
        final LinearLayout groupLayout = new LinearLayout(this);
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        groupLayout.setOrientation(LinearLayout.VERTICAL);
        groupLayout.setLayoutParams(params);
        return groupLayout;
    }

    /**
     * 头部
     */
    private IndicatorSwitchView createHeaderView(PushSettingListResponse.ListBean listBean) {
        final IndicatorSwitchView itemView = new IndicatorSwitchView(this);
        // A header shows only text: its switch is hidden and the label depends on whether the
        // group is industry or new-stock.
        itemView.getSwitchLayout().setVisibility(View.GONE);
        if (listBean.getType() == 1) {
            itemView.setIndicatorText(ResourceUtil.getStringFromTop(R.string.industry));
        } else if (listBean.getType() == 3) {
            itemView.setIndicatorText(ResourceUtil.getStringFromTop(R.string.new_stock));
        }
        itemView.setIndicatorTextColor(R.color.monitor_default_text_Color);
        itemView.setIndicatorTextSize(R.dimen.sp_14);
        itemView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        itemView.setIndicatorSwitchLayoutHeight(UIUtil.dip2px(50.0F));
        return itemView;
    }

    private void onSubItemChecked(IndicatorSwitchView itemView, PushSettingListResponse.ListBean.ListSubBean subItem, PushSettingListResponse.ListBean listBean, CompoundButton buttonView, boolean isChecked) {
        Object tagTmp = itemView.getTag();
        if (!(tagTmp instanceof MonitorItemBase)) {
            return;
        }
        final MonitorItemBase itemBase = (MonitorItemBase) tagTmp;
        // This uses the same check as the fixed switches: a status that already matches the
        // checked state means the change came from code, so nothing is sent.
        if (itemBase.getStatus() == (isChecked ? 1 : 0)) {
            return;
        }
        // A dynamic row sends its own identifier under its group's type.
        sendPushSetting(isChecked, itemBase, subItem, listBean.getType(), itemView);
    }

    /**
     * 推送消息
     */
    protected void sendPushSetting(boolean isChecked, final MonitorItemBase item, PushSettingListResponse.ListBean.ListSubBean itemBean, int type, final IndicatorSwitchView switchView) {
        // The previous status is captured before the change so that a failure can restore it. The
        // status is then updated at once, so a second quick toggle is compared against the new
        // value.
        final int previousStatus = item.getStatus();
        item.setStatus(isChecked ? 1 : 0);
        final List<MonitorPushSettingRequestBody.PushSettingListBean> list = new ArrayList<>();
        final MonitorPushSettingRequestBody.PushSettingListBean bean = new MonitorPushSettingRequestBody.PushSettingListBean();
        // applyPushSetting passes no sub item, so the hold and opt requests carry no identifier.
        if (itemBean != null) {
            bean.setIdentifier(itemBean.getIdentifier());
        }
        bean.setStatus(isChecked ? 1 : 0);
        list.add(bean);
        // Each request holds one setting: the group type plus a one-element list with the
        // identifier and the new status.
        monitorLoader.postPushSetting(new MonitorPushSettingRequestBody(type, list))
                .compose(bindToLifecycle())
                .subscribe(new ResponseObserver<BaseResponse>() {

                    @Override
                    public void onNext(BaseResponse response) {
                        super.onNext(response);
                        if (response.isSuccess()) {
                            // The stored status is confirmed once the server accepts the change.
                            item.setStatus(isChecked ? 1 : 0);
                            if (isChecked) {
                                // On success the user sees a toast with the open or close message
                                // that matches the new state.
                                Tip.showErrorToast(getResources().getString(R.string.monitor_push_open_success));
                            } else {
                                Tip.showErrorToast(getResources().getString(R.string.monitor_push_close_success));
                            }
                        } else {
                            // The switch is set back to the status held before this request. The
                            // listener then sees a matching value and does not resend.
                            item.setStatus(previousStatus);
                            switchView.setOpen(previousStatus == 1);
                            // The server's error code is inserted into the failure text.
                            Tip.showErrorToast(String.format(getResources().getString(R.string.operation_fail_whith_error_code), response.getCode()));
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // A network error also sets the switch back to the status held before
                        // this request.
                        item.setStatus(previousStatus);
                        switchView.setOpen(previousStatus == 1);
                        // A network failure shows the generic failure text instead of an error
                        // code.
                        Tip.showErrorToast(getResources().getString(R.string.operation_fail));
                    }
                });
    }

    /**
     * This entry point is used by the fixed hold and opt switches, which have no sub item.
     */
    protected void applyPushSetting(boolean isChecked, final MonitorItemBase item, int type, final IndicatorSwitchView switchView) {
        sendPushSetting(isChecked, item, null, type, switchView);
    }

}

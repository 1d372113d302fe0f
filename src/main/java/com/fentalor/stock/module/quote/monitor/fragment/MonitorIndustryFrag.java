/*
 * Loads the sector list for the current market and lets the user pick one sector and turn its push
 * alert on or off. loadData sends the cached per-market versions and merges any newer sector data
 * into the cached response, then saves it. It then builds the selectable items and a pinyin letter
 * index from the slice for the app language and market, fetches push settings and copies their
 * status onto the items. The selected item is kept as the tag of the switch view's key text view,
 * and the picker popup, the switch handlers and the reload paths all read and replace that tag.
 */
package com.fentalor.stock.module.quote.monitor.fragment;

import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.model.storage.sharedpreferences.NewsCache;
import com.fentalor.stock.module.quote.monitor.api.bean.Industry;
import com.fentalor.stock.module.quote.monitor.api.bean.IndustryLang;
import com.fentalor.stock.module.quote.monitor.api.bean.MonitorItem;
import com.fentalor.stock.module.quote.monitor.api.bean.MonitorItemBase;
import com.fentalor.stock.module.quote.monitor.api.response.IndusTryListResponse;
import com.fentalor.stock.module.quote.monitor.api.response.PushSettingListResponse;
import com.fentalor.stock.module.quote.monitor.view.BaseSectionPopup;
import com.fentalor.stock.module.quote.monitor.view.SectionedMonitorPopup;
import com.fentalor.stock.utils.ResourceUtil;
import com.fentalor.stock.utils.tip.Tip;
import com.yx.basic.common.Global;
import com.yx.basic.common.SingleManager;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.utils.UIUtil;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import binding.ViewClicks;

import kotlin.Unit;

import observer.ResponseObserver;

/**
 * 描述: 板块异动
 */
public class MonitorIndustryFrag extends MonitorSubBaseFrag {
    /**
     * Sector lists for every language and market, loaded from NewsCache, updated in place by
     * mergeIndustryVersion and saved back.
     */
    private IndusTryListResponse industryResponse;
    /**
     * Pinyin first letters in order of first appearance in the built list, e.g. items with A, A, B
     * give [A, B]; handed to the picker popup.
     */
    private List pinyinIndexes = new ArrayList();
    /**
     * Maps each pinyin first letter to the list index of its first item, e.g. items with A, A, B
     * give A→0 and B→2.
     */
    private Map pinyinIndexMap = new HashMap();

    @Override
    public int getTabIndex() {
        return 1;
    }

    @Override
    public void loadData() {
        // Versions stay 0 when nothing is cached, so handleIndustryResponse treats any server
        // version above 0 as newer.
        int hsVersion = 0;
        int hkVersion = 0;
        int usVersion = 0;
        IndusTryListResponse tempResponse = NewsCache.getIndustryTryList();
        this.industryResponse = tempResponse;
        if (tempResponse != null) {
            hsVersion = industryResponse.getIndustryLangByLangType(Global.getAppLangType()).getHs().getVersion();
            hkVersion = industryResponse.getIndustryLangByLangType(Global.getAppLangType()).getHk().getVersion();
            usVersion = industryResponse.getIndustryLangByLangType(Global.getAppLangType()).getUs().getVersion();
        }
        // Effectively final copies so the flatMap lambda can compare server versions against the
        // ones that were sent.
        int finalHsVersion = hsVersion;
        int finalHkVersion = hkVersion;
        int finalUsVersion = usVersion;
        loader.getIndusTryList(hsVersion, hkVersion, usVersion)
                .compose(bindToLifecycle())
                .flatMap( response -> handleIndustryResponse(finalHsVersion, finalHkVersion, finalUsVersion, response))
                .subscribe(new ResponseObserver() {
                    // Receives the push setting response returned by handleIndustryResponse, not
                    // the industry list, and runs only after stocks has been rebuilt.
                    @Override
                    public void onNext(Object o) {
                        BaseResponse response = (BaseResponse) o;
                        super.onNext(response);
                        if (response == null || !response.isSuccess()) {
                            showLoadError();
                            return;
                        }
                        applyPushSettingsList((PushSettingListResponse) response.getData());
                        // No tag means no sector has been picked yet, as on the first load; later
                        // loads keep the user's choice and only point it at the rebuilt item.
                        if (switchView.getKeyTv().getTag() == null) {
                            setDefaultSelection();
                        } else {
                            refreshSelection();
                        }
                        startRefreshTimer();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        showLoadError();
                    }
                });
    }

    @Override
    protected void initViews() {
        TextView keyTv = switchView.getKeyTv();
        keyTv.setCompoundDrawablePadding(UIUtil.dip2px(4.0F));
        ResourceUtil.setRightDrawableFromRes(mActivity, keyTv, R.drawable.ic_pull_down_gray,
                UIUtil.dip2px(12.0F), UIUtil.dip2px(12.0F));
        // Clicks within 500 ms of the last handled one are dropped, so a double tap opens one
        // popup.
        ViewClicks.clicks(keyTv)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new ResponseObserver() {
                    @Override
                    public void onNext(Object o) {
                        Unit event = (Unit) o;
                        super.onNext(event);
                        // Nothing to pick until a successful load has filled stocks.
                        if (stocks == null || stocks.isEmpty()) {
                            return;
                        }
                        SectionedMonitorPopup popup = new SectionedMonitorPopup(mActivity, (MonitorItem) keyTv.getTag(), stocks, pinyinIndexes, pinyinIndexMap,
                                new BaseSectionPopup.OnSectionSelectListener() {
                                    @Override
                                    public void onSelect(int position, Object item) {
                                        onItemSelected(position, (MonitorItem) item);
                                    }

                                    // Makes the picked sector the tag, syncs the switch to its
                                    // saved status, clears the previous sector's signals and
                                    // reloads behind the loading view.
                                    public void onItemSelected(int position, MonitorItem item) {
                                        keyTv.setTag(item);
                                        keyTv.setText(item.getName());
                                        switchView.setOpen(item.getStatus() == 1);
                                        signalList.clear();
                                        stateLayout.showLoadingView();
                                        reload();
                                    }
                                });
                        // Places the arrow 25 dp in from the right edge of the key text, under the
                        // 12 dp drop-down icon set above.
                        popup.setArrowPosition(keyTv.getWidth() - UIUtil.dip2px(25.0F));
                        popup.showAsDropDown(keyTv);
                    }
                });

        switchView.setListener(view -> showPushTips(view));

        // The switch ignores direct taps, so every toggle goes through the layout click handler
        // below, where permission and confirmation are checked first.
        switchView.getSwitch().setClickable(false);
        ViewClicks.clicks(switchView.getSwitchLayout())
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new ResponseObserver() {
                    @Override
                    public void onNext(Object o) {
                        Unit event = (Unit) o;
                        super.onNext(event);
                        int quotePermission = SingleManager.getUserInfo().getQuotePermission(market);
                        // A quote permission below 2 for this market only shows an explanation and
                        // leaves the switch unchanged.
                        if (quotePermission < 2) {
                            Tip.showTipDialog(mActivity, getResources().getString(R.string.monitor_quote_permission_describe_tips));
                        } else {
                            // Turning off needs no confirmation; turning on waits for the user to
                            // confirm, and cancelling does nothing.
                            if (switchView.isOpen()) {
                                switchView.setOpen(false);
                            }else {
                                Tip.showConfirmDialog(mActivity, ResourceUtil.getStringFromTop(R.string.monitor_industry_push_open_tips),
                                        () -> {
                                            switchView.setOpen(true);
                                        },
                                        () -> {
                                        });
                            }
                        }
                    }
                });

        switchView.setOnCheckedChangeListener((compoundButton, isChecked) -> onSwitchChanged(compoundButton, isChecked));
    }

    /**
     * Applies only the first entry of type 1; each of its sub-entries sets the status of every
     * item whose code equals its identifier, and unmatched items keep the status they were built
     * with.
     */
    private void applyPushSettingsList(PushSettingListResponse response) {
        for (PushSettingListResponse.ListBean pushTypesBean : response.getList()) {
            if (pushTypesBean.getType() != 1) {
                continue;
            }
            for (PushSettingListResponse.ListBean.ListSubBean listBean : pushTypesBean.getList()) {
                for (MonitorItem listBean2 : stocks) {
                    if (listBean2.getCode().equals(listBean.getIdentifier())) {
                        listBean2.setStatus(listBean.getStatus());
                    }
                }
            }
            break;
        }
    }


    private void setDefaultSelection() {
        // Prefers the first sector whose name contains the insurance string for hk and hs, or the
        // insurance broker string for us, and otherwise takes the first item, which exists because
        // handleIndustryResponse never emits for an empty list.
        MonitorItemBase item = findIndustryByMarket(market);
        if (item == null) {
            item = (MonitorItem) stocks.get(0);
        }

        switchView.getKeyTv().setTag(item);
        switchView.setIndicatorText(item.getName());
        switchView.setOpen(item.getStatus() == 1);
    }

    /**
     * Returns null for an empty list, for a market other than hk, hs or us, or when no name
     * matches.
     */
    private MonitorItem findIndustryByMarket(String market) {
        if (stocks == null || stocks.isEmpty()) {
            return null;
        }

        MonitorItem result = null;
        if ("hk".equals(market) || "hs".equals(market)) {
            //寻找保险的数据
            for (MonitorItem item : stocks) {
                if (item.getName().contains(getResources().getString(R.string.industry_insurance))) {
                    result = item;
                    break;
                }
            }
        } else if ("us".equals(market)) {
            for (MonitorItem item : stocks) {
                if (item.getName().contains(getResources().getString(R.string.industry_insurance_broker))) {
                    result = item;
                    break;
                }
            }
        }

        return result;
    }

    private void refreshSelection() {
        //更新数据
        MonitorItem oldItem = (MonitorItem) switchView.getKeyTv().getTag();
        if (stocks.contains(oldItem)) {
            int newIndex = stocks.indexOf(oldItem);
            //同步到当前popup的数据
            MonitorItem newItem = (MonitorItem) stocks.get(newIndex);
            switchView.getKeyTv().setTag(newItem);
            switchView.setIndicatorText(newItem.getName());
            switchView.setOpen(newItem.getStatus() == 1);
        }
    }

    /**
     * Runs inside flatMap: an error ends the stream in onError, Observable.never stops it without
     * onNext or onError, and otherwise it chains to the push setting request.
     */
    private ObservableSource handleIndustryResponse( int finalHsVersion, int finalHkVersion, int finalUsVersion, BaseResponse response) {
        if (response != null && response.isSuccess()) {
            IndusTryListResponse industryResponse = (IndusTryListResponse) response.getData();
            // Only the cn versions are compared; a market that is newer there, e.g. cached hs 3
            // against server hs 4, is merged and the result saved.
            if (industryResponse != null
                    && (industryResponse.getCn().getHs().getVersion() > finalHsVersion || industryResponse.getCn().getHk().getVersion() > finalHkVersion
                    || industryResponse.getCn().getUs().getVersion() > finalUsVersion)) {
                mergeIndustryVersion(industryResponse, finalHsVersion, finalUsVersion, finalHkVersion);
                NewsCache.saveIndustryTryList(this.industryResponse);
            }
        }


        // From here the name refers to the field, which is null only when nothing was cached and
        // the server sent nothing usable.
        if(industryResponse == null){
            return Observable.error(new IllegalStateException("Industry list unavailable"));
        }

        IndustryLang industryLang =  industryResponse.getIndustryLangByLangType(Global.getAppLangType());
        // A missing language slice or an empty market list stops the chain, so neither onNext nor
        // onError runs.
        if(industryLang == null){
            return Observable.never();
        }

        List<Industry> list = industryLang.getIndustriesByMarket(market);

        Log.d(TAG,"Industries = " + SingleManager.getGson().toJson(list));
        List<MonitorItem> tempStocks = buildIndustryList(list);
        if (tempStocks == null ) {
            return Observable.never();
        }
        // stocks is replaced only once the new list is non-empty.
        stocks = tempStocks;
        return loader.getPushSettingList();
    }

    /**
     * With nothing cached the whole response is kept; otherwise each market whose cn version rose
     * gets its cn, en and tc slices replaced together. Parameters are ordered hs, us, hk, matching
     * the call.
     */
    private void mergeIndustryVersion(IndusTryListResponse industryResponse, int finalHsVersion, int finalUsVersion, int finalHkVersion) {
        if (this.industryResponse == null) {
            this.industryResponse = industryResponse;
        } else {
            if (industryResponse.getCn().getHs().getVersion() > finalHsVersion) {
                this.industryResponse.getCn().setHs(industryResponse.getCn().getHs());
                this.industryResponse.getEn().setHs(industryResponse.getEn().getHs());
                this.industryResponse.getTc().setHs(industryResponse.getTc().getHs());
            }
            if (industryResponse.getCn().getUs().getVersion() > finalUsVersion) {
                this.industryResponse.getCn().setUs(industryResponse.getCn().getUs());
                this.industryResponse.getEn().setUs(industryResponse.getEn().getUs());
                this.industryResponse.getTc().setUs(industryResponse.getTc().getUs());
            }
            if (industryResponse.getCn().getHk().getVersion() > finalHkVersion) {
                this.industryResponse.getCn().setHk(industryResponse.getCn().getHk());
                this.industryResponse.getEn().setHk(industryResponse.getEn().getHk());
                this.industryResponse.getTc().setHk(industryResponse.getTc().getHk());
            }
        }
    }

    /**
     * 当开关切换时，更新手机推送设置接口
     */
    private void onSwitchChanged(CompoundButton compoundButton, boolean isChecked) {
        Object tag = switchView.getKeyTv().getTag();
        if (tag instanceof MonitorItem) {
            MonitorItem monitorItem = (MonitorItem) tag;
            // Returns when the check state already equals the item's status, as after selection
            // code calls setOpen with that status, so no update is sent; type 1 is the same push
            // type applyPushSettingsList reads.
            if (monitorItem.getStatus() == (isChecked ? 1 : 0)) return;
            updatePushSetting(isChecked, monitorItem, 1);
        }
    }

    private void showPushTips(View view) {
        Tip.showTipDialog(mActivity, ResourceUtil.getStringFromTop(R.string.monitor_industry_push_tips));
    }

    private List<MonitorItem> buildIndustryList(List<Industry> list) {
        // Returns null for a missing or empty list, which handleIndustryResponse treats as no
        // data.
        if (list == null || list.size() <= 0) {
            return null;
        }

        List<MonitorItem> tempDatas = new ArrayList<>();
        // The letter index is rebuilt from scratch for each list.
        pinyinIndexes.clear();
        pinyinIndexMap.clear();

        for (int index = 0; index < list.size(); index++) {
            tempDatas.add(new MonitorItem(list.get(index).getName(), list.get(index).getCode(), 1, 0,
                    list.get(index).getNum(), list.get(index).getPinyinFirst()));
            // Only the first item of each letter is recorded.
            if (!pinyinIndexMap.containsKey(list.get(index).getPinyinFirst())) {
                pinyinIndexMap.put(list.get(index).getPinyinFirst(), index);
                if( !pinyinIndexes.contains(list.get(index).getPinyinFirst())){
                    pinyinIndexes.add(list.get(index).getPinyinFirst());
                }
            }
        }

        return tempDatas;
    }
}

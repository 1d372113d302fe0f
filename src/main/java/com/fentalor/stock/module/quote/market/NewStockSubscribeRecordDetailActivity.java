/*
 * Shows the detail of one new-stock subscription record and lets the user change, withdraw or
 * re-subscribe it. The record's id and mode arrive as intent extras, and each onStart and each
 * pull-to-refresh reloads the record: modes "1" and "2" are fetched as an IPO record, and "3" as
 * an ECM record followed by a reward lookup. The fetched bean is kept in ipoRecordInfo or
 * ecmRecordInfo, and the fill methods write it into the views and decide from status codes and
 * account flags which action buttons appear. Click handlers read the same stored bean, so actions
 * depend on a load having succeeded first. The title bar holds a message badge, bound on init and
 * unbound on destroy, and a marquee hint that is loaded after IPO records.
 */
package com.fentalor.stock.module.quote.market;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.fcm.MessageBadgeManager;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.api.IPOLoader;
import com.fentalor.stock.module.quote.api.bean.ECMRecordInfo;
import com.fentalor.stock.module.quote.api.bean.EcmRewardBean;
import com.fentalor.stock.module.quote.api.bean.IpoRecordInfo;
import com.fentalor.stock.module.quote.market.view.GapLayout;
import com.fentalor.stock.module.trade.api.response.ConfigListResponse;
import com.fentalor.stock.module.trade.api.response.SystemConfigResponse;
import com.fentalor.stock.module.user.MessageCenterActivity;
import com.fentalor.stock.module.web.CommonWebViewActivity;
import com.fentalor.stock.utils.StockUtils2;
import com.fentalor.stock.utils.UserUtil;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.TitleBar;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.common.HttpDomainPath;
import com.yx.basic.common.rx.WithLoading;
import com.yx.basic.model.http.api.user.bean.MessageStrategy;
import com.yx.basic.model.http.api.user.response.MessageResponse;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.utils.Utils;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import observer.ResponseObserver;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

/**
 * Description:新股认购记录详情
 */
public class NewStockSubscribeRecordDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The pull-to-refresh container; each load path ends by calling finishRefresh on it, whether
     * the request succeeds, fails or is skipped.
     */
    private SmartRefreshLayout refreshLayout;

    private TitleBar titleBar;
    private TextView stockNameText;
    private TextView stockCodeText;
    private TextView statusNameText;
    private TextView statusDetailText;
    private TextView subscribeMoneyText;
    private TextView commissionChargeText;
    private TextView subscribeChangeText;
    private TextView revocationText;
    private TextView reconfirmText;
    /**
     * Holds the change and withdraw buttons; the fill methods toggle the container and each button
     * separately, so a visible container can still show only one of them.
     */
    private LinearLayout changeAndRevocationLayout;
    private GapLayout subscribeTimeLayout;
    private GapLayout subscribeTypeLayout;
    private GapLayout stockNumLayout;
    private GapLayout totalMoneyLayout;
    private GapLayout endTimeLayout;
    private GapLayout publishedTimeLayout;
    private GapLayout holdStockNumLayout;
    private GapLayout returnMoneyLayout;
    private GapLayout subscribeModeLayout;
    private GapLayout cashUsedLayout;
    private GapLayout financeAmountLayout;
    private GapLayout financeInterestRateLayout;
    private GapLayout rateDaysLayout;
    /**
     * Becomes visible only on the ECM path, when a reward coupon name exists and the status is 9,
     * and only then gets a click listener that opens a web page from onClick.
     */
    private GapLayout compensatoryLayout;

    private View financePropertyLayout;//融资属性

    private View financeInterestAmountLayout;//融资利息
    private TextView financeInterestAmountText;//融资利息

    /**
     * Reads the two extras every load depends on: applyId is the request key, and applyMode picks
     * the IPO or ECM path in loadRecordByMode and onClick.
     */
    @Override
    protected void getBundleData() {
        super.getBundleData();
        applyId = getIntent().getStringExtra("applyId");
        applyMode = getIntent().getStringExtra("applyMode");
        if (TextUtils.isEmpty(applyId) || TextUtils.isEmpty(applyMode)) {//参数异常直接关闭页面
            finish();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_new_stock_subscribe_record_detail;
    }

    /**
     * Looks up each view once so the fill methods can write into fields; the title bar is set up
     * first so its badge binding exists before any load.
     */
    @Override
    protected void initBaseView() {
        super.initBaseView();
        initTitleBar();
        stockNameText = findViewById(R.id.stock_name_tv);
        stockCodeText = findViewById(R.id.stock_code_tv);
        statusNameText = findViewById(R.id.tv_status_name);
        statusDetailText = findViewById(R.id.status_detail_tv);
        subscribeMoneyText = findViewById(R.id.subscribe_money_value);
        commissionChargeText = findViewById(R.id.subscribe_commission_charge_value);
        subscribeChangeText = findViewById(R.id.tv_subscribe_change);
        revocationText = findViewById(R.id.tv_subscribe_revocation);
        changeAndRevocationLayout = findViewById(R.id.ll_subscribe_change_and_revocation);
        subscribeTimeLayout = findViewById(R.id.gap_subscribe_time);
        subscribeTypeLayout = findViewById(R.id.gap_subscribe_type);
        stockNumLayout = findViewById(R.id.gap_subscribe_stock_num);
        totalMoneyLayout = findViewById(R.id.gap_subscribe_total_money);
        endTimeLayout = findViewById(R.id.gap_subscribe_end_time);
        publishedTimeLayout = findViewById(R.id.gap_subscribe_published_time);
        holdStockNumLayout = findViewById(R.id.gap_subscribe_hold_stock_num);
        returnMoneyLayout = findViewById(R.id.gap_subscribe_return_money);
        subscribeModeLayout = findViewById(R.id.gap_subscribe_mode);
        cashUsedLayout = findViewById(R.id.gap_cash_used);
        financeAmountLayout = findViewById(R.id.gap_finance_amount);
        financeInterestRateLayout = findViewById(R.id.gap_finance_interest_rate);
        rateDaysLayout = findViewById(R.id.gap_rate_days);
        compensatoryLayout = findViewById(R.id.gap_subscribe_compensatory);
        financePropertyLayout = findViewById(R.id.record_finance_property_layout);//融资属性
        financeInterestAmountLayout = findViewById(R.id.mFinanceInterestAmountLayout);//融资利息
        financeInterestAmountText = findViewById(R.id.subscribe_finance_interest_amount_value);//融资利息
        reconfirmText = findViewById(R.id.tv_reconfirm);

        // The time rows hide their logo image, while the other GapLayout rows keep theirs.
        subscribeTimeLayout.setLogoIvVisibility(View.GONE);
        endTimeLayout.setLogoIvVisibility(View.GONE);
        publishedTimeLayout.setLogoIvVisibility(View.GONE);
        // All three action texts route to onClick, which branches on the view id and then on
        // applyMode.
        subscribeChangeText.setOnClickListener(this);
        revocationText.setOnClickListener(this);
        reconfirmText.setOnClickListener(this);

        // Pulling down reruns the same mode-based load as onStart.
        refreshLayout = findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this::onRefreshRequested);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Undoes the MessageBadgeManager binding made in initTitleBar for the title bar's right view.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        MessageBadgeManager.getInstance().unbindView(titleBar.getRightView());
    }

    /**
     * Loading from onStart rather than onCreate means the record is fetched again each time the
     * page comes back into view, such as after returning from the change or re-subscribe screens.
     */
    @Override
    public void onStart() {
        super.onStart();
        loadRecordByMode();
    }

    /**
     * Picks the loader from applyMode: "1" and "2" both use the IPO request, "3" uses the ECM
     * request, and any other value closes the page. For example, applyMode "2" leads to
     * loadIpoRecordInfo.
     */
    private void loadRecordByMode() {
        switch (applyMode) {
            case "1":
            case "2":
                loadIpoRecordInfo();
                break;
            case "3":
                loadEcmRecordInfo();
                break;
            default:
                finish();
                break;
        }
    }

    /**
     * 初始化titlebar
     */
    private void initTitleBar() {
        // Gives the title bar's right view a message icon, binds that view to MessageBadgeManager,
        // and makes a tap open the message center.
        titleBar = findViewById(R.id.title_bar);
        titleBar.setRightImg(R.drawable.ic_message_black);
        MessageBadgeManager.getInstance().bindView(titleBar.getRightView());
        titleBar.getRightView().setOnClickListener(this::onMessageIconClicked);
    }

    /**
     * 跳转消息页面
     */
    private void onMessageIconClicked(View view) {
        MessageCenterActivity.openMessageCenter(NewStockSubscribeRecordDetailActivity.this);
    }

    /**
     * Set from the record's money type at the start of each fill method; the IPO amount texts in
     * applySubscribeModeViews read it, which is why it must be assigned before that call.
     */
    private String currencySymbol;//货币单位
    private String applyId;
    private String applyMode;//申购类型：1、2 为IPO申购，3 为ECM申购
    private IpoRecordInfo ipoRecordInfo;//IPO申购记录
    private ECMRecordInfo ecmRecordInfo;//ECM申购记录

    /**
     * ipo记录详情
     */
    private void loadIpoRecordInfo() {
        // Requests the IPO record by applyId. On success it stores the bean, fills the page and
        // then checks for the marquee hint; a failed response keeps the previous bean and views.
        // Both the success and error paths end the refresh spinner.
        Map<String, String> map = new HashMap<>();
        map.put("applyId", applyId);
        new IPOLoader().getIPORecordInfo(map)
                .compose(bindToLifecycle())
                .subscribe(new ResponseObserver<BaseResponse>() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        refreshLayout.finishRefresh();
                    }

                    @Override
                    public void onNext(BaseResponse response) {
                        super.onNext(response);
                        if (response.isSuccess()) {
                            // The bean is stored before filling because fillIpoRecordUi,
                            // loadProCancelGuide and the click handlers all read the field.
                            ipoRecordInfo = (IpoRecordInfo) response.getData();
                            fillIpoRecordUi();
                            loadProCancelGuide();
                        }
                        refreshLayout.finishRefresh();
                    }
                });
    }

    /**
     * ecm申购记录详情
     */
    private void loadEcmRecordInfo() {
        // Chains two requests: the record fetch, then, inside fetchEcmReward, a reward lookup
        // built from the record's amount, currency and stock code. The observer below sees only
        // the reward response, since the record itself is handled in the flatMap step.
        IPOLoader loader = new IPOLoader();
        loader.getEcmRecordInfo(applyId)
                .compose(bindToLifecycle())
                .flatMap(response ->
                        fetchEcmReward(loader, response)
                )
                .subscribe(new ResponseObserver<BaseResponse>() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        refreshLayout.finishRefresh();
                    }

                    @Override
                    public void onNext(BaseResponse o) {
                        super.onNext(o);
                        if (o.isSuccess()) {
                            EcmRewardBean ecmRewardBean = (EcmRewardBean) o.getData();
                            // The compensatory row is shown only when all three conditions hold: a
                            // reward bean exists, its coupon name is not empty, and the record
                            // status is 9. Otherwise it is hidden, which also covers a reload
                            // where the coupon is gone.
                            if (ecmRewardBean != null && !TextUtils.isEmpty(ecmRewardBean.getCouponName())
                                    && ecmRecordInfo.getStatus() == 9) {//no_ballot
                                compensatoryLayout.setVisibility(View.VISIBLE);
                                compensatoryLayout.setValue1(ecmRewardBean.getCouponName());
                                compensatoryLayout.setOnClickListener(NewStockSubscribeRecordDetailActivity.this);
                            } else {
                                compensatoryLayout.setVisibility(View.GONE);
                            }
                        }
                        refreshLayout.finishRefresh();
                    }

                });
    }

    /**
     * Runs between the two ECM requests. On success it stores and displays the record, then
     * returns the reward request for flatMap to subscribe to. When the record call fails or
     * carries no data, it ends the refresh here and returns an Observable that never emits, so the
     * observer's onNext and onError are not called and could not end the refresh themselves.
     */
    private ObservableSource fetchEcmReward(IPOLoader loader, BaseResponse response) {
        if (response.isSuccess()) {
            ecmRecordInfo = (ECMRecordInfo) response.getData();
            fillEcmRecordUi();
            if (ecmRecordInfo != null) {
                return loader.getEcmReward(ecmRecordInfo.getApplyAmount(), ecmRecordInfo.getMoneyType(), ecmRecordInfo.getStockCode()).compose(bindToLifecycle());
            }
        }
        refreshLayout.finishRefresh();
        return Observable.never();
    }

    /**
     * Sends the ECM cancel for applyId, composed with WithLoading. Success reloads the ECM record
     * so the status and buttons update, then shows a toast. Code 100058 opens the trade password
     * dialog and, once that succeeds, repeats this same call; any other failure shows the server
     * message. Errors go to ResponseObserver's own handling.
     */
    private void cancelEcmSubscribe() {
        new IPOLoader().postCancelEcm(applyId)
                .compose(bindToLifecycle())
                .compose(new WithLoading<>(this))
                .subscribe(new ResponseObserver<BaseResponse>() {

                    @Override
                    public void onNext(BaseResponse o) {
                        super.onNext(o);
                        if (o.isSuccess()) {
                            loadEcmRecordInfo();
                            Tip.showToastText(getResources().getString(R.string.withdrawn_success));
                        } else if (o.getCode() == 100058) {
                            UserUtil.showTradePasswordDialog(NewStockSubscribeRecordDetailActivity.this, new UserUtil.TradePwdCallback() {

                                @Override
                                public void onTradeLoginSuccess() {
                                    cancelEcmSubscribe();
                                }
                            });
                        } else {
                            Tip.showToastText(o.getMsg());
                        }
                    }

                });
    }

    /**
     * Sends the IPO withdrawal through modifyIpo with the record's current apply quantity. It
     * reads ipoRecordInfo, so it relies on an earlier successful load. Result handling mirrors
     * cancelEcmSubscribe: reload and toast on success, password dialog then retry on code 100058,
     * and the server message otherwise.
     */
    private void withdrawIpo() {
        new IPOLoader().modifyIpo(1, applyId, ipoRecordInfo.getApplyQuantity(), null)
                .compose(bindToLifecycle())
                .compose(new WithLoading<>(this))
                .subscribe(new ResponseObserver<BaseResponse>() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }

                    @Override
                    public void onNext(BaseResponse o) {
                        super.onNext(o);
                        if (o.isSuccess()) {
                            loadIpoRecordInfo();
                            Tip.showToastText(getResources().getString(R.string.withdrawn_success));
                        } else if (o.getCode() == 100058) {
                            UserUtil.showTradePasswordDialog(NewStockSubscribeRecordDetailActivity.this, new UserUtil.TradePwdCallback() {
                                @Override
                                public void onTradeLoginSuccess() {
                                    withdrawIpo();
                                }
                            });
                        } else {
                            Tip.showToastText(o.getMsg());
                        }
                    }

                });
    }

    /**
     * Writes a loaded IPO record into the page; without a record it returns and leaves the views
     * as they were.
     */
    private void fillIpoRecordUi() {
        if (ipoRecordInfo == null) {
            return;
        }
        currencySymbol = StockUtils2.getCurrencyName(this, ipoRecordInfo.getMoneyType());

        // The int apply type is turned into a string to match the cases in
        // applySubscribeModeViews; for example, 2 becomes "2" and selects the financing layout.
        applySubscribeModeViews("" + ipoRecordInfo.getApplyType());

        stockNameText.setText(Utils.rebuildStringWithNoneEmpty(ipoRecordInfo.getStockName()));
        stockCodeText.setText(String.format("%s", Utils.rebuildStringWithNoneEmpty(ipoRecordInfo.getStockCode())));

        // 按状态码设置状态颜色
        int statusColor;
        switch (ipoRecordInfo.getLabelCode()) {
            case 0:
                statusColor = getResources().getColor(R.color.waiting_system_confirm_color);
                break;
            case 1:
                statusColor = getResources().getColor(R.color.applied_color);
                break;
            case 4:
                statusColor = getResources().getColor(R.color.revoked_color);
                break;
            case 6:
                statusColor = getResources().getColor(R.color.waiting_balloted_color);
                break;
            case 7:
                statusColor = getResources().getColor(R.color.textColorWarring);
                break;
            case 9:
                statusColor = getResources().getColor(R.color.no_balloted_color);
                break;
            case 10:
                statusColor = getResources().getColor(R.color.revoked_color);
                break;
            default:
                statusColor = getResources().getColor(R.color.waiting_system_confirm_color);
                break;
        }
        statusNameText.setTextColor(statusColor);
        statusNameText.setText(ipoRecordInfo.getStatusName());

        statusDetailText.setTextColor(statusColor);
        // The detail line appears only when the record has a non-empty fail reason.
        if (!TextUtils.isEmpty(ipoRecordInfo.getFailReason())) {
            statusDetailText.setText(ipoRecordInfo.getFailReason());
            statusDetailText.setVisibility(View.VISIBLE);
        } else {
            statusDetailText.setVisibility(View.GONE);
        }
        commissionChargeText.setText(String.format(getResources().getString(R.string.num_unit), Utils.addCommaForNumStr(2, ipoRecordInfo.getHandlingFee()), currencySymbol));//手续费
        // The shown subscribe amount excludes the fee: an apply amount of 10100 with a handling
        // fee of 100 is shown as 10000, with the fee on its own line above.
        subscribeMoneyText.setText(String.format(getResources().getString(R.string.num_unit), Utils.addCommaForNumStr(2, ipoRecordInfo.getApplyAmount() - ipoRecordInfo.getHandlingFee()), currencySymbol));//认购金额

        subscribeTimeLayout.setValue1(Utils.rebuildStringWithNoneEmpty(ipoRecordInfo.getCreateTime()));
        subscribeTypeLayout.setValue1(ipoRecordInfo.getApplyTypeName());
        stockNumLayout.setValue1(String.format(Locale.ENGLISH, getResources().getString(R.string.unit_amount), Utils.addCommaForNumStr(0, ipoRecordInfo.getApplyQuantity())));

        // Cuts the end time to its first 16 characters: a 19-character value loses its last 3, and
        // a value shorter than 16 characters is replaced by an empty string before being passed
        // on. getEndTime must not return null here.
        endTimeLayout.setValue1(Utils.rebuildStringWithNoneEmpty((ipoRecordInfo.getEndTime().length() >= 16) ? ipoRecordInfo.getEndTime().substring(0, 16) : ""));//只取前16位
        publishedTimeLayout.setValue1(Utils.rebuildStringWithNoneEmpty(ipoRecordInfo.getPublishTime()));

        // Refund flag 0 shows "--", 1 shows the waiting text, and 2 shows the amount unless it is
        // 0; any other flag leaves the previous text unchanged.
        switch (ipoRecordInfo.getRefundFlag()) {
            case 0:
                returnMoneyLayout.setValue1("--");
                break;
            case 1://等待退款
                returnMoneyLayout.setValue1(getResources().getString(R.string.waiting_for_return));
                break;
            case 2:
                if (ipoRecordInfo.getRefundAmount() == 0) {//退款金额0显示”--“
                    returnMoneyLayout.setValue1("--");
                } else {
                    returnMoneyLayout.setValue1(String.format(Locale.ENGLISH, getResources().getString(R.string.num_unit), Utils.addCommaForNumStr(2, ipoRecordInfo.getRefundAmount()), currencySymbol));
                }
                break;
        }

        int status = ipoRecordInfo.getStatus();
        int ipoStatus = ipoRecordInfo.getIpoStatus();
        //满足条件时显示修改、撤销认购按钮
        boolean isShowChangeAndRevocationLayout = (status == 1 || status == 20) && ipoStatus == 1;
        if (isShowChangeAndRevocationLayout && ipoRecordInfo.getChannel() != 2) {
            changeAndRevocationLayout.setVisibility(View.VISIBLE);

            if (ipoRecordInfo.isAccountCanCancel()) {
                revocationText.setVisibility(View.VISIBLE);
            } else {
                revocationText.setVisibility(View.GONE);
            }
            if (ipoRecordInfo.isAccountCanModify()) {
                subscribeChangeText.setVisibility(View.VISIBLE);
            } else {
                subscribeChangeText.setVisibility(View.GONE);
            }
        } else {
            changeAndRevocationLayout.setVisibility(View.GONE);
        }

        // The allotted quantity is shown only for statuses 7 and 8; other statuses show "--".
        if (status == 7 || status == 8) {
            holdStockNumLayout.setValue1(String.format( Locale.ENGLISH,getResources().getString(R.string.unit_amount), Utils.addCommaForNumStr(0, ipoRecordInfo.getAllottedQuantity())));
        } else {
            holdStockNumLayout.setValue1("--");
        }
    }

    /**
     * Sets the rows that differ by subscription kind. "1" shows the plain layout, "2" shows the
     * financing rows with cash, loan, rate, days and interest, and "3" sets only the placement
     * label. Each case hides the compensatory row, so the ECM reward result must run afterwards to
     * show it. Any other value changes nothing.
     */
    private void applySubscribeModeViews(String applyType) {
        switch (applyType) {
            case "1"://公开认购
                // Cases "1" and "2" read ipoRecordInfo, so they stop when it is null; case "3"
                // does not touch it and can run for ECM records.
                if (ipoRecordInfo == null) {
                    break;
                }
                financePropertyLayout.setVisibility(View.GONE);//融资属性
                financeInterestAmountLayout.setVisibility(View.GONE);//融资利息
                compensatoryLayout.setVisibility(View.GONE);
                subscribeModeLayout.setValue1(getResources().getString(R.string.open_subscribe));
                totalMoneyLayout.setValue1(String.format(Locale.ENGLISH, getResources().getString(R.string.sub_detail_total_momey_str), Utils.addCommaForNumStr(2, ipoRecordInfo.getApplyAmount()), currencySymbol, ipoRecordInfo.getDeductStatusName()));
                break;
            case "2"://融资认购
                if (ipoRecordInfo == null) {
                    break;
                }
                financePropertyLayout.setVisibility(View.VISIBLE);//融资属性
                financeInterestAmountLayout.setVisibility(View.VISIBLE);//融资利息
                compensatoryLayout.setVisibility(View.GONE);
                subscribeModeLayout.setValue1(getResources().getString(R.string.open_subscribe));
                cashUsedLayout.setValue1(String.format(getResources().getString(R.string.num_unit), Utils.addCommaForNumStr(2, ipoRecordInfo.getCash()), currencySymbol));
                financeAmountLayout.setValue1(String.format(getResources().getString(R.string.num_unit), Utils.addCommaForNumStr(2, ipoRecordInfo.getFinancingBalance()), currencySymbol));
                // The rate is held as a fraction and multiplied by 100 for display: 0.035 becomes
                // 3.5, and "%s%%" appends a literal percent sign.
                financeInterestRateLayout.setValue1(String.format("%s%%", Utils.reBuildNum(2, ipoRecordInfo.getInterestRate() * 100)));
                rateDaysLayout.setValue1(String.format(getResources().getString(R.string.num_unit), ipoRecordInfo.getInterestDay() + "", getResources().getString(R.string.day)));

                // Interest deduction values 2 and 3 add the deducted label to the amount; 0, 1 and
                // any other value show only the amount.
                switch (ipoRecordInfo.getCancelDeductInterest()) {
                    case 0:
                    case 1:
                    default:
                        financeInterestAmountText.setText(String.format(getResources().getString(R.string.num_unit), Utils.addCommaForNumStr(2, ipoRecordInfo.getFinancingAmount()), currencySymbol));
                        break;
                    case 2:
                    case 3:
                        financeInterestAmountText.setText(String.format(getResources().getString(R.string.sub_detail_total_momey_str), Utils.addCommaForNumStr(2, ipoRecordInfo.getFinancingAmount()), currencySymbol, getResources().getString(R.string.detucted)));
                        break;
                }

                // The financed total adds the financing amount to the apply amount; for example,
                // 5000 + 45000 is shown as 50000 with the currency and deduction status.
                totalMoneyLayout.setValue1(String.format(Locale.ENGLISH, getResources().getString(R.string.sub_detail_total_momey_str), Utils.addCommaForNumStr(2, ipoRecordInfo.getApplyAmount() + ipoRecordInfo.getFinancingAmount()), currencySymbol, ipoRecordInfo.getDeductStatusName()));
                break;
            case "3"://国际配售
                subscribeModeLayout.setValue1(getResources().getString(R.string.international_ration));
                financePropertyLayout.setVisibility(View.GONE);//融资属性
                financeInterestAmountLayout.setVisibility(View.GONE);//融资利息
                compensatoryLayout.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Writes a loaded ECM record into the shared views, reusing the IPO rows for ECM values;
     * without a record it returns.
     */
    private void fillEcmRecordUi() {
        if (ecmRecordInfo == null) {
            return;
        }

        // Replaces the stock quantity row's key label for ECM records; nothing in this class
        // restores it, and applyMode does not change while the page is open.
        stockNumLayout.setKey(getResources().getString(R.string.reference_stock_price));
        currencySymbol = StockUtils2.getCurrencyName(this, ecmRecordInfo.getMoneyType());

        // Passing "3" hides the financing and compensatory rows before the reward result decides
        // whether the compensatory row is shown.
        applySubscribeModeViews("3");

        stockNameText.setText(Utils.rebuildStringWithNoneEmpty(ecmRecordInfo.getStockName()));
        stockCodeText.setText(String.format("%s %s", Utils.rebuildStringWithNoneEmpty(ecmRecordInfo.getStockCode()), Utils.rebuildStringWithNoneEmpty(ecmRecordInfo.getListExchanges())));
        totalMoneyLayout.setValue1(String.format(Locale.ENGLISH, getResources().getString(R.string.sub_detail_total_momey_str), Utils.addCommaForNumStr(2, ecmRecordInfo.getTotalAmount()), currencySymbol, ecmRecordInfo.getCapitalStatusName()));

        // 按状态码设置状态颜色
        int statusColor;
        // Uses the same status-to-color mapping as the IPO record, applied to the ECM status code.
        switch (ecmRecordInfo.getStatus()) {
            case 0:
                statusColor = getResources().getColor(R.color.waiting_system_confirm_color);
                break;
            case 1:
                statusColor = getResources().getColor(R.color.applied_color);
                break;
            case 4:
                statusColor = getResources().getColor(R.color.revoked_color);
                break;
            case 6:
                statusColor = getResources().getColor(R.color.waiting_balloted_color);
                break;
            case 7:
                statusColor = getResources().getColor(R.color.textColorWarring);
                break;
            case 9:
                statusColor = getResources().getColor(R.color.no_balloted_color);
                break;
            case 10:
                statusColor = getResources().getColor(R.color.revoked_color);
                break;
            default:
                statusColor = getResources().getColor(R.color.waiting_system_confirm_color);
                break;
        }
        statusNameText.setTextColor(statusColor);
        statusNameText.setText(ecmRecordInfo.getStatusName());

        // The ECM path sets no fail reason text, so the detail line is hidden.
        statusDetailText.setVisibility(View.GONE);
        commissionChargeText.setText(String.format(getResources().getString(R.string.num_unit), Utils.addCommaForNumStr(2, ecmRecordInfo.getEcmFee()), currencySymbol));//手续费
        subscribeMoneyText.setText(String.format(getResources().getString(R.string.num_unit), Utils.addCommaForNumStr(2, ecmRecordInfo.getApplyAmount()), currencySymbol));//认购金额

        subscribeTimeLayout.setValue1(Utils.rebuildStringWithNoneEmpty(ecmRecordInfo.getOrderTime()));
        subscribeTypeLayout.setValue1(getResources().getString(R.string.cash_subscription));
        stockNumLayout.setValue1(String.format( Locale.ENGLISH,getResources().getString(R.string.unit_amount), Utils.addCommaForNumStr(0, ecmRecordInfo.getApplyQuantity())));

        // Same 16-character cut as the IPO end time; getEcmEndTime must not return null here.
        endTimeLayout.setValue1(Utils.rebuildStringWithNoneEmpty((ecmRecordInfo.getEcmEndTime().length() >= 16) ? ecmRecordInfo.getEcmEndTime().substring(0, 16) : ""));//只取前16位
        publishedTimeLayout.setValue1(Utils.rebuildStringWithNoneEmpty(ecmRecordInfo.getPublishTime()));

        switch (ecmRecordInfo.getRefundFlag()) {
            case 0:
                returnMoneyLayout.setValue1("--");
                break;
            case 1://等待退款
                returnMoneyLayout.setValue1(getResources().getString(R.string.waiting_for_return));
                break;
            case 2:
                if (ecmRecordInfo.getRefundAmount() == 0) {//退款金额0显示”--“
                    returnMoneyLayout.setValue1("--");
                } else {
                    returnMoneyLayout.setValue1(String.format(Locale.ENGLISH, getResources().getString(R.string.num_unit), Utils.addCommaForNumStr(2, ecmRecordInfo.getRefundAmount()), currencySymbol));
                }
                break;
        }
        // ECM shows the allocated quantity for statuses 7 and 9, unlike the IPO rule of 7 and 8.
        if (ecmRecordInfo.getStatus() == 7 || ecmRecordInfo.getStatus() == 9) {
            holdStockNumLayout.setValue1(String.format( Locale.ENGLISH,getResources().getString(R.string.unit_amount), Utils.addCommaForNumStr(0, ecmRecordInfo.getAllocatQty())));
        } else {
            holdStockNumLayout.setValue1("--");
        }

        // Status 13 with ECM status 15 shows only the re-subscribe button; this branch leaves the
        // visibility of the change and withdraw container as it was.
        if (ecmRecordInfo.getStatus() == 13 && ecmRecordInfo.getEcmStatus() == 15) {
            //显示重新认购
            reconfirmText.setVisibility(View.VISIBLE);
        } else {
            reconfirmText.setVisibility(View.GONE);

            // Otherwise the container needs status 1, an ECM status of 1 or 15, and a channel
            // other than 2; inside it, each button follows its own account flag.
            if (ecmRecordInfo.getStatus() == 1
                    && (ecmRecordInfo.getEcmStatus() == 1 || ecmRecordInfo.getEcmStatus() == 15)
                    && ecmRecordInfo.getChannel() != 2) {
                changeAndRevocationLayout.setVisibility(View.VISIBLE);

                if (ecmRecordInfo.isAccountCanCancel()) {
                    revocationText.setVisibility(View.VISIBLE);
                } else {
                    revocationText.setVisibility(View.GONE);
                }
                if (ecmRecordInfo.isAccountCanModify()) {
                    subscribeChangeText.setVisibility(View.VISIBLE);
                } else {
                    subscribeChangeText.setVisibility(View.GONE);
                }
            } else {
                changeAndRevocationLayout.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Matches the refresh listener signature; the layout argument is not needed because the load
     * calls finishRefresh on the field.
     */
    private void onRefreshRequested(RefreshLayout layout) {
        loadRecordByMode();
    }

    /**
     * Dispatches by view id. Change opens the IPO subscribe screen with the record for modes "1"
     * and "2", or the confirm screen with id, record and stock code for mode "3". Withdraw asks
     * for confirmation first in each mode. Re-subscribe opens the same confirm screen as an ECM
     * change. These paths read the stored bean, so they assume a record has been loaded.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_subscribe_change) {//修改申购
            switch (applyMode) {
                case "1":
                case "2":
                    Intent intent = new Intent(this, NewStockSubscribeActivity.class);
                    intent.putExtra("ipoRecordInfo", ipoRecordInfo);
                    startActivity(intent);
                    break;
                case "3":
                    Intent intent2 = new Intent(this, UsSubscribeConfirmActivity.class);
                    intent2.putExtra("ipoID", ecmRecordInfo.getIpoId());
                    intent2.putExtra("ecmRecordInfo", ecmRecordInfo);
                    intent2.putExtra("stockCode", ecmRecordInfo.getStockCode());
                    startActivity(intent2);
                    break;
            }
        } else if (view.getId() == R.id.tv_subscribe_revocation) {//撤销申购
            switch (applyMode) {
                case "1":
                    Tip.showConfirmDialog(this, getResources().getString(R.string.cancel_ipo_tips), new Tip.ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            withdrawIpo();
                        }
                    }, new Tip.CancelCallback() {
                        @Override
                        public void onCancel() {

                        }
                    });
                    break;
                case "2":
                    // For financing subscriptions the dialog text depends on the interest
                    // deduction value: only 0 uses the general message, and any other value uses
                    // the financing one. Both confirm into withdrawIpo.
                    if (ipoRecordInfo.getCancelDeductInterest() == 0) {
                        Tip.showConfirmDialog(this, getResources().getString(R.string.cancel_ipo_tips), new Tip.ConfirmCallback() {
                            @Override
                            public void onConfirm() {
                                withdrawIpo();
                            }
                        }, new Tip.CancelCallback() {
                            @Override
                            public void onCancel() {

                            }
                        });

                    } else {//已扣息的融资申购
                        Tip.showConfirmDialog(this, getResources().getString(R.string.cancel_financing_tips), new Tip.ConfirmCallback() {
                            @Override
                            public void onConfirm() {
                                withdrawIpo();
                            }
                        }, new Tip.CancelCallback() {
                            @Override
                            public void onCancel() {

                            }
                        });
                    }

                    break;
                case "3":
                    //确认后先验证交易密码再撤销
                    Tip.showConfirmDialog(this, getResources().getString(R.string.cancel_ipo_tips), new Tip.ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            // Here the password dialog runs before the cancel request, whereas the
                            // IPO withdrawal only prompts after the server answers with code
                            // 100058.
                            UserUtil.showTradePasswordDialog(NewStockSubscribeRecordDetailActivity.this, new UserUtil.TradePwdCallback() {
                                @Override
                                public void onTradeLoginSuccess() {
                                    cancelEcmSubscribe();
                                }

                            });
                        }
                    }, new Tip.CancelCallback() {
                        @Override
                        public void onCancel() {

                        }
                    });
                    break;
            }

        } else if (view.getId() == R.id.gap_subscribe_compensatory) {//补偿金
            // Opens the reward page in the in-app web view with an empty title.
            CommonWebViewActivity.open(this, "", HttpDomainPath.buildWebUrl("/webapp/marketing/award-center.html#/ch"));
        } else if (view.getId() == R.id.tv_reconfirm) {//重新认购
            Intent intent2 = new Intent(this, UsSubscribeConfirmActivity.class);
            intent2.putExtra("ipoID", ecmRecordInfo.getIpoId());
            intent2.putExtra("ecmRecordInfo", ecmRecordInfo);
            intent2.putExtra("stockCode", ecmRecordInfo.getStockCode());
            startActivity(intent2);
        }


    }

    /**
     * 获取撤单引导的顶部提示内容
     */
    private void loadProCancelGuide() {
        // Only IPO loads call this. Without the guide flag it clears the type 0 marquee entry, so
        // a hint from an earlier load does not linger. Otherwise it fetches one config item by key
        // and shows the content of the first returned entry; an empty or failed result leaves the
        // marquee as it was.
        if (!ipoRecordInfo.isProCancelGuide()) {
            titleBar.getNotificationBar().removeMarqueeDataFromType(0);
            return;
        }
        List<String> list = new ArrayList<>();
        list.add("PRO-IPO4");
        new IPOLoader().getSystemConfigList(list)
                .compose(bindToLifecycle())
                .subscribe(new ResponseObserver<BaseResponse>() {

                    @Override
                    public void onNext(BaseResponse base) {
                        super.onNext(base);
                        if (base.isSuccess() && base.getData() != null) {
                            ConfigListResponse data = (ConfigListResponse) base.getData();
                            List<SystemConfigResponse> configList = data.getList();
                            if (configList != null && !configList.isEmpty()) {
                                String content = configList.get(0).getContent();
                                showProGuideMarquee(content);
                            }
                        }
                    }

                });
    }

    /**
     * 显示顶部提示，内容为空时移除
     *
     * @param content 提示内容
     */
    private void showProGuideMarquee(String content) {
        if (TextUtils.isEmpty(content)) {
            titleBar.getNotificationBar().removeMarqueeDataFromType(0);
            return;
        }
        // Builds a one-message marquee entry whose strategy carries a jump URL to the account
        // center page; the entry is added under type 0, the same type that the removal calls
        // clear.
        MessageStrategy messageStrategy = new MessageStrategy();
        messageStrategy.setClickClose(0);
        messageStrategy.setClickResult(3);
        messageStrategy.setJumpPageUrl("exampleapp-goto://webview?url=" + HttpDomainPath.buildWebUrl("/hqzx/market/pro-account-center.html?source=%s"));

        List<MessageResponse.ResponseMessage> list = new ArrayList<>();
        MessageResponse.ResponseMessage message = new MessageResponse.ResponseMessage();
        message.setContent(content);
        message.setMessageStrategy(messageStrategy);
        list.add(message);
        titleBar.getNotificationBar().addMarqueeDatasList(list, 0);
    }


}

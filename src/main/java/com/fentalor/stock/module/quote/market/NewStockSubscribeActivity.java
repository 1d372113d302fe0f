/*
 * Runs a screen for applying for a new share issue, or changing an existing application. It
 * resolves an IPO id from the launching intent, loads the IPO details, and then shows one of two
 * forms based on the exchange type: a Hong Kong public-offer form (cash or financing) or a US
 * international-offer view. The loaded models (ipoInfo, capitalAccountInfo, ecmInfo) live in
 * fields, and the views are refreshed from them. The chosen lot option travels as the tag of
 * subscribeMoneyValueTv, and the financed remainder travels as a Double tag on amountEditText.
 * Calls follow a fixed order: IPO info, then mode selection, then either the HK form fill plus
 * capital-account fetch, or the ECM order info plus its own capital-account fetch.
 */
package com.fentalor.stock.module.quote.market;

import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.api.IPOLoader;
import com.fentalor.stock.module.quote.api.bean.ApplyIpoResult;
import com.fentalor.stock.module.quote.api.bean.BannerData;
import com.fentalor.stock.module.quote.api.bean.CaptitalAccountInfo;
import com.fentalor.stock.module.quote.api.bean.ECMRecordInfo;
import com.fentalor.stock.module.quote.api.bean.EcmInfo;
import com.fentalor.stock.module.quote.api.bean.IpoInfo;
import com.fentalor.stock.module.quote.api.bean.IpoRecordInfo;
import com.fentalor.stock.module.quote.api.bean.ModifyIpoResult;
import com.fentalor.stock.module.quote.api.response.BannerResponse;
import com.fentalor.stock.module.quote.market.view.GapLayout;
import com.fentalor.stock.module.quote.market.view.SubscribeChargePopup;
import com.fentalor.stock.module.quote.market.view.UsInternationalSubView;
import com.fentalor.stock.module.trade.api.response.ConfigListResponse;
import com.fentalor.stock.module.trade.api.response.SystemConfigResponse;
import com.fentalor.stock.module.user.MessageCenterActivity;
import com.fentalor.stock.module.web.CommonWebViewActivity;
import com.fentalor.stock.utils.DensityUtils;
import com.fentalor.stock.utils.ImageLoader;
import com.fentalor.stock.utils.ResourceUtil;
import com.fentalor.stock.utils.UserUtil;
import com.fentalor.stock.utils.WeixinOpener;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.NumberInputWatcher;
import com.fentalor.stock.views.TitleBar;
import com.fentalor.stock.views.banner.BannerHelper;
import com.fentalor.stock.views.banner.CustomBanner;
import com.fentalor.stock.views.dialog.YXDialog;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.common.HttpDomainPath;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.rx.NextObserver;
import com.yx.basic.common.rx.WithLoading;
import com.yx.basic.model.http.api.user.bean.MessageStrategy;
import com.yx.basic.model.http.api.user.response.MessageResponse;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.model.optstock.OptStockManager;
import com.yx.basic.utils.DoubleArithUtil;
import com.yx.basic.utils.UIUtil;
import com.yx.basic.utils.Utils;
import com.yx.basic.utils.log.YXLog;
import com.yx.quote.domainmodel.model.Stock;

import app.fcm.MessageBadgeManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import observer.ResponseObserver;

import kotlin.Unit;

import binding.ViewClicks;

/**
 * One instance serves as the click listener, the listener for both radio groups (cash/financing
 * and public/international), and the callback target of UsInternationalSubView.
 */
public class NewStockSubscribeActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, UsInternationalSubView.IEcmSubView {

    /**
     * Comes from the "ipoID" extra, or else from whichever record was passed in. Every IPO-keyed
     * request uses it, and the screen closes if it stays empty.
     */
    private String ipoId;
    /**
     * Display name of the money type, appended to every amount text. It is first set from ipoInfo
     * and later replaced from ecmInfo in refreshEcmView.
     */
    private String currencyUnit;
    /**
     * Set only by a successful getIPOInfo response. Most calculation and display methods return
     * early or show zero while it is null.
     */
    private IpoInfo ipoInfo;
    /**
     * Its visibility doubles as a state flag: in financing mode, updateSubscribeButton keeps the
     * button disabled whenever this validation tip is shown.
     */
    private View tipsLayout;
    private TextView tipsTv;
    private View tipsContainer;
    /**
     * Cash part of a financing application. Its tag holds the financed remainder as a Double,
     * written by computeRemainingCash or by the record pre-fill.
     */
    private EditText amountEditText;
    /**
     * Non-null when an existing international application is being edited. calcAvailableCash adds
     * its total amount back to the balance.
     */
    private ECMRecordInfo ecmRecordInfo;
    private CheckBox agreementCheckBox;
    private View publicModeLayout;
    private TextView stockNameTv;
    private TextView stockCodeTv;
    /**
     * Its tag holds the selected IpoInfo.QtyAndCharge. Validation, fee totals, the ratio text and
     * both submit methods read that tag.
     */
    private TextView subscribeMoneyValueTv;
    private TextView commissionOriginalTv;
    private TextView commissionDiscountTv;
    private TextView financeAmountValueTv;
    private TextView financeAmountUnitTv;
    private TextView crashUseUnitTv;
    private View crashUseLayout;
    private TextView financeRateTv;
    private TextView availValueTv;
    private LinearLayout availLayout;
    private TextView goRechargeTv;
    private TextView financeDayValueTv;
    private TextView financeInterestRateValueTv;
    private TextView financeInterestValueTv;
    private CustomBanner banner;
    /**
     * Passed to the banner adapter in setupBanner, so updateBannerList changes this same list in
     * place and then notifies the banner.
     */
    private List bannerList = new ArrayList<>();
    /**
     * Null until a capital-account fetch succeeds. While null, the public-mode button stays
     * disabled and validation hides its tip.
     */
    private CaptitalAccountInfo capitalAccountInfo;
    private RadioButton crashRb;
    private RadioButton financeRb;
    private View financePropertyLayout;
    private RadioGroup subscriptRadioGroup;
    private TextView agreementTv;
    /**
     * Shows the formatted total. Its tag records the lot last passed to updateTotalFee, which the
     * charge popup and the balance dialog reuse.
     */
    private TextView subscribeFeeTv;
    private TextView amountKeyTv;
    private TextView subscribeNowTv;
    /**
     * 0 for the HK public mode and 1 for the US international mode, set in selectSubscribeMode. It
     * is separate from the "1"/"2" strings that mark cash versus financing.
     */
    private int subscribeMode;
    private EcmInfo ecmInfo;
    private TextView tipsCrashNotEnoughTv;
    private TextView getMoreAboutTv;
    private ImageView fqaImage_1;
    private ImageView fqaImage_2;
    private ImageView fqaImage_3;
    private ImageView fqaImage_4;
    private RelativeLayout subModeLayout;
    private RadioGroup modeRadioGroup;
    private RadioButton publicRb;
    private RadioButton internationalRb;
    private TextView subModeTipsTv;
    private UsInternationalSubView internationalSubView;
    private TitleBar titleBar;
    /**
     * Non-null when an existing HK application is being modified. It drives the pre-filled values,
     * lot filtering, cash add-back, and the choice between submitApply and submitModifyIpo.
     */
    private IpoRecordInfo ipoRecordInfo;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_new_stock_subscribe;
    }

    @Override
    protected void initBaseData() {
        super.initBaseData();

        // Three optional extras: a plain id, or a serialized HK or ECM record that also carries
        // the id.
        ipoId = getIntent().getStringExtra("ipoID");
        ipoRecordInfo = (IpoRecordInfo) getIntent().getSerializableExtra("ipoRecordInfo");
        ecmRecordInfo = (ECMRecordInfo) getIntent().getSerializableExtra("ecmRecordInfo");

        // Id precedence is the explicit extra first, then the HK record, then the ECM record.
        if (TextUtils.isEmpty(ipoId) && ipoRecordInfo != null){
            ipoId = ipoRecordInfo.getIpoId();
        }
        if(TextUtils.isEmpty(ipoId) && ecmRecordInfo != null){
            ipoId = ecmRecordInfo.getIpoId();
        }
        // With no id from any source no request can be built, so the screen is closed.
        if (TextUtils.isEmpty(ipoId)) {
            finish();
        }
    }

    /**
     * Most views live inside publicModeLayout and are looked up there. Listeners are bound before
     * loadIpoInfo, so the radio buttons checked from the response fire onCheckedChanged.
     */
    @Override
    protected void initBaseView() {
        super.initBaseView();

        setupTitleBar();

        subscribeFeeTv = findViewById(R.id.tv_1);

        subscribeNowTv = findViewById(R.id.tv_subscribe_now);
        banner = findViewById(R.id.banner);
        subModeLayout = findViewById(R.id.mSubModeLayout);
        modeRadioGroup = findViewById(R.id.mModeRadioGroup);
        publicRb = findViewById(R.id.mPublicRb);
        internationalRb = findViewById(R.id.mInternationalRb);
        subModeTipsTv = findViewById(R.id.mSubModeTipsTv);
        publicModeLayout = findViewById(R.id.mPublicModeLayout);
        internationalSubView = findViewById(R.id.mInternationalModeLayout);
        // Registers this activity to receive button-enable and total-text callbacks from the
        // international view.
        internationalSubView.setmIEcmSubView(this);
        stockNameTv = publicModeLayout.findViewById(R.id.stock_name_tv);
        stockCodeTv = publicModeLayout.findViewById(R.id.stock_code_tv);
        subscribeMoneyValueTv = publicModeLayout.findViewById(R.id.tv_subscribe_money_value);
        amountKeyTv = publicModeLayout.findViewById(R.id.mSubAmountKeyTv);
        commissionOriginalTv = publicModeLayout.findViewById(R.id.tv_commission_charge_original);
        commissionDiscountTv = publicModeLayout.findViewById(R.id.tv_commission_charge_discount);
        availValueTv = publicModeLayout.findViewById(R.id.tv_avail_value);
        availLayout = publicModeLayout.findViewById(R.id.ll_avail);
        goRechargeTv = publicModeLayout.findViewById(R.id.tv_go_recharge);
        agreementCheckBox = publicModeLayout.findViewById(R.id.checkbox_agreement);
        agreementTv = publicModeLayout.findViewById(R.id.tv_agreement);
        tipsTv = publicModeLayout.findViewById(R.id.mTipsTv);
        tipsContainer = publicModeLayout.findViewById(R.id.mTipsLayout);
        // The agreement starts checked. The subscribe click refuses to submit while it is
        // unchecked.
        agreementCheckBox.setChecked(true);
        financeAmountValueTv = publicModeLayout.findViewById(R.id.mFinanceAmountValueTv);
        financeAmountUnitTv = publicModeLayout.findViewById(R.id.mFinanceAmountUnitTv);
        financeRateTv = publicModeLayout.findViewById(R.id.mFinanceRateTv);
        financeInterestRateValueTv = publicModeLayout.findViewById(R.id.mFinanceInterestRateValueTv);
        financeDayValueTv = publicModeLayout.findViewById(R.id.mFinanceDayValueTv);
        financeInterestValueTv = publicModeLayout.findViewById(R.id.mFinanceInterestValueTv);
        fqaImage_1 = (ImageView) publicModeLayout.findViewById(R.id.mFQAImage_1);
        fqaImage_2 = (ImageView) publicModeLayout.findViewById(R.id.mFQAImage_2);
        fqaImage_3 = (ImageView) publicModeLayout.findViewById(R.id.mFQAImage_3);
        fqaImage_4 = (ImageView) publicModeLayout.findViewById(R.id.mFQAImage_4);
        tipsLayout = publicModeLayout.findViewById(R.id.tips_layout);
        tipsCrashNotEnoughTv = publicModeLayout.findViewById(R.id.mTipsCrashNotEnoughTv);
        crashUseUnitTv = publicModeLayout.findViewById(R.id.tv_crash_use_unit);
        amountEditText = publicModeLayout.findViewById(R.id.et_crash_use);
        subscriptRadioGroup = publicModeLayout.findViewById(R.id.mSubscriptRadioGroup);
        crashRb = publicModeLayout.findViewById(R.id.mCrashRb);
        financeRb = publicModeLayout.findViewById(R.id.mFinanceRb);
        financePropertyLayout = publicModeLayout.findViewById(R.id.finance_property_layout);
        crashUseLayout = publicModeLayout.findViewById(R.id.mCrashUseLayout);
        getMoreAboutTv = publicModeLayout.findViewById(R.id.mGetMoreAboutTv);

        // The same filter (nine integer digits, two decimals) guards the HK cash field and the ECM
        // amount field.
        amountEditText.setFilters(new InputFilter[]{amountFilter});
        EditText ecmSubEditText = internationalSubView.findViewById(R.id.ecm_sub_money);
        ecmSubEditText.setFilters(new InputFilter[]{amountFilter});
        adjustBannerHeight();
        bindListeners();
        setupBanner();
        loadBanner();
        loadIpoInfo();
    }

    /**
     * Puts the message icon on the title bar and binds the unread badge to it. onDestroy unbinds
     * the same view.
     */
    private void setupTitleBar() {
        titleBar = findViewById(R.id.title_bar);
        titleBar.setRightImg(R.drawable.ic_message_black);
        MessageBadgeManager.getInstance().bindBadgeView(titleBar.getRightView());
        titleBar.getRightView().setOnClickListener(view -> onMessageIconClick(view));
    }

    private void onMessageIconClick(View view) {
        MessageCenterActivity.openMessageCenter(this);
    }

    /**
     * Both radio groups route to onCheckedChanged. The subscribe button gets its click listener
     * only once a capital account has arrived, in refreshCapitalAccount or fetchEcmCapitalAccount.
     */
    private void bindListeners() {
        modeRadioGroup.setOnCheckedChangeListener(this);
        goRechargeTv.setOnClickListener(this);
        agreementTv.setOnClickListener(this);
        fqaImage_1.setOnClickListener(this);
        fqaImage_2.setOnClickListener(this);
        fqaImage_3.setOnClickListener(this);
        fqaImage_4.setOnClickListener(this);
        subscriptRadioGroup.setOnCheckedChangeListener(this);
        // AmountWatcher calls the NumberInputWatcher logic first, then redoes every dependent
        // figure for the typed cash.
        amountEditText.addTextChangedListener(new AmountWatcher(0,Integer.MAX_VALUE,amountEditText));

        // Recomputes the financing ratio shown under the financed amount whenever that text
        // changes. This happens after AmountWatcher, a lot selection, or the record pre-fill.
        financeAmountValueTv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String string = s.toString().trim();
                // Non-numeric text leaves the ratio view as it was.
                if (Utils.isDouble(string)) {
                    double value = Double.valueOf(s.toString().trim());
                    if (value > 0) {
                        financeRateTv.setVisibility(View.VISIBLE);
                        if (subscribeMoneyValueTv.getTag() != null) {
                            IpoInfo.QtyAndCharge qtyAndCharge = (IpoInfo.QtyAndCharge) subscribeMoneyValueTv.getTag();
                            double applied = qtyAndCharge.getApplied_amount();
                            // Ratio is the financed amount divided by the lot's applied amount, as
                            // a percentage with two decimals. For example, 9,000 financed on a
                            // 10,000 lot shows 90.00%. Nothing is written while no lot tag exists.
                            financeRateTv.setText(String.format(NewStockSubscribeActivity.this.getResources().getString(R.string.finance_real_rate), Utils.reBuildNum(2, (value * 100) / applied) + "%"));
                        }
                    } else {
                        financeRateTv.setVisibility(View.GONE);
                    }
                }
            }
        });

        getMoreAboutTv.setOnClickListener(this);
    }

    /**
     * Gives the banner a 4:1 shape over the usable width: screen width minus a common margin on
     * each side, divided by four. On a 1080 px screen with 48 px margins the height is (1080 - 96)
     * / 4 = 246 px.
     */
    private void adjustBannerHeight() {
        LinearLayout.LayoutParams bannerLp = (LinearLayout.LayoutParams) banner.getLayoutParams();
        float utilsWidth = getResources().getDimension(R.dimen.common_margin) * 2;
        bannerLp.height = (int) ((UIUtil.getWindowScreenWidth(this) - utilsWidth) / 4);
        banner.setLayoutParams(bannerLp);
    }

    /**
     * Requests banner data for the id passed in. A success fills the list; a failed response
     * leaves the banner as it was; an error hides it.
     */
    private void loadBanner() {
        IPOLoader ipoLoader = new IPOLoader();
        // The request is tied to the activity lifecycle through bindToLifecycle, like the other
        // loads in this class.
        ipoLoader.getBanner(18).compose(bindToLifecycle()).subscribe(new ResponseObserver<BaseResponse>() {
            @Override
            public void onNext(BaseResponse response) {
                super.onNext(response);
                if (response.isSuccess()) {
                    updateBannerList(((BannerResponse) response.getData()).getBannerList());
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                banner.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Replaces the adapter's list contents. A single item stops auto-turning and disables swiping
     * and the indicator. Several items turn every 5000 ms with the ordinary indicator. Null or
     * empty input hides the banner.
     */
    private void updateBannerList(List bannerDataList) {
        if (bannerDataList != null && !bannerDataList.isEmpty()) {
            banner.setVisibility(View.VISIBLE);
            bannerList.clear();
            bannerList.addAll(bannerDataList);
            if (bannerDataList.size() == 1) {
                banner.stopTurning();
                banner.setScroll(false);
                banner.setIndicatorStyle(CustomBanner.IndicatorStyle.NONE);
            } else {
                banner.startTurning(5000);
                banner.setScroll(true);
                banner.setIndicatorStyle(CustomBanner.IndicatorStyle.ORDINARY);
            }
            banner.notifyDataSetChanged();
        } else {
            banner.setVisibility(View.GONE);
        }
    }

    /**
     * Binds bannerList to a page adapter that inflates a banner item, hides its description area,
     * and loads a rounded image (4 dp corners) with a placeholder. A page click passes the item's
     * jump type, step URL and news id to WeixinOpener.
     */
    private void setupBanner()
    {
        banner.setPages(new CustomBanner.BannerPageAdapter<BannerData>(){

            @Override
            public boolean isCustomPageWidth() {
                return BannerHelper.isCustomPageWidth(this);
            }

            @Override
            public float getPageWidth(int i) {
                return BannerHelper.getPageWidth(this, i);
            }

            @Override
            public View createView(Context context, int i) {
                return LayoutInflater.from(context).inflate(R.layout.item_info_banner, null);
            }

            @Override
            public void bindView(Context context, View view, int i, BannerData bannerData) {
                ImageView imageView = view.findViewById(R.id.banner_image_iv);
                view.findViewById(R.id.mBannerDesLayout).setVisibility(View.GONE);
                if (bannerData != null) {
                    ImageLoader.loadRounded(NewStockSubscribeActivity.this, bannerData.getPictureUrl(),UIUtil.dip2px(4), R.drawable.banner_placeholder_4_1, imageView);
                }
            }
        }, bannerList);
        banner.setOnPageStateChangeListener(new CustomBanner.BannerPageStateListener<BannerData>() {
            @Override
            public void onPageClick(int selectPosition, BannerData bannerData) {
                WeixinOpener.showAdBanner(NewStockSubscribeActivity.this, bannerData.getNewsJumpType(), bannerData.getStepUrl(), bannerData.getNewsId());
            }

            @Override
            public void onPageSelected(int selectPosition, BannerData data) {
            }
        });
        // Turning starts before any data arrives. updateBannerList later stops it when there is
        // only one page.
        banner.startTurning(5000);
    }

    /**
     * Fetches IPO details for ipoId and branches on the exchange type: "hk" goes to the
     * public-offer flow, "us" to the international flow, and any other value hides the root
     * layout.
     */
    private void loadIpoInfo() {
        Map params = new HashMap<>();
        params.put("ipoId", ipoId);

        IPOLoader ipoLoader = new IPOLoader();
        ipoLoader.getIPOInfo(params).compose(bindToLifecycle()).subscribe(new ResponseObserver<BaseResponse>() {

            @Override
            public void onError(Throwable e) {
                YXLog.e(TAG, e.toString());
                super.onError(e);
            }

            @Override
            public void onNext(BaseResponse response) {
                super.onNext(response);
                if (response.isSuccess()) {
                    ipoInfo = (IpoInfo) response.getData();
                    // Currency must be known before any amount text is built by the mode and fill
                    // methods below.
                    currencyUnit = WeixinOpener.getCurrencyName(NewStockSubscribeActivity.this, ipoInfo.getMoneyType());

                    // Must run before the exchange branch. It checks and shows the mode button
                    // that selectHkApplyMode and loadEcmIfUs test for visibility first.
                    selectSubscribeMode();

                    if ("hk".equalsIgnoreCase(ipoInfo.getExchangeType())) {
                        selectHkApplyMode();
                    } else if ("us".equalsIgnoreCase(ipoInfo.getExchangeType())) {
                        loadEcmIfUs();
                    } else {
                        // selectSubscribeMode has already called finish() for other exchange
                        // types. Hiding the root keeps the empty form from showing meanwhile.
                        findViewById(R.id.activity_stock_subscribe_root_layout).setVisibility(View.GONE);
                    }

                    // When getFinancingAccountDiff is 1 and the user is not a pro user, one named
                    // system config is requested and its content is shown as a marquee notice.
                    if (ipoInfo.getFinancingAccountDiff() == 1 && !SingleManager.getUserInfo().isProUser()){
                        List systemConfigs = new ArrayList<>();
                        systemConfigs.add("PRO-IPO3");
                        requestSystemConfigs(systemConfigs);
                    }
                }
            }
        });
    }

    /**
     * US always gets the international mode (1). HK gets the public mode (0) only if cash or
     * financing is supported and time remains; otherwise the screen closes, as it does for any
     * other exchange. Checking the radio button fires onCheckedChanged, and switchSubscribeMode
     * then shows the matching layout.
     */
    private void selectSubscribeMode() {
        if (ipoInfo == null) {
            return;
        }
        if ("us".equalsIgnoreCase(ipoInfo.getExchangeType())) {
            subscribeMode = 1;
        }else  if ("hk".equalsIgnoreCase(ipoInfo.getExchangeType())){
            // Example: an HK IPO with both cash and financing unsupported, or with zero remaining
            // time, closes the screen before any view is touched.
            if ((!ipoInfo.isSupportCash() && !ipoInfo.isSupportFinance()) || ipoInfo.getIpoRemainingTime() <= 0) {
                finish();
                return;
            }
            subscribeMode = 0;
        }else {
            finish();
            return;
        }

        // Each IPO has exactly one mode here. The other button is hidden and the visible one loses
        // its tab background, so it reads as a label.
        switch (subscribeMode){
            case 0:
                publicRb.setChecked(true);
                publicRb.setVisibility(View.VISIBLE);
                publicRb.setBackground(null);
                publicRb.setPadding(0,0,0,0);
                internationalRb.setVisibility(View.GONE);
                titleBar.setTitle(getString(R.string.open_subscribe));
                break;
            case 1:
                internationalRb.setChecked(true);
                publicRb.setVisibility(View.GONE);
                internationalRb.setVisibility(View.VISIBLE);
                internationalRb.setBackground(null);
                titleBar.setTitle(getString(R.string.international_ration));
                break;
        }
    }

    /**
     * Loads ECM data only when the international button is visible and the IPO is a US one.
     */
    private void loadEcmIfUs() {
        if (internationalRb.getVisibility() != View.VISIBLE) {
            return;
        }
        if (ipoInfo == null) {
            return;
        }
        if("us".equalsIgnoreCase(ipoInfo.getExchangeType())){
            loadEcmOrderInfo();
        }

    }

    /**
     * Loads the ECM order data and, on success, chains the capital-account fetch for its money
     * type. Errors are only logged.
     */
    private void loadEcmOrderInfo() {
        if (TextUtils.isEmpty(ipoId)) {
            return;
        }
        IPOLoader ipo = new IPOLoader();
        ipo.getEcmOrderInfo(ipoId).compose(bindToLifecycle()).subscribe(new ResponseObserver<BaseResponse>() {
            @Override
            public void onNext(BaseResponse response) {
                super.onNext(response);
                if (response.isSuccess()) {
                    ecmInfo = (EcmInfo) response.getData();
                    fetchEcmCapitalAccount();
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                YXLog.e(TAG, e.toString());
            }
        });
    }

    /**
     * Available cash is computed after the account arrives, including any add-back from an
     * existing ECM record. It is stored on ecmInfo before the international view is filled. For
     * the US flow, the subscribe click listener is attached only here.
     */
    private void fetchEcmCapitalAccount() {
        if(ecmInfo == null)return;
        Map goodMap = new HashMap<>();
        goodMap.put("moneyType", "" + ecmInfo.getMoneyType());
        IPOLoader ipo = new IPOLoader();
        ipo.fetchCapitalAccountInfo(goodMap).compose(bindToLifecycle()).subscribe(new ResponseObserver<BaseResponse>() {
            @Override
            public void onNext(BaseResponse response) {
                super.onNext(response);
                if (response.isSuccess()) {
                    capitalAccountInfo = (CaptitalAccountInfo)response.getData();
                    // Must follow the assignment above; calcAvailableCash returns 0 while
                    // capitalAccountInfo is null.
                    ecmInfo.setAvaiableUseMoney(calcAvailableCash());
                    refreshEcmView();
                    subscribeNowTv.setOnClickListener(NewStockSubscribeActivity.this);
                    updateSubscribeButton();
                } else {
                    Tip.showToastText(response.getMsg());
                }
            }
        });
    }

    /**
     * Switches currencyUnit to the ECM money type before filling the international view, so later
     * amount texts use that currency.
     */
    private void refreshEcmView() {
        if(ecmInfo == null)return;
        currencyUnit = WeixinOpener.getCurrencyName(this, ecmInfo.getMoneyType());
        internationalSubView.fillDataFromEcmInfo(ecmInfo,ecmRecordInfo,capitalAccountInfo);
    }

    /**
     * Re-reads the account for the IPO's money type. It runs after the HK form fill and on every
     * resume once ipoInfo exists. A success refreshes the cash text, re-validates the current
     * input, updates the button, and refreshes ECM available money when ECM data is loaded.
     */
    private void refreshCapitalAccount() {
        Map goodMap = new HashMap<>();
        goodMap.put("moneyType", "" + ipoInfo.getMoneyType());
        IPOLoader ipo = new IPOLoader();
        ipo.fetchCapitalAccountInfo(goodMap).compose(bindToLifecycle()).subscribe(new ResponseObserver<BaseResponse>() {
            @Override
            public void onNext(BaseResponse response) {
                super.onNext(response);
                if (response.isSuccess()) {
                    capitalAccountInfo = (CaptitalAccountInfo) response.getData();
                    updateAvailableCashText();
                    subscribeNowTv.setOnClickListener(NewStockSubscribeActivity.this);

                    // The lot picker opens from taps on the lot text. Only the first tap in each
                    // 500 ms window is taken, so a double tap opens one popup.
                    ViewClicks.clicks(subscribeMoneyValueTv).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(new NextObserver<Unit>() {
                        @Override
                        public void onNext(Unit clickEvent) {
                            // The popup opens only when at least one lot option exists.
                            if (ipoInfo.getQtyAndCharges() != null && ipoInfo.getQtyAndCharges().size() > 0) {
                                showChargeSelectPopup();
                            }
                        }
                    });

                    // Re-validation is needed because the available cash may have changed since
                    // the input was typed.
                    validateAmountInput(amountEditText.getText().toString().trim(), ipoInfo.getFinancingMultiple());
                    updateSubscribeButton();
                    if(ecmInfo != null){
                        ecmInfo.setAvaiableUseMoney(calcAvailableCash());
                        internationalSubView.updateAvailableMoneyText(ecmInfo.getAvaiableUseMoney());
                    }
                } else {
                    Tip.showToastText(response.getMsg());
                }
            }
        });
    }

    /**
     * Passing "1" shows the cash booking fee; any other value shows the financing fee. If the
     * original fee is empty or equals the charged one, only the charge shows. Otherwise the charge
     * appears in the discount view and the original is struck through in grey. For example,
     * original 100 and charge 50 shows "50.00" plus a struck "100.00".
     */
    private void updateFeeDisplay(String applyType) {
        if (ipoInfo == null) return;
        String chargeOriginal;
        double charge;
        if ("1".equals(applyType)) {
            commissionOriginalTv.setVisibility(View.VISIBLE);
            chargeOriginal = ipoInfo.getBookFeeOriginal();
            charge = ipoInfo.getBookingFee();
        } else {
            chargeOriginal = ipoInfo.getBookFeeOriginalFinancing();
            charge = ipoInfo.getFinancingFee();
        }
        // The colour is reset on each call because the discount branch greys this view. Without
        // the reset, a later undiscounted fee would stay grey.
        commissionOriginalTv.setTextColor(getResources().getColor(R.color.dark_default_text_color));

        commissionOriginalTv.setText(String.format(getResources().getString(R.string.num_unit), Utils.reBuildNum(2, charge), currencyUnit));

        if (TextUtils.isEmpty(chargeOriginal) || Double.valueOf(chargeOriginal) == charge) {
            commissionDiscountTv.setVisibility(View.GONE);
        } else {
            commissionDiscountTv.setVisibility(View.VISIBLE);
            commissionDiscountTv.setText(String.format(getResources().getString(R.string.num_unit), Utils.reBuildNum(2, charge), currencyUnit));
            commissionOriginalTv.setTextColor(getResources().getColor(R.color.textColorCancel));
            SpannableString spannableString = new SpannableString(String.format(getResources().getString(R.string.num_unit), Utils.reBuildNum(2, chargeOriginal), currencyUnit));
            spannableString.setSpan(new StrikethroughSpan(), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            commissionOriginalTv.setText(spannableString);
        }
    }

    /**
     * International mode defers to the sub-view. Public mode needs a loaded account. Financing
     * mode additionally needs no visible validation tip and typed cash of at least the lot's
     * minimum. Cash mode enables as soon as the account is loaded.
     */
    private void updateSubscribeButton() {
        if(internationalRb.isChecked()){
            subscribeNowTv.setEnabled(internationalSubView.initSubBtnEnable());
            return;
        }
        if (capitalAccountInfo == null) {
            subscribeNowTv.setEnabled(false);
            return;
        }
        if (financeRb.isChecked()) {
            // The tag may still be null before a lot is chosen; calcMinCash then returns 0.
            IpoInfo.QtyAndCharge qtyAndCharge = (IpoInfo.QtyAndCharge)subscribeMoneyValueTv.getTag();
            double minCash = calcMinCash(qtyAndCharge);
            if (tipsLayout.getVisibility() == View.VISIBLE) {
                subscribeNowTv.setEnabled(false);
                return;
            }
            String inputAmount = amountEditText.getText().toString();
            // Example: with a minimum cash of 2,000, an input of 1,500 disables the button, while
            // an input of 2,000 passes this check.
            if (TextUtils.isEmpty(inputAmount) || minCash > Double.valueOf(inputAmount)) {
                subscribeNowTv.setEnabled(false);
                return;
            }
        }
        subscribeNowTv.setEnabled(true);
    }

    /**
     * The balance comes from calcAvailableCash, so it includes any add-back from the record being
     * modified. It is formatted with two decimals and thousands separators.
     */
    private void updateAvailableCashText() {
        if (ipoInfo == null) return;
        double availableCash = calcAvailableCash();
        String availabDes = getResources().getString(R.string.available_cash) + " %s %s";
        availabDes = String.format(availabDes, Utils.addCommaForNumStr(2, availableCash, "0"), currencyUnit);
        // In financing mode, when isEnableEnough is false, the cash and the financing multiple go
        // into a deposit tip laid out vertically at the end. Otherwise a single horizontal line
        // shows the available amount.
        if (!ipoInfo.isEnableEnough() && financeRb.isChecked()) {
            availLayout.setOrientation(LinearLayout.VERTICAL);
            availLayout.setGravity(Gravity.END);
            availValueTv.setText(String.format(getResources().getString(R.string.deposit_tips2), Utils.addCommaForNumStr(2, availableCash, "0"), currencyUnit, ipoInfo.getFinancingMultiple() + ""));
            goRechargeTv.setText(getResources().getString(R.string.deposit_tips1));
        } else {
            availLayout.setOrientation(LinearLayout.HORIZONTAL);
            availLayout.setGravity(Gravity.CENTER_VERTICAL);
            availValueTv.setText(availabDes);
            goRechargeTv.setText(getResources().getString(R.string.deposit_money));
        }
    }

    /**
     * Cash mode shows the cash tips, and any other state shows the financing tips, rendered as
     * HTML. An empty string hides the container. Callers must have ipoInfo loaded.
     */
    private void updateTipsText() {
        String tipsStr = "";
        if (crashRb.isChecked()) {
            tipsStr = ipoInfo.getTips();
        } else {
            tipsStr = ipoInfo.getFinancingTips();
        }
        if (TextUtils.isEmpty(tipsStr)) {
            tipsContainer.setVisibility(View.GONE);
        } else {
            tipsContainer.setVisibility(View.VISIBLE);
            tipsTv.setText(Html.fromHtml(tipsStr));
        }
    }

    /**
     * Total = lot amount + the mode's booking fee + interest on the financed amount, with interest
     * only for "2". For example, a 10,000 lot with a 100 financing fee and 12.33 interest gives
     * 10,112.33. The tag records the lot that was used.
     */
    private void updateTotalFee(String subscribeMode, IpoInfo.QtyAndCharge qtyAndCharge, double amount) {
        if (ipoInfo == null || qtyAndCharge == null) return;
        double bookingFee = subscribeMode.equals("1") ? ipoInfo.getBookingFee() : ipoInfo.getFinancingFee();
        double interest = subscribeMode.equals("1") ? 0 : computeFinanceInterest(amount, ipoInfo.getInterestRate());
        double qty_and_money = qtyAndCharge.getApplied_amount();
        double total = qty_and_money + bookingFee + interest;
        String totalDescription = String.format(getResources().getString(R.string.total_subscribe_fee), Utils.addCommaForNumStr(2, total), currencyUnit);
        // Sizing applies only when the text contains a point. The label before the first space is
        // 12sp, the integer part 20sp, the point with two decimals 16sp, and the rest 12sp. These
        // offsets assume two decimals and a space before the amount.
        int pointIndex = totalDescription.indexOf(".");
        SpannableString totalDesSpan = new SpannableString(totalDescription);
        if (pointIndex != -1) {
            totalDesSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.dark_default_text_color)), 0, totalDescription.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            totalDesSpan.setSpan(new AbsoluteSizeSpan((int) getResources().getDimension(R.dimen.sp_12)), 0, totalDescription.indexOf(" "), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            totalDesSpan.setSpan(new AbsoluteSizeSpan((int) getResources().getDimension(R.dimen.sp_20)), totalDescription.indexOf(" "), pointIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            totalDesSpan.setSpan(new AbsoluteSizeSpan((int) getResources().getDimension(R.dimen.sp_16)), pointIndex, pointIndex + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            totalDesSpan.setSpan(new AbsoluteSizeSpan((int) getResources().getDimension(R.dimen.sp_12)), pointIndex + 3, totalDescription.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        subscribeFeeTv.setText(totalDesSpan);
        subscribeFeeTv.setTag(qtyAndCharge);
    }

    /**
     * Starts from the account's IPO balance and adds back what the application being edited
     * already holds. A cash HK record (type 1) adds its apply amount; a financing HK record (type
     * 2) adds its cash plus financing amount; an ECM record adds its total amount. For example, a
     * 5,000 balance with a 3,000 cash record gives 8,000. With no account the result is 0.
     */
    private double calcAvailableCash() {
        if (capitalAccountInfo == null) return 0;
        if (ipoRecordInfo == null && ecmRecordInfo == null){
            return Double.valueOf(capitalAccountInfo.getYxIpoBalance());
        }
        if (ipoRecordInfo != null){
            switch (ipoRecordInfo.getApplyType()) {
                case 1:
                    return Double.valueOf(capitalAccountInfo.getYxIpoBalance()) + ipoRecordInfo.getApplyAmount();
                case 2:
                    return Double.valueOf(capitalAccountInfo.getYxIpoBalance()) + ipoRecordInfo.getCash() + ipoRecordInfo.getFinancingAmount();
                default:
                    return Double.valueOf(capitalAccountInfo.getYxIpoBalance());
            }
        }else {
            return DoubleArithUtil.add(Double.parseDouble(capitalAccountInfo.getYxIpoBalance()),ecmRecordInfo.getTotalAmount());
        }
    }

    /**
     * Upper bound for the cash input in financing mode: lot amount plus financing fee, e.g. 10,000
     * + 100 = 10,100. It is 0 when the IPO or lot is missing.
     */
    private double calcMaxAmount(IpoInfo.QtyAndCharge qtyAndCharge) {
        if (ipoInfo == null) return 0;
        if (qtyAndCharge == null) return 0;
        return DoubleArithUtil.add(qtyAndCharge.getApplied_amount(), ipoInfo.getFinancingFee());
    }

    /**
     * The least cash the selected lot requires; 0 when the IPO or lot is missing.
     */
    private double calcMinCash(IpoInfo.QtyAndCharge qtyAndCharge) {
        if (ipoInfo == null) return 0;
        if (qtyAndCharge == null) return 0;
        return qtyAndCharge.getLeastCash();
    }

    /**
     * Validates only in financing mode with a loaded account. The checks run in order and the
     * first failure wins. Available cash below the minimum shows a shortfall tip with the
     * multiple. An empty input hides the tip. Then input below the minimum, above lot plus fee, or
     * above available cash each show their own tip.
     */
    private void validateAmountInput(String inputAmount, int maxMultiple) {
        if (!financeRb.isChecked()) {
            tipsLayout.setVisibility(View.GONE);
            return;
        }
        if (capitalAccountInfo == null) {
            tipsLayout.setVisibility(View.GONE);
            return;
        }
        double amount = TextUtils.isEmpty(inputAmount) ? 0 : Double.valueOf(inputAmount);
        double minCash = calcMinCash((IpoInfo.QtyAndCharge) subscribeMoneyValueTv.getTag());
        double maxAmount = calcMaxAmount((IpoInfo.QtyAndCharge) subscribeMoneyValueTv.getTag());
        // This runs before the empty-input check, so a short balance is reported even before
        // anything is typed.
        if (calcAvailableCash() < minCash) {
            tipsLayout.setVisibility(View.VISIBLE);
            tipsCrashNotEnoughTv.setText(String.format(getResources().getString(R.string.crash_not_enough_tips), "" + Utils.up(minCash, 2), maxMultiple));
            return;
        }
        if (TextUtils.isEmpty(inputAmount)) {
            tipsLayout.setVisibility(View.GONE);
            return;
        }

        // Example: minimum 2,000, maximum 10,100, available 8,000. Input 1,000 fails the first
        // bound, 11,000 the second, 9,000 the third, and 5,000 hides the tip.
        if (amount < minCash) {
            tipsLayout.setVisibility(View.VISIBLE);
            tipsCrashNotEnoughTv.setText(String.format(getString(R.string.least_input_num_tips), "" + Utils.up(minCash, 2), currencyUnit));
        } else if (amount > maxAmount) {
            tipsLayout.setVisibility(View.VISIBLE);
            tipsCrashNotEnoughTv.setText(String.format(getResources().getString(R.string.input_num_over_need), String.valueOf(maxAmount)));
        } else if (amount > calcAvailableCash()) {
            tipsLayout.setVisibility(View.VISIBLE);
            tipsCrashNotEnoughTv.setText(getResources().getString(R.string.input_num_over_avaiable_cash_tips));
        } else {
            tipsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Sends a new HK application with the lot's share count, apply type "1" for cash or "2"
     * otherwise, the typed cash (financing only) and the IPO id, with a loading indicator. The
     * click handler has already checked that a lot tag exists.
     */
    private void submitApply() {
        Map goodMap = new HashMap<>();
        goodMap.put("applyQuantity", "" + ((IpoInfo.QtyAndCharge) subscribeMoneyValueTv.getTag()).getShared_applied());
        goodMap.put("applyType", crashRb.isChecked() ? "1" : "2");
        if (financeRb.isChecked()) {
            goodMap.put("cash", amountEditText.getText().toString().trim());
        }
        goodMap.put("ipoId", ipoInfo.getIpoId());
        IPOLoader ipo = new IPOLoader();
        ipo.applyIpo(goodMap).compose(bindToLifecycle()).compose(new WithLoading<>(NewStockSubscribeActivity.this)).subscribe(new ResponseObserver<BaseResponse>() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // Even when the request errors, the stock is still added to the OptStockManager
                // list.
                addToOptStock();
            }

            @Override
            public void onNext(BaseResponse response) {
                super.onNext(response);
                // This response code opens the trade-password dialog. A successful trade login
                // calls submitApply again with the current form values, and nothing else runs for
                // this response.
                if (response.getCode() == 100058){
                    //Verify the trade password, then retry.
                    UserUtil.showTradePasswordDialog(NewStockSubscribeActivity.this, new UserUtil.TradePwdCallback() {
                        @Override
                        public void onDialogShown(YXDialog dialog) {
                            com.fentalor.stock.utils.UserHooks.onDialogShow(this, dialog);
                        }

                        @Override
                        public boolean shouldShowErrorTip() {
                            return com.fentalor.stock.utils.UserHooks.isEnabled(this);
                        }

                        @Override
                        public void onSuccess(BaseResponse response) {
                            com.fentalor.stock.utils.UserHooks.onResponse(this, response);
                        }

                        @Override
                        public void onFailed(int code, String msg) {
                            com.fentalor.stock.utils.UserHooks.onError(this, code, msg);
                        }

                        @Override
                        public void onTradeLoginSuccess() {
                            submitApply();
                        }

                        @Override
                        public boolean supportsBiometric() {
                            return com.fentalor.stock.utils.UserHooks.isBlocked(this);
                        }

                        @Override
                        public boolean showForgotPassword() {
                            return com.fentalor.stock.utils.UserHooks.isAllowed(this);
                        }
                    });
                    return;
                }
                // Runs before the success check, so the stock is added for any response except the
                // password one.
                boolean isAdded2OptStock = addToOptStock();
                if (response.isSuccess()) {
                    // Status 20 shows the server message in a dialog, and only its button opens
                    // the record page and closes the screen. Other successes open the record page
                    // at once and show a toast that mentions the list addition when it happened.
                    if (response.getData() != null && ((ApplyIpoResult) response.getData()).getStatus() == 20) {
                        Tip.showDialogWithButton(NewStockSubscribeActivity.this, response.getMsg(), () -> {
                            openSubscriptionRecord();
                            finish();
                        }, ResourceUtil.getStringFromTop(R.string.i_know));
                    } else {
                        openSubscriptionRecord();
                        if (isAdded2OptStock) {
                            Tip.showToastText(String.format("%s\n%s", getResources().getString(R.string.subscribe_commited), getResources().getString(R.string.subscribe_add_opt)));
                        } else {
                            Tip.showToastText(getResources().getString(R.string.subscribe_commited));
                        }
                        finish();
                    }
                } else {
                    // These two codes show the balance-shortfall dialog for the lot last used in
                    // the total. Any other failure shows the server message.
                    if (response.getCode() == 409919 || response.getCode() == 406593) {
                        showBalanceNotEnough((IpoInfo.QtyAndCharge) subscribeFeeTv.getTag());
                    } else {
                        Tip.showToastText(response.getMsg());
                    }
                }
            }

        });
    }

    /**
     * Opens the subscription record page in the web view, with exchange type 0 written into its
     * query.
     */
    private void openSubscriptionRecord() {
        CommonWebViewActivity.start(NewStockSubscribeActivity.this,"", HttpDomainPath.buildWebUrl(String.format("/acct/ecm/index.html#/subscription-record?exchangeType=%s",0)));
    }

    /**
     * Adds the IPO's stock to OptStockManager unless it is already there or the list is full, and
     * returns whether it added it. Markets map hs to 3, us to 2 and hk to 1; any other market
     * passes 0.
     */
    private boolean addToOptStock() {
        Stock stock = Stock.newStock(ipoInfo.getMarket(), ipoInfo.getStockCode());
        OptStockManager optStockManager = SingleManager.getOptStockManager();
        boolean optStockIsFull = optStockManager.optStockisFull();
        boolean isAdded = optStockManager.isOptStock(stock);
        if (!isAdded && !optStockIsFull) {
            int stockMarket = 0;
            switch (ipoInfo.getMarket()){
                case "hs":
                    stockMarket = 3;
                    break;
                case "us":
                    stockMarket = 2;
                    break;
                case "hk":
                    stockMarket = 1;
                    break;
            }
            optStockManager.addStock(stockMarket, stock);
            return true;
        }
        return false;
    }

    /**
     * Changes an existing HK application, found by the record's apply id, sending the current
     * share count and, in financing mode only, the cash text (null otherwise). The first argument
     * is fixed at 0.
     */
    private void submitModifyIpo() {
        int amount = ((IpoInfo.QtyAndCharge) subscribeMoneyValueTv.getTag()).getShared_applied();
        String cash = null;
        if (financeRb.isChecked()) {
            cash = amountEditText.getText().toString().trim();
        }
        IPOLoader ipoLoader = new IPOLoader();
        // Response handling mirrors submitApply, except that this path never adds the stock to the
        // list.
        ipoLoader.modifyIpo(0,ipoRecordInfo.getApplyId(), amount, cash).compose(bindToLifecycle()).compose(new WithLoading<>(NewStockSubscribeActivity.this)).subscribe(new ResponseObserver<BaseResponse>() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }

            @Override
            public void onNext(BaseResponse response) {
                super.onNext(response);
                // After a successful trade login the modification is resent with the current form
                // values.
                if (response.getCode() == 100058){
                    //Verify the trade password, then retry.
                    UserUtil.showTradePasswordDialog(NewStockSubscribeActivity.this, new UserUtil.TradePwdCallback() {
                        @Override
                        public void onDialogShown(YXDialog dialog) {
                            com.fentalor.stock.utils.UserHooks.onDialogShow(this, dialog);
                        }

                        @Override
                        public boolean shouldShowErrorTip() {
                            return com.fentalor.stock.utils.UserHooks.isEnabled(this);
                        }

                        @Override
                        public void onSuccess(BaseResponse response) {
                            com.fentalor.stock.utils.UserHooks.onResponse(this, response);
                        }

                        @Override
                        public void onFailed(int code, String msg) {
                            com.fentalor.stock.utils.UserHooks.onError(this, code, msg);
                        }

                        @Override
                        public void onTradeLoginSuccess() {
                            submitModifyIpo();
                        }

                        @Override
                        public boolean supportsBiometric() {
                            return com.fentalor.stock.utils.UserHooks.isBlocked(this);
                        }

                        @Override
                        public boolean showForgotPassword() {
                            return com.fentalor.stock.utils.UserHooks.isAllowed(this);
                        }
                    });
                    return;
                }
                if (response.isSuccess()) {
                    // Status 20 defers navigation to the dialog button, as in submitApply.
                    if (response.getData() != null && ((ModifyIpoResult) response.getData()).getStatus() == 20) {
                        Tip.showDialogWithButton(NewStockSubscribeActivity.this, response.getMsg(), () -> {
                            openSubscriptionRecord();
                            finish();
                        }, ResourceUtil.getStringFromTop(R.string.i_know));
                    } else {
                        openSubscriptionRecord();
                        Tip.showToastText(getResources().getString(R.string.subscribe_commited));
                        finish();
                    }
                } else {
                    if (response.getCode() == 409919 || response.getCode() == 406593) {
                        showBalanceNotEnough((IpoInfo.QtyAndCharge) subscribeFeeTv.getTag());
                    } else {
                        Tip.showToastText(response.getMsg());
                    }
                }
            }
        });
    }

    /**
     * Fetches the listed system configs and shows the content of the first entry as a marquee
     * notice. A failure, null data or an empty list shows nothing.
     */
    private void requestSystemConfigs(List systemConfigs) {
        IPOLoader ipoLoader = new IPOLoader();
        ipoLoader.getSystemConfigList(systemConfigs).compose(bindToLifecycle()).subscribe(new ResponseObserver<BaseResponse>() {
            @Override
            public void onNext(BaseResponse response) {
                super.onNext(response);
                if (response.isSuccess() && response.getData() != null) {
                    ConfigListResponse configListResponse = (ConfigListResponse) response.getData();
                    List<SystemConfigResponse> list = configListResponse.getList();
                    if (list != null && !list.isEmpty()) {
                        SystemConfigResponse systemConfigResponse = list.get(0);
                        String content = systemConfigResponse.getContent();
                        showMarqueeNotice(content);
                    }
                }
            }
        });
    }

    /**
     * Wraps the text as one message whose strategy opens an in-app web view on click, with the
     * click-close flag set to 0 and the click-result flag to 3. Empty text is skipped.
     */
    private void showMarqueeNotice(String marqueeNotice) {
        if (TextUtils.isEmpty(marqueeNotice)) {
            return;
        }
        MessageStrategy messageStrategy = new MessageStrategy();
        messageStrategy.setClickClose(0);
        messageStrategy.setClickResult(3);
        String url = "fentaLor-goto://webview?url=" + HttpDomainPath.buildWebUrl("/hqzx/market/pro-account-center.html?source=%s");
        messageStrategy.setJumpPageUrl(url);

        List<MessageResponse.ResponseMessage> list = new ArrayList<>();
        MessageResponse.ResponseMessage message = new MessageResponse.ResponseMessage();
        message.setContent(marqueeNotice);
        message.setMessageStrategy(messageStrategy);
        list.add(message);
        // Adds the one-item list to the title bar's notification bar at position 0.
        titleBar.getNotificationBar().addMarqueeDatasList(list, 0);
    }

    /**
     * Shows how far the balance falls short. In cash mode the total is lot amount plus booking
     * fee, and the gap is total minus available cash, e.g. 10,050 - 8,000 = 2,050. In financing
     * mode the total is the typed cash, interest is charged on the financed remainder, and the gap
     * is cash + interest - available cash. Confirm opens the deposit page.
     */
    private void showBalanceNotEnough(IpoInfo.QtyAndCharge qtyAndCharge) {
        MaterialDialog dialog = Tip.showColorSelectDialog(this, R.layout.ipo_balance_not_enough_dialog, false, false);
        GapLayout subscribeTotalMoneyGap = (GapLayout) dialog.findViewById(R.id.gap_subscribe_total_money);
        GapLayout financeInterestGap = (GapLayout) dialog.findViewById(R.id.gap_finance_interest);
        GapLayout availableCashGap = (GapLayout) dialog.findViewById(R.id.gap_available_money);
        GapLayout marginGap = (GapLayout) dialog.findViewById(R.id.gap_margin_money);
        TextView cancelTv = (TextView) dialog.findViewById(R.id.cancel_btn);
        TextView confirmTv = (TextView) dialog.findViewById(R.id.confirm_btn);

        if (ipoInfo == null || qtyAndCharge == null || capitalAccountInfo == null) {
            return;
        }
        double realBalance;
        double subscribeTotalMoney;
        // A non-numeric cash text counts as 0, so the gap then equals interest minus available
        // cash.
        if (financeRb.isChecked()) {
            String inputStr = amountEditText.getText().toString().trim();
            subscribeTotalMoney = Utils.isDouble(inputStr) ? Double.valueOf(inputStr) : 0;
        } else {
            subscribeTotalMoney = qtyAndCharge.getApplied_amount() + ipoInfo.getBookingFee();
        }
        realBalance = calcAvailableCash();
        // Interest uses the financed remainder kept on the input's tag, and the row shows only in
        // financing mode.
        double interest = computeFinanceInterest((Double)amountEditText.getTag(), ipoInfo.getInterestRate());
        if (crashRb.isChecked()) {
            subscribeTotalMoneyGap.setKey(getResources().getString(R.string.subscribe_total_money));
            financeInterestGap.setVisibility(View.GONE);
            subscribeTotalMoneyGap.setValue1(String.format(getResources().getString(R.string.num_unit), Utils.reBuildNum(2, subscribeTotalMoney), currencyUnit));
            availableCashGap.setValue1(String.format(getResources().getString(R.string.num_unit), Utils.reBuildNum(2, realBalance), currencyUnit));
            marginGap.setValue1(String.format(getResources().getString(R.string.num_unit), Utils.reBuildNum(2, subscribeTotalMoney - realBalance), currencyUnit));
        } else {
            subscribeTotalMoneyGap.setKey(getResources().getString(R.string.sub_cash));
            financeInterestGap.setVisibility(View.VISIBLE);
            subscribeTotalMoneyGap.setValue1(String.format(getResources().getString(R.string.num_unit), Utils.reBuildNum(2, subscribeTotalMoney), currencyUnit));
            financeInterestGap.setValue1(String.format(getResources().getString(R.string.num_unit), Utils.reBuildNum(2, interest), currencyUnit));
            availableCashGap.setValue1(String.format(getResources().getString(R.string.num_unit), Utils.reBuildNum(2, realBalance), currencyUnit));
            marginGap.setValue1(String.format(getResources().getString(R.string.num_unit), Utils.reBuildNum(2, subscribeTotalMoney + interest - realBalance), currencyUnit));
        }
        cancelTv.setOnClickListener((View v)->{
            dialog.dismiss();
        });

        confirmTv.setOnClickListener((View v)->{
            openDepositPage(dialog, v);
        });
    }

    /**
     * Simple interest over the IPO's interest days, on a 365-day year. The passed rate is the
     * fallback, replaced by the first tier whose [begin, end) range contains the amount. For
     * example, 90,000 at 3% over 5 days gives 90,000 × 0.03 × 5 / 365 ≈ 36.99. Amounts of 0 or
     * less give 0.
     */
    private double computeFinanceInterest(double money, double interestRate) {
        if (ipoInfo == null) return 0;
        if (money <= 0) {
            return 0;
        }
        for (IpoInfo.IpoFinancingRatio ratio : ipoInfo.getIpoFinancingRatios()) {
            // Ranges are half-open. An amount equal to a tier's end belongs to the next tier, or
            // to the fallback rate if no tier follows.
            if (money >= ratio.getFinancing_amount_begin() && money < ratio.getFinancing_amount_end()) {
                interestRate = ratio.getInterest_rate();
                break;
            }
        }
        return money * interestRate * ipoInfo.getInterestDay() / 365;
    }

    /**
     * Same tier search as computeFinanceInterest. It returns the tier rate, or the IPO default
     * rate when no range matches, so the displayed rate agrees with the interest figure.
     */
    private double lookupFinanceRate(double money) {
        double rate;
        if (ipoInfo == null) return 0;
        for (IpoInfo.IpoFinancingRatio ratio : ipoInfo.getIpoFinancingRatios()) {
            if (money >= ratio.getFinancing_amount_begin() && money < ratio.getFinancing_amount_end()) {
                rate = ratio.getInterest_rate();
                return rate;
            }
        }
        rate = ipoInfo.getInterestRate();
        return rate;
    }

    /**
     * Opens the lot picker at the bottom of the root layout with the account, the lot last used in
     * the total, the available cash and the mode string. A pick returns through onChargeSelected.
     */
    private void showChargeSelectPopup() {
        SubscribeChargePopup popup = new SubscribeChargePopup(this, ipoInfo, capitalAccountInfo, (IpoInfo.QtyAndCharge) subscribeFeeTv.getTag(), calcAvailableCash(), financeRb.isChecked() ? "2" : "1");
        popup.setListener(qtyAndCharge -> {
            onChargeSelected(qtyAndCharge);
        });
        popup.showAtLocation((View) findViewById(R.id.activity_stock_subscribe_root_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Applies a newly picked lot: its text and tag, the minimum-cash hint, then the financed
     * remainder from the current input. Rate, financed amount, interest, total, validation and
     * button state follow. The remainder tag must be set first because every later step reads it.
     */
    private void onChargeSelected(IpoInfo.QtyAndCharge qtyAndCharge) {
        if(qtyAndCharge != null){
            subscribeMoneyValueTv.setText(buildSubscribeMoneySpan(qtyAndCharge));
            subscribeMoneyValueTv.setTag(qtyAndCharge);

            String amountStr = amountEditText.getText().toString().trim();
            amountEditText.setHint(String.format(getResources().getString(R.string.least_input_number), "" + Utils.up(calcMinCash(qtyAndCharge), 2)));
            // Blank input counts as 0. That is below any positive minimum, so the financed
            // remainder becomes 0.
            amountEditText.setTag(computeRemainingCash(qtyAndCharge, TextUtils.isEmpty(amountStr) ? 0 : Double.valueOf(amountStr)));


            // Rate is the tier rate for the financed remainder, times 100 with two decimals; 0.035
            // shows 3.50%.
            financeInterestRateValueTv.setText(Utils.reBuildNum(2, lookupFinanceRate((Double) amountEditText.getTag()) * 100) + "%");
            financeAmountValueTv.setText(Utils.reBuildNum(2, (Double) amountEditText.getTag()));
            financeInterestValueTv.setText(String.format(getResources().getString(R.string.num_unit),
                    Utils.reBuildNum(2, computeFinanceInterest((Double) amountEditText.getTag(), ipoInfo.getInterestRate())), currencyUnit));

            updateTotalFee(financeRb.isChecked() ? "2" : "1", qtyAndCharge, (Double) amountEditText.getTag());
            validateAmountInput(amountEditText.getText().toString().trim(), ipoInfo.getFinancingMultiple());
            updateSubscribeButton();
        }
    }

    /**
     * Financed part = lot amount + financing fee - typed cash, floored at 0. For example, a 10,000
     * lot with a 100 fee and 3,000 cash gives 7,100, while 12,000 cash gives 0.
     */
    private double computeRemainingCash(IpoInfo.QtyAndCharge qty_and_selected, double inputAmount) {
        if (ipoInfo == null) return 0;
        if (qty_and_selected == null) return 0;
        if (inputAmount < calcMinCash(qty_and_selected)) return 0;//Below the minimum cash nothing is financed.
        double maxFinanceMoney = DoubleArithUtil.add(qty_and_selected.getApplied_amount(), ipoInfo.getFinancingFee());
        double remaining = DoubleArithUtil.sub(maxFinanceMoney, inputAmount);
        return remaining < 0 ? 0 : remaining;
    }

    /**
     * Formats the share count, amount and currency with an English locale, then sizes three parts.
     * Everything up to and including the first closing parenthesis (full-width preferred) is 10sp,
     * from there to the currency is 18sp, and from the currency on is 12sp. The template needs a
     * closing parenthesis and the currency name for these offsets.
     */
    private SpannableString buildSubscribeMoneySpan(IpoInfo.QtyAndCharge qtyAndCharge) {
        String source = String.format(Locale.ENGLISH,getResources().getString(R.string.subscribe_money_text), qtyAndCharge.getShared_applied(), Utils.reBuildNum(2, qtyAndCharge.getApplied_amount()), currencyUnit);
        int sharesPosition = source.contains("）")? source.indexOf("）") + 1 : source.indexOf(")") + 1;
        int amountPosition = source.indexOf(currencyUnit);
        SpannableString moneySpan = new SpannableString(source);
        moneySpan.setSpan(new AbsoluteSizeSpan((int) getResources().getDimension(R.dimen.sp_10)), 0, sharesPosition, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        moneySpan.setSpan(new AbsoluteSizeSpan((int) getResources().getDimension(R.dimen.sp_18)), sharesPosition, amountPosition, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        moneySpan.setSpan(new AbsoluteSizeSpan((int) getResources().getDimension(R.dimen.sp_12)), amountPosition, moneySpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return moneySpan;
    }

    /**
     * Opens the deposit web page, the same one as the recharge link, and closes the balance
     * dialog.
     */
    private void openDepositPage(MaterialDialog dialog, View v) {
        CommonWebViewActivity.start(this,getString(R.string.op_deposit), HttpDomainPath.buildWebUrl("/transaction/open-account-sg/deposit.html#/"));
        dialog.dismiss();
    }

    /**
     * Financing counts as open only when both times parse as "yyyy-MM-dd HH:mm:ss" and the server
     * time is strictly before the end. An empty end time, or any parse error (logged), counts as
     * expired. For example, a server time of 10:00 with an end of 12:00 on the same day returns
     * false.
     */
    private boolean isFinancingExpired(String financingEndTime, String serverTime) {
        boolean expired = true;
        if (!TextUtils.isEmpty(financingEndTime)) {
            try {
                DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                Date serverDate = format.parse(serverTime);
                Date endDate = format.parse(financingEndTime);
                if (serverDate.getTime() < endDate.getTime()) {
                    expired = false;
                }
            } catch (Exception e) {
                YXLog.e(TAG, e);
            }
        }
        return expired;
    }

    /**
     * Called with "1" for cash and "2" for financing. It re-validates when an account is loaded,
     * reloads the tips, clears the cash input, then toggles the financing views and dividers and
     * refreshes the fee and total for the mode.
     */
    private void onSubscribeModeChanged(String checkedId) {
        if(capitalAccountInfo != null){
            validateAmountInput(amountEditText.getText().toString().trim(),ipoInfo.getFinancingMultiple());
            updateSubscribeButton();
        }
        if (ipoInfo != null) {
            updateTipsText();
            // Clearing fires AmountWatcher, which recomputes the financed tag, total and
            // validation for an empty input. A typed or pre-filled cash value does not survive a
            // switch.
            amountEditText.setText("");
        }
        switch (checkedId) {
            case "1":
                fqaImage_1.setVisibility(View.GONE);
                crashUseLayout.setVisibility(View.GONE);
                financePropertyLayout.setVisibility(View.GONE);
                publicModeLayout.findViewById(R.id.divider_2).setVisibility(View.VISIBLE);
                publicModeLayout.findViewById(R.id.divider_3).setVisibility(View.VISIBLE);
                if (ipoInfo != null) {
                    updateFeeDisplay("1");
                    // Cash totals ignore financing, so 0 is passed as the financed amount.
                    updateTotalFee("1", (IpoInfo.QtyAndCharge) subscribeMoneyValueTv.getTag(), 0);
                }
                getMoreAboutTv.setVisibility(View.GONE);
                break;
            case "2":
                fqaImage_1.setVisibility(View.VISIBLE);
                crashUseLayout.setVisibility(View.VISIBLE);
                financePropertyLayout.setVisibility(View.VISIBLE);
                publicModeLayout.findViewById(R.id.divider_2).setVisibility(View.INVISIBLE);
                publicModeLayout.findViewById(R.id.divider_3).setVisibility(View.INVISIBLE);
                if (ipoInfo != null) {
                    updateFeeDisplay("2");
                    // Uses the financed tag just recomputed by the cleared input.
                    updateTotalFee("2", (IpoInfo.QtyAndCharge) subscribeMoneyValueTv.getTag(), (Double) amountEditText.getTag());
                }
                getMoreAboutTv.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Fills the HK form. A new application takes the first lot option. A modification picks the
     * lot that matches the recorded share count and, for a financing record, drops options with
     * fewer shares than recorded. Financing fields come from the record when financing is
     * supported, and otherwise show zero with IPO defaults.
     */
    private void updateIpoDetailViews() {

        stockNameTv.setText(Utils.rebuildStringWithNoneEmpty(ipoInfo.getStockName()));
        stockCodeTv.setText(String.format("(%s)", Utils.rebuildStringWithNoneEmpty(ipoInfo.getStockCode())));

        updateFeeDisplay(crashRb.isChecked() ? "1" : "2");

        List<IpoInfo.QtyAndCharge> qtyAndCharges = ipoInfo.getQtyAndCharges();
        if (qtyAndCharges.size() > 0) {
            IpoInfo.QtyAndCharge qty_and_charge = null;
            // New applications always start on the first option in the list.
            if(ipoRecordInfo == null){
                qty_and_charge = qtyAndCharges.get(0);
            }else{
                Iterator<IpoInfo.QtyAndCharge> iterator = qtyAndCharges.iterator();
                while (iterator.hasNext()) {
                    IpoInfo.QtyAndCharge itemQtyAndCharges = iterator.next();
                    if(ipoRecordInfo.getApplyQuantity() == itemQtyAndCharges.getShared_applied()){
                        qty_and_charge = itemQtyAndCharges;
                        // Skips the removal check for the matched option, but the loop goes on so
                        // that every remaining option is examined.
                        continue;
                    }
                    // The iterator's remove keeps the list consistent while it is being walked.
                    if(ipoRecordInfo.getApplyQuantity() > itemQtyAndCharges.getShared_applied() && ipoRecordInfo.getApplyType() == Integer.valueOf("2")){
                        itemQtyAndCharges.setSelectable(false);
                        iterator.remove();
                    }
                }
            }
            // No matching lot: the method returns before the tips and currency labels are set.
            if(qty_and_charge == null){
                return;
            }

            if(ipoInfo.isSupportFinance() && ipoRecordInfo != null){
                // Setting the text fires AmountWatcher, which writes a tag of its own. The next
                // lines overwrite it with the record's financing balance.
                amountEditText.setText(Utils.reBuildNum(2,ipoRecordInfo.getCash()));
                amountEditText.setSelection(amountEditText.getText().length());
                amountEditText.setTag(ipoRecordInfo.getFinancingBalance());

                financeAmountValueTv.setText(Utils.reBuildNum(2,ipoRecordInfo.getFinancingBalance()));
                financeInterestValueTv.setText(String.format(getResources().getString(R.string.num_unit),Utils.reBuildNum(2, ipoRecordInfo.getFinancingAmount()),currencyUnit));
                financeInterestRateValueTv.setText(Utils.reBuildNum(2,ipoRecordInfo.getInterestRate() * 100) + "%");
                financeDayValueTv.setText(ipoRecordInfo.getInterestDay() + "");
            }else{
                // A Double tag is required because several readers cast it straight to Double.
                amountEditText.setTag(0.0);
                financeAmountValueTv.setText("0.00");
                financeInterestValueTv.setText(String.format(getResources().getString(R.string.num_unit), "0.00", currencyUnit));
                financeInterestRateValueTv.setText(Utils.reBuildNum(2,ipoInfo.getInterestRate() * 100) + "%");
                financeDayValueTv.setText(ipoInfo.getInterestDay() + "");
            }

            // Caps the lot text width at screen width minus both margins, the label's measured
            // width and two fixed gaps, so the label and value share one row.
            float amountKeyWidth = amountKeyTv.getPaint().measureText(getResources().getString(R.string.subscribe_money));
            subscribeMoneyValueTv.setMaxWidth((int) (DensityUtils.getScreenWidth(this) - getResources().getDimension(R.dimen.common_margin) * 2 - amountKeyWidth - getResources().getDimension(R.dimen.dp_6) - getResources().getDimension(R.dimen.dp_18)));

            subscribeMoneyValueTv.setText(buildSubscribeMoneySpan(qty_and_charge));
            subscribeMoneyValueTv.setTag(qty_and_charge);
            amountEditText.setHint(String.format(getResources().getString(R.string.least_input_number), "" + Utils.up(calcMinCash(qty_and_charge), 2)));
            // A modification starts its total from the recorded financing balance; a new
            // application starts from 0.
            updateTotalFee(crashRb.isChecked() ? "1" : "2", qty_and_charge,ipoRecordInfo == null ? 0 : ipoRecordInfo.getFinancingBalance());
        }

        //Tips for the selected apply type
        updateTipsText();

        //Current monetary units
        crashUseUnitTv.setText(currencyUnit);
        financeAmountUnitTv.setText(currencyUnit);
    }

    /**
     * Runs only for a visible public button and an HK IPO. A new application defaults to cash and
     * hides financing when it is unsupported or past its end time. A modification locks the group
     * to the recorded type (1 cash, 2 financing) by hiding the other button. refreshCapitalAccount
     * comes last, so validation sees the filled form.
     */
    private void selectHkApplyMode() {
        if (publicRb.getVisibility() != View.VISIBLE) {
            return;
        }
        if (ipoInfo == null) return;
        if (!"hk".equalsIgnoreCase(ipoInfo.getExchangeType())) {
            return;
        }
        if (ipoRecordInfo == null) {
            crashRb.setChecked(true);
            //Financing not supported or already closed: only the cash option is shown.
            if (!ipoInfo.isSupportFinance() || isFinancingExpired(ipoInfo.getFinancingEndTime(), ipoInfo.getServerTime())) {
                financeRb.setVisibility(View.GONE);
                // With only one option left, the remaining button loses its tab background and
                // check mark and reads as a label.
                crashRb.setBackground(null);
                crashRb.setButtonDrawable(null);
            }
        } else {
            if (ipoRecordInfo.getApplyType() == Integer.valueOf("1")) {
                //Existing cash application: only the cash option is shown.
                crashRb.setChecked(true);
                financeRb.setVisibility(View.GONE);
                crashRb.setBackground(null);
                crashRb.setButtonDrawable(null);
            } else if (ipoRecordInfo.getApplyType() == Integer.valueOf("2")) {
                //Existing financing application: only the financing option is shown.
                financeRb.setBackground(null);
                financeRb.setButtonDrawable(null);
                // Checking fires onCheckedChanged before updateIpoDetailViews has set any lot tag.
                financeRb.setChecked(true);
                crashRb.setVisibility(View.GONE);
            }
        }

        updateIpoDetailViews();
        refreshCapitalAccount();
    }

    /**
     * Mode 1 shows the public form and recomputes its total for the checked payment type. Mode 2
     * shows the international view and, once ECM data exists, asks it for the total text for the
     * typed amount and ECM fee. The button is refreshed before the switch.
     */
    private void switchSubscribeMode(int mode) {
        updateSubscribeButton();
        switch (mode){
            case 1:
                publicModeLayout.setVisibility(View.VISIBLE);
                internationalSubView.setVisibility(View.GONE);
                if(ipoInfo != null){
                    if(crashRb.isChecked()){
                        updateTotalFee("1",(IpoInfo.QtyAndCharge)subscribeMoneyValueTv.getTag(),0);
                    }else if(financeRb.isChecked()){
                        updateTotalFee("2",(IpoInfo.QtyAndCharge)subscribeMoneyValueTv.getTag(),(Double)amountEditText.getTag());
                    }
                }
                break;
            case 2:
                publicModeLayout.setVisibility(View.GONE);
                internationalSubView.setVisibility(View.VISIBLE);
                if(ecmInfo != null){
                    EditText ecmSubEditText = (EditText)internationalSubView.findViewById(R.id.ecm_sub_money);
                    // Goes through setSubscribeMoneySpan, which writes only while the
                    // international button is checked.
                    setSubscribeMoneySpan(internationalSubView.getMoneySpannableString(ecmSubEditText.getText().toString().trim(),ecmInfo.getEcmFee()));
                }
                break;
        }
    }

    /**
     * Shared by both radio groups. The cash and financing ids switch those views and refresh the
     * available-cash text; the mode ids switch between the public and international layouts.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if(checkedId == R.id.mCrashRb){
            onSubscribeModeChanged("1");
            updateAvailableCashText();
        }else if(checkedId == R.id.mFinanceRb){
            onSubscribeModeChanged("2");
            updateAvailableCashText();
        }else if(checkedId == R.id.mPublicRb){
            switchSubscribeMode(1);
        }else if(checkedId == R.id.mInternationalRb){
            switchSubscribeMode(2);
        }
    }

    /**
     * Releases the badge binding made in setupTitleBar.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        MessageBadgeManager.getInstance().unbindBadgeView(titleBar.getRightView());
    }

    /**
     * Reloads balances whenever the screen returns to the foreground, but only after the IPO info
     * has loaded.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(ipoInfo != null){
            refreshCapitalAccount();
        }
    }

    /**
     * Lets the international view drive the shared subscribe button.
     */
    @Override
    public void setSubBtnEnable(boolean enable) {
        subscribeNowTv.setEnabled(enable);
    }

    /**
     * Ignored unless the international mode is checked, so the public total is never overwritten
     * by the sub-view.
     */
    @Override
    public void setSubscribeMoneySpan(SpannableString espannableString) {
        if(!internationalRb.isChecked())return;
        subscribeFeeTv.setText(espannableString);
    }

    /**
     * Any of the four FAQ icons opens the financing explanation dialog. The learn-more link opens
     * the cash or financing page by mode. Recharge and agreement open web pages. Subscribe
     * branches by mode.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.mFQAImage_1 || id == R.id.mFQAImage_2 || id == R.id.mFQAImage_3 || id == R.id.mFQAImage_4) {
            // The dialog closes only through its confirm button.
            YXDialog dialog = Tip.createYXDialog(this, R.layout.finance_specification_dialog_layout, false);
            TextView confirmTv = dialog.findViewById(R.id.mConfirmTv);
            confirmTv.setOnClickListener((click)->{dismissYxDialog(dialog,click);});
        } else if (id == R.id.mGetMoreAboutTv) {
            if (crashRb.isChecked()) {
                //Cash subscription
                CommonWebViewActivity.start(this,"", HttpDomainPath.buildWebUrl("/webapp/market/generator.html?key=XY020"));
            } else if (financeRb.isChecked()) {
                //Financing subscription
                CommonWebViewActivity.start(this,"", HttpDomainPath.buildWebUrl("/webapp/market/generator.html?key=XY019"));
            }
        } else if (id == R.id.tv_go_recharge) {
            CommonWebViewActivity.start(this,getString(R.string.op_deposit), HttpDomainPath.buildWebUrl("/transaction/open-account-sg/deposit.html#/"));
        } else if (id == R.id.tv_agreement) {
            CommonWebViewActivity.start(this,"", HttpDomainPath.buildWebUrl("/webapp/market/generator.html?key=AGR0101"));
        } else if (id == R.id.tv_subscribe_now) {
            if(internationalRb.isChecked()){
                // The sub-view returns true when the international form passes its checks. The
                // typed amount is then copied onto both ECM models before the risk dialog.
                boolean isUSOpensale = internationalSubView.onSubNowTvClick(subscribeNowTv);
                if (isUSOpensale) {
                    //Keep the entered amount on the ECM models.
                    EditText ecmSubEditText = (EditText)internationalSubView.findViewById(R.id.ecm_sub_money);
                    if(ecmInfo != null){
                        ecmInfo.setSubMoney(ecmSubEditText.getText().toString().trim());
                    }
                    if(ecmRecordInfo != null){
                        ecmRecordInfo.setSubMoney(ecmSubEditText.getText().toString().trim());
                    }
                    // Only ECM exchange type 5 shows the risk confirmation. For other types this
                    // click does nothing further here.
                    if(internationalSubView != null && ecmInfo != null && ecmInfo.getExchangeType() == 5){
                        Tip.showBasicDialog(this, getString(R.string.usStock_subs_risk_tip),
                                getString(R.string.usStock_subs_risk_message),
                                getString(R.string.continue_subscribe),
                                new Tip.ConfirmCallback() {
                                    @Override
                                    public void onConfirm() {
                                        if (SingleManager.getUserInfo().isTradePassword()){
                                            // An IPO already applied for is modified with the
                                            // record's apply id; otherwise a new ECM application
                                            // is posted with the ECM id.
                                            if(ipoInfo.getApplied()){
                                                internationalSubView.postEcmModify(ecmRecordInfo.getApplyId(),ecmInfo.getDefineName(), true);
                                            }else{
                                                internationalSubView.postEcmApply(ecmInfo.getEcmId(),ecmInfo.getDefineName(), true);
                                            }
                                        } else {
                                            //Setting transaction passwords
                                            UserUtil.showSetTradePwdDialog(NewStockSubscribeActivity.this, new UserUtil.TradePwdCallback() {
                                                @Override
                                                public void onDialogShown(YXDialog dialog) {
                                                    com.fentalor.stock.utils.UserHooks.onDialogShow(this, dialog);
                                                }

                                                @Override
                                                public boolean shouldShowErrorTip() {
                                                    return true;
                                                }

                                                @Override
                                                public void onSuccess(BaseResponse response) {
                                                    com.fentalor.stock.utils.UserHooks.onResponse(this, response);
                                                }

                                                @Override
                                                public void onFailed(int code, String msg) {

                                                }

                                                // Once the trade password is set, the same
                                                // modify-or-apply choice runs.
                                                @Override
                                                public void onTradeLoginSuccess() {
                                                    if(ipoInfo.getApplied()){
                                                        internationalSubView.postEcmModify(ecmRecordInfo.getApplyId(),ecmInfo.getDefineName(), true);
                                                    }else{
                                                        internationalSubView.postEcmApply(ecmInfo.getEcmId(),ecmInfo.getDefineName(), true);
                                                    }
                                                }

                                                @Override
                                                public boolean supportsBiometric() {
                                                    return com.fentalor.stock.utils.UserHooks.isBlocked(this);
                                                }

                                                @Override
                                                public boolean showForgotPassword() {
                                                    return com.fentalor.stock.utils.UserHooks.isAllowed(this);
                                                }
                                            });
                                        }
                                    }
                                }, getString(R.string.cancel),
                                new Tip.CancelCallback() {
                                    @Override
                                    public void onCancel() {
                                    }
                                }, false);
                    }
                }
            }else{
                // Public-mode gate: the agreement must be checked and a lot selected. With a trade
                // password the record decides between a new application and a modification;
                // without one the set-password dialog runs first and submits on success.
                if (!agreementCheckBox.isChecked()) {
                    Tip.showToastRes(R.string.apply_statement);
                    return;
                }
                if (subscribeMoneyValueTv.getTag() == null) {
                    return;
                }
                // The existing record decides the request: none means a new application, otherwise
                // a modification.
                if (SingleManager.getUserInfo().isTradePassword()) {
                    if(ipoRecordInfo == null){
                        submitApply();
                    }else{
                        submitModifyIpo();
                    }
                } else {
                    //Setting transaction passwords
                    UserUtil.showSetTradePwdDialog(this, new UserUtil.TradePwdCallback() {
                        @Override
                        public void onDialogShown(YXDialog dialog) {
                            com.fentalor.stock.utils.UserHooks.onDialogShow(this, dialog);
                        }

                        @Override
                        public boolean shouldShowErrorTip() {
                            return true;
                        }

                        @Override
                        public void onSuccess(BaseResponse response) {
                            com.fentalor.stock.utils.UserHooks.onResponse(this, response);
                        }

                        @Override
                        public void onFailed(int code, String msg) {

                        }

                        @Override
                        public void onTradeLoginSuccess() {
                            if(ipoRecordInfo == null){
                                submitApply();
                            }else{
                                submitModifyIpo();
                            }
                        }

                        @Override
                        public boolean supportsBiometric() {
                            return com.fentalor.stock.utils.UserHooks.isBlocked(this);
                        }

                        @Override
                        public boolean showForgotPassword() {
                            return com.fentalor.stock.utils.UserHooks.isAllowed(this);
                        }
                    });
                }
            }
        }
    }

    /**
     * Recomputes everything that depends on the typed cash: the financed remainder tag first, then
     * rate, financed amount, interest, total, validation and button state. For example, a 10,000
     * lot with a 100 fee and 3,000 typed sets the tag to 7,100, and that tier's rate and interest
     * are then shown.
     */
    class AmountWatcher extends NumberInputWatcher {

        public AmountWatcher(int decimalDigits, int maxNumValueLimit, EditText editText) {
            super(decimalDigits, maxNumValueLimit, editText);
        }

        @Override
        public void afterTextChanged(Editable s) {
            super.afterTextChanged(s);
            // Edits made before the IPO loads only pass through the base watcher.
            if (ipoInfo == null) return;
            amountEditText.setTag(computeRemainingCash((IpoInfo.QtyAndCharge) subscribeMoneyValueTv.getTag(), TextUtils.isEmpty(s.toString().trim()) ? 0 : Double.valueOf(s.toString().trim())));
            financeInterestRateValueTv.setText(Utils.reBuildNum(2, lookupFinanceRate((Double) amountEditText.getTag()) * 100) + "%");
            financeAmountValueTv.setText(Utils.reBuildNum(2, (Double) amountEditText.getTag()));
            financeInterestValueTv.setText(String.format(NewStockSubscribeActivity.this.getResources().getString(R.string.num_unit), Utils.reBuildNum(2, computeFinanceInterest((Double) amountEditText.getTag(), ipoInfo.getInterestRate())), currencyUnit));
            updateTotalFee(financeRb.isChecked() ? "2" : "1", (IpoInfo.QtyAndCharge) subscribeMoneyValueTv.getTag(), (Double) amountEditText.getTag());
            validateAmountInput(s.toString().trim(), ipoInfo.getFinancingMultiple());
            updateSubscribeButton();
        }
    }

    /**
     * Closes the FAQ dialog; the clicked view is not used.
     */
    private static void dismissYxDialog(YXDialog dialog, View click) {
        dialog.dismiss();
    }

    /**
     * Limits amounts to nine integer digits and two decimals by returning an empty string to
     * reject a keystroke in the wrong place. Returning null accepts the input unchanged.
     */
    private final InputFilter amountFilter = new InputFilter(){

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // A lone "." typed into an empty field becomes "0.".
            if (dest.length() == 0 && source.equals(".")) {
                return "0.";
            }
            String dValue = dest.toString();
            if (dValue.contains(".")) {
                String[] splitArray = dValue.split("\\.");
                if (splitArray.length > 1) {
                    //控制小数位数
                    if (splitArray[1].length() >= 2) {
                        // With two decimals present, insertions after the point are rejected, so
                        // "12.34" cannot take a third decimal. Edits in the integer part are still
                        // allowed.
                        if (dstart > dValue.indexOf(".")) {
                            return "";
                        }
                    }
                    //Integer part limit
                    if (splitArray[0].length() >= 9) {
                        // With nine integer digits, insertions at or before the point are
                        // rejected, so "123456789.5" cannot grow on the left.
                        if (dstart <= dValue.indexOf(".")) {
                            return "";
                        }
                    }
                } else {
                    // Text such as "123456789." splits into one part, and the same nine-digit rule
                    // still blocks insertions before the point.
                    if (splitArray.length == 1 && splitArray[0].length() >= 9 && dstart <= dValue.indexOf(".")) {
                        return "";
                    }
                }
            } else {
                // Without a point, nine digits block everything except ".", so "123456789" can
                // still become "123456789.".
                if (dValue.length() >= 9) {
                    if (!source.equals(".")) {
                        return "";
                    }
                }
            }
            return null;
        }
    };
}

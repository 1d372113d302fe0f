/*
 * Converts money between two currencies inside one fund account. The source and target currency
 * codes live as view tags on the two currency layouts. refreshExchange redraws the screen from
 * those tags, and startRateRefresh polls initCurrencyExchange; bindExchangeInfo turns each reply
 * into the rate, available balance, minimum, quota and review-threshold fields. Two text watchers
 * keep the source and target inputs in step through calcTargetAmount and calcSourceAmount, and the
 * leftFocused/rightFocused flags decide which side drives. The exchange button checks the amount
 * locally, shows a confirmation dialog, then checkExchange fetches fresh limits and goes through
 * checkTradeLoginAndApply to applyExchange; polling stops in onPause and onStop and restarts in
 * onResume.
 */
package com.fentalor.stock.module.trade.exchange;

import com.yx.basic.BuildConfig;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.market.view.GapLayout;
import com.fentalor.stock.module.trade.api.TradeLoader;
import com.fentalor.stock.module.trade.api.response.ExchangeRateResp;
import com.fentalor.stock.module.trade.api.response.InitCurrencyExchangeResponse;
import com.fentalor.stock.module.trade.views.AccountSwitchPopup;
import com.fentalor.stock.module.web.CommonWebViewActivity;
import com.fentalor.stock.utils.ClickUtils;
import com.fentalor.stock.utils.DensityUtils;
import com.fentalor.stock.utils.ResourceUtil;
import com.fentalor.stock.utils.TradeLoginCallbackDefaults;
import com.fentalor.stock.utils.UserUtil;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.SimpleTextWatcher;
import com.fentalor.stock.views.TitleBar;
import com.fentalor.stock.views.dialog.YXDialog;
import com.yx.basic.Organization;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.base.BaseApplication;
import com.yx.basic.base.feature.INeedTradeAccountOpened;
import com.yx.basic.base.feature.INeedUserAccountLogined;
import com.yx.basic.base.feature.INetStateable;
import com.yx.basic.bean.KeyValue;
import com.yx.basic.common.HttpDomainPath;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.feature.Feature;
import com.yx.basic.common.rx.NextObserver;
import com.yx.basic.common.rx.WithLoading;
import com.yx.basic.model.http.api.user.UserLoader;
import com.yx.basic.model.http.api.user.response.LoginResponse;
import com.yx.basic.model.http.api.user.response.MessageResponse;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.model.optstock.utils.StockUtils;
import com.yx.basic.model.setting.GlobalSettingManager;
import com.yx.basic.utils.DoubleArithUtil;
import com.yx.basic.utils.SharedPrefsUtils;
import com.yx.basic.utils.Utils;
import com.yx.basic.utils.log.YXLog;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import binding.ViewClicks;

import collection.CollectionUtils;

import trade.currency.CurrencyDict;

import kotlin.Unit;

import feature.FeatureSwitch;

import observer.ResponseObserver;

import picker.CurrencyPickerPopup;

/**
 * Network changes are handled in onNetStateChanged, which shows or hides the title bar's net
 * notification; the other two interfaces add no methods in this class.
 */
public class CurrencyExchangeActivity extends BaseActivity implements INetStateable, INeedUserAccountLogined,
        INeedTradeAccountOpened {

    /**
     * Assigned only in bindAccount. It stays null if initCurrentAccount finds no matching account;
     * then getFundAccount sends an empty string and openHistory does nothing.
     */
    protected LoginResponse.FundAccount currentAccount;
    protected AccountSwitchPopup accountPopup;
    /**
     * Filled by loadTradeAccounts, either as a filtered list or a copy of the user's account list,
     * so changes here do not reach the shared user info.
     */
    protected List tradeAccounts;
    private TextView leftMoneyTypeView;
    private ViewGroup accountContainer;
    private Button exchangeButton;
    private ActionMode.Callback actionModeCallback;
    private TextView hsTipsView;
    private EditText rightInput;
    private View leftCurrencyLayout;
    private View rightCurrencyLayout;
    private TextView rightMoneyTypeView;
    private TextView leftCoinView;
    private TextView rightCoinView;
    private EditText leftInput;
    private TextView exchangeRateView;
    private TextView tipsView;
    private TextView availableMoneyView;
    /**
     * Last non-null init reply. The confirmation dialog reads per-currency balances from it, so
     * that dialog depends on at least one successful bindExchangeInfo.
     */
    private InitCurrencyExchangeResponse exchangeInfo;

    private TitleBar titleBar;
    /**
     * Target units per source unit. bindExchangeInfo replaces it with targetAmount divided by
     * sourceAmount at ten decimals; for example, source "1" and target "0.1282" give 0.1282.
     */
    private double exchangeRate = 7.8333;
    /**
     * Remaining quota, compared in checkExchange against the target amount. It starts at
     * Integer.MAX_VALUE so no quota applies before the first reply.
     */
    private double canApplyAmount = (double) Integer.MAX_VALUE;
    /**
     * Smallest source amount accepted. At zero, the below-minimum tip can never show.
     */
    private BigDecimal minApplyAmount = new BigDecimal(0);
    private Disposable timerDisposable;
    private String market;
    /**
     * Target amount at or above which checkExchange asks for review (applyType 1) instead of
     * applying at once. It starts at the int maximum until server data arrives.
     */
    private double approveAmount = Integer.MAX_VALUE;

    /**
     * Available source-currency balance. The watchers enable the exchange button only while this
     * is above zero, and it is the cap that the "all" button fills in.
     */
    private BigDecimal withdrawBalance = new BigDecimal(0);
    private View leftIndicator;
    /**
     * The two flags mark which input currently drives the other. Each watcher returns early when
     * its own flag is false, so a programmatic setText on the passive input does not echo back.
     */
    private boolean leftFocused;
    private boolean rightFocused;
    private View rightIndicator;
    /**
     * The in-flight init request started by refreshExchangeInit; cancelTimers disposes it together
     * with the polling timer.
     */
    private Disposable initDisposable;
    // source currency -> list of target currencies it can be exchanged to
    private final Map currencyTargets = new HashMap<>();

    /**
     * The market extra is read in initBaseView; a crypto market makes initCurrentAccount use the
     * crypto fund account and makes loadTradeAccounts keep only crypto accounts when account
     * separation is on.
     */
    public static void start(Context context, String market) {
        Intent intent = new Intent(context, CurrencyExchangeActivity.class);
        intent.putExtra("market", market);
        context.startActivity(intent);
    }

    @Override
    protected void getBundleData() {
        super.getBundleData();
        // Seeds the pair from the last saved default, falling back to HKD to USD. This
        // dereferences leftCurrencyLayout and rightCurrencyLayout, which initBaseView assigns, so
        // it needs initBaseView to have run first.
        leftCurrencyLayout.setTag(SharedPrefsUtils.getTools().getString("key_default_source_currency", "HKD"));
        rightCurrencyLayout.setTag(SharedPrefsUtils.getTools().getString("key_default_target_currency", "USD"));
        // Redraws labels and clears both inputs for the seeded pair; the rate itself arrives later
        // from the polling started in onResume or from queryExchangeRates.
        refreshExchange();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_currency_exchange;
    }

    @Override
    protected void initBaseView() {
        super.initBaseView();
        // Read before initCurrentAccount because that method picks the fund account by market.
        market = getIntent().getStringExtra("market");
        titleBar = findViewById(R.id.title_bar);
        titleBar.setRightViewOnClickListener(view -> onHelpClick(view));
        // Looked up before initCurrentAccount because loadTradeAccounts attaches the
        // account-switch click to this container.
        accountContainer = findViewById(R.id.accountLayout);
        initCurrentAccount();
        availableMoneyView = findViewById(R.id.tv_available_money);
        leftMoneyTypeView = findViewById(R.id.tv_money_type);
        rightMoneyTypeView = findViewById(R.id.tv_money_type_in);
        leftInput = findViewById(R.id.input_money);
        rightInput = findViewById(R.id.input_money_in);
        leftIndicator = findViewById(R.id.indicator);
        rightIndicator = findViewById(R.id.indicator_in);
        tipsView = findViewById(R.id.tv_tips);
        hsTipsView = findViewById(R.id.tv_hs_tips);
        ImageView clearRightView = findViewById(R.id.image_clean_in);
        ImageView clearLeftView = findViewById(R.id.image_clean_out);
        leftCoinView = findViewById(R.id.tv_coin_left);
        rightCoinView = findViewById(R.id.tv_coin_right);
        exchangeButton = findViewById(R.id.exchange_btn);
        exchangeRateView = findViewById(R.id.tv_exchange_rate);
        leftCurrencyLayout = findViewById(R.id.mCurrencyLeftLayout);
        rightCurrencyLayout = findViewById(R.id.mCurrencyRightLayout);
        exchangeRateView.setOnClickListener(view -> onRateClick(view));
        findViewById(R.id.iv_exchange).setOnClickListener(view -> onSwapClick(view));
        leftCurrencyLayout.setOnClickListener(view -> onSourceCurrencyClick(view));
        rightCurrencyLayout.setOnClickListener(view -> onTargetCurrencyClick(view));
        // disables the copy/paste menu on both inputs
        actionModeCallback = new ActionMode.Callback() {
            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }
        };
        leftInput.setCustomSelectionActionModeCallback(actionModeCallback);
        // The insertion-mode callback exists only from API level 23 (Android M), hence the version
        // checks; on older devices only the selection menu is blocked.
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= Build.VERSION_CODES.M) {
            leftInput.setCustomInsertionActionModeCallback(actionModeCallback);
        }
        // Turning off long-click and text selection as well leaves no path to the clipboard menu
        // on either input.
        leftInput.setLongClickable(false);
        leftInput.setTextIsSelectable(false);
        rightInput.setCustomSelectionActionModeCallback(actionModeCallback);
        if (sdkInt >= Build.VERSION_CODES.M) {
            rightInput.setCustomInsertionActionModeCallback(actionModeCallback);
        }
        rightInput.setLongClickable(false);
        rightInput.setTextIsSelectable(false);
        // The focus listeners set leftFocused/rightFocused, which gate both watchers below.
        leftInput.setOnFocusChangeListener((view, hasFocus) -> onLeftFocusChanged(clearLeftView, view, hasFocus));
        rightInput.setOnFocusChangeListener((view, hasFocus) -> onRightFocusChanged(clearRightView, view, hasFocus));
        clearLeftView.setOnClickListener(view -> onClearLeftClick(view));
        clearRightView.setOnClickListener(view -> onClearRightClick(view));
        findViewById(R.id.tv_all_exchange).setOnClickListener(view -> onAllExchangeClick(view));
        // Source-side watcher: it limits the input to two decimal places and, when there is no
        // dot, to twelve characters, then mirrors the converted amount into the target input.
        leftInput.addTextChangedListener(new SimpleTextWatcher() {
            int decimalDigits = 2;
            int maxLength = 12;

            @Override
            public void afterTextChanged(Editable editable) {
                super.afterTextChanged(editable);
                String text = editable.toString();
                // The text size switches between empty and filled before the focus check, so it
                // also follows text set in code while the field is unfocused.
                if (TextUtils.isEmpty(text)) {
                    leftInput.getPaint().setTextSize(getResources().getDimension(R.dimen.sp_18));
                } else {
                    leftInput.getPaint().setTextSize(getResources().getDimension(R.dimen.sp_22));
                }
                if (!leftFocused) {
                    return;
                }
                try {
                    if (TextUtils.isEmpty(text)) {
                        clearLeftView.setVisibility(View.GONE);
                    } else {
                        clearLeftView.setVisibility(View.VISIBLE);
                    }
                    // Leading zeros are stripped only when there is no dot, so "0.5" keeps its
                    // zero while "05" becomes "5".
                    if (text.length() > 1 && text.startsWith("0") && !text.contains(".")) {
                        editable.delete(0, 1);
                    }
                    // A lone "." becomes "0."; on the next pass dotIndex is 1, so the decimal trim
                    // below still applies.
                    if (text.length() == 1 && text.startsWith(".")) {
                        editable.insert(0, "0");
                    }
                    int dotIndex = text.indexOf(".");
                    if (dotIndex > 0) {
                        int decimals = text.length() - dotIndex - 1;
                        int digits = decimalDigits;
                        if (decimals > digits) {
                            // Keeps digits up to dotIndex + 2. For "12.345", dotIndex is 2, so
                            // characters from index 5 onward are removed, giving "12.34".
                            editable.delete(digits + dotIndex + 1, text.length());
                        }
                    }
                    if (dotIndex < 0) {
                        int length = text.length();
                        int limit = maxLength;
                        if (length > limit) {
                            // With no dot, a 13-digit entry loses its last digit; an entry that
                            // has a dot may have a longer integer part.
                            editable.delete(limit, text.length());
                        }
                    }
                } catch (Exception e) {
                    YXLog.e(CurrencyExchangeActivity.this.TAG, e);
                }
            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                super.onTextChanged(sequence, start, before, count);
                if (!leftFocused) {
                    return;
                }
                try {
                    if (!TextUtils.isEmpty(sequence)) {
                        // A value that cannot be parsed throws here; the catch below logs it, and
                        // the target input keeps its old text.
                        double amount = Double.parseDouble(sequence.toString());
                        if (amount > withdrawBalance.doubleValue()) {
                            showTips();
                            tipsView.setText(R.string.error_max_apply);
                        } else if (amount < minApplyAmount.doubleValue()) {
                            showTips();
                            tipsView.setText(String.format(getString(R.string.error_min_apply),
                                    Utils.reBuildNumNoRounding(2, minApplyAmount.doubleValue())));
                        } else if (amount > 0.0) {
                            tipsView.setVisibility(View.GONE);
                        }
                        // Example: with a rate of 0.1282, "100" sets the target to "12.82".
                        // rightFocused is false at this point, so the target watcher returns
                        // early.
                        rightInput.setText(calcTargetAmount(leftInput));
                    } else {
                        tipsView.setVisibility(View.GONE);
                        hsTipsView.setVisibility(View.GONE);
                        // calcTargetAmount(null) always returns an empty builder, so this clears
                        // the target input.
                        rightInput.setText(calcTargetAmount(null));
                    }
                    // The button state depends only on the balance, not on the typed amount; the
                    // amount limits are checked again when the button is pressed.
                    if (withdrawBalance.doubleValue() > 0.0) {
                        exchangeButton.setEnabled(true);
                    } else {
                        exchangeButton.setEnabled(false);
                    }
                } catch (Exception e) {
                    YXLog.e(CurrencyExchangeActivity.this.TAG, e);
                }
            }
        });
        // Target-side watcher with the same formatting rules. When the target input is focused, it
        // derives the source amount needed and validates that amount.
        rightInput.addTextChangedListener(new SimpleTextWatcher() {
            int decimalDigits = 2;
            int maxLength = 12;

            @Override
            public void afterTextChanged(Editable editable) {
                super.afterTextChanged(editable);
                String text = editable.toString();
                if (TextUtils.isEmpty(text)) {
                    rightInput.getPaint().setTextSize(getResources().getDimension(R.dimen.sp_18));
                } else {
                    rightInput.getPaint().setTextSize(getResources().getDimension(R.dimen.sp_22));
                }
                if (!rightFocused) {
                    return;
                }
                try {
                    if (TextUtils.isEmpty(text)) {
                        clearRightView.setVisibility(View.GONE);
                    } else {
                        clearRightView.setVisibility(View.VISIBLE);
                    }
                    if (text.length() > 1 && text.startsWith("0") && !text.contains(".")) {
                        editable.delete(0, 1);
                    }
                    if (text.length() == 1 && text.startsWith(".")) {
                        editable.insert(0, "0");
                    }
                    int dotIndex = text.indexOf(".");
                    if (dotIndex > 0) {
                        int decimals = text.length() - dotIndex - 1;
                        int digits = decimalDigits;
                        if (decimals > digits) {
                            editable.delete(digits + dotIndex + 1, text.length());
                        }
                    }
                    if (dotIndex < 0) {
                        int length = text.length();
                        int limit = maxLength;
                        if (length > limit) {
                            editable.delete(limit, text.length());
                        }
                    }
                } catch (Exception e) {
                    YXLog.e(CurrencyExchangeActivity.this.TAG, e);
                }
            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                super.onTextChanged(sequence, start, before, count);
                if (!rightFocused) {
                    return;
                }
                try {
                    if (!TextUtils.isEmpty(sequence)) {
                        String sourceText = calcSourceAmount(rightInput).toString();
                        double amount = Double.parseDouble(sourceText);
                        if (amount > withdrawBalance.doubleValue()) {
                            showTips();
                            tipsView.setText(R.string.error_max_apply);
                        } else if (amount < minApplyAmount.doubleValue()) {
                            showTips();
                            tipsView.setText(String.format(getString(R.string.error_min_apply),
                                    Utils.reBuildNumNoRounding(2, minApplyAmount.doubleValue())));
                        } else if (amount > 0.0) {
                            tipsView.setVisibility(View.GONE);
                        }
                        leftInput.setText(sourceText);
                    } else {
                        tipsView.setVisibility(View.GONE);
                        hsTipsView.setVisibility(View.GONE);
                        // Clearing the target clears the source, using the same empty result that
                        // calcTargetAmount(null) always gives.
                        leftInput.setText(calcTargetAmount(null));
                    }
                    if (withdrawBalance.doubleValue() > 0.0) {
                        exchangeButton.setEnabled(true);
                    } else {
                        exchangeButton.setEnabled(false);
                    }
                } catch (Exception e) {
                    YXLog.e(CurrencyExchangeActivity.this.TAG, e);
                }
            }
        });
        findViewById(R.id.tv_history).setOnClickListener(view -> onHistoryClick(view));
        // throttleFirst keeps only the first click in each 500 ms window, so a double tap opens
        // one confirmation dialog.
        ViewClicks.clicks(exchangeButton).throttleFirst(500L, TimeUnit.MILLISECONDS).subscribe(new NextObserver<Unit>() {
            @Override
            public void onNext(Unit signal) {
                super.onNext(signal);
                // Local checks run in order: empty, then non-positive, then above balance, then
                // below minimum. Each shows a tip and stops before any dialog is built.
                if (TextUtils.isEmpty(leftInput.getText())) {
                    leftInput.requestFocus();
                    CurrencyExchangeActivity.this.showKeyboard(leftInput);
                    showTips();
                    tipsView.setText(R.string.exchange_hint);
                    return;
                }
                double amount = Double.parseDouble(leftInput.getText().toString());
                if (amount <= 0.0) {
                    leftInput.requestFocus();
                    CurrencyExchangeActivity.this.showKeyboard(leftInput);
                    showTips();
                    tipsView.setText(R.string.exchange_hint);
                    return;
                }
                if (amount > withdrawBalance.doubleValue()) {
                    showTips();
                    tipsView.setText(R.string.error_max_apply);
                    return;
                }
                if (amount < minApplyAmount.doubleValue()) {
                    showTips();
                    tipsView.setText(String.format(getString(R.string.error_min_apply),
                            Utils.reBuildNumNoRounding(2, minApplyAmount.doubleValue())));
                    return;
                }
                // The dialog has four rows: the currency direction, the two amounts, and the
                // source and target balances after the exchange.
                YXDialog confirmDialog = Tip.createYXDialog(CurrencyExchangeActivity.this, R.layout.exchange_confirm_dialog, true);
                GapLayout directionLayout = confirmDialog.findViewById(R.id.mGap1);
                GapLayout amountLayout = confirmDialog.findViewById(R.id.mGap2);
                GapLayout sourceBalanceLayout = confirmDialog.findViewById(R.id.mGap3);
                GapLayout targetBalanceLayout = confirmDialog.findViewById(R.id.mGap4);
                directionLayout.setLogoIvVisibility(View.GONE);
                amountLayout.setLogoIvVisibility(View.GONE);
                sourceBalanceLayout.setLogoIvVisibility(View.GONE);
                targetBalanceLayout.setLogoIvVisibility(View.GONE);
                TextView confirmView = confirmDialog.findViewById(R.id.tv_confirm);
                TextView cancelView = confirmDialog.findViewById(R.id.tv_cancel);
                // The direction row puts the target name first and the source name second, with
                // the direction icon drawn next to the source.
                directionLayout.setValue1(getCurrencyName((String) rightCurrencyLayout.getTag()));
                directionLayout.setValue2(getCurrencyName((String) leftCurrencyLayout.getTag()));
                ResourceUtil.setTextDrawable(CurrencyExchangeActivity.this, directionLayout.getmValue2Tv(),
                        R.drawable.ic_exchange_direction, DensityUtils.dp2px(15.0F), DensityUtils.dp2px(15.0F));
                // The amount row's second value sits between the key and the first value on one
                // line. Auto-size shrinks it from 14 sp down to 6 sp in 1 px steps instead of
                // wrapping long numbers.
                amountLayout.getmValue2Tv().setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                RelativeLayout.LayoutParams amountParams = (RelativeLayout.LayoutParams) amountLayout.getmValue2Tv()
                        .getLayoutParams();
                amountParams.setMarginStart(DensityUtils.dp2px(10.0F));
                amountParams.addRule(RelativeLayout.RIGHT_OF, R.id.gap_key);
                amountParams.addRule(RelativeLayout.LEFT_OF, R.id.gap_value1);
                amountParams.addRule(RelativeLayout.CENTER_VERTICAL);
                amountLayout.getmValue2Tv().setLayoutParams(amountParams);
                amountLayout.getmValue2Tv().setMaxLines(1);
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(amountLayout.getmValue2Tv(),
                        (int) getResources().getDimension(R.dimen.sp_6),
                        (int) getResources().getDimension(R.dimen.sp_14), 1, TypedValue.COMPLEX_UNIT_PX);
                sourceBalanceLayout.getmValue1Tv().setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                RelativeLayout.LayoutParams sourceParams = (RelativeLayout.LayoutParams) sourceBalanceLayout
                        .getmValue1Tv().getLayoutParams();
                sourceParams.setMarginStart(DensityUtils.dp2px(10.0F));
                sourceParams.addRule(RelativeLayout.RIGHT_OF, R.id.gap_key);
                sourceParams.addRule(RelativeLayout.CENTER_VERTICAL);
                sourceBalanceLayout.getmValue1Tv().setLayoutParams(sourceParams);
                sourceBalanceLayout.getmValue1Tv().setMaxLines(1);
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(sourceBalanceLayout.getmValue1Tv(),
                        (int) getResources().getDimension(R.dimen.sp_6),
                        (int) getResources().getDimension(R.dimen.sp_14), 1, TypedValue.COMPLEX_UNIT_PX);
                targetBalanceLayout.getmValue1Tv().setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                RelativeLayout.LayoutParams targetParams = (RelativeLayout.LayoutParams) targetBalanceLayout
                        .getmValue1Tv().getLayoutParams();
                targetParams.setMarginStart(DensityUtils.dp2px(10.0F));
                targetParams.addRule(RelativeLayout.RIGHT_OF, R.id.gap_key);
                targetParams.addRule(RelativeLayout.CENTER_VERTICAL);
                targetBalanceLayout.getmValue1Tv().setLayoutParams(targetParams);
                targetBalanceLayout.getmValue1Tv().setMaxLines(1);
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(targetBalanceLayout.getmValue1Tv(),
                        (int) getResources().getDimension(R.dimen.sp_6),
                        (int) getResources().getDimension(R.dimen.sp_14), 1, TypedValue.COMPLEX_UNIT_PX);
                // Target amount = source × exchangeRate, cut to two places and comma-grouped, with
                // "--" as the fallback. Example: 100 × 0.1282 shows 12.82.
                amountLayout.setValue1(String.format(getString(R.string.num_unit),
                        Utils.addCommaForNumStr(2, Utils.reBuildNumNoRounding(2,
                                DoubleArithUtil.mul(Double.parseDouble(leftInput.getText().toString()), exchangeRate)), "--"),
                        getCurrencyName((String) rightCurrencyLayout.getTag())));
                amountLayout.setValue2(String.format(getString(R.string.num_unit),
                        Utils.addCommaForNumStr(2, Double.valueOf(Double.parseDouble(leftInput.getText().toString())), "--"),
                        leftMoneyTypeView.getText().toString()));
                ResourceUtil.setTextDrawable(CurrencyExchangeActivity.this, amountLayout.getmValue2Tv(),
                        R.drawable.ic_exchange_direction, DensityUtils.dp2px(15.0F), DensityUtils.dp2px(15.0F));
                sourceBalanceLayout.setKey(String.format(getString(R.string.after_exchange_currency_avaiable),
                        getCurrencyName((String) leftCurrencyLayout.getTag())));
                targetBalanceLayout.setKey(String.format(getString(R.string.after_exchange_currency_avaiable),
                        getCurrencyName((String) rightCurrencyLayout.getTag())));
                // Balances come from the last init reply, per currency code. An empty string for a
                // currency shows "--" in that row.
                String sourceBalance = exchangeInfo
                        .getWithdrawBalanceByCurrentType((String) leftCurrencyLayout.getTag());
                String targetBalance = exchangeInfo
                        .getWithdrawBalanceByCurrentType((String) rightCurrencyLayout.getTag());
                if (!TextUtils.isEmpty(sourceBalance)) {
                    // Remaining source balance = current balance − typed amount. For example, 500
                    // − 100 = 400 is shown in the secondary text colour, and a negative result
                    // switches to the warning colour.
                    double remaining = DoubleArithUtil.sub(Double.parseDouble(sourceBalance),
                            Double.parseDouble(TextUtils.isEmpty(leftInput.getText().toString()) ? "0"
                                    : leftInput.getText().toString()));
                    if (remaining >= 0.0) {
                        sourceBalanceLayout.setValue1TvTextColor(R.color.dark_second_text_color);
                    } else {
                        sourceBalanceLayout.setValue1TvTextColor(R.color.textColorWarring);
                    }
                    sourceBalanceLayout.setValue1(String.format(getString(R.string.num_unit),
                            Utils.addCommaForNumStr(2, Utils.reBuildNumNoRounding(2, remaining), "--"),
                            getCurrencyName((String) leftCurrencyLayout.getTag())));
                } else {
                    sourceBalanceLayout.setValue1(String.format(getString(R.string.num_unit), "--",
                            getCurrencyName((String) leftCurrencyLayout.getTag())));
                }
                if (!TextUtils.isEmpty(targetBalance)) {
                    // Target balance after = current target balance + source × rate, rounded down
                    // to two places. For example, 20 + 12.82 = 32.82.
                    double total = DoubleArithUtil.add(Double.parseDouble(targetBalance),
                            TextUtils.isEmpty(leftInput.getText().toString()) ? 0.0
                                    : Utils.down(DoubleArithUtil.mul(Double.parseDouble(leftInput.getText().toString()),
                                    exchangeRate), 2));
                    if (total >= 0.0) {
                        targetBalanceLayout.setValue1TvTextColor(R.color.dark_second_text_color);
                    } else {
                        targetBalanceLayout.setValue1TvTextColor(R.color.textColorWarring);
                    }
                    targetBalanceLayout.setValue1(String.format(getString(R.string.num_unit),
                            Utils.addCommaForNumStr(2, Utils.reBuildNumNoRounding(2, total), "--"),
                            getCurrencyName((String) rightCurrencyLayout.getTag())));
                } else {
                    targetBalanceLayout.setValue1(String.format(getString(R.string.num_unit), "--",
                            getCurrencyName((String) rightCurrencyLayout.getTag())));
                }
                Observable cancelClicks = ViewClicks.clicks(cancelView);
                TimeUnit unit = TimeUnit.MILLISECONDS;
                cancelClicks.throttleFirst(500L, unit).subscribe(new NextObserver<Unit>() {
                    @Override
                    public void onNext(Unit cancelSignal) {
                        super.onNext(cancelSignal);
                        confirmDialog.dismiss();
                    }
                });
                // Confirming dismisses the dialog. For a positive amount it passes both inputs'
                // values to checkExchange, which fetches fresh limits before anything is
                // submitted, then rewrites the source input at two places with the cursor at the
                // end.
                ViewClicks.clicks(confirmView).throttleFirst(500L, unit).subscribe(new NextObserver<Unit>() {
                    @Override
                    public void onNext(Unit confirmSignal) {
                        super.onNext(confirmSignal);
                        confirmDialog.dismiss();
                        tipsView.setVisibility(View.GONE);
                        if (TextUtils.isEmpty(leftInput.getText())) {
                            leftInput.requestFocus();
                            CurrencyExchangeActivity.this.showKeyboard(leftInput);
                            showTips();
                            tipsView.setText(R.string.exchange_hint);
                        }
                        Double sourceAmount = Double.parseDouble(leftInput.getText().toString());
                        if (sourceAmount <= 0.0) {
                            leftInput.requestFocus();
                            CurrencyExchangeActivity.this.showKeyboard(leftInput);
                            showTips();
                            tipsView.setText(R.string.exchange_hint);
                        } else {
                            checkExchange(sourceAmount, Double.parseDouble(rightInput.getText().toString()));
                            leftInput.setText(Utils.reBuildNum(2, sourceAmount));
                            leftInput.setSelection(leftInput.getText().length());
                        }
                    }
                });
            }
        });
        // Called last, after every view and listener exists, because its callback reads the
        // currency tags and may call refreshExchange and startRateRefresh.
        queryExchangeRates();
    }

    private void onRateClick(View view) {
        // Tapping the rate restarts polling; the first fetch fires at once and shows a loading
        // indicator.
        startRateRefresh();
    }

    /**
     * Disposes both the polling timer and the current init request. After a pause or a pair
     * change, a pending reply can no longer rebind old rates.
     */
    private void cancelTimers() {
        Disposable timer = timerDisposable;
        if (timer != null && !timer.isDisposed()) {
            timerDisposable.dispose();
        }
        Disposable init = initDisposable;
        if (init != null && !init.isDisposed()) {
            initDisposable.dispose();
        }
    }

    private void onAccountSelected(int position, LoginResponse.FundAccount account) {
        // Balances depend on the account, because getFundAccount is sent with each init request,
        // so the account change is followed by an immediate fetch.
        bindAccount(account);
        startRateRefresh();
    }

    private void onHelpClick(View view) {
        CommonWebViewActivity.start(this, "", HttpDomainPath.buildWebUrl("/webapp/market/help.html"));
    }

    /**
     * Returns early on a null tag; otherwise getCurrencyIconRes would fail on a null code.
     */
    private void refreshRightCoin() {
        Object rightTag = rightCurrencyLayout.getTag();
        if (rightTag == null) {
            return;
        }
        String rightCurrency = (String) rightTag;
        rightCoinView.setText(getCurrencyName(rightCurrency));
        Drawable rightIcon = ContextCompat.getDrawable(this, getCurrencyIconRes(rightCurrency));
        rightCoinView.setCompoundDrawablesWithIntrinsicBounds(rightIcon, null, null, null);
    }

    /**
     * Polls the exchange info at the configured frequency.
     */
    private void startRateRefresh() {
        // Cancelling first keeps at most one polling timer and one request alive.
        cancelTimers();
        Tip.showLoading(this, false);
        // The initial delay is zero, so the first fetch runs immediately, and the period in
        // seconds comes from the global settings. The loading shown above is dismissed by
        // refreshExchangeInit's onNext or onError.
        Observable.interval(0L, GlobalSettingManager.get().getCurrencyFreq(), TimeUnit.SECONDS)
                .subscribe(new NextObserver<Long>() {
            @Override
            public void onNext(Long tick) {
                super.onNext(tick);
                refreshExchangeInit();
            }

            @Override
            public void onSubscribe(Disposable disposable) {
                super.onSubscribe(disposable);
                // Kept so that cancelTimers, and the next startRateRefresh, can stop this
                // interval.
                timerDisposable = disposable;
            }
        });
    }

    /**
     * The old target becomes the source. The old source becomes the target unless the new source
     * has a non-empty target list that lacks it; then that list's first entry is used. Example:
     * HKD to USD with USD listing only CNY gives USD to CNY, while USD with no list gives USD to
     * HKD.
     */
    private void onSwapClick(View view) {
        String sourceCurrency = (String) leftCurrencyLayout.getTag();
        String targetCurrency = (String) rightCurrencyLayout.getTag();
        leftCurrencyLayout.setTag(targetCurrency);
        List targets = (List) currencyTargets.get(targetCurrency);
        if (targets != null && !targets.isEmpty() && !targets.contains(sourceCurrency)) {
            rightCurrencyLayout.setTag(targets.get(0));
        } else {
            rightCurrencyLayout.setTag(sourceCurrency);
        }
        refreshExchange();
        startRateRefresh();
    }

    private String getFundAccount() {
        LoginResponse.FundAccount account = currentAccount;
        // An empty string, not null, is sent to the server when no account is bound.
        return account != null ? account.getFundAccount() : "";
    }

    /**
     * For the two app types compared against BuildConfig.APP_TYPE, futures and then options take
     * precedence. After that, crypto accounts get their own title, and any remaining account is
     * titled margin or cash.
     */
    private String getAccountTitle(LoginResponse.FundAccount account) {
        if (BuildConfig.APP_TYPE == Organization.FUCHANG.getAppType() || BuildConfig.APP_TYPE == Organization.FUCHANG_HS.getAppType()) {
            account.getAccountType();
            if (account.isFuture()) {
                return getString(R.string.future_account_text);
            }
            if (account.isOption()) {
                return getString(R.string.option_account_label);
            }
        }
        if (account.isCrypto()) {
            return getString(R.string.virtual_asset_account);
        }
        return getString(account.isMargin() ? R.string.account_type_margin : R.string.account_type_cash);
    }

    private void onTargetCurrencyClick(View view) {
        // The picker gets the current target, the pair map and the source; the last argument is
        // false here and true in onSourceCurrencyClick.
        CurrencyPickerPopup popup = new CurrencyPickerPopup(this, (String) rightCurrencyLayout.getTag(),
                currencyTargets, (String) leftCurrencyLayout.getTag(), false);
        popup.setOnCurrencySelectedListener(currency -> onTargetCurrencySelected(currency));
        popup.showAtLocation((View) findViewById(R.id.activity_exchange), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    private void onHistoryClick(View view) {
        openHistory();
    }

    /**
     * Picking the current target swaps the old source into the target slot. If the new source has
     * a non-empty target list that lacks the resulting target, its first listed target is used.
     * Example: HKD to USD, picking USD, gives USD to HKD, or USD to CNY when USD lists only CNY.
     */
    private void onSourceCurrencySelected(String currency) {
        String sourceCurrency = (String) leftCurrencyLayout.getTag();
        if (currency.equals((String) rightCurrencyLayout.getTag())) {
            rightCurrencyLayout.setTag(sourceCurrency);
        }
        leftCurrencyLayout.setTag(currency);
        List targets = (List) currencyTargets.get(currency);
        if (targets != null && !targets.isEmpty() && !targets.contains((String) rightCurrencyLayout.getTag())) {
            rightCurrencyLayout.setTag(targets.get(0));
        }
        refreshExchange();
        startRateRefresh();
    }

    private void onLeftFocusChanged(ImageView clearView, View view, boolean hasFocus) {
        // The flag gates the source watcher. The clear icon appears only when the input gains
        // focus with text in it, and is always hidden on blur.
        leftFocused = hasFocus;
        if (hasFocus) {
            if (!TextUtils.isEmpty(leftInput.getText().toString())) {
                clearView.setVisibility(View.VISIBLE);
            }
            leftIndicator.setBackgroundResource(R.drawable.shape_border_edit_bg_focus);
        } else {
            clearView.setVisibility(View.GONE);
            leftIndicator.setBackgroundResource(R.drawable.shape_border_edit_bg_normal);
        }
    }

    private String getCurrencyName(String currency) {
        return CurrencyDict.INSTANCE.translate(currency);
    }

    /**
     * Submits the exchange; applyType 0 is applied at once, any other value is sent for review.
     */
    private void applyExchange(int applyType) {
        if (TextUtils.isEmpty(leftInput.getText())) {
            return;
        }
        double amount = Double.parseDouble(leftInput.getText().toString());
        if (amount < 0.0) {
            return;
        }
        String sourceCurrency = (String) leftCurrencyLayout.getTag();
        if (sourceCurrency == null) {
            return;
        }
        String targetCurrency = (String) rightCurrencyLayout.getTag();
        if (targetCurrency == null) {
            return;
        }
        TradeLoader.get().applyCurrencyExchange(amount, sourceCurrency, targetCurrency, getFundAccount())
                .compose(bindToLifecycle())
                .compose(new WithLoading<>(this)).subscribe(new ResponseObserver<BaseResponse>() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }

            @Override
            public void onNext(BaseResponse response) {
                super.onNext(response);
                // On success the result dialog opens and the init data is fetched again, so
                // balances reflect the exchange.
                if (response.isSuccess()) {
                    showApplyResult(applyType);
                    refreshExchangeInit();
                } else if (response.getCode() == 100058) {
                    SingleManager.getUserInfo().setTradeLogin(false);
                    checkTradeLoginAndApply(applyType);
                } else if (response.getCode() == 408962) {
                    Tip.showTitledConfirmDialog(CurrencyExchangeActivity.this, "", getString(R.string.exchange_no),
                            () -> {}, getString(R.string.get_it));
                } else if (response.getCode() == 408963) {
                    Tip.showTitledConfirmDialog(CurrencyExchangeActivity.this, "", getString(R.string.exchange_no_date),
                            () -> {}, getString(R.string.get_it));
                } else if (response.getCode() == 408964) {
                    // The message shows canApplyAmount with the source currency name when some
                    // quota remains, and the exhausted message when it is zero or less.
                    String message;
                    if (canApplyAmount > 0.0) {
                        message = String.format(getString(R.string.exchange_remain),
                                Utils.reBuildNumNoRounding(2, canApplyAmount)
                                        + getCurrencyName((String) leftCurrencyLayout.getTag()));
                    } else {
                        message = getString(R.string.exchange_over);
                    }
                    Tip.showTitledConfirmDialog(CurrencyExchangeActivity.this, "", message, () -> {},
                            getString(R.string.get_it));
                } else if (response.getCode() == 408965) {
                    // Accepting this dialog resubmits with applyType 1 through the login check.
                    Tip.showConfirmDialog(CurrencyExchangeActivity.this, getString(R.string.exchange_examine),
                            () -> checkTradeLoginAndApply(1), () -> {});
                } else if (response.getCode() == 408966) {
                    // For these two codes a tip is shown and the button is disabled; the next
                    // watcher pass or bindExchangeInfo re-enables it while the balance is
                    // positive.
                    showTips();
                    tipsView.setText(getString(R.string.error_less_min));
                    exchangeButton.setEnabled(false);
                } else if (response.getCode() == 408967) {
                    showTips();
                    tipsView.setText(R.string.error_max_apply);
                    exchangeButton.setEnabled(false);
                } else {
                    Tip.showErrorToast(response.getMsg());
                }
            }
        });
    }

    /**
     * Resets the currency labels and inputs after the currency pair changes.
     */
    private void refreshExchange() {
        // Both coin views redraw from the tags first, so the labels below match the new pair.
        refreshLeftCurrency();
        refreshRightCoin();
        leftMoneyTypeView.setText(getCurrencyName((String) leftCurrencyLayout.getTag()));
        rightMoneyTypeView.setText(getCurrencyName((String) rightCurrencyLayout.getTag()));
        tipsView.setVisibility(View.GONE);
        hsTipsView.setVisibility(View.GONE);
        leftInput.setEnabled(true);
        exchangeRateView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                ContextCompat.getDrawable(BaseApplication.get(), R.drawable.ic_refresh), null);
        // The button is enabled before any balance is known; the next bindExchangeInfo resets it
        // from the fetched balance.
        exchangeButton.setEnabled(true);
        if (leftInput.hasFocus()) {
            leftIndicator.setBackgroundResource(R.drawable.shape_border_edit_bg_focus);
        }
        // Clearing both inputs fires the watchers; a focused side sees empty text, clears its
        // partner and hides the tips.
        leftInput.setText("");
        rightInput.setText("");
    }

    private void refreshLeftCurrency() {
        Object leftTag = leftCurrencyLayout.getTag();
        if (leftTag == null) {
            return;
        }
        String currency = (String) leftTag;
        leftCoinView.setText(getCurrencyName(currency));
        Drawable leftDrawable = ContextCompat.getDrawable(this, getCurrencyIconRes(currency));
        leftCoinView.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, null, null);
    }

    private void setupTradePassword(int applyType) {
        // RetryApplyCallback keeps applyType, so once a password is set the same kind of request
        // is submitted.
        UserUtil.setupTradePassword(this, new RetryApplyCallback(applyType));
    }

    private void bindExchangeInfo(InitCurrencyExchangeResponse info) {
        // A null reply is ignored, and every value from the previous reply stays in force.
        if (info == null) {
            return;
        }
        exchangeInfo = info;
        SpannableStringBuilder builder = new SpannableStringBuilder("");
        // The balance and the other server strings must be numeric; parseDouble and the BigDecimal
        // constructors throw on anything else.
        builder.append(Utils.addCommaForNumStr(2, Double.valueOf(Double.parseDouble(info.getWithdrawBalance()))),
                new ForegroundColorSpan(ResourceUtil.getColor(this, R.color.textColorPrimary)),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(getCurrencyName((String) leftCurrencyLayout.getTag()));
        availableMoneyView.setText(builder);
        withdrawBalance = new BigDecimal(info.getWithdrawBalance());
        minApplyAmount = new BigDecimal(info.getMinApplyAmount());
        // Division to ten places. For example, sourceAmount "1" and targetAmount "0.1282" give a
        // rate of 0.1282, which the watchers and the dialog then use.
        exchangeRate = DoubleArithUtil.div(Double.parseDouble(info.getTargetAmount()),
                Double.parseDouble(info.getSourceAmount()), 10);
        approveAmount = Double.parseDouble(info.getApproveAmount());
        canApplyAmount = Double.parseDouble(info.getCanApplyAmount());
        // The button stays disabled unless the fetched balance is positive, whatever the input
        // holds.
        exchangeButton.setEnabled(false);
        boolean focused = leftInput.isFocused();
        if (TextUtils.isEmpty(leftInput.getText())) {
            if (withdrawBalance.doubleValue() > 0.0) {
                exchangeButton.setEnabled(true);
            }
            rightInput.setText(calcTargetAmount(null));
        } else {
            // The paired input is recomputed at the new rate in the direction the user last typed.
            // The flags are forced to match, so the watcher fired by this setText returns early
            // instead of writing back.
            if (focused) {
                leftFocused = true;
                rightFocused = false;
                rightInput.setText(calcTargetAmount(leftInput));
            } else {
                leftFocused = false;
                rightFocused = true;
                leftInput.setText(calcSourceAmount(rightInput));
            }
            if (withdrawBalance.doubleValue() > 0.0) {
                exchangeButton.setEnabled(true);
            }
        }
        leftMoneyTypeView.setText(getCurrencyName((String) leftCurrencyLayout.getTag()));
        rightMoneyTypeView.setText(getCurrencyName((String) rightCurrencyLayout.getTag()));
        // The rate line shows the quoted source and target amounts, each to four places with its
        // currency name and joined by " = ".
        exchangeRateView.setText(String.format("%s = %s",
                String.format(getString(R.string.num_unit),
                        Utils.reBuildNumNoRounding(4, Double.parseDouble(info.getSourceAmount())),
                        getCurrencyName((String) leftCurrencyLayout.getTag())),
                String.format(getString(R.string.num_unit),
                        Utils.reBuildNumNoRounding(4, Double.parseDouble(info.getTargetAmount())),
                        getCurrencyName((String) rightCurrencyLayout.getTag()))));
    }

    private void loadTradeAccounts() {
        // With crypto account separation on, only crypto accounts are kept for a crypto market and
        // only non-crypto accounts otherwise; with it off, all accounts are copied.
        boolean separated = FeatureSwitch.isEnabled(Feature.VA_ACCOUNT_SEPARATION);
        List accountStatusInfoList = SingleManager.getUserInfo().getAccountStatusInfoList();
        if (accountStatusInfoList != null) {
            if (separated) {
                if (StockUtils.isCryptosMarket(market)) {
                    tradeAccounts = CollectionUtils.filter(accountStatusInfoList,
                            account -> isCryptoAccount((LoginResponse.FundAccount) account));
                } else {
                    tradeAccounts = CollectionUtils.filter(accountStatusInfoList,
                            account -> isNonCryptoAccount((LoginResponse.FundAccount) account));
                }
            } else {
                tradeAccounts = new ArrayList<>(accountStatusInfoList);
            }
        } else {
            tradeAccounts = new ArrayList<>();
        }
        // With one account or none, the switch icon is hidden and no click is attached, so the
        // account cannot be changed.
        if (tradeAccounts.size() <= 1) {
            findViewById(R.id.iv_switch_trade_account).setVisibility(View.GONE);
            return;
        }
        findViewById(R.id.iv_switch_trade_account).setVisibility(View.VISIBLE);
        // Clicks on the account row are throttled to one per 500 ms.
        ClickUtils.setThrottledClick(accountContainer, 500, true, group -> onAccountLayoutClick((ViewGroup) group));
    }

    private Unit onAccountLayoutClick(ViewGroup group) {
        showAccountPopup();
        // The listener expects a Kotlin Unit-returning function; the value returned is not used
        // for anything.
        return null;
    }

    /**
     * Order of checks: if the ACCOUNT_LOGIN feature is supported, the request goes out directly.
     * Otherwise a trade-logged-in user applies at once, a user with a trade password goes through
     * trade login first, and a user without one is asked to set it up.
     */
    private void checkTradeLoginAndApply(int applyType) {
        if (SingleManager.getFeatureStrategy().isSupportFeature(Feature.ACCOUNT_LOGIN)) {
            applyExchange(applyType);
            return;
        }
        if (SingleManager.getUserInfo().isTradeLogin()) {
            applyExchange(applyType);
        } else if (SingleManager.getUserInfo().isTradePassword()) {
            // Every callback method forwards to the shared defaults except onSuccess, which
            // submits the exchange.
            UserUtil.tradeLogin(this, new UserUtil.TradeLoginCallback() {
                @Override
                public boolean showLoading() {
                    return TradeLoginCallbackDefaults.showLoading(this);
                }

                @Override
                public boolean showErrorTip() {
                    return TradeLoginCallbackDefaults.showErrorTip(this);
                }

                @Override
                public void onDialogShow(YXDialog dialog) {
                    TradeLoginCallbackDefaults.onDialogShow(this, dialog);
                }

                @Override
                public void onFailed(int code, String message) {
                    TradeLoginCallbackDefaults.onFailed(this, code, message);
                }

                @Override
                public void onResponse(BaseResponse response) {
                    TradeLoginCallbackDefaults.onResponse(this, response);
                }

                @Override
                public void onSuccess() {
                    applyExchange(applyType);
                }

                @Override
                public boolean cancelable() {
                    return TradeLoginCallbackDefaults.cancelable(this);
                }
            });
        } else {
            Tip.showDialogWithButton(this, BaseApplication.get().getString(R.string.no_trade_password),
                    () -> setupTradePassword(applyType), getString(R.string.ok));
        }
    }

    private void onClearRightClick(View view) {
        // If the target input is focused, its watcher sees empty text and clears the source input
        // too.
        rightInput.setText("");
        tipsView.setVisibility(View.GONE);
    }

    /**
     * Unlike getAccountTitle there is no crypto case here; bindAccount hides this label for crypto
     * accounts anyway.
     */
    private String getAccountLabel(LoginResponse.FundAccount account) {
        if (BuildConfig.APP_TYPE == Organization.FUCHANG.getAppType() || BuildConfig.APP_TYPE == Organization.FUCHANG_HS.getAppType()) {
            account.getAccountType();
            if (account.isFuture()) {
                return getString(R.string.future_account_label);
            }
            if (account.isOption()) {
                return getString(R.string.option_account_label);
            }
        }
        return ResourceUtil.getString(account.isMargin() ? R.string.margin_account_label : R.string.cash_account_label);
    }

    private void initCurrentAccount() {
        List<LoginResponse.FundAccount> accountStatusInfoList = SingleManager.getUserInfo().getAccountStatusInfoList();
        if (accountStatusInfoList == null) {
            return;
        }
        // A crypto market swaps in the crypto fund account id before matching, and the first
        // account whose id matches is bound.
        String fundAccount = SingleManager.getUserInfo().getFundAccount();
        if (StockUtils.isCryptosMarket(market)) {
            fundAccount = SingleManager.getUserInfo().getCryptoFundAccount();
        }
        for (int i = 0; i < accountStatusInfoList.size(); i++) {
            LoginResponse.FundAccount account = accountStatusInfoList.get(i);
            if (TextUtils.equals(account.getFundAccount(), fundAccount)) {
                bindAccount(account);
                break;
            }
        }
        // Only reached when the account list is non-null; a null list leaves both currentAccount
        // and the switch control unset.
        loadTradeAccounts();
    }

    private void showAccountPopup() {
        // The popup is created once and reused; its selection callback rebinds the account and
        // restarts polling.
        if (accountPopup == null) {
            accountPopup = new AccountSwitchPopup(this);
            accountPopup.setOnAccountSelectListener((position, account) -> onAccountSelected(position, account));
        }
        List accounts = tradeAccounts;
        // The account list is rebuilt if it is empty before the popup is filled.
        if (accounts == null || accounts.isEmpty()) {
            loadTradeAccounts();
        }
        accountPopup.setAccounts(tradeAccounts, currentAccount);
        accountPopup.showAsDropDown(accountContainer);
    }

    private void openHistory() {
        LoginResponse.FundAccount account = currentAccount;
        if (account == null) {
            return;
        }
        String fundAccount = account.getFundAccount();
        // Crypto accounts pass their id as cryptoFundAccount plus an extra accountType parameter.
        // Other accounts pass fundAccount. Both use cashType 2.
        if (currentAccount.isCrypto()) {
            CommonWebViewActivity.start(this, "",
                    HttpDomainPath.buildWebUrl("/transaction/open-account-sg/history.html",
                            KeyValue.create("cashType", "2"), KeyValue.create("accountType", "G"),
                            KeyValue.create("cryptoFundAccount", fundAccount)));
        } else {
            CommonWebViewActivity.start(this, "",
                    HttpDomainPath.buildWebUrl("/transaction/open-account-sg/history.html",
                            KeyValue.create("cashType", "2"), KeyValue.create("fundAccount", fundAccount)));
        }
    }

    private void showApplyResult(int applyType) {
        // applyType 0 shows the completed message; any other value shows the submitted-for-review
        // message. In both dialogs the OK button opens the history page.
        if (applyType == 0) {
            Tip.showDialogWithButton(this, getString(R.string.exchange_success), () -> openHistory(), getString(R.string.ok));
        } else {
            Tip.showBasicDialog(this, getString(R.string.submit_success), getString(R.string.exchange_submit),
                    getString(R.string.ok), () -> openHistory(), "", null, false);
        }
    }

    private void queryExchangeRates() {
        TradeLoader.get().queryCurrencyExchangeRate().subscribe(new ResponseObserver<BaseResponse>() {
            @Override
            public void onNext(BaseResponse response) {
                super.onNext(response);
                if (response.isSuccess()) {
                    // Example: HKD to USD, HKD to CNY, then USD to HKD builds HKD mapped to [USD,
                    // CNY] and USD mapped to [HKD]. A repeated pair is appended again.
                    List<ExchangeRateResp> rates = (List<ExchangeRateResp>) response.getData();
                    if (rates != null) {
                        for (ExchangeRateResp rate : rates) {
                            if (!currencyTargets.containsKey(rate.getSourceCurrency())) {
                                currencyTargets.put(rate.getSourceCurrency(), new ArrayList<>());
                            }
                            ((List) currencyTargets.get(rate.getSourceCurrency())).add(rate.getTargetCurrency());
                        }
                        if (!rates.isEmpty()) {
                            // The first pair is saved as the default that getBundleData reads on
                            // the next launch.
                            SharedPrefsUtils.getTools()
                                    .saveString("key_default_source_currency", rates.get(0).getSourceCurrency());
                            SharedPrefsUtils.getTools()
                                    .saveString("key_default_target_currency", rates.get(0).getTargetCurrency());
                            String sourceCurrency = (String) leftCurrencyLayout.getTag();
                            String targetCurrency = (String) rightCurrencyLayout.getTag();
                            // The screen moves to the first pair only when the current tags
                            // differ, so a matching pair is not reset and its inputs survive.
                            if (!sourceCurrency.equals(rates.get(0).getSourceCurrency())
                                    || !targetCurrency.equals(rates.get(0).getTargetCurrency())) {
                                leftCurrencyLayout.setTag(rates.get(0).getSourceCurrency());
                                rightCurrencyLayout.setTag(rates.get(0).getTargetCurrency());
                                refreshExchange();
                                startRateRefresh();
                            }
                        }
                    }
                } else {
                    Tip.showToastText(response.getMsg());
                }
            }
        });
    }

    /**
     * Returns an empty builder for a null view or empty text. Otherwise it returns amount ×
     * exchangeRate rounded down to two places. For example, 3 × 0.1282 = 0.3846 gives "0.38".
     */
    private SpannableStringBuilder calcTargetAmount(TextView view) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        double amount = 0.0;
        if (view != null) {
            try {
                amount = Double.parseDouble(view.getText().toString());
            } catch (Throwable e) {
                if (TextUtils.isEmpty(view.getText().toString())) {
                    builder.append("");
                } else {
                    builder.append(Utils.reBuildNumNoRounding(2,
                            Double.parseDouble(BigDecimal.valueOf(Utils.down(DoubleArithUtil.mul(0.0, exchangeRate), 2))
                                    .toPlainString())));
                }
                throw e;
            }
        }
        if (view != null && !TextUtils.isEmpty(view.getText().toString())) {
            builder.append(Utils.reBuildNumNoRounding(2,
                    Double.parseDouble(BigDecimal.valueOf(Utils.down(DoubleArithUtil.mul(amount, exchangeRate), 2))
                            .toPlainString())));
        } else {
            builder.append("");
        }
        return builder;
    }

    private void onRightFocusChanged(ImageView clearView, View view, boolean hasFocus) {
        // Same rules as the source side: the flag gates the target watcher and the clear icon
        // follows focus and text.
        rightFocused = hasFocus;
        if (hasFocus) {
            if (!TextUtils.isEmpty(rightInput.getText().toString())) {
                clearView.setVisibility(View.VISIBLE);
            }
            rightIndicator.setBackgroundResource(R.drawable.shape_border_edit_bg_focus);
        } else {
            clearView.setVisibility(View.GONE);
            rightIndicator.setBackgroundResource(R.drawable.shape_border_edit_bg_normal);
        }
    }

    private void showTips() {
        // Only one of the two tip views is visible at a time; the second one is only ever hidden
        // in this class.
        hsTipsView.setVisibility(View.GONE);
        tipsView.setVisibility(View.VISIBLE);
    }

    private void checkExchange(double sourceAmount, double targetAmount) {
        String sourceCurrency = (String) leftCurrencyLayout.getTag();
        if (sourceCurrency == null) {
            return;
        }
        String targetCurrency = (String) rightCurrencyLayout.getTag();
        if (targetCurrency == null) {
            return;
        }
        // The loading shown here is dismissed in both onNext and onError below.
        Tip.showLoading(this, false);
        TradeLoader.get().initCurrencyExchange(sourceCurrency, targetCurrency, getFundAccount())
                .subscribe(new ResponseObserver<BaseResponse>() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                Tip.dismissLoading();
            }

            @Override
            public void onNext(BaseResponse response) {
                super.onNext(response);
                Tip.dismissLoading();
                InitCurrencyExchangeResponse data = (InitCurrencyExchangeResponse) response.getData();
                if (response.isSuccess() && data != null) {
                    bindExchangeInfo(data);
                    tipsView.setVisibility(View.GONE);
                    leftIndicator.setBackgroundResource(R.drawable.shape_border_edit_bg_focus);
                    // These checks run against freshly fetched limits, in order: balance, then
                    // minimum, then account status, then quota and review threshold. Here the
                    // minimum is compared with the source amount.
                    if (sourceAmount > withdrawBalance.doubleValue()) {
                        showTips();
                        tipsView.setText(R.string.error_max_apply);
                    } else if (sourceAmount < minApplyAmount.doubleValue()) {
                        showTips();
                        tipsView.setText(String.format(getString(R.string.error_min_apply),
                                Utils.reBuildNumNoRounding(2, minApplyAmount.doubleValue())));
                    } else if (data.getUserStatus() != 1 && data.getAccountStatus() != 1) {
                        if (!data.isCanApplyExchangeFlag()) {
                            Tip.showTitledConfirmDialog(CurrencyExchangeActivity.this, "",
                                    getString(R.string.exchange_no), () -> {}, getString(R.string.get_it));
                        } else if (!data.isCanApplyExchangeDateFlag()) {
                            Tip.showTitledConfirmDialog(CurrencyExchangeActivity.this, "",
                                    getString(R.string.exchange_no_date), () -> {}, getString(R.string.get_it));
                        } else if (data.isCanTradeInUS() && data.isCanTradeInHK()) {
                            // Example: with a quota of 5000 and a review threshold of 2000, a
                            // target of 6000 shows the remaining quota in target currency, 2500
                            // asks for review, and 1500 is submitted at once with applyType 0.
                            if (targetAmount > canApplyAmount) {
                                String message;
                                if (canApplyAmount > 0.0) {
                                    message = String.format(getString(R.string.exchange_remain),
                                            Utils.reBuildNumNoRounding(2, canApplyAmount)
                                                    + getCurrencyName((String) rightCurrencyLayout.getTag()));
                                } else {
                                    message = getString(R.string.exchange_over);
                                }
                                Tip.showTitledConfirmDialog(CurrencyExchangeActivity.this, "", message, () -> {},
                                        getString(R.string.get_it));
                            } else if (targetAmount >= approveAmount) {
                                // large amounts need review before they are applied
                                Tip.showConfirmDialog(CurrencyExchangeActivity.this,
                                        getString(R.string.exchange_examine), () -> checkTradeLoginAndApply(1),
                                        () -> {});
                            } else {
                                checkTradeLoginAndApply(0);
                            }
                        } else {
                            Tip.showTitledConfirmDialog(CurrencyExchangeActivity.this, "",
                                    getString(R.string.trade_liquidate), () -> {}, getString(R.string.get_it));
                        }
                    } else {
                        Tip.showTitledConfirmDialog(CurrencyExchangeActivity.this, "",
                                getString(R.string.account_freeze), () -> {}, getString(R.string.get_it));
                    }
                } else {
                    Tip.showErrorToast(response.getMsg());
                }
            }
        });
    }

    private void loadNotice() {
        // Fetches notice messages for this screen's route key; a non-null list is shown as a
        // marquee of at most two lines in the title bar.
        new UserLoader().getNoteMessage("fentaLor-goto://currency_exchange").subscribe(new NextObserver<BaseResponse>() {
            @Override
            public void onNext(BaseResponse response) {
                super.onNext(response);
                if (response.isSuccess() && response.getData() != null
                        && ((MessageResponse) response.getData()).getMessageList() != null) {
                    titleBar.setMarqueeMaxLine(2);
                    titleBar.setMarqueeDatasList(((MessageResponse) response.getData()).getMessageList());
                    titleBar.setMarqueeBackgroundColor(Color.parseColor("#CC3C78FA"));
                }
            }
        });
    }

    private static Boolean isCryptoAccount(LoginResponse.FundAccount account) {
        // A null account counts as not crypto.
        return account != null && account.isCrypto();
    }

    private void onSourceCurrencyClick(View view) {
        // The source currency is passed both as the current choice and as the paired code, with
        // the source-mode flag set to true.
        CurrencyPickerPopup popup = new CurrencyPickerPopup(this, (String) leftCurrencyLayout.getTag(),
                currencyTargets, (String) leftCurrencyLayout.getTag(), true);
        popup.setOnCurrencySelectedListener(currency -> onSourceCurrencySelected(currency));
        popup.showAtLocation((View) findViewById(R.id.activity_exchange), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    private void onClearLeftClick(View view) {
        leftInput.setText("");
        tipsView.setVisibility(View.GONE);
    }

    private void onAllExchangeClick(View view) {
        // Focus is requested first so the focus listener sets leftFocused before setText; the
        // watcher then fills the target input and checks the limits.
        leftInput.requestFocus();
        // The balance is written at two places; the watcher's twelve-digit limit applies only when
        // no dot is present.
        leftInput.setText(Utils.reBuildNum(2, withdrawBalance.doubleValue()));
        leftInput.setSelection(leftInput.getText().length());
    }

    private static Boolean isNonCryptoAccount(LoginResponse.FundAccount account) {
        return account != null && !account.isCrypto();
    }

    private void onTargetCurrencySelected(String currency) {
        // Picking the current source swaps the old target into the source slot. Unlike the source
        // picker, the choice is not checked against the pair map.
        String sourceCurrency = (String) leftCurrencyLayout.getTag();
        String targetCurrency = (String) rightCurrencyLayout.getTag();
        if (currency.equals(sourceCurrency)) {
            leftCurrencyLayout.setTag(targetCurrency);
        }
        rightCurrencyLayout.setTag(currency);
        refreshExchange();
        startRateRefresh();
    }

    /**
     * Source amount needed for the target amount in the view, rounded up so the target is covered.
     */
    private SpannableStringBuilder calcSourceAmount(TextView view) {
        // Example: at a rate of 0.1282, a target of 10 gives 10 / 0.1282 = 78.003, rounded down to
        // 78.00. Since 78.00 × 0.1282 = 9.9996 is short of 10, the result rounds up to 78.01. At a
        // rate of 0.5, a target of 10 gives exactly 20.00.
        SpannableStringBuilder builder = new SpannableStringBuilder();
        double amount = 0.0;
        if (view != null) {
            try {
                amount = Double.parseDouble(view.getText().toString());
            } catch (Throwable e) {
                if (!TextUtils.isEmpty(view.getText().toString())) {
                    double down = Utils.down(DoubleArithUtil.div(0.0, exchangeRate), 2);
                    double rate = exchangeRate;
                    builder.append(Utils.reBuildNumNoRounding(2,
                            Double.parseDouble(BigDecimal.valueOf(down * rate < 0.0 ? Utils.up(0.0 / rate, 2) : down)
                                    .toPlainString())));
                } else {
                    builder.append("");
                }
                throw e;
            }
        }
        if (view != null && !TextUtils.isEmpty(view.getText().toString())) {
            double down = Utils.down(DoubleArithUtil.div(amount, exchangeRate), 2);
            double rate = exchangeRate;
            builder.append(Utils.reBuildNumNoRounding(2,
                    Double.parseDouble(BigDecimal.valueOf(down * rate < amount ? Utils.up(amount / rate, 2) : down)
                            .toPlainString())));
        } else {
            builder.append("");
        }
        return builder;
    }

    private int getCurrencyIconRes(String currency) {
        // The match ignores case because the code is upper-cased first, and unknown codes get the
        // default icon. A null code would throw, which is why both coin refreshers check the tag
        // first.
        switch (currency.toUpperCase()) {
            case "CAD":
                return R.drawable.ic_currency_cad;
            case "CNY":
                return R.drawable.ic_currency_cny;
            case "EUR":
                return R.drawable.ic_currency_eur;
            case "GBP":
                return R.drawable.ic_currency_gbp;
            case "HKD":
                return R.drawable.ic_currency_hkd;
            case "JPY":
                return R.drawable.ic_currency_jpy;
            case "KRW":
                return R.drawable.ic_currency_krw;
            case "MYR":
                return R.drawable.ic_currency_myr;
            case "SGD":
                return R.drawable.ic_currency_sgd;
            case "USD":
                return R.drawable.ic_currency_usd;
            default:
                return R.drawable.ic_currency_defalut;
        }
    }

    private void bindAccount(LoginResponse.FundAccount account) {
        View cryptoTypeView = findViewById(R.id.cryptos_account_type_iv);
        TextView accountTypeView = findViewById(R.id.account_type_iv);
        TextView titleView = findViewById(R.id.title_tv);
        TextView fundAccountView = findViewById(R.id.fund_account_tv);
        // A crypto account shows the crypto type icon in place of the text label, so
        // getAccountLabel's text is only visible for other accounts.
        boolean crypto = account.isCrypto();
        cryptoTypeView.setVisibility(crypto ? View.VISIBLE : View.GONE);
        accountTypeView.setVisibility(crypto ? View.GONE : View.VISIBLE);
        currentAccount = account;
        accountTypeView.setText(getAccountLabel(account));
        titleView.setText(getAccountTitle(account));
        // The id text is updated only for a non-empty id; otherwise the previous account's id
        // stays on screen.
        if (!TextUtils.isEmpty(account.getFundAccount())) {
            fundAccountView.setText("(" + account.getFundAccount() + ")");
        }
    }

    private void refreshExchangeInit() {
        String sourceCurrency = (String) leftCurrencyLayout.getTag();
        if (sourceCurrency == null) {
            return;
        }
        String targetCurrency = (String) rightCurrencyLayout.getTag();
        if (targetCurrency == null) {
            return;
        }
        // Each tick fetches for the current pair and account. A null tag skips the request, and
        // the loading from startRateRefresh then stays until a later tick or error.
        TradeLoader.get().initCurrencyExchange(sourceCurrency, targetCurrency, getFundAccount())
                .subscribe(new ResponseObserver<BaseResponse>() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                Tip.dismissLoading();
            }

            @Override
            public void onSubscribe(Disposable disposable) {
                super.onSubscribe(disposable);
                // Stored so that cancelTimers can drop an in-flight reply when polling stops or
                // the pair changes.
                initDisposable = disposable;
            }

            @Override
            public void onNext(BaseResponse response) {
                super.onNext(response);
                Tip.dismissLoading();
                if (response.isSuccess()) {
                    // A successful reply with null data is passed on; bindExchangeInfo ignores it,
                    // so the previous values stay.
                    bindExchangeInfo((InitCurrencyExchangeResponse) response.getData());
                } else {
                    Tip.showToastText(response.getMsg());
                }
            }
        });
    }

    @Override
    public void onNetStateChanged(boolean isNetWorkConnected) {
        if (isNetWorkConnected) {
            titleBar.dismissNetNotification();
        } else {
            titleBar.showNetNotification();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Polling and any pending fetch stop while the screen is not in the foreground.
        cancelTimers();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every return to the foreground restarts polling with an immediate fetch and reloads the
        // notice marquee.
        startRateRefresh();
        loadNotice();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels again on stop, in case anything was started between pause and stop.
        cancelTimers();
    }

    /**
     * Retries the exchange after the trade password has been set up.
     */
    private class RetryApplyCallback implements UserUtil.TradeLoginCallback {
        /**
         * The request type from the flow that needed the trade password; onSuccess resubmits with
         * it.
         */
        private final int applyType;

        RetryApplyCallback(int applyType) {
            this.applyType = applyType;
        }

        @Override
        public boolean showLoading() {
            return TradeLoginCallbackDefaults.showLoading(this);
        }

        @Override
        public boolean showErrorTip() {
            return TradeLoginCallbackDefaults.showErrorTip(this);
        }

        @Override
        public void onDialogShow(YXDialog dialog) {
            TradeLoginCallbackDefaults.onDialogShow(this, dialog);
        }

        @Override
        public void onFailed(int code, String message) {
            TradeLoginCallbackDefaults.onFailed(this, code, message);
        }

        @Override
        public void onResponse(BaseResponse response) {
            TradeLoginCallbackDefaults.onResponse(this, response);
        }

        @Override
        public void onSuccess() {
            applyExchange(applyType);
        }

        @Override
        public boolean cancelable() {
            return TradeLoginCallbackDefaults.cancelable(this);
        }
    }
}

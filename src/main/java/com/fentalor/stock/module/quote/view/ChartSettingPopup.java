/*
 * Builds and runs a dialog, anchored to the bottom of the screen, that changes how one stock's
 * chart is drawn. It covers the price adjustment type, the chart shape and four indicator toggles,
 * and it has shortcuts to the landscape chart, drawing mode, comparison, the chip panel and the
 * K-line settings screen. The constructor loads saved values into the controls and wires their
 * listeners, and show() then displays the dialog. Each change is written straight to preferences,
 * then a PageModel is posted on the Rx bus so chart screens can redraw. The context is cast to
 * Activity in several places, so it must be one.
 */
package com.fentalor.stock.module.quote.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.fentalor.stock.R;
import com.fentalor.stock.cryptos.CryptoDetailActivity;
import com.fentalor.stock.cryptos.StockDetailLandActivity;
import com.fentalor.stock.model.storage.sharedpreferences.SettingsPrefs;
import com.fentalor.stock.module.quote.kcompare.KCompareSelectActivity;
import com.fentalor.stock.module.quote.stockquote.KLineSettingActivity;
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity;
import com.fentalor.stock.module.quote.stockquote.land.ChartsLandLayout;
import com.fentalor.stock.module.quote.stockquote.land.StockQuoteLandActivity;
import com.fentalor.stock.module.user.LoginActivity;
import com.fentalor.stock.module.web.CommonWebViewActivity;
import com.fentalor.stock.utils.ResourceUtil;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.dialog.YXDialog;
import com.yx.basic.common.HttpDomainPath;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.feature.Feature;
import com.yx.quote.domainmodel.model.Stock;

import app.lorrerel.QuoteTextHelper;
import app.ui.event.EventTag;
import event.PageModel;
import avgprice.AvgPriceSettings;
import kline.settings.KLineSettings;
import kline.settings.SettingsStore;

/**
 * Listeners read the radio and check fields, so setupDialog has to finish before any control can
 * fire.
 */
public class ChartSettingPopup {
    private final Context context;
    private YXDialog dialog;
    /**
     * Passed into the PageModel events posted by the listeners, but not into the one posted by
     * restoreDefaults, which uses the one-argument constructor.
     */
    private int sourceType;

    /**
     * Field initializers such as rightType and shapeType run before this body, so their saved
     * values are already loaded when setupDialog reads them. stock is assigned before setupDialog
     * because that method reads it.
     */
    public ChartSettingPopup(Context context, Stock stock, int sourceType) {
        this.context = context;
        this.stock = stock;
        this.sourceType = sourceType;
        setupDialog();
    }

    /**
     * Opens a single-button tip dialog about the average price line. The remaining arguments are
     * passed through unchanged.
     */
    private void showAvgPriceAbout(View view) {
        Tip.showCustomDialog((Activity) context, null,
                ResourceUtil.getStringFromTop(R.string.ts_avg_price_about),
                ResourceUtil.getStringFromTop(R.string.i_know), null, "", null,
                0, false, 3);
    }
    private final Stock stock;
    /**
     * 复权类型
     */
    private int rightType = KLineSettings.getAdjusted().getAdjustType();
    /**
     * Values 0, 1 and 2 select fillRadio, strokeRadio and usLineRadio. If the key has never been
     * saved, the value is 0.
     */
    private int shapeType = SettingsStore.getPrefs().getInteger("key_shape_type", 0);

    private void onFullScreenClick(View view) {
        openLandscapeChart(false);
    }

    private RadioButton noRightRadio;

    private void onResetClick(View view) {
        showRestoreConfirm();
    }

    private RadioButton formerRightRadio, rightRadio;
    private RadioButton fillRadio, strokeRadio, usLineRadio;
    private CheckBox priceLineCheck,//现价线
            companyActCheck;//公司行为线
    private CheckBox avgPriceCheck;
    /**
     * Keeps one of the three radios selected by hand: it clears all three, then re-checks the one
     * that fired. The re-check is needed because the clear step also unchecks the clicked button.
     * Calls with isChecked false only clear and save nothing. Example: tapping formerRightRadio
     * sets rightType to 1, saves it and posts a redraw event.
     */
    private final CompoundButton.OnCheckedChangeListener powerListener = (buttonView, isChecked)
            -> {
        clearPowerChecks();
        if (isChecked) {
            int id = buttonView.getId();
            if (id == R.id.power_no_radio) {
                noRightRadio.setChecked(true);
                rightType = 0;
            } else if (id == R.id.power_former_radio) {
                formerRightRadio.setChecked(true);
                rightType = 1;
            } else if (id == R.id.power_right_radio) {
                rightRadio.setChecked(true);
                rightType = 2;
            }
            //点击后EventBus通知重画。
            KLineSettings.getAdjusted().setAdjustType(rightType);
            KLineSettings.getAdjusted().apply();
            SingleManager.getRxBus().post(new PageModel(-1, sourceType));
        }
    };

    private CheckBox fiveTsCheck;

    private void setupDialog() {

        // The layout must contain every id looked up below, because the results are used without
        // null checks.
        dialog = YXDialog.newBuilder((Activity) context)
                .layout(R.layout.dialog_chart_setting)
                .build();
        // If the window is null, the dialog keeps its default placement and size.
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
            wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(wlp);
        }

        // Both groups are initialised before the card shortcuts are wired. restoreDefaults later
        // calls the same two methods again.
        initPowerGroup();

        initShapeGroup();
        initCheckBoxes();

        dialog.findViewById(R.id.card_setting)
                .setOnClickListener(this::onSettingClick);

        dialog.findViewById(R.id.card_compare)
                .setOnClickListener(this::onCompareClick);

        // The compare card is hidden when the comparison feature is unsupported or the stock is a
        // crypto coin. Its click listener stays attached either way.
        if (!(SingleManager.getFeatureStrategy().isSupportFeature(Feature.STOCK_KLINE_COMPARE)) || stock.isCryptosCoin()) {
            dialog.findViewById(R.id.card_compare)
                    .setVisibility(View.GONE);
        }

        dialog.findViewById(R.id.card_chip)
                .setOnClickListener(this::onChipClick);

        // The chip card is shown only when QuoteTextHelper reports chip support for this stock.
        boolean visible = QuoteTextHelper.supportsCyq(stock);

        dialog.findViewById(R.id.card_chip)
                .setVisibility(visible ? View.VISIBLE : View.GONE);

        dialog.findViewById(R.id.iv_full_screen)
                .setOnClickListener(this::onFullScreenClick);

        dialog.findViewById(R.id.card_draw)
                .setOnClickListener(this::onDrawClick);

        // The draw card is hidden when line drawing is unsupported.
        if (!SingleManager.getFeatureStrategy().isSupportFeature(Feature.STOCK_DRAWLINE)) {
            dialog.findViewById(R.id.card_draw)
                    .setVisibility(View.GONE);
        }

        dialog.findViewById(R.id.reset_tv)
                .setOnClickListener(this::onResetClick);

    }

    /**
     * When the user has a non-zero quote permission for the stock's market, opens the landscape
     * chart with the chip view. Otherwise it sends the user to login, or, if already logged in, to
     * a web page. Only the permission path dismisses the dialog.
     */
    private void openChipPanel() {
        if (SingleManager.getUserInfo().getQuotePermission(stock.getMarket()) != 0) {
            if (context instanceof StockDetailActivity) {
                Bundle bundle = ((StockDetailActivity) context).getIntentExtras();
                StockQuoteLandActivity
                        .startActivity(context,
                                bundle, true, false);
            } else {
                StockQuoteLandActivity.startActivity(context, stock, true, false);
            }
            // Stores chart type 2. The next time this dialog is built, both the shape and adjust
            // groups are visible, because they hide only when the type is 1 or less.
            SettingsPrefs.getPrefs().saveInteger("key_chart_type", 2);
            ChartsLandLayout.sIsChipClosed = false;
            dialog.dismiss();
        } else {
            if (!SingleManager.getUserInfo().isLogin()) {
                LoginActivity.start(context);
                return;
            }

            // Any stock that is not a US stock gets the hk market parameter.
            String params = "";
            if (stock.isUSStock()) {
                params = "?market=us";
            } else {
                params = "?market=hk";
            }

            String url = HttpDomainPath.buildWebUrl("/transaction/marketing/quotes.html#/index") + params;
            CommonWebViewActivity.start(context, "", url);
        }
    }

    private void onChipClick(View v) {
        openChipPanel();
    }

    private void initShapeGroup() {
        // Hidden unless the saved chart type is above 1. If the key has never been saved it reads
        // 0, so the group stays hidden.
        View radioGroup = dialog.findViewById(R.id.shape_group);
        int chartType = SettingsPrefs.getPrefs().getInteger("key_chart_type", 0);
        if (chartType <= 1) {
            radioGroup.setVisibility(View.GONE);
        } else {
            radioGroup.setVisibility(View.VISIBLE);
        }

        fillRadio = dialog.findViewById(R.id.rg_fill);
        strokeRadio = dialog.findViewById(R.id.rg_stroke);
        usLineRadio = dialog.findViewById(R.id.rg_us_line);

        // On the first call, the listeners are not yet attached, so these checks only show state
        // and save nothing. On a later call from restoreDefaults, shapeListener is already
        // attached, so a change of selection here fires it.
        switch (shapeType) {
            case 0:
                fillRadio.setChecked(true);
                break;
            case 1:
                strokeRadio.setChecked(true);
                break;
            case 2:
                usLineRadio.setChecked(true);
                break;
            default:
                break;
        }

        fillRadio.setOnCheckedChangeListener(shapeListener);
        strokeRadio.setOnCheckedChangeListener(shapeListener);
        usLineRadio.setOnCheckedChangeListener(shapeListener);
    }

    /**
     * Cancel action for the restore confirmation. Cancelling changes nothing.
     */
    private static void emptyAction() {

    }

    private void clearShapeChecks() {
        fillRadio.setChecked(false);
        strokeRadio.setChecked(false);
        usLineRadio.setChecked(false);
    }

    /**
     * Same one-of-three pattern as powerListener, applied to the shape group. Example: tapping
     * strokeRadio saves key_shape_type as 1 and posts a redraw event.
     */
    private final CompoundButton.OnCheckedChangeListener shapeListener = (buttonView, isChecked)
            -> {
        clearShapeChecks();
        if (isChecked) {
            int id = buttonView.getId();
            if (id == R.id.rg_fill) {
                fillRadio.setChecked(true);
                shapeType = 0;
            } else if (id == R.id.rg_stroke) {
                strokeRadio.setChecked(true);
                shapeType = 1;
            } else if (id == R.id.rg_us_line) {
                usLineRadio.setChecked(true);
                shapeType = 2;
            }

            //点击后EventBus通知重画。
            SettingsStore.getPrefs().saveInteger("key_shape_type", shapeType);
            SingleManager.getRxBus().post(new PageModel(-1, sourceType));
        }
    };

    /**
     * Loads four toggles: the price line and company action lines default to on, the five-day
     * time-sharing option defaults to off, and the average price comes from AvgPriceSettings.
     * Listeners are attached after the values load, so loading writes nothing back.
     */
    private void initCheckBoxes() {
        priceLineCheck = dialog.findViewById(R.id.rg_line_price);
        boolean priceOpen =
                SettingsStore.getPrefs().getBoolean("key_kline_price_line_open", true);
        priceLineCheck.setChecked(priceOpen);
        SingleManager.getFeatureStrategy().isSupportFeature(Feature.STOCK_ENTRY_EXIT);

        companyActCheck = dialog.findViewById(R.id.rg_company_act);
        boolean openCompany =
                SettingsStore.getPrefs().getBoolean("key_kline_company_act_open",
                        true);
        companyActCheck.setChecked(openCompany);

        fiveTsCheck = dialog.findViewById(R.id.check_ts_five_type);
        boolean checked =
                SettingsStore.getPrefs().getBoolean("key_line_five_ts_normal_open",
                        false);
        fiveTsCheck.setChecked(checked);

        avgPriceCheck = dialog.findViewById(R.id.check_time_sharing_avg_price);
        avgPriceCheck.setChecked(AvgPriceSettings.instance.isEnabled());
        dialog.findViewById(R.id.iv_avg_price_about)
                .setOnClickListener(this::showAvgPriceAbout);

        priceLineCheck.setOnCheckedChangeListener(checkListener);
        companyActCheck.setOnCheckedChangeListener(checkListener);
        fiveTsCheck.setOnCheckedChangeListener(checkListener);
        avgPriceCheck.setOnCheckedChangeListener(checkListener);
    }

    private void showRestoreConfirm() {
        // Confirming runs restoreDefaults. Cancelling runs emptyAction, so nothing changes.
        Tip.showBasicDialog((Activity) context, "",
                ResourceUtil.getStringFromTop(R.string.kline_setting_restore),
                ResourceUtil.getStringFromTop(R.string.confirm), this::restoreDefaults,
                ResourceUtil.getStringFromTop(R.string.cancel),
                ChartSettingPopup::emptyAction,
                false);
    }

    private void onSettingClick(View v) {
        openKLineSetting();
    }

    /**
     * Whichever box changes, all four current states are written again before one redraw event is
     * posted. Example: unchecking companyActCheck saves key_kline_company_act_open as false and
     * saves the other three unchanged.
     */
    private final CompoundButton.OnCheckedChangeListener checkListener =
            (buttonView, isChecked) -> {
        buttonView.getText().toString();
                SettingsStore.getPrefs().saveBoolean("key_kline_price_line_open",
                        priceLineCheck.isChecked());
                SettingsStore.getPrefs().saveBoolean("key_kline_company_act_open",
                        companyActCheck.isChecked());
                SettingsStore.getPrefs().saveBoolean("key_line_five_ts_normal_open",
                        fiveTsCheck.isChecked());
                AvgPriceSettings.instance.setEnabled(avgPriceCheck.isChecked());
                SingleManager.getRxBus().post(new PageModel(-1, sourceType));
    };
    /**
     * Picks the landscape screen from the context's type. StockDetailActivity and
     * CryptoDetailActivity pass their own intent extras, the crypto one to
     * StockDetailLandActivity. Any other context passes the stock. isDraw is true from the draw
     * card and false from the full-screen button.
     */
    private void openLandscapeChart(boolean isDraw) {
        if (context instanceof StockDetailActivity) {
            Bundle bundle = ((StockDetailActivity) context).getIntentExtras();
            StockQuoteLandActivity
                    .startActivity(context,
                            bundle, true, isDraw);
        } else if (context instanceof CryptoDetailActivity) {
            Bundle bundle = ((CryptoDetailActivity) context).getIntentExtras();
            StockDetailLandActivity
                    .startActivity(context, bundle, true, isDraw);
        } else {
            StockQuoteLandActivity.startActivity(context, stock, true, isDraw);
        }
        dialog.dismiss();
    }

    private void openKLineSetting() {
        // Opens the K-line settings screen and closes this dialog.
        Intent intent = new Intent(context, KLineSettingActivity.class);
        context.startActivity(intent);
        dialog.dismiss();
    }

    private void initPowerGroup() {
        // Hidden when the saved chart type is 1 or less, or when the stock is a crypto coin.
        View radioGroup = dialog.findViewById(R.id.adjust_group);
        int chartType = SettingsPrefs.getPrefs().getInteger("key_chart_type", 0);
        if (chartType <= 1 || stock.isCryptosCoin()) {
            radioGroup.setVisibility(View.GONE);
        } else {
            radioGroup.setVisibility(View.VISIBLE);
        }
        noRightRadio = dialog.findViewById(R.id.power_no_radio);
        formerRightRadio = dialog.findViewById(R.id.power_former_radio);
        rightRadio = dialog.findViewById(R.id.power_right_radio);
        // As in initShapeGroup, powerListener is attached only after this switch on the first
        // call. A call from restoreDefaults fires it when the selection changes, and the listener
        // then unchecks the old radio.
        switch (rightType) {
            case 0:
                noRightRadio.setChecked(true);
                break;
            case 1:
                formerRightRadio.setChecked(true);
                break;
            case 2:
                rightRadio.setChecked(true);
                break;
            default:
                break;
        }
        noRightRadio.setOnCheckedChangeListener(powerListener);
        formerRightRadio.setOnCheckedChangeListener(powerListener);
        rightRadio.setOnCheckedChangeListener(powerListener);
    }

    private void clearPowerChecks() {
        noRightRadio.setChecked(false);
        formerRightRadio.setChecked(false);
        rightRadio.setChecked(false);
    }

    private void onDrawClick(View v) {
        openLandscapeChart(true);
    }

    private void onCompareClick(View v) {
        openCompare();
    }

    public void show() {
        dialog.show();
    }

    /**
     * Resets the chart settings to defaults: the default adjust type, shape 0, price, company and
     * average lines on, and the five-day option off. Re-running the two init methods re-checks the
     * radios, and if a selection changes, the group's listener clears the others and posts an
     * event of its own.
     */
    private void restoreDefaults() {
        rightType = KLineSettings.getAdjusted().getDefaultAdjustType();
        KLineSettings.getAdjusted().setAdjustType(rightType);
        KLineSettings.getAdjusted().apply();
        initPowerGroup();
        shapeType = 0;
        SettingsStore.getPrefs().saveInteger("key_shape_type", 0);
        initShapeGroup();
        // Each of these calls that changes a box's state fires checkListener. That listener saves
        // all four boxes, including some that are not yet reset.
        priceLineCheck.setChecked(true);
        companyActCheck.setChecked(true);
        avgPriceCheck.setChecked(true);
        fiveTsCheck.setChecked(false);

        // These explicit saves run after all four boxes are set, so the stored values match the
        // final reset state.
        SettingsStore.getPrefs().saveBoolean("key_kline_price_line_open",
                priceLineCheck.isChecked());
        SettingsStore.getPrefs().saveBoolean("key_kline_company_act_open",
                companyActCheck.isChecked());
        AvgPriceSettings.instance.setEnabled(avgPriceCheck.isChecked());
        SettingsStore.getPrefs().saveBoolean("key_line_five_ts_normal_open",
                fiveTsCheck.isChecked());
        // Unlike the listeners, this event carries no sourceType. An EventTag is posted as well.
        SingleManager.getRxBus().post(new PageModel(-1));
        SingleManager.getRxBus().post(new EventTag());

    }

    /**
     * Crypto coins are opened with a null id. Other stocks pass their own id.
     */
    private void openCompare() {
        if (stock == null) {
            return;
        }
        KCompareSelectActivity.start(context,
                stock.isCryptosCoin() ? null : stock.getId());
        dialog.dismiss();
    }
}

/*
 * Lets a user pick quote colour, quote style, skin and smart sort, then moves on to MainActivity.
 * initBaseView fills each item from stored state and attaches click handlers that open a bottom
 * dialog. A dialog choice saves the value, either locally or through a server call for a logged-in
 * colour change, then refreshes the matching item label. Confirm and Back both run the account
 * check and then forward the incoming intent to the main screen.
 */
package com.fentalor.stock.module.user;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.fentalor.stock.R;
import com.fentalor.stock.enter.MainActivity;
import com.fentalor.stock.utils.ResUtils;
import com.fentalor.stock.utils.UserUtil;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.CommonNextItemView;
import com.fentalor.stock.views.dialog.YXDialog;
import com.yx.basic.Organization;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.common.Global;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.rx.WithLoading;
import com.yx.basic.model.http.api.user.UserLoader;
import com.yx.basic.model.http.api.user.request.UserConfigRequest;
import com.yx.basic.utils.SharedPrefsUtils;
import com.yx.basic.utils.SkinUtil;
import com.yx.basic.utils.UIUtil;
import com.yx.basic.utils.log.YXLog;

import skin.SkinLoader;

import theme.ThemeManager;

import callback.SkinLoadCallback;

import app.ui.event.IntHolder;

/**
 * 初始化设置
 */

public class InitSettingActivity extends BaseActivity {

    /**
     * Row showing the current skin; its message is rewritten by updateThemeItem after every skin
     * change.
     */
    private CommonNextItemView themeItem;
    /**
     * Colour label whose text is also passed to the colour dialog as the current selection.
     */
    private TextView colorText;
    private CommonNextItemView quoteItem;


    private void onQuoteItemClick(View view){
        showQuoteDialog();
    }


    /**
     * The option order matters: index 0 is green rise and index 1 is red rise, and the chosen
     * index is stored as-is as lineColorHk, which updateColorText reads back with 1 meaning red
     * rise.
     */
    private void showColorDialog() {
        Tip.showQuoteColorDialog(this,
                new CharSequence[]{
                        getString(R.string.green_rise_and_fall_red),
                        getString(R.string.red_rise_and_fall_green)
                },
                colorText.getText(),
                true,
                Gravity.BOTTOM,
                UIUtil.dip2px(60),
                (dialog, itemView, which, text) -> onColorSelected(dialog, itemView, which, text));

    }

    private void updateQuoteItem(){
        // The stored flag defaults to true unless the app type matches either of the two
        // organization app types, where it defaults to false; showQuoteDialog uses the same
        // default so the label and the dialog agree. True shows the traditional label.
        if(SharedPrefsUtils.getTools().getBoolean("key_user_quote_type",(Global.getAppType()!= Organization.FUCHANG.getAppType())&&(Global.getAppType()!= Organization.FUCHANG_HS.getAppType()))){
            quoteItem.setMessage(ResUtils.getStringFromTop(R.string.quote_traditional));
        }else{
            quoteItem.setMessage(ResUtils.getStringFromTop(R.string.quote_standard));
        }
    }

    private void initQuoteItem(){
        quoteItem =findViewById(R.id.quote_setting);
        updateQuoteItem();
        quoteItem.setOnClickListener(this::onQuoteItemClick);
    }

    /**
     * Copies the launching intent's data URI and extras onto the MainActivity intent so anything
     * passed to this screen reaches the main screen. finish() takes this screen off the back
     * stack.
     */
    private void goToMain() {
        Intent intent = new Intent(this, MainActivity.class);
        Intent data = getIntent();
        if (data != null) {
            intent.setData(data.getData());
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                intent.putExtras(bundle);
            }
        }
        startActivity(intent);
        finish();
    }

    /**
     * Picks label and icon from lineColorHk. For example, 1 gives the red-rise text with
     * ic_red_green, and any other value gives the green-rise pair.
     */
    void updateColorText() {
        int resId;
        if (SingleManager.getUserInfo().getLineColorHk() == 1) {
            resId = R.drawable.ic_red_green;
            colorText.setText(getString(R.string.red_rise_and_fall_green));

        } else {
            resId = R.drawable.ic_green_red;
            colorText.setText(getString(R.string.green_rise_and_fall_red));
        }
        Drawable drawable = ResUtils.getTopDrawable(resId);
        Drawable rightDrawable = ResUtils.getTopDrawable(R.drawable.ic_arrow_item_right);
        // setCompoundDrawables draws with each drawable's own bounds, so bounds are set here: a
        // 12×16 dp colour icon and the arrow at its natural size. If either lookup returns null,
        // no bounds are set.
        if(drawable!=null&&rightDrawable!=null) {
            drawable.setBounds(0, 0, UIUtil.dip2px(12), UIUtil.dip2px(16));
            rightDrawable.setBounds(0, 0, rightDrawable.getIntrinsicWidth(), rightDrawable.getIntrinsicHeight());
        }
        colorText.setCompoundDrawables(drawable, null, rightDrawable, null);
    }

    private void onColorItemClick(View view) {
        showColorDialog();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_settings_init;
    }

    /**
     * Runs after a skin load so the icons, status bar colour and status bar icon style come from
     * the new skin. Dark status bar content is used on the light skin.
     */
    @Override
    protected void onSkinChanged(boolean isNightSkin) {
        updateColorText();
        UIUtil.setStatusBarColor(this, ResUtils.getColorFromTop(R.color.colorForeground));
        if (!isNightSkin) {
            UIUtil.lightMode(this);
        } else {
            UIUtil.darkMode(this);
        }
    }

    @Override
    protected void initBaseView() {
        super.initBaseView();
        initColorView();

        initQuoteItem();

        initThemeItem();

        findViewById(R.id.btn_confirm).setOnClickListener(this::onConfirmClick);

        // The switch starts from the stored smart-sort state, and each toggle writes straight back
        // through onSmartSortChanged with no confirm step.
        SwitchCompat smartSortSwitch = findViewById(R.id.smart_sort_switch);
        smartSortSwitch.setChecked(SingleManager.getOptStockManager().isSmartSort());
        smartSortSwitch.setOnCheckedChangeListener(InitSettingActivity::onSmartSortChanged);
    }

    private static void onSmartSortChanged(CompoundButton compoundButton, boolean isChecked) {
        SingleManager.getOptStockManager().setSmartSort(isChecked);
    }

    private void onConfirmClick(View view) {
        UserUtil.openAccountIfNeeded(this);
        goToMain();
    }

    /**
     * super is not called, so Back never simply closes this screen; it takes the same path as the
     * confirm button.
     */
    @Override
    public void onBackPressed() {
        UserUtil.openAccountIfNeeded(this);
        goToMain();
    }

    private void initThemeItem() {
        themeItem = findViewById(R.id.theme_setting);
        updateThemeItem();
        themeItem.setOnClickListener(this::onThemeItemClick);
    }

    private void onThemeItemClick(View v) {
        showThemeDialog();
    }

    private void showThemeDialog() {
        // The vertical offset is a fraction of the window height. For example, 60 dp at density 3
        // is 180 px, and on a 1920 px window that gives 0.09375.
        YXDialog dialog = YXDialog.newBuilder(this)
                .setLayout(R.layout.theme_setting_dialog)
                .setGravity(Gravity.BOTTOM)
                .setVerticalOffsetRatio(((UIUtil.dip2px(60) * 1.0f) / UIUtil.getWindowScreenHeight(this)))
                .setCancelable(true)
                .build();
        ImageView whiteSkinIv = dialog.findViewById(R.id.white_skin_iv);
        ImageView nightSkinIv = dialog.findViewById(R.id.night_skin_iv);
        // Mode 1 is night. Only the active option's image is swapped to its selected icon; the
        // other keeps its layout image.
        if (SkinUtil.getSkinMode() == 1) {
            nightSkinIv.setImageResource(R.drawable.ic_night_skin_selected);
        } else {
            whiteSkinIv.setImageResource(R.drawable.ic_white_skin_selected);
        }

        whiteSkinIv.setOnClickListener(v -> onWhiteSkinSelected(dialog, v));
        nightSkinIv.setOnClickListener(v -> onNightSkinSelected(dialog, v));

        dialog.show();
    }

    private void showQuoteDialog() {
        YXDialog dialog = YXDialog.newBuilder(this)
                .setLayout(R.layout.quote_setting_dialog)
                .setGravity(Gravity.BOTTOM)
                .setVerticalOffsetRatio(((UIUtil.dip2px(60) * 1.0f) / UIUtil.getWindowScreenHeight(this)))
                .setCancelable(true)
                .build();
        View traditionalView=dialog.findViewById(R.id.view_traditional);
        View standardView=dialog.findViewById(R.id.view_standard);

        // Shows the marker of the currently active style, using the same key and default as
        // updateQuoteItem.
        if(SharedPrefsUtils.getTools()
                .getBoolean("key_user_quote_type",(Global.getAppType()!= Organization.FUCHANG.getAppType())&&(Global.getAppType()!= Organization.FUCHANG_HS.getAppType()))){
            traditionalView.setVisibility(View.VISIBLE);
            standardView.setVisibility(View.GONE);
        }else{
            traditionalView.setVisibility(View.GONE);
            standardView.setVisibility(View.VISIBLE);
        }
        dialog.findViewById(R.id.ic_quote_standard).setOnClickListener(v -> onStandardSelected(dialog, v));
        dialog.findViewById(R.id.iv_quote_traditional).setOnClickListener(v -> onTraditionalSelected(dialog, v));
        dialog.show();
    }

    private void onWhiteSkinSelected(YXDialog dialog, View v) {
        switchToWhiteSkin();
        dialog.dismiss();
    }

    private void onNightSkinSelected(YXDialog dialog, View v) {
        switchToNightSkin();
        dialog.dismiss();
    }

    /**
     * Saves the traditional flag, refreshes the row label, then closes the dialog.
     */
    private void onTraditionalSelected(YXDialog dialog, View v) {
        SharedPrefsUtils.getTools().saveBoolean("key_user_quote_type",true);
        updateQuoteItem();
        dialog.dismiss();
    }

    private void onStandardSelected(YXDialog dialog, View v) {
        SharedPrefsUtils.getTools().saveBoolean("key_user_quote_type",false);
        updateQuoteItem();
        dialog.dismiss();
    }

    /**
     * When the default skin is already loaded, only the mode is saved. Otherwise a skin load runs,
     * and the mode is saved only if that load succeeds.
     */
    private void switchToWhiteSkin() {
        if (ThemeManager.getInstance().isDefaultSkin()) {
            SkinUtil.saveSkinMode(0);
            updateThemeItem();
        } else {
            loadSkin("", 1, -1, 0);
        }
    }

    /**
     * The mirror of switchToWhiteSkin: when a non-default skin is already active, mode 1 is just
     * saved; otherwise the night skin package is loaded.
     */
    private void switchToNightSkin() {
        if (!ThemeManager.getInstance().isDefaultSkin()) {
            SkinUtil.saveSkinMode(1);
            updateThemeItem();
        } else {
            loadSkin("night.skin", 0, 0, 1);
        }
    }

    /**
     * skinMode is what gets saved once the load succeeds. skinUiMode decides the light or dark
     * status bar, and resLoaderType is passed straight to SkinLoader.
     */
    private void loadSkin(String skinName, int skinUiMode, int resLoaderType, int skinMode) {
        SkinLoader.getInstance().loadSkin(skinName, new SkinLoadCallback() {
            @Override
            public void onStart() {
                YXLog.i(TAG, "load skin start.");
            }

            @Override
            public void onFailed(String error) {
                // A failure is only logged, so the stored mode and the theme label stay as they
                // were.
                YXLog.e(TAG, "load skin failed: " + error);
            }

            @Override
            public void onSuccess() {
                YXLog.i(TAG, "load skin success.");
                SkinUtil.saveSkinMode(skinMode);
                updateThemeItem();
                // a UI mode of 0 means the night skin was loaded
                InitSettingActivity.this.onSkinChanged(skinUiMode == 0);
            }
        }, resLoaderType);
    }

    private void updateThemeItem() {
        if (SkinUtil.getSkinMode() == 1) {
            themeItem.setMessage(ResUtils.getStringFromTop(R.string.night_skin));
        } else {
            themeItem.setMessage(ResUtils.getStringFromTop(R.string.white_skin));
        }
    }

    private void initColorView() {
        colorText = findViewById(R.id.tv_color);
        updateColorText();
        colorText.setOnClickListener(this::onColorItemClick);
    }

    /**
     * which is the dialog index (0 green rise, 1 red rise). Choosing the current value does
     * nothing.
     */
    private void onColorSelected(MaterialDialog dialog, View itemView, int which, CharSequence text) {
        if (which == SingleManager.getUserInfo().getLineColorHk()) {
            return;
        }
        // Without a login, the value is stored only on the local user info, applied right away and
        // broadcast as an IntHolder event.
        if (!SingleManager.getUserInfo().isLogin()) {
            SingleManager.getUserInfo().setLineColorHk(which);
            updateColorText();
            SingleManager.getRxBus().post(new IntHolder(SingleManager.getUserInfo().getLineColorHk()));
            return;
        }
        // With a login, the change is sent to the server first; LineColorObserver applies it only
        // after a successful response.
        UserConfigRequest request = new UserConfigRequest();
        request.setLineColorHk(which);
        new UserLoader().modifyUserConfig(request)
                .compose(bindToLifecycle())
                .compose(new WithLoading<>(this))
                .subscribe(new LineColorObserver(this, which));
    }
}

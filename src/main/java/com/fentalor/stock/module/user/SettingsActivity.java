/*
 * Settings screen that shows the current language, quote colour, quote style, skin and server
 * environment, and sends each row tap to a dialog or another screen. initViews binds every row
 * once from onCreate. onResume, onSkinChanged and the logout callbacks re-run refreshLoginState,
 * so the account rows follow the shared user info in SingleManager. For a logged-in user, language
 * and quote colour changes go to the server through userLoader and are applied locally only after
 * a successful response; for guests they are applied locally at once. Tapping the title ten times,
 * each tap within two seconds of the last, toggles a hidden debug row.
 */
package com.fentalor.stock.module.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.fentalor.stock.R;
import com.fentalor.stock.module.debug.DebugActivity;
import com.fentalor.stock.utils.GlideUtil;
import com.fentalor.stock.utils.ResourceUtil;
import com.fentalor.stock.utils.UserUtil;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.CommonNextItemView;
import com.fentalor.stock.views.TitleBar;
import com.fentalor.stock.views.dialog.YXDialog;
import com.yx.basic.DomainManager;
import com.yx.basic.Organization;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.base.OnActivityResultListener;
import com.yx.basic.bean.LanguageChangeEvent;
import com.yx.basic.common.AppConnEnvMgr;
import com.yx.basic.common.Global;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.feature.Feature;
import com.yx.basic.common.ratels.WebConfig;
import com.yx.basic.common.rx.WithLoading;
import com.yx.basic.model.http.api.user.UserLoader;
import com.yx.basic.model.http.api.user.request.UserConfigRequest;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.utils.FileUtils;
import com.yx.basic.utils.LocalLanguageManage;
import com.yx.basic.utils.SharedPrefsUtils;
import com.yx.basic.utils.SkinUtil;
import com.yx.basic.utils.UIUtil;

import app.update.UpgradeDownloader;

import kotlin.Unit;

import java.util.ArrayList;

import app.ui.event.IntHolder;

import cache.CacheManager;

import observer.ResponseObserver;

public class SettingsActivity extends BaseActivity {
    /**
     * Number of title taps in the current burst; resetClickRunnable sets it back to 0 once two
     * seconds pass without a tap.
     */
    private int debugClickCount = 0;
    private SwitchCompat smartSortSwitch;
    private TitleBar titleBar;
    private CommonNextItemView languageItem;
    private CommonNextItemView quoteColorItem;
    private CommonNextItemView skinSettingItem;
    private CommonNextItemView debugInfoItem;
    private TextView switchAccountTv;
    private TextView logoutTv;
    private CommonNextItemView mineInfoItem;
    private CommonNextItemView domainSwitchItem;
    /**
     * Label of the language in effect, set by updateLanguageItem and compared by LanguageAdapter2
     * with each row's text to choose the highlighted row.
     */
    private String languageName;
    private CommonNextItemView quoteSettingItem;
    /**
     * Kept so onLanguageSelected can dismiss the dialog built in showLanguageDialog; it is null
     * until that dialog has been shown.
     */
    private YXDialog languageDialog;
    private View notificationItem;
    private Runnable resetClickRunnable = () -> resetClickCount();

    private UserLoader userLoader = new UserLoader();

    private void initViews() {
        // The content view must be set before the findViewById calls below, or every lookup
        // returns null.
        setContentView(R.layout.activity_settings);
        titleBar = findViewById(R.id.title_bar);
        titleBar.getTitleView().setOnClickListener(this::onTitleClicked);
        domainSwitchItem = findViewById(R.id.domain_switch);
        mineInfoItem = findViewById(R.id.mine_info);
        switchAccountTv = findViewById(R.id.tvSwitchAccount);
        logoutTv = findViewById(R.id.logout_tv);
        languageItem = findViewById(R.id.language_switch);
        quoteColorItem = findViewById(R.id.quote_color);
        skinSettingItem = findViewById(R.id.skin_setting);
        quoteSettingItem =  findViewById(R.id.quote_setting);
        notificationItem =  findViewById(R.id.notification_settings);
        // Hidden rather than removed, so onResume can still call updateQuoteSettingItem on it.
        if (!SingleManager.getFeatureStrategy().isSupportFeature(Feature.STOCK_CLASSICS_QUOTE)) {
            quoteSettingItem.setVisibility(View.GONE);
        }

        smartSortSwitch = findViewById(R.id.smart_sort_switch);
        smartSortSwitch.setThumbDrawable(ResourceUtil.getTopDrawable(R.drawable.selector_setting_switch_thumb));
        smartSortSwitch.setTrackDrawable(ResourceUtil.getTopDrawable(R.drawable.selector_setting_switch_track));
        // The checked state is set before the listener is attached, so this initial value is not
        // written back through onSmartSortChanged.
        smartSortSwitch.setChecked(SingleManager.getOptStockManager().isSmartSort());
        smartSortSwitch.setOnCheckedChangeListener((buttonView, isChecked) ->   onSmartSortChanged( buttonView,  isChecked));
        updateLanguageItem();
        updateQuoteColorItem();
        updateQuoteSettingItem();
        debugInfoItem = findViewById(R.id.debug_info);
        debugInfoItem.setMessage(AppConnEnvMgr.getCurrEnvName());
        //判断是否为debug模式
        if (Global.isDebugBuildMode() || SharedPrefsUtils.getTools().getBoolean
                ("key_debug_info_show")) {
            // The row shows in debug builds, or in any build once the hidden title-tap toggle has
            // stored key_debug_info_show as true.
            debugInfoItem.setVisibility(View.VISIBLE);
        } else {
            debugInfoItem.setVisibility(View.GONE);
        }
        refreshLoginState();
        if (SingleManager.getFeatureStrategy()
                .isSupportFeature(Feature.SETTING_THEME)) {
            skinSettingItem.setVisibility(View.VISIBLE);
        } else {
            skinSettingItem.setVisibility(View.GONE);
        }
        // Visibility is first set from the flag DomainManager already holds. The fetchConfig
        // callback sets it again when the configuration call completes, so the row may appear or
        // disappear after the screen opens.
        domainSwitchItem.setVisibility(DomainManager.INSTANCE.getSwitch() ? View.VISIBLE : View.GONE);
        DomainManager.INSTANCE.fetchConfig(this, false, this::updateDomainSwitchVisibility);

    }

    /**
     * 初始化语言
     */
    private void updateLanguageItem() {
        // Maps the numeric app language type to a locale code: 2 gives zh_HK, 1 gives zh_CN and 3
        // gives en_US. Any other value falls back to zh_HK, so a type of 0 shows as traditional
        // Chinese.
        String languageId = Global.getAppLangType() == 2 ? "zh_HK": (Global.getAppLangType() == 1 ? "zh_CN" : (Global.getAppLangType() == 3 ? "en_US" : "zh_HK"));
        if ("zh_HK".equals(languageId)) {
            languageItem.setMessage(getString(R.string.traditional_chinese));
            languageName = getString(R.string.traditional_chinese);
        } else if ("zh_CN".equals(languageId)) {
            languageItem.setMessage(getString(R.string.simplified_chinese));
            languageName = getString(R.string.simplified_chinese);
        } else if ("en_US".equals(languageId)) {
            languageItem.setMessage(getString(R.string.english));
            languageName = getString(R.string.english);
        } else {
            languageItem.setMessage(getString(R.string.traditional_chinese));
            languageName = getString(R.string.traditional_chinese);
        }
        // The arrow shows only when at least one of the two extra language features is on.
        // showLanguageDialog returns early under the same condition, so with neither feature the
        // row does nothing when tapped.
        boolean supportFeature = SingleManager.getFeatureStrategy()
                .isSupportFeaturesOr(Feature.SETTING_LANG_EN, Feature.SETTING_LANG_SIMPLE);
        languageItem.getRightIcon().setVisibility(supportFeature ? View.VISIBLE
                : View.GONE);
    }

    private void updateQuoteSettingItem() {
        // With no stored choice, the default is true (traditional quote style) for every app type
        // except FUCHANG and FUCHANG_HS, which default to the standard style.
        boolean key = SharedPrefsUtils.getTools().getBoolean("key_user_quote_type",
                Global.getAppType() != Organization.FUCHANG.getAppType() && Global
                        .getAppType() != Organization.FUCHANG_HS.getAppType());
        if (key) {
            quoteSettingItem.setMessage(ResourceUtil.getStringFromTop(R.string.quote_traditional));
        } else {
            quoteSettingItem.setMessage(ResourceUtil.getStringFromTop(R.string.quote_standard));
        }
    }

    /**
     * 重置点击次数
     */
    private void resetClickCount() {
        debugClickCount = 0;
    }

    private void updateQuoteColorItem() {
        int drawable;
        // A line colour of 1 means red for rise and green for fall; any other value, including 0,
        // is shown as green for rise.
        if (SingleManager.getUserInfo().getLineColorHk() == 1) {
            drawable = R.drawable.ic_red_green;
            quoteColorItem.setMessage(getString(R.string.red_rise_and_fall_green));
        } else {
            drawable = R.drawable.ic_green_red;
            quoteColorItem.setMessage(getString(R.string.green_rise_and_fall_red));
        }
        Drawable image = getDrawable(drawable);
        if (image != null) {
            // A drawable passed to setCompoundDrawables needs explicit bounds or it draws at zero
            // size; here it is sized 16 by 20 dp.
            image.setBounds(0, 0, UIUtil.dip2px(16.0F), UIUtil.dip2px(20.0F));
        }
        quoteColorItem.getMessageTv().setCompoundDrawables(image, null, null, null);

    }

    public static void launch(Context context) {
        Intent intent = new Intent(context, SettingsActivity.class);
        context.startActivity(intent);
    }

    /**
     * Row taps are dispatched by view id. This class attaches no click listener for these rows
     * itself.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.domain_switch) {
            Tip.showDomainSwitchDialog(this);
        } else if (v.getId() == R.id.mine_info) {
            if (SingleManager.getUserInfo().isLogin()) {
                UserInfoActivity.launch(this);
            } else {
                LoginActivity.start(this);
            }
        } else if (v.getId() == R.id.language_switch) {
            showLanguageDialog();
        } else if (v.getId() == R.id.quote_color) {
            showQuoteColorDialog();
        } else if (v.getId() == R.id.skin_setting) {
            SkinSettingActivity.start(this);
        } else if (v.getId() == R.id.quote_setting) {
            QuoteSettingActivity.start(this);
        }  else if (v.getId() == R.id.message_settings) {
            if (SingleManager.getUserInfo().isLogin()) {
                MessageSettingActivity.start(this);
            } else {
                // For a guest, login is started for a result. Message settings open only if it
                // returns RESULT_OK and the user info now reports a login; a cancelled login
                // leaves the user on this screen.
                Intent i = new Intent(this, LoginActivity.class);
                startActivityForResult(i, new OnActivityResultListener() {
                    @Override
                    public void onActivityResult(BaseActivity activity,
                                                 int requestCode, int resultCode, Intent data) {
                        if (resultCode == RESULT_OK && SingleManager.getUserInfo()
                                .isLogin()) {
                            MessageSettingActivity.start(SettingsActivity.this);
                        }
                    }
                });
            }

        } else if (v.getId() == R.id.clear_cache) {
            showClearCacheConfirm();
        } else if (v.getId() == R.id.notification_settings) {
            if (SingleManager.getUserInfo().isLogin()) {
                MessageSettingsActivity.start(this);
            } else {
                // Same login-then-continue flow as the message settings row, but it leads to
                // MessageSettingsActivity.
                Intent i = new Intent(this, LoginActivity.class);
                startActivityForResult(i, new OnActivityResultListener() {
                    @Override
                    public void onActivityResult(BaseActivity activity,
                                                 int requestCode, int resultCode, Intent data) {
                        if (resultCode == RESULT_OK && SingleManager.getUserInfo()
                                .isLogin()) {
                            MessageSettingsActivity.start(SettingsActivity.this);
                        }
                    }
                });
            }
        } else if (v.getId() == R.id.debug_info) {
            Intent intent = new Intent(this, DebugActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.tvSwitchAccount) {
            // When the account switcher returns RESULT_OK this screen finishes; see
            // onSwitchAccountResult.
            SwitchAccountActivity.startForResult(this, (baseActivity, requestCode, resultCode, data) -> onSwitchAccountResult(baseActivity, requestCode, resultCode, data));
        } else if (v.getId() == R.id.logout_tv) {
            // The confirm action runs onLogoutConfirmed; the cancel action has no callback and
            // only closes the dialog.
            Tip.showBasicDialog(this, "", getString(R.string.exit),
                    getString(R.string.confirm), () -> onLogoutConfirmed(),
                    getString(R.string.cancel), null, true);
        }
    }

    private void onTitleClicked(View v) {
        // In debug builds the debug row is always visible, so the tap counter is skipped.
        if (Global.isDebugBuildMode()) {
            return;
        }
        debugClickCount++;
        //发送消息延迟2秒后重置计数
        SingleManager.getHandlerTools().removeCallbacksFromUi(resetClickRunnable);
        SingleManager.getHandlerTools().postDelayToUi(resetClickRunnable, 2000);

        // Only the tenth tap toggles the row; taps 11 and later in the same burst do nothing until
        // the count resets. The new visibility is saved so initViews restores it next time.
        if (debugClickCount == 10) {
            debugInfoItem.setVisibility(debugInfoItem.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            SharedPrefsUtils.getTools().saveBoolean("key_debug_info_show", debugInfoItem.getVisibility() == View.VISIBLE ? true : false);
        }
    }

    private void onSwitchAccountResult(BaseActivity baseActivity, int requestCode, int resultCode, Intent data) {
        // Any other result code, such as a cancel, keeps this screen open.
        if (resultCode == RESULT_OK) {
            finish();
        }
    }

    private void onLogoutConfirmed() {
        // logout2 is asynchronous, so guestLogin starts right after the logout request is sent,
        // without waiting for its response.
        logout2();
        UserUtil.guestLogin();
    }

    private void refreshLoginState() {
        // Logged in: the switch-account row is hidden only when SETTING_HIDE_SWITCH_ACCOUNT is
        // supported, and logout is shown. Logged out: both are hidden and the profile row shows
        // the not-logged-in text.
        if (SingleManager.getUserInfo().isLogin()) {
            switchAccountTv.setVisibility(SingleManager.getFeatureStrategy().isSupportFeature(Feature.SETTING_HIDE_SWITCH_ACCOUNT) ? View.GONE : View.VISIBLE);
            logoutTv.setVisibility(View.VISIBLE);
            mineInfoItem.setMessage("");
            mineInfoItem.setVisibility(View.VISIBLE);
        } else {
            switchAccountTv.setVisibility(View.GONE);
            logoutTv.setVisibility(View.GONE);
            mineInfoItem.setMessageTextColor(ResourceUtil.getColorFromTop(R.color.textColorPrimary));
            mineInfoItem.setMessage(getString(R.string.not_login));
        }
        // The null check lets this run even if the debug row has not been bound yet.
        if (debugInfoItem != null) {
            debugInfoItem.setMessage(AppConnEnvMgr.getCurrEnvName());
        }
    }

    /**
     * 退出
     */
    private void logout2() {
        // The request shows a loading dialog with the logging-out text and is bound to this
        // activity's lifecycle.
        new UserLoader().logout().compose(new WithLoading<>(this, getString(R.string.logouting))).compose(bindToLifecycle()).subscribe(new ResponseObserver<BaseResponse>() {
            @Override
            public void onNext(BaseResponse loginResponse) {
                // Local user info is cleared on both success and error, so the screen leaves the
                // logged-in state even when the server call fails.
                SingleManager.getUserInfo().clearUserInfo();
                refreshLoginState();
            }

            @Override
            public void onError(Throwable e) {
                SingleManager.getUserInfo().clearUserInfo();
                refreshLoginState();

            }
        });
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    private void showLanguageDialog() {
        if (!SingleManager.getFeatureStrategy()
                .isSupportFeaturesOr(Feature.SETTING_LANG_EN, Feature.SETTING_LANG_SIMPLE)) {
            return;
        }

        // The two lists are built side by side so that a row index maps to a language type.
        // Traditional Chinese (2) always comes first, then simplified Chinese (1) and English (3)
        // when their features are on. With only English enabled, tapping row 1 selects type 3.
        ArrayList<CharSequence> leftList = new ArrayList<>();
        ArrayList<Integer> languageIds = new ArrayList<>();
        leftList.add(getString(R.string.traditional_chinese));
        languageIds.add(2);

        if (SingleManager.getFeatureStrategy().isSupportFeature(Feature.SETTING_LANG_SIMPLE)) {
            leftList.add(getString(R.string.simplified_chinese));
            languageIds.add(1);
        }

        if (SingleManager.getFeatureStrategy().isSupportFeature(Feature.SETTING_LANG_EN)) {
            leftList.add(getString(R.string.english));
            languageIds.add(3);
        }

        CharSequence[] left = leftList.toArray(new CharSequence[0]);
        // The adapter reports the tapped row index, which onLanguageSelected turns into a language
        // type through languageIds.
        languageDialog = Tip.showAdapterDialog(this, "", new LanguageAdapter2(left, index -> onLanguageSelected(languageIds, index)), 1, Gravity.CENTER, true);

    }

    private void onLanguageSelected(ArrayList<Integer> languageIds, int which) {
        int languageId = languageIds.get(which);
        changeLanguage(languageId);
        // The dialog closes right after changeLanguage returns; for a logged-in user the server
        // request may still be pending at that point.
        languageDialog.dismiss();
    }

    private void showQuoteColorDialog() {
        // Row order matters: position 0 is green for rise and position 1 is red for rise, matching
        // the values stored by onLineColorSelected.
        CharSequence[] items = new CharSequence[]{getString(R.string.green_rise_and_fall_red), getString(R.string.red_rise_and_fall_green)};
        Tip.showQuoteColorDialog(this, items, quoteColorItem.getMessageTv().getText(), true, Gravity.CENTER, 0, (dialog, itemView, position, text) -> onLineColorSelected(dialog, itemView, position, text));

    }

    private void onLineColorSelected(MaterialDialog dialog, View itemView, int position, CharSequence text) {
        // The row position is stored directly as the line colour. Tapping red for rise (position
        // 1) stores 1, which updateQuoteColorItem reads as red rise, green fall.
        int lineColor = position;
        // Choosing the colour already in effect returns without sending a request.
        if (lineColor == SingleManager.getUserInfo().getLineColorHk()) {
            return;
        } else if (SingleManager.getUserInfo().isLogin()) {
            UserConfigRequest request = new UserConfigRequest();
            request.setLineColorHk(lineColor);
            userLoader.modifyUserConfig(request)
                    .compose(bindToLifecycle())
                    .compose(new WithLoading<>(this))
                    .subscribe(new ResponseObserver<BaseResponse>() {
                        @Override
                        public void onNext(BaseResponse baseResponse) {
                            // On a failed response the local value stays unchanged and only the
                            // server message is shown.
                            if (baseResponse.isSuccess()) {
                                SingleManager.getUserInfo().setLineColorHk(lineColor);
                                updateQuoteColorItem();
                                // The IntHolder event carries the new colour value on the shared
                                // bus for other subscribers.
                                SingleManager.getRxBus().post(new IntHolder(SingleManager.getUserInfo().getLineColorHk()));
                            } else {
                                Tip.showErrorToast(baseResponse.getMsg());
                            }
                        }
                    });
        } else {
            SingleManager.getUserInfo().setLineColorHk(lineColor);
            updateQuoteColorItem();
            SingleManager.getRxBus().post(new IntHolder(SingleManager.getUserInfo().getLineColorHk()));

        }
    }

    private void changeLanguage(int languageId) {
        // Choosing the active language does nothing here, though onLanguageSelected still
        // dismisses the dialog.
        if (languageId == Global.getAppLangType()) {
            return;
        }

        // Any type other than 1 or 2 maps to en_US here, whereas updateLanguageItem falls back to
        // zh_HK for unknown types.
        String languageParam = languageId == 1 ? "zh_CN" : (languageId == 2 ? "zh_HK" : "en_US");
        if (SingleManager.getUserInfo().isLogin()) {
            UserConfigRequest request = new UserConfigRequest();
            request.setLanguageHk(languageId);
            userLoader.modifyUserConfig(request)
                    .compose(bindToLifecycle())
                    .compose(new WithLoading<>(this))
                    .subscribe(new ResponseObserver<BaseResponse>() {
                        @Override
                        public void onNext(BaseResponse baseResponse) {
                            if (baseResponse.isSuccess()) {
                                // The language is stored in the cache manager, the user info and
                                // local storage. Then a LanguageChangeEvent is posted and the
                                // screen closes.
                                CacheManager.getInstance().setLanguage(languageParam);

                                SingleManager.getUserInfo().setLanguageHk(languageId);
                                LocalLanguageManage.saveSelectLanguage(SettingsActivity.this, languageId);
                                SingleManager.getRxBus().post(new LanguageChangeEvent(languageId));
                                finish();
                            } else {
                                Tip.showErrorToast(baseResponse.getMsg());
                            }
                        }
                    });
        } else {
            // Guests skip the server request and apply the same local updates at once.
            CacheManager.getInstance().setLanguage(languageParam);

            SingleManager.getUserInfo().setLanguageHk(languageId);
            LocalLanguageManage.saveSelectLanguage(SettingsActivity.this, languageId);
            finish();
            SingleManager.getRxBus().post(new LanguageChangeEvent(languageId));
        }
    }

    private void showClearCacheConfirm() {
        // The cache is cleared only after the user confirms; the cancel action has no callback.
        Tip.showTopDialog(this, getString(R.string.clear_cache_confirm), getString(R.string.ok), () -> onClearCacheConfirmed(), getString(R.string.cancel), null);
    }

    private void onClearCacheConfirmed() {
        clearCache();
    }

    private void clearCache() {
        // All deletions run as one task on the shared thread pool, in the order listed. The
        // success toast is shown after the last directory call returns, whatever the individual
        // calls did.
        SingleManager.getThreadPool().executeInSingle(new Runnable() {
            @Override
            public void run() {
                GlideUtil.clearCache(SettingsActivity.this);
                FileUtils.clearDirectory(UpgradeDownloader.getUpdateDirectoryPath());
                FileUtils.clearDirectory(Global.DOWNLOAD_DIR);
                // Only the settle subfolder of the app directory is cleared, not the whole app
                // directory.
                FileUtils.clearDirectory(Global.APP_DIR + "settle/");
                FileUtils.clearDirectory(Global.NATIVE_CAMERA_CACHE);
                FileUtils.clearDirectory(WebConfig.PATH_ROOT);
                Tip.showCopiedToast(R.string.clear_cache_success);
            }
        });
    }

    /**
     * Lists the language labels for the dialog. A row is highlighted when its text equals
     * languageName, and a tap passes the row position to the listener.
     */
    class LanguageAdapter2 extends RecyclerView.Adapter<LanguageAdapter2.LanguageViewHolder> {
        private CharSequence[] items2;
        private OnItemClickListener itemListener2;

        public LanguageAdapter2(CharSequence[] items, OnItemClickListener listener) {
            items2 = items;
            itemListener2 = listener;
        }

        @Override
        public LanguageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(SettingsActivity.this).inflate(R.layout.language_item, parent, false);
            return new LanguageViewHolder(view);
        }

        @Override
        public void onBindViewHolder(LanguageViewHolder holder, int position) {
            // Highlighting compares display text, so it relies on languageName and the row labels
            // coming from the same string resources.
            if (languageName.equals(items2[position].toString())) {
                holder.getTextView(holder).setTextColor(ResourceUtil.getColorFromTop(R.color.textColorPrimary));
            } else {
                holder.getTextView(holder).setTextColor(ResourceUtil.getColorFromTop(R.color.dark_default_text_color));

            }
            holder.getTextView(holder).setText(items2[position]);
            // The lambda captures the bound position; the item array never changes while the
            // dialog lives, so that index stays valid.
            holder.getTextView(holder).setOnClickListener(v -> {
                if (itemListener2 != null) {
                    itemListener2.onItemClick(position);
                }
            });
            // The last row hides its divider. With a single language that row is also the first,
            // so no divider shows at all.
            if (position == items2.length - 1) {
                holder.getDivider(holder).setVisibility(View.GONE);
            } else {
                holder.getDivider(holder).setVisibility(View.VISIBLE);
            }
        }

        @Override
        public int getItemCount() {
            return items2.length;
        }

        class LanguageViewHolder extends RecyclerView.ViewHolder {
            private TextView textView;
            private View dividerView;

            public LanguageViewHolder(View itemView) {
                super(itemView);
                textView = itemView.findViewById(R.id.text_tv);
                dividerView = itemView.findViewById(R.id.divider_view);
            }

            /**
             * Both getters read the fields of the holder passed in, not of this instance.
             */
            public TextView getTextView(LanguageViewHolder holder) {
                return holder.textView;
            }

            public View getDivider(LanguageViewHolder holder) {
                return holder.dividerView;
            }
        }
    }

    /**
     * Callback for LanguageAdapter2 row taps; position is the index into the array the adapter was
     * built with.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }


    @Override
    protected void onSkinChanged(boolean isDarkMode) {
        super.onSkinChanged(isDarkMode);
        // Re-run so the not-logged-in text picks up the text colour of the new skin.
        refreshLoginState();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Screens opened from here can change the login, skin and quote style, so those rows are
        // re-read on each resume. The language and quote colour labels are only updated by their
        // own handlers.
        refreshLoginState();
        updateSkinItem();
        updateQuoteSettingItem();
    }

    private void updateSkinItem() {
        int skinMode = SkinUtil.getSkinMode();
        // Skin mode 2 is follow system, 1 is night, and anything else is the white skin.
        if (skinMode == 2) {
            skinSettingItem.setMessage(ResourceUtil.getStringFromTop(R.string.follow_system));
        } else if (skinMode == 1) {
            skinSettingItem.setMessage(ResourceUtil.getStringFromTop(R.string.night_skin));
        } else {
            skinSettingItem.setMessage(ResourceUtil.getStringFromTop(R.string.white_skin));

        }
    }

    private Unit updateDomainSwitchVisibility() {
        // Called by DomainManager.fetchConfig when it finishes, to apply the switch flag again.
        domainSwitchItem.setVisibility(DomainManager.INSTANCE.getSwitch() ? View.VISIBLE : View.GONE);
        return null;

    }

    /**
     * Only writes the new flag to the opt-stock manager; the switch already shows the new state.
     */
    private static void onSmartSortChanged(CompoundButton buttonView, boolean isChecked) {
        SingleManager.getOptStockManager().setSmartSort(isChecked);
    }
}

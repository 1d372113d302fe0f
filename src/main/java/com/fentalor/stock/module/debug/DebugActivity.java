/*
 * Debug screen that shows build, user and connection details in dialogs and offers switches for
 * developer options. onCreate finds each row and attaches one listener per switch. onResume
 * re-reads every switch state from its backing store, so values changed elsewhere appear on
 * return. Each switch listener writes straight through to one of three stores: SettingsPrefs, the
 * SharedPrefsUtils tools, or Global flags; the quote-merge switch also pushes its value into
 * QuoteManager. Rows that need more work open dialogs whose confirm actions call helpers for
 * switching environment, copying user info, or clearing the cache and exiting the process.
 */
package com.fentalor.stock.module.debug;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;

import com.afollestad.materialdialogs.MaterialDialog;
import com.fentalor.stock.R;
import com.fentalor.stock.model.storage.sharedpreferences.SettingsPrefs;
import com.fentalor.stock.utils.UserUtil;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.CommonNextItemSwitchView;
import com.fentalor.stock.views.CommonNextItemView;
import com.tencent.bugly.crashreport.CrashReport;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.common.AppConnEnvMgr;
import com.yx.basic.common.Global;
import com.yx.basic.common.HttpDomainPath;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.UserInfo;
import com.yx.basic.utils.AppUtils;
import com.yx.basic.utils.NetUtil;
import com.yx.basic.utils.SharedPrefsUtils;
import com.yx.basic.utils.Utils;
import com.yx.basic.utils.log.YXLog;
import com.yx.quote.domainmodel.manager.QuoteManager;

import app.fcm.MessageBadgeManager;

import cache.CacheManager;

import language.LanguageSettings;

public class DebugActivity extends BaseActivity {
    private CommonNextItemView versionInfoItem;
    private CommonNextItemView connectEnvItem;
    private CommonNextItemView userIdItem;
    private CommonNextItemView clearLanguageItem;
    private CommonNextItemView googleApiItem;
    private CommonNextItemSwitchView logSwitch;
    private CommonNextItemSwitchView globalSettingSwitch;
    private CommonNextItemSwitchView ratelsSwitch;
    private CommonNextItemSwitchView captchaSwitch;
    private CommonNextItemSwitchView tcpToastSwitch;
    private CommonNextItemSwitchView infoAlgorithmSwitch;
    private CommonNextItemSwitchView proxySwitch;
    private CommonNextItemSwitchView leakCanarySwitch;
    private CommonNextItemSwitchView quoteSwitch;

    /**
     * Debug builds append a fixed suffix to the version name, and release builds return it
     * unchanged. An exception from the build-mode check is logged and yields an empty string.
     */
    public static String getVersionLabel(Context context) {
        String versionName = AppUtils.getVersionName(context);
        try {
            if (Global.isDebugBuildMode()) {
                return versionName + ".627";
            } else {
                return versionName;
            }
        } catch (Exception e) {
            YXLog.e("DebugActivity", e);
        }
        return "";
    }

    public boolean isGoogleApiAvailable() {
        return false;
    }

    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.version_info) {
            // Shows the version label, the comma-grouped version code, build mode, build time,
            // install and apk channels, plus a build number and branch that are hard-coded in the
            // string.
            Tip.showConfirmDialogWithIcon(this, "版本信息", "当前版本:" + getVersionLabel(this) +
                    "\nVersionCode:" + Utils.addCommaForLongNum(AppUtils.getVersionCode(this)) +
                     "\n编译模式:" + Global.getBuildModel() +
                    "\n编译时间:" + Global.getBuildTime()
                    + "\n安装渠道:" + Global.getChannel() + "\napk渠道:" + Global.getApkChannel()
                    +"\nJekins构建编号:" + 627+"\n代码分支:" + "release-3.9.0", null, Gravity.LEFT | Gravity.CENTER_VERTICAL);
        } else if (i == R.id.user_id) {
            UserInfo userInfo = SingleManager.getUserInfo();
            // The text includes the login token, and the copy button puts exactly this text on the
            // clipboard.
            String userInfoStr = "用户类型: " + (userInfo.isLogin() ? "登录用户" : "游客")
                    + "\n用户ID: " + userInfo.getXUid() + "\nTOKEN: " + userInfo.getToken() + "\nPushInfo: " + MessageBadgeManager.getInstance().getPushInfo();

            Tip.showCustomDialog(this,  "用户信息",  userInfoStr
                    , "复制用户信息", () -> copyUserInfo(userInfoStr), "取消", null, 0, true, Gravity.LEFT | Gravity.CENTER_VERTICAL);
        } else if (i == R.id.connect_env) {
            // Carrier and APN lines are added only when not on Wi-Fi. The domain list shows the
            // quote/news, trading and H5 base URLs for the current environment.
            String str = "当前环境:" + AppConnEnvMgr.getCurrEnvName()
                    + (NetUtil.isWifi(this) ? "" : "\n运营商:" + NetUtil.getTelecomOperator(this) + "\n接入点(APN):" + NetUtil.getNetWorkApn(this))
                    + "\n\n域名地址\n行情资讯:" + HttpDomainPath.getHzDomainUrl() + "\n交易中心:" + HttpDomainPath.getJyDomainUrl() + "\nH5页面:" + HttpDomainPath.getH5DomainUrl();
            // In release builds the button only closes the dialog, because showEnvDialog returns
            // at once; in other builds it leads to the environment list.
            String okBtnText = Global.isReleaseBuildMode() ? "确定" : "切换环境";
            Tip.showCustomDialog(this,  "连接环境信息", str, okBtnText,
                    () -> showEnvDialog(), "取消", null, 0, true, Gravity.LEFT | Gravity.CENTER_VERTICAL);
        } else if (i == R.id.google_api) {
            if (isGoogleApiAvailable()) {
                Tip.showToastText("该手机支持 google api");
            } else {
                Tip.showToastText("该手机不支持 google api");
            }
        } else if (i == R.id.clear_language) {
            // Asks for confirmation first, because the confirm action clears the cache and ends
            // the process.
            Tip.showTopDialog(this,
                "确认清除本地多语言，需要重启应用？", getString(R.string.ok),
                () -> clearCacheAndRestart(),
                getString(R.string.cancel), null);

        } else if (i == R.id.bugly_test) {
            // Throws a deliberate test crash through the crash-report library to check that
            // reports arrive.
            CrashReport.testJavaCrash();
        } else if (i == R.id.h5_test) {
            startActivity(new Intent(this, WebTestActivity.class));
        } else if (i == R.id.feature_config) {
            startActivity(new Intent(this, FeatureSettingTestActivity.class));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug);

        versionInfoItem = ((CommonNextItemView) findViewById(R.id.version_info));
        connectEnvItem = ((CommonNextItemView) findViewById(R.id.connect_env));
        userIdItem = ((CommonNextItemView) findViewById(R.id.user_id));
        clearLanguageItem = ((CommonNextItemView) findViewById(R.id.clear_language));
        clearLanguageItem.setMessage(LanguageSettings.getLanguageUpdate());
        googleApiItem = ((CommonNextItemView) findViewById(R.id.google_api));
        infoAlgorithmSwitch = ((CommonNextItemSwitchView) findViewById(R.id.info_show_algrorithm_switch));
        infoAlgorithmSwitch.setSwitchCheckedListener((compoundButton, isChecked) -> onInfoAlgorithmSwitch(compoundButton, isChecked));
        tcpToastSwitch = ((CommonNextItemSwitchView) findViewById(R.id.tcp_connecting_toast_switch));
        tcpToastSwitch.setSwitchCheckedListener((compoundButton, isChecked) -> onTcpToastSwitch(compoundButton, isChecked));
        captchaSwitch = ((CommonNextItemSwitchView) findViewById(R.id.captcha_switch));
        captchaSwitch.setSwitchCheckedListener((compoundButton, isChecked) -> onCaptchaSwitch(compoundButton, isChecked));
        logSwitch = ((CommonNextItemSwitchView) findViewById(R.id.log_switch));
        logSwitch.setSwitchCheckedListener((compoundButton, isChecked) -> onLogSwitch(compoundButton, isChecked));
        ratelsSwitch = ((CommonNextItemSwitchView) findViewById(R.id.ratels_switch));
        ratelsSwitch.setSwitchCheckedListener((compoundButton, isChecked) -> onRatelsSwitch(compoundButton, isChecked));
        globalSettingSwitch = ((CommonNextItemSwitchView) findViewById(R.id.global_setting_switch));
        globalSettingSwitch.setSwitchCheckedListener((compoundButton, isChecked) -> onGlobalSettingSwitch(compoundButton, isChecked));
        leakCanarySwitch = ((CommonNextItemSwitchView) findViewById(R.id.leak_canary_switch));
        // Hidden in release builds, though its listener is still attached below.
        if (Global.isReleaseBuildMode()) {
            leakCanarySwitch.setVisibility(View.GONE);
        }

        leakCanarySwitch.setSwitchCheckedListener((compoundButton, isChecked) -> onLeakCanarySwitch(compoundButton, isChecked));

        quoteSwitch = ((CommonNextItemSwitchView) findViewById(R.id.quote_switch));
        quoteSwitch.setSwitchCheckedListener((compoundButton, isChecked) -> onQuoteMergeSwitch(compoundButton, isChecked));

        proxySwitch = ((CommonNextItemSwitchView) findViewById(R.id.proxy_switch));
        // When KEY_PROXY was never saved, the proxy defaults to on in debug builds and off
        // otherwise. It is set only here, not in refreshSwitches.
        proxySwitch.setSwitchChecked(SharedPrefsUtils.getTools().getBoolean("KEY_PROXY", Global.isDebugBuildMode()));
        proxySwitch.setSwitchCheckedListener((compoundButton, isChecked) -> onProxySwitch(compoundButton, isChecked));

        findViewById(R.id.feature_config).setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes on every resume so the rows reflect state changed while the user was away, for
        // example after returning from another debug screen.
        refreshSwitches();
    }

    /**
     * Reads each switch back from the same store its listener writes to. Unset keys read as false,
     * except captcha and leak-canary, which default to true.
     */
    private void refreshSwitches() {
        versionInfoItem.setMessage(getVersionLabel(this));
        userIdItem.setMessage(String.valueOf(SingleManager.getUserInfo().getXUid()));
        connectEnvItem.setMessage(AppConnEnvMgr.getCurrEnvName());
        googleApiItem.setMessage(String.valueOf(isGoogleApiAvailable()));
        infoAlgorithmSwitch.setSwitchChecked(SettingsPrefs.getPrefs().getBoolean("key_information_show_algrorithm_switch"));
        tcpToastSwitch.setSwitchChecked(SettingsPrefs.getPrefs().getBoolean("key_tcp_connecting_toast_switch"));
        captchaSwitch.setSwitchChecked(SettingsPrefs.getPrefs().getBoolean("key_fill_captcha", true));
        logSwitch.setSwitchChecked(Global.isLogOpen());
        ratelsSwitch.setSwitchChecked(Global.isRatelsOpen());
        globalSettingSwitch.setSwitchChecked(SharedPrefsUtils.getTools().getBoolean("key_global_setting_open"));

        leakCanarySwitch.setSwitchChecked(SettingsPrefs.getPrefs().getBoolean("key_leak_canary", true));

        quoteSwitch.setSwitchChecked(SettingsPrefs.getPrefs().getBoolean("key_quote_merge"));
        // Re-applies the saved merge flag to QuoteManager on each resume, so the runtime setting
        // matches the stored preference.
        QuoteManager.mergeQuoteIgnoreTime(quoteSwitch.isChecked());
    }

    /**
     * 复制用户信息
     */
    private void copyUserInfo(String userInfoStr) {
        // 获取系统剪贴板
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // 创建一个剪贴数据集，包含一个 普通文本数据条目
        ClipData clipData = ClipData.newPlainText(null, userInfoStr);
        // 把数据集设置（复制）到剪贴板
        clipboard.setPrimaryClip(clipData);

        Tip.showToastText("已复制用户信息到剪贴板");
    }

    /**
     * A second guard for release builds. The list holds only sit and uat, in that order, and
     * onEnvSelected maps the tapped index back to them.
     */
    private void showEnvDialog() {
        if (Global.isReleaseBuildMode()) {
            return;
        }
        Tip.showListDialog(this, "切换环境", new String[]{
                AppConnEnvMgr.getEnvName("sit")
                , AppConnEnvMgr.getEnvName("uat")
        }, (dialog, view, which, text) -> onEnvSelected(dialog, view, which, text));
    }

    /**
     * Index 0 selects sit and 1 selects uat; any other index returns before logout. After a switch
     * the user is logged out quietly, then the row label is set to the chosen name.
     */
    private void onEnvSelected(MaterialDialog dialog, View view, int which, CharSequence text) {
        switch (which) {
            case 0:
                AppConnEnvMgr.setCurrEnvValue("sit");
                break;
            case 1:
                AppConnEnvMgr.setCurrEnvValue("uat");
                break;
            default:
                return;
        }
        UserUtil.logoutQuietly();
        connectEnvItem.setMessage(text.toString());
    }

    /**
     * Clears the app cache and then ends the process with System.exit, so the next launch starts
     * without the cleared data.
     */
    private static void clearCacheAndRestart() {
        //杀进程
        CacheManager.getInstance().clearCache();
        System.exit(0);
        Tip.showCopiedToast(R.string.clear_cache_success);
    }


    /**
     * Each switch handler below ignores the button and persists only isChecked. Key names must
     * match the reads in refreshSwitches, or the switch shows the old value again on resume.
     */
    private static void onInfoAlgorithmSwitch(CompoundButton compoundButton, boolean isChecked) {
        SettingsPrefs.getPrefs().saveBoolean("key_information_show_algrorithm_switch", isChecked);
    }

    private static void onTcpToastSwitch(CompoundButton compoundButton, boolean isChecked) {
        SettingsPrefs.getPrefs().saveBoolean("key_tcp_connecting_toast_switch", isChecked);
    }

    private static void onCaptchaSwitch(CompoundButton compoundButton, boolean isChecked) {
        SettingsPrefs.getPrefs().saveBoolean("key_fill_captcha", isChecked);
    }

    /**
     * Log and ratels flags go through Global setters rather than a preference key in this class.
     */
    private static void onLogSwitch(CompoundButton compoundButton, boolean isChecked) {
        Global.setLogOpen(isChecked);
    }

    private static void onGlobalSettingSwitch(CompoundButton compoundButton, boolean isChecked) {
        SharedPrefsUtils.getTools().saveBoolean("key_global_setting_open", isChecked);
    }

    private static void onRatelsSwitch(CompoundButton compoundButton, boolean isChecked) {
        Global.setRatelsOpen(isChecked);
    }


    private static void onProxySwitch(CompoundButton compoundButton, boolean isChecked) {
        SharedPrefsUtils.getTools().saveBoolean("KEY_PROXY", isChecked);
    }

    private static void onLeakCanarySwitch(CompoundButton compoundButton, boolean isChecked) {
        SettingsPrefs.getPrefs().saveBoolean("key_leak_canary", isChecked);
    }

    private static void onQuoteMergeSwitch(CompoundButton compoundButton, boolean isChecked) {
        // Saves first, then applies the value to QuoteManager at once, so the change takes effect
        // without waiting for the next resume.
        SettingsPrefs.getPrefs().saveBoolean("key_quote_merge", isChecked);
        QuoteManager.mergeQuoteIgnoreTime(isChecked);
    }
}

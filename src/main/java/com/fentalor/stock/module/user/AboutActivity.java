/*
 * Shows the organization's "about" details and the installed app version, and runs the app-update
 * check from this screen. onCreate reads the upgrade flag, starts checkUpdate and fills the texts
 * from ConfigRepository. checkUpdate runs UpdateLoader and hands the reply, on the main thread, to
 * handleCheckUpdateResult. That method caches updateInfo, restyles the status button and, when the
 * flag is set, goes straight to startUpdate. startUpdate acts on the cached result: it re-checks
 * when nothing is cached, and otherwise either switches the helper to silent mode or sends the
 * user to a store or to UpdateDialogActivity. The single subscription field is disposed before
 * each new check and in onDestroy.
 */
package com.fentalor.stock.module.user;

import com.yx.basic.BuildConfig;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.fentalor.stock.R;
import com.fentalor.stock.databinding.ActivityAboutBinding;
import com.fentalor.stock.module.config.bean.OrganizationInfoResponseV2;
import com.fentalor.stock.module.update.api.CheckUpdateResponse;
import com.fentalor.stock.module.update.api.UpdateLoader;
import com.fentalor.stock.module.update.view.UpdateDialogActivity;
import com.fentalor.stock.module.web.CommonWebViewActivity;
import com.fentalor.stock.utils.ConfigRepository;
import com.fentalor.stock.utils.ResUtils;
import com.fentalor.stock.utils.StockUtils2;
import com.fentalor.stock.utils.tip.Tip;
import com.yx.basic.Organization;
import com.yx.basic.base.BaseBindActivity;
import com.yx.basic.common.Global;
import com.yx.basic.common.HttpDomainPath;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.model.setting.GlobalSettingManager;
import com.yx.basic.utils.AppUtils;
import com.yx.basic.utils.log.YXLog;

import kotlin.Unit;
import app.update.UpdateHelper;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.concurrent.TimeUnit;

import binding.ViewClicks;

/**
 * 关于
 */
public class AboutActivity extends BaseBindActivity<ActivityAboutBinding> implements View.OnClickListener {
    /**
     * Holds the in-flight update check. checkUpdate disposes a live one before replacing it, so
     * only the newest request can deliver a result.
     */
    private Disposable subscription;

    /**
     * Result of the last successful check. It stays null until one arrives, and while null
     * startUpdate re-runs the check instead of acting.
     */
    private CheckUpdateResponse updateInfo;
    /**
     * Set from the "key_upgrade" extra in onCreate. When true, a check that reports an update
     * continues into startUpdate without a click.
     */
    private boolean upgradeRequested = false;


    /**
     * onCreate reads the flag back under the same "key_upgrade" key, so both places must use the
     * same string.
     */
    public static void launch(Context context, boolean upgrade) {
        Intent intent = new Intent(context, AboutActivity.class);
        intent.putExtra("key_upgrade", upgrade);
        context.startActivity(intent);
    }

    public static void launchDefault(Context context) {
        launch(context, false);
    }

    @Override
    protected void initBaseView() {
        mViewBinding.titleBar.setLeftViewOnClickListener(this::onBackClicked);
        // throttleFirst keeps only the first tap in each one-second window, so fast repeated taps
        // cannot start several checks or open several stores or dialogs.
        ViewClicks.clicks(mViewBinding.updateStatusTv)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(this::onCheckUpdateClicked, this::logError);
        mViewBinding.tvRegisterAgreement.setOnClickListener(this);
        mViewBinding.tvPrivacyPolicy.setOnClickListener(this);
        mViewBinding.disclaimerTv.setOnClickListener(this);
        mViewBinding.appLink.setOnClickListener(this);
    }

    private void onBackClicked(View v) {
        onBackPressed();
    }

    private void logError(Throwable e) {
        YXLog.e(TAG, e);
    }

    private void onCheckUpdateClicked(Unit event) {
        startUpdate();
    }

    private void showUpdateDialog(CheckUpdateResponse updateInfo) {
        // In the "googleplay" channel no dialog is ever shown, so the dialog fallbacks in
        // startUpdate do nothing there.
        if (TextUtils.equals(Global.getApkChannel(), "googleplay")) {
            return;
        }
        UpdateDialogActivity.launch(this, updateInfo, UpdateDialogActivity.defaultMode);
    }

    private void startUpdate() {
        // Clicking before any check has succeeded starts a new check. With upgradeRequested false,
        // that check only updates the button and does not continue the update.
        if (null == updateInfo) {
            checkUpdate();
            return;
        }
        if (updateInfo.update) {
            // In silent mode the branches are tried in order and the first match wins. For
            // example, a build that allows store upgrades but where openOwnAppStore returns false
            // falls through to the dialog.
            if (UpdateHelper.getInstance().getSilent()) {
                if (StockUtils2.isHuaweiChannel() && StockUtils2.isMarketInstalled(this) && !updateInfo.mainland) {
                    // The callback reads updateInfo when it runs, not when this line runs.
                    StockUtils2.openHuaweiMarket(this, getPackageName(), this::showCachedUpdateDialog);
                } else if (TextUtils.equals(Global.getApkChannel(), "googleplay")) {
                    StockUtils2.openOwnAppStore(this);
                } else if (GlobalSettingManager.get().isAppUpgradeFromGooglePlay() && StockUtils2.isAllowed()) {
                    boolean isSuccess = StockUtils2.openOwnAppStore(this);
                    if (!isSuccess) {
                        showUpdateDialog(updateInfo);
                    }
                } else {
                    showUpdateDialog(updateInfo);
                }
            } else {
                // When not in silent mode, this click only switches to silent mode, restyles the
                // button and shows a toast. The next click then takes the silent branch above.
                UpdateHelper.getInstance().setSilent(true);
                mViewBinding.updateStatusTv.setBackground(ContextCompat.getDrawable(this,
                        R.drawable.shape_bg_update));
                mViewBinding.updateStatusTv.setText(R.string.check_new_version);
                Tip.showToastRes(R.string.have_new_version);
            }
        } else {
            Tip.showToastRes(R.string.current_version_is_latest);
        }
    }

    /**
     * Public, and safe to call again: any live earlier check is cancelled first, so its result can
     * no longer overwrite a newer one.
     */
    public void checkUpdate() {
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
        UpdateLoader loader = new UpdateLoader();
        // Results are observed on the main thread because the handler updates views. Errors are
        // only printed and updateInfo is left as it was, so the next click retries.
        subscription = loader.checkAppUpdate(Global.getChannel())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::handleCheckUpdateResult, AboutActivity::printError);
    }

    private static void printError(Throwable e) {
        e.printStackTrace();
    }

    private void handleCheckUpdateResult(BaseResponse response) {
        // On a failed reply the cached result and the button both stay unchanged.
        if (!response.isSuccess()) {
            return;
        }
        // Cached before branching so that startUpdate, called below, finds it non-null.
        updateInfo = (CheckUpdateResponse) response.getData();
        if (((CheckUpdateResponse) response.getData()).update) {
            mViewBinding.updateStatusTv.setText(R.string.check_new_version);
            mViewBinding.updateStatusTv.setBackground(ContextCompat.getDrawable(this, R.drawable.shape_bg_update));
            // Silent mode is set before startUpdate, so an auto-requested upgrade skips the
            // first-click step and goes directly to a store or the dialog.
            UpdateHelper.getInstance().setSilent(true);
            if (upgradeRequested) {
                startUpdate();
            }
        } else {
            mViewBinding.updateStatusTv.setText(R.string.current_version_is_latest);
            mViewBinding.updateStatusTv.setBackground(ContextCompat.getDrawable(this, R.drawable.shape_bg_version));
        }
    }

    private void showCachedUpdateDialog() {
        showUpdateDialog(updateInfo);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.app_link) {
            String officialSite = ConfigRepository.INSTANCE.getOrganizationInfo().getOfficialSite();
            // If the parse or startActivity throws, for example when no app handles ACTION_VIEW
            // for this address, the same address opens in the in-app web view instead.
            try {
                Intent intent = new Intent();
                intent.setData(Uri.parse(officialSite));
                intent.setAction(Intent.ACTION_VIEW);
                startActivity(intent);
            } catch (Exception e) {
                CommonWebViewActivity.start(this, "", officialSite);
            }


        } else if (i == R.id.tv_register_agreement) {
            // The agreement, privacy and disclaimer pages differ only in the key query parameter.
            // buildWebUrl resolves each path, and an empty title is passed.
            CommonWebViewActivity.start(this, "", HttpDomainPath.buildWebUrl("/webapp/market/generator.html?key=AGR008"));

        } else if (i == R.id.tv_privacy_policy) {
            CommonWebViewActivity.start(this, "", HttpDomainPath.buildWebUrl("/webapp/market/generator.html?key=AGR009"));

        } else if (i == R.id.disclaimer_tv) {
            CommonWebViewActivity.start(this, "", HttpDomainPath.buildWebUrl("/webapp/market/generator.html?key=Disclaimer_3"));

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before checkUpdate so that handleCheckUpdateResult sees the flag once the reply
        // arrives.
        upgradeRequested = getIntent().getBooleanExtra("key_upgrade", false);
        checkUpdate();

        OrganizationInfoResponseV2 infoResponse = ConfigRepository.INSTANCE.getOrganizationInfo();
        String about = infoResponse.getAboutNameForLang();
        String title = String.format(getString(R.string.about_pattern), about);
        String version = infoResponse.getIntroduction();
        String mobile = infoResponse.getDesc();
        String website = infoResponse.getOfficialSite();
        String copyRight = infoResponse.getCopyright();
        if (TextUtils.isEmpty(copyRight)) {
            copyRight = String.format(getString(R.string.all_right_reserved_pattern), infoResponse.getEnFullName());
        }

        mViewBinding.titleBar.setTitle(title);
        mViewBinding.introductionTv.setText(version);
        mViewBinding.descTv.setText(mobile);
        mViewBinding.appLink.setText(website);
        mViewBinding.copyrightTv.setText(copyRight);

        // The version line joins the language-specific prefix with the installed versionName.
        String appInfo = ResUtils.formatStringFromTop(R.string.show_version_format, infoResponse.getVersionPrefixForLang(), AppUtils.getVersionName(this));
        mViewBinding.versionTv.setText(appInfo);

        // Hides the link row when no website is configured, so a click cannot pass an empty
        // address to onClick.
        if (TextUtils.isEmpty(website)) {
            mViewBinding.appLink.setVisibility(View.GONE);
        }
        // The registration agreement row is hidden only when the build's APP_TYPE equals the SHIFU
        // organization's type.
        if (Organization.SHIFU.getAppType() == BuildConfig.APP_TYPE) {
            findViewById(R.id.tv_register_agreement).setVisibility(View.GONE);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a pending check so its handler cannot touch views after the activity is destroyed.
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
    }
}

/*
 * Entry screen that routes each launch, asks a first-time user to accept the service agreement,
 * and can show a cached splash ad before MainActivity opens. Once the signature check passes,
 * onCreate reads push data from the launch intent through init and picks a route. A push that
 * arrives while MainActivity already exists goes straight to the splash and then to
 * gotoMainWithPush. A duplicate launcher start finishes at once, and the remaining paths go
 * through showPrivacyDialog. Once agreement is stored, showSplash starts the config fetch, and the
 * supplied Runnable starts MainActivity and finishes this screen: without an ad it runs when the
 * fetch completes, and with an ad it runs when the countdown ends, skip is pressed or the ad is
 * tapped.
 */
package com.fentalor.stock.enter;

import com.yx.basic.BuildConfig;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.user.LoginActivity;
import com.fentalor.stock.module.web.CommonWebViewActivity;
import com.fentalor.stock.utils.ConfigRepository;
import com.fentalor.stock.utils.GlideUtil;
import com.fentalor.stock.utils.StockUtils2;
import com.fentalor.stock.utils.tip.Tip;
import com.yx.basic.Organization;
import com.yx.basic.OrganizationKt;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.base.BaseApplication;
import com.yx.basic.common.HttpDomainPath;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.feature.Feature;
import com.yx.basic.model.http.api.user.response.AdvertisementData;
import com.yx.basic.utils.SafetyUtil;
import com.yx.basic.utils.SharedPrefsUtils;
import com.yx.basic.utils.UIUtil;
import com.yx.basic.utils.log.YXLog;

import advert.SplashAdManager;

import app.fcm.MessageBadgeManager;

import app.shell.StockSchemeRouter;

import io.reactivex.rxjava3.disposables.Disposable;

import java.io.File;

import router.AppRouter;

public class LauncherActivity extends BaseActivity {

    /**
     * Push payload and id, read by init from a push-scheme URI's query parameters or from the
     * intent extras; a non-null pushParam is what marks a push launch in onCreate.
     */
    private String pushParam = null, pushId = null;
    /**
     * Ad countdown, set only when a splash ad is shown and reset to null by cancelCountDown, so a
     * repeated cancel does nothing.
     */
    private CountDownTimer countDownTimer;
    private ImageView adImageView;
    private TextView skipButton;
    /**
     * Subscription for the config fetch started by scheduleLaunch; each new schedule disposes the
     * previous one before replacing it.
     */
    private Disposable launchDisposable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        UIUtil.hideNavigationBar(this);
        super.onCreate(savedInstanceState);
        YXLog.v(TAG, "onCreate");
        // When the signature check fails, no layout is set and no navigation starts.
        if(!SafetyUtil.checkSignature()){
            return;
        }
        setContentView(R.layout.activiy_launcher_ad);
        adImageView = findViewById(R.id.imageView);
        skipButton = findViewById(R.id.skipButton);
        // init must run before the branches below, which depend on pushParam and pushId.
        init();
        if (null != pushParam) {
            // An existing MainActivity means the app is already running, so the agreement dialog
            // is skipped and the push goes straight to it.
            if (MainActivity.getActivityCount() > 0) {
                // App已经启动了
                showSplashNow(this::gotoMainWithPush);
                return;
            } else {
                // 启动App
                getIntent().putExtra("zaldavex_push_param", pushParam);
                getIntent().putExtra("zaldavex_push_id", pushId);
            }
        } else if(getIntent().getData() != null && StockSchemeRouter.isValidScheme(getIntent().getData().getScheme())){
            //外部唤起App
            YXLog.i(TAG, "外部启动App url = " + getIntent().getData());
        }else if (!isTaskRoot()
                && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)
                && getIntent().getAction() != null
                && getIntent().getAction().equals(Intent.ACTION_MAIN)) {
            //如果当前Activity不是Task的根Activity，并且具有启动Task的Intent，则不再重复启动MainActivity，而是直接finish本Activity
            YXLog.i(TAG, "初次安装，应用已经启动了，Launcher启动重复，finish");
            finish();
            return;
        } else {
            // Plain launch as the task root: update the badge before the agreement check.
            MessageBadgeManager.getInstance().handleBadge(this);
        }
        // Reached for a cold push launch, an external scheme launch or a plain launch; a
        // first-time user sees the agreement dialog here before anything else.
        showPrivacyDialog(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling both stops a pending countdown or config callback from navigating after the
        // activity is gone.
        cancelCountDown();
        cancelLaunchTask();
    }

    @Override
    protected boolean isImmersiveStatusBar() {
        return false;
    }

    private void init() {
        YXLog.v(TAG, "init");
        // Parsing failures are logged and swallowed, leaving the push fields null so the launch
        // proceeds as a normal one.
        try {
            Intent intent = getIntent();
            Uri uri = intent.getData();
            // A push-scheme URI takes priority; extras are read only when the URI is absent or has
            // another scheme or host.
            if (null != uri && TextUtils.equals("yxpush", uri.getScheme())
                    && TextUtils.equals("yx.zaldavex.push", uri.getHost())) {
                pushParam = uri.getQueryParameter("param");
                pushId = uri.getQueryParameter("taskId");
                YXLog.v(TAG, "receive scheme push:" + pushParam + " pushId:" + pushId);
            } else {
                if (getIntent().hasExtra("zaldavex_push_param")) {
                    pushParam = getIntent().getStringExtra("zaldavex_push_param");
                    YXLog.i(TAG, "receive push:" + pushParam);
                }

                if (getIntent().hasExtra("zaldavex_push_id")) {
                    pushId = getIntent().getStringExtra("zaldavex_push_id");
                    YXLog.i(TAG, "receive pushId:" + pushId);
                }
            }
        } catch (Exception e) {
            YXLog.e(TAG, e);
            YXLog.e(TAG, "on LauncherActivity init error");
        }
    }

    private void scheduleLaunch(Runnable onFinish) {
        // Dispose any earlier fetch so only the latest callback can fire.
        cancelLaunchTask();
        // The fetch runs onFinish when it completes, and the returned Disposable lets onDestroy or
        // a later schedule cancel it.
        launchDisposable = ConfigRepository.INSTANCE.fetchConfigs(onFinish);
    }

    /**
     * Used as the fetch callback while an ad is shown, so a completed fetch does not navigate;
     * only the countdown, skip or an ad tap moves on.
     */
    private static void doNothing() {
        // Intentionally empty.
    }

    /** Show the splash ad if eligible, then schedule the launch task. */
    private void showSplash(Runnable onLaunchTaskDone, long launchTaskDelay) {
        // Without the marketing splash feature, only the config fetch runs, and its completion
        // continues the launch.
        boolean splashEnabled = SingleManager.getFeatureStrategy().isSupportFeature(Feature.MARKETING_FLASHSCREEN);
        if (!splashEnabled) {
            scheduleLaunch(onLaunchTaskDone);
            return;
        }
        // Each of the next three checks skips the ad for this launch but still fetches it, so an
        // ad can be cached for a later launch.
        if (SplashAdManager.isSplashShownToday()) {
            SplashAdManager.fetchSplashAd(this);
            scheduleLaunch(onLaunchTaskDone);
            return;
        }
        if (!SplashAdManager.isWithinEffectivePeriod()) {
            SplashAdManager.fetchSplashAd(this);
            scheduleLaunch(onLaunchTaskDone);
            return;
        }
        File splashFile = SplashAdManager.getSplashImageFile(this);
        if (!splashFile.exists()) {
            SplashAdManager.fetchSplashAd(this);
            scheduleLaunch(onLaunchTaskDone);
            return;
        } else {
            // While the ad is shown, the fetch still runs but its completion is ignored.
            scheduleLaunch(LauncherActivity::doNothing);
            AdvertisementData.Data cachedSplashAd = SplashAdManager.getCachedSplashAd();
            adImageView.setVisibility(View.VISIBLE);
            adImageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            GlideUtil.loadFile(this, splashFile, adImageView);
            adImageView.setOnClickListener(view -> {
                handleAdClick(cachedSplashAd, onLaunchTaskDone, view);
            });

            skipButton.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams tvSkipLp = skipButton.getLayoutParams();
            // Place the skip button below the status bar, 12dp plus the status bar height from the
            // top and 20dp from the right; this applies only when the parent supports margins.
            if (tvSkipLp instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) tvSkipLp)
                        .setMargins(0, UIUtil.dip2px(12) + UIUtil.getStatusBarHeight(this), UIUtil.dip2px(20), 0);
                skipButton.setLayoutParams(tvSkipLp);
            }
            skipButton.setOnClickListener(view -> {
                onSkipClicked(onLaunchTaskDone, view);
            });

            // Three-second countdown that ticks once a second; onFinish continues the launch even
            // if the user never taps.
            countDownTimer = new CountDownTimer(3000, 1000) {
                private long elapsedTime = 0;

                @Override
                public void onTick(long millisUntilFinished) {
                    long totalDuration = 3000;
                    // The label comes from a tick counter, not millisUntilFinished: the first tick
                    // shows 3 (3000 − 0 ms), the next shows 2, then 1, and onFinish shows 0.
                    long timeLeft = totalDuration - elapsedTime;
                    Log.d("CountDownTimer", "millisUntilFinished=" + millisUntilFinished
                            + ", timeLeft=" + timeLeft);
                    String text = getString(R.string.skip_s, timeLeft / 1000);
                    skipButton.setText(text);
                    elapsedTime += 1000L;
                }

                @Override
                public void onFinish() {
                    Log.d("CountDownTimer", "onFinish");
                    String text = getString(R.string.skip_s, 0);
                    skipButton.setText(text);
                    onLaunchTaskDone.run();
                }
            }.start();

            // Record that the ad was shown, and refresh the cached ad for a later launch.
            SplashAdManager.markSplashShown();
            SplashAdManager.fetchSplashAd(this);
        }
    }

    private void cancelLaunchTask() {
        // Only a live subscription is disposed, so calling this again does nothing.
        if (launchDisposable != null && !launchDisposable.isDisposed()) {
            launchDisposable.dispose();
        }
    }

    private void onSkipClicked(Runnable onLaunchTaskDone, View view) {
        // Stop the timer first so its onFinish cannot run the launch a second time.
        cancelCountDown();
        onLaunchTaskDone.run();
    }

    private void handleAdClick(AdvertisementData.Data countDowntimer, Runnable onLaunchTaskDone, View view) {
        // Taps with no cached ad data or no jump URL are ignored, and the countdown keeps running.
        if (countDowntimer == null) {
            return;
        }

        String targetUrl = countDowntimer.getJumpUrl();
        if (targetUrl == null) {
            return;
        }
        // Only jump types 1 and 2 react; any other type leaves the countdown running.
        if (countDowntimer.getJumpType() == 1) {
            //jumpType = 1 常规外链
            cancelCountDown();
            // The launch continues first, so MainActivity is started before the ad target, which
            // opens after it.
            onLaunchTaskDone.run();
            CommonWebViewActivity.start(view.getContext(), "", targetUrl);
        } else if (countDowntimer.getJumpType() == 2) {
            //jumpType = 2 模块页面
            cancelCountDown();
            // An IPO center link needs a logged-in user, so login opens first and the launch
            // resumes from its result.
            if (StockUtils2.isIpoCenterLink(targetUrl)
                    && !SingleManager.getUserInfo().isLogin()) {
                startActivityForResult(new Intent(this, LoginActivity.class), (activity, requestCode, resultCode, data) -> {
                    // The launch continues whatever the login result, but the link opens only when
                    // login returned RESULT_OK.
                    onLaunchTaskDone.run();
                    if (Activity.RESULT_OK == resultCode) {
                        AppRouter.openUrl(LauncherActivity.this, targetUrl);
                    }
                });
                // Return so the launch runs only in the login callback and not here as well.
                return;
            }
            onLaunchTaskDone.run();
            AppRouter.openUrl(view.getContext(), targetUrl);
        }
    }

    private void showPrivacyDialog(boolean isAgainTip) {
        // A stored agreement skips the dialog and goes to the splash, which ends in MainActivity.
        if (SharedPrefsUtils.getTools().getBoolean("key_user_privacy_agreement_agree")) {
            showSplash(this::gotoMain, 1500);
        } else {
            String title;
            String content;
            String name = getString(R.string.app_name);
            String fundServiceNumber = getString(R.string.fund_service_dialog_number);
            String serviceAgreement = getString(R.string.register_agreement);
            // The follow-up shown after a first decline has no title and a shorter text; in both
            // texts one organization type formats without the app name.
            if (isAgainTip) {
                title = "";
                if (OrganizationKt.checkType(Organization.DIYISHANGHAI)) {
                    content = String.format(getString(R.string.user_service_agreement_tips_2),
                            getString(R.string.register_agreement), getString(R.string.privacy_policy));
                } else {
                    content = String.format(getString(R.string.user_service_agreement_tips_2), name,
                            getString(R.string.register_agreement), getString(R.string.privacy_policy));
                }
            } else {
                title = getString(R.string.service_agreement_dialog_title);

                if (OrganizationKt.checkType(Organization.DIYISHANGHAI)) {
                    String fundServiceEmail = getString(R.string.fund_service_email);
                    content = String.format(getString(R.string.user_service_agreement_tips_dysh), fundServiceEmail);
                } else {
                    content = String.format(getString(R.string.user_service_agreement_tips_1), name,
                            getString(R.string.register_agreement),
                            getString(R.string.privacy_policy),
                            name,
                            fundServiceNumber
                    );
                }
            }

            // For this app type the disclaimer replaces the agreement term in both the text and
            // the span target, so the first link opens the disclaimer page.
            if (Organization.SHIFU.getAppType() == BuildConfig.APP_TYPE) {//添加免责声明
                content = content.replace(getString(R.string.register_agreement), getString(R.string.disclaimer));
                serviceAgreement = getString(R.string.disclaimer);
            }
            SpannableString spannable = new SpannableString(content);
            String finalServiceAgreement = serviceAgreement;
            ClickableSpan serviceAgreementSpan = new ClickableSpan() {
                @Override
                public void onClick(View view) {//点击
                    //服务协议
                    if (Organization.SHIFU.getAppType() == BuildConfig.APP_TYPE) {
                        CommonWebViewActivity.start(LauncherActivity.this, "", HttpDomainPath.buildWebUrl("/webapp/market/generator.html?key=Disclaimer_3"));
                    } else {
                        CommonWebViewActivity.start(LauncherActivity.this, "", HttpDomainPath.buildWebUrl("/webapp/market/generator.html?key=AGR008"));
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(false);//去掉下划线
                }
            };

            ClickableSpan privacySpan = new ClickableSpan() {
                @Override
                public void onClick(View view) {//点击
                    //隐私政策
                    CommonWebViewActivity.start(LauncherActivity.this, "", HttpDomainPath.buildWebUrl("/webapp/market/generator.html?key=AGR009"));
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(false);//去掉下划线
                }
            };

            ForegroundColorSpan agreementColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.textColorPrimary));
            ForegroundColorSpan privacyColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.textColorPrimary));

            // Each span covers only the first occurrence of its term in content, so the term must
            // appear there; the colour and click spans share the same range.
            spannable.setSpan(agreementColorSpan, content.indexOf(finalServiceAgreement), content.indexOf(finalServiceAgreement) + finalServiceAgreement.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            spannable.setSpan(serviceAgreementSpan, content.indexOf(finalServiceAgreement), content.indexOf(finalServiceAgreement) + finalServiceAgreement.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            spannable.setSpan(privacyColorSpan, content.indexOf(getString(R.string.privacy_policy)), content.indexOf(getString(R.string.privacy_policy)) + getString(R.string.privacy_policy).length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            spannable.setSpan(privacySpan, content.indexOf(getString(R.string.privacy_policy)), content.indexOf(getString(R.string.privacy_policy)) + getString(R.string.privacy_policy).length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            TextView ttContent = (TextView) Tip.showBasicDialog(
                    this,
                    title,
                    spannable,
                    getString(R.string.agree),
                    this::onPrivacyAgreeClicked,
                    getString(R.string.dont_agree_for_the_moment),
                    () -> onPrivacyDeclined(isAgainTip),
                    false
            ).findViewById(R.id.tv_content);
            // The content view is given the spannable and LinkMovementMethod so the clickable
            // spans respond to taps.
            if (ttContent != null) {
                ttContent.setText(spannable);
                ttContent.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
    }

    private void onPrivacyDeclined(boolean isAgainTip) {
        // The first decline shows a second prompt; declining that one closes this screen without
        // starting MainActivity.
        if (!isAgainTip) {
            showPrivacyDialog(true);
            return;
        }

        finish();
    }

    private void onPrivacyAgreeClicked() {
        // The splash is shown right away, and the agreement is stored only when the launch
        // continues, in onPrivacyAgreed.
        showSplashNow(this::onPrivacyAgreed);
    }

    private void showSplashNow(Runnable onLaunchTaskDone) {
        showSplash(onLaunchTaskDone, 0);
    }

    private void cancelCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    private void onPrivacyAgreed() {
        // Persist the agreement so later launches skip the dialog, and initialise the SDKs now
        // that consent is given.
        SharedPrefsUtils.getTools().saveBoolean("key_user_privacy_agreement_agree", true);
        BaseApplication.get().initSDK();
        gotoMain();
    }

    private void gotoMain() {
        navigateToAndFinish(MainActivity.class);
    }

    private void navigateToAndFinish(Class targetClass) {
        // The new intent carries this intent's data URI and all its extras, so MainActivity sees
        // scheme links and push values.
        Intent intent = new Intent(this, targetClass);
        Intent source = getIntent();
        if (null != source) {
            intent.setData(source.getData());
            Bundle bundle = source.getExtras();
            if (null != bundle) {
                intent.putExtras(bundle);
            }
            // pushParam is set explicitly as well, covering a payload that came from URI query
            // parameters.
            if (null != pushParam) {
                intent.putExtra("zaldavex_push_param", pushParam);
            }
        }
        startActivity(intent);
        finish();
    }

    private void gotoMainWithPush() {
        // Used when MainActivity already exists; only the push values are passed, not the source
        // data URI or other extras.
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("zaldavex_push_param", pushParam);
        intent.putExtra("zaldavex_push_id", pushId);
        startActivity(intent);
        finish();
    }
}

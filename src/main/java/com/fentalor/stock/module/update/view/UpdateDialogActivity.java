/*
 * Runs the in-app update flow as a dialog-style activity. The intent carries the update data and a
 * page mode. The mode picks a tip page with title, version and content, or a download page that
 * starts UpdateHelper.loadUpdate at once. Download callbacks from UpdateHelper go through a
 * listener that records downloadState and repaints progress, success or failure on the UI thread.
 * The update, confirm and cancel buttons then branch on that state to retry, install with the
 * stored intent, or close. On the googleplay channel the app store is opened instead of
 * downloading. Static fields isForeground and downloadDisposable are shared across instances.
 */
package com.fentalor.stock.module.update.view;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.update.api.CheckUpdateResponse;
import com.fentalor.stock.utils.StockUtils2;
import com.fentalor.stock.utils.ResUtils;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.base.BaseApplication;
import com.yx.basic.common.Global;
import com.yx.basic.common.SingleManager;
import com.yx.basic.utils.UIUtil;
import com.yx.basic.utils.log.ElkLog;
import com.yx.basic.utils.log.ElkLogDao;
import com.yx.basic.utils.log.YXLog;

import app.update.ApkInstaller;
import update.DownloadListener;
import app.update.UpdateHelper;

import io.reactivex.rxjava3.disposables.Disposable;

import java.io.File;

public class UpdateDialogActivity extends BaseActivity {
    public static int defaultMode = 1;
    /**
     * Starts at 0, and a missing pageMode extra also reads as 0, so an intent without a mode shows
     * the tip page unless this field was changed.
     */
    public static int tipPageMode;

    private CheckUpdateResponse updateInfo;

    private ViewGroup contentLayout;
    private ImageView logoView;
    private TextView progressText;
    private ProgressBar progressBar;
    private TextView updateButton;
    private TextView confirmButton;

    private int pageMode;

    /**
     * Compile-time constants, so they can be used as switch labels in onUpdateButtonClick.
     */
    private final int stateIdle = 0;
    private final int stateDownloading = 1;
    private final int stateDownloaded = 2;
    private final int stateFailed = 3;

    /**
     * Written by the listener callbacks and read by the button handlers to choose between
     * starting, ignoring, installing or retrying.
     */
    private int downloadState = stateIdle;
    /**
     * Set in onResume and cleared in onStop only when another activity is known to be on top.
     */
    public static boolean isForeground;

    /**
     * Static, so it is shared by every instance, and finish disposes whatever it holds.
     */
    public static Disposable downloadDisposable;
    /**
     * Kept after a successful download so the update and confirm buttons can launch the installer
     * again; stays null until then.
     */
    private Intent installIntent;
    public DownloadListener downloadListener;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_update;
    }

    @Override
    protected boolean isImmersiveStatusBar() {
        return false;
    }

    @Override
    protected boolean showZaldaVex() {
        return false;
    }

    @Override
    protected void initBaseView() {
        super.initBaseView();
        contentLayout = findViewById(R.id.content_layout);
        pageMode = getIntent().getIntExtra("pageMode", 0);
        updateInfo = (CheckUpdateResponse) getIntent().getSerializableExtra("data");
        // Checked before the layout is filled because both views and onBackPressed read fields of
        // updateInfo.
        if (updateInfo == null) {
            finish();//更新的数据为空，那么直接返回
            return;
        }
        if (pageMode == tipPageMode) {//更新提示
            showTipView();
        } else {//显示下载进度
            showDownloadView();
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored when updateMode is 1. The same value also hides the close icon and the
        // cancel/confirm row.
        if (updateInfo.updateMode != 1) {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Throwable e) {
            YXLog.e(TAG, e);
        }
        configureWindow();
    }

    private void configureWindow() {
        setFinishOnTouchOutside(false);

        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // The window is the screen width minus twice UIUtil.dip2px(32). If that call returns 96 on
        // a 1080-pixel-wide screen, the window is 888 pixels wide.
        layoutParams.width = UIUtil.getWindowScreenWidth(this) - UIUtil.dip2px(
                32.0F) * 2;
        window.setAttributes(layoutParams);

        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setGravity(Gravity.CENTER);
    }

    /**
     * The context only builds the intent. The top activity starts it, so no NEW_TASK flag is
     * added. If getTopActivity returns null, the resulting exception is caught and logged.
     */
    public static void launch(Context context, CheckUpdateResponse response, int mode) {
        try {
            Intent newIntent = new Intent(context, UpdateDialogActivity.class);
            newIntent.putExtra("data", response);
            newIntent.putExtra("pageMode", mode);
            newIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            BaseApplication.getTopActivity().startActivity(newIntent);
        } catch (Exception e) {
            YXLog.e("UpdateDialogActivity", e);
        }
    }

    /**
     * 显示下载页面
     */
    private void showDownloadView() {
        // Returns before clearing contentLayout, so the current content stays in place.
        if (TextUtils.equals(Global.getApkChannel(), "googleplay")) {
            //goplay走应用市场处理
            return;
        }
        contentLayout.removeAllViews();
        ViewGroup ytView =
                (ViewGroup) LayoutInflater.from(this).inflate(R.layout.dialog_update_download,
                        null);
        logoView = ytView.findViewById(R.id.iv_download_logo);
        progressText = ytView.findViewById(R.id.tv_progress);
        progressBar = ytView.findViewById(R.id.pb_progressbar);
        progressBar.setMax(100);
        updateButton = ytView.findViewById(R.id.tv_update);
        // When updateMode is 1, the single update button stays and confirmButton remains null,
        // which is why the listener null-checks it. Otherwise the cancel/confirm row replaces the
        // update button.
        if (updateInfo.updateMode != 1) {
            updateButton.setVisibility(View.GONE);
            View downloadChoice =
                    LayoutInflater.from(this).inflate(R.layout.layout_download_choice, ytView,
                            false);
            ytView.addView(downloadChoice);
            TextView cancelButton = ytView.findViewById(R.id.tv_cancel);
            confirmButton = ytView.findViewById(R.id.tv_confirm);
            cancelButton.setOnClickListener(view -> onCancelClick(view));
            confirmButton.setOnClickListener(view -> onConfirmClick(view));
        }
        createDownloadListener();
        // Attached even when the button is hidden, so both layouts share one click handler.
        updateButton.setOnClickListener(view -> onUpdateButtonClick(view));

        contentLayout.addView(ytView);

        // The download starts as soon as the page appears, with no extra tap.
        startDownload();
    }

    /**
     * 启动下载流程
     */
    private void startDownload() {
        UpdateHelper.getInstance().loadUpdate(updateInfo, downloadListener);
    }

    /**
     * 创建下载回调，在主线程刷新下载状态
     */
    private void createDownloadListener() {
        downloadListener = new DownloadListener() {

            @Override
            public void onStart() {
                // Only repaints the UI; downloadState is left unchanged.
                runOnUiThread(this::showStartState);
            }

            @Override
            public void onProgress(long current, long total) {
                // A zero total would divide by zero in showProgress, so such updates are dropped.
                if (total == 0) {
                    return;
                }
                // The state is written on the callback's thread before the repaint is posted.
                downloadState = stateDownloading;
                runOnUiThread(() -> showProgress(current, total));
            }

            @Override
            public void onComplete(File apkFile) {
                downloadState = stateDownloaded;
                runOnUiThread(() -> showDownloadSuccess(apkFile));
            }

            @Override
            public void onFail(String id, Throwable error, String desc) {
                downloadState = stateFailed;
                runOnUiThread(() -> showDownloadFailed(desc));
                // The callback id is logged as the URL field; reporting runs right away, not after
                // the UI update.
                reportError(id, error, desc);
            }

            private void showStartState() {
                progressText.setText(String.format(BaseApplication.get().getString(R.string.update_process), 0));
                progressBar.setVisibility(View.VISIBLE);
                updateButton.setEnabled(false);
                updateButton.setText(R.string.download_new_version_tip);
            }

            private void showProgress(long current, long total) {
                // Integer division: 512 of 2048 bytes gives 51200 / 2048 = 25 percent.
                long percent = current * 100 / total;
                logoView.setImageDrawable(ResUtils.getDrawable(BaseApplication.get(), R.drawable.ic_download));
                progressText.setText(String.format(BaseApplication.get().getString(R.string.update_process), percent));
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress((int) percent);
                updateButton.setEnabled(false);
                updateButton.setText(R.string.download_new_version_tip);
                if (confirmButton != null) {
                    confirmButton.setBackground(ResUtils.getDrawable(BaseApplication.get(), R.drawable.shape_bg_download_stroke));
                    confirmButton.setTextColor(ResUtils.getColor(BaseApplication.get(),
                            R.color.dialogOkBtnTextColor));
                    confirmButton.setText(R.string.background_download);
                }
            }

            private void showDownloadSuccess(File apkFile) {
                progressText.setText(R.string.update_download_success);
                logoView.setImageDrawable(ResUtils.getDrawable(BaseApplication.get(), R.drawable.ic_done));
                if (confirmButton != null) {
                    confirmButton.setBackground(ResUtils.getDrawable(BaseApplication.get(), R.drawable.shape_bg_download_able));
                    confirmButton.setTextColor(ResUtils.getColor(BaseApplication.get(), R.color.white));
                    confirmButton.setText(R.string.install);
                }
                progressBar.setVisibility(View.GONE);
                updateButton.setEnabled(true);
                updateButton.setText(R.string.click_install);
                // Stored for later taps and launched at once when buildInstallIntent returns
                // non-null.
                installIntent = ApkInstaller.INSTANCE.buildInstallIntent(apkFile);
                if (installIntent != null) {
                    startActivity(installIntent);
                }
            }

            private void showDownloadFailed(String desc) {
                if (confirmButton != null) {
                    confirmButton.setBackground(ResUtils.getDrawable(BaseApplication.get(), R.drawable.shape_bg_download_able));
                    confirmButton.setTextColor(ResUtils.getColor(BaseApplication.get(), R.color.white));
                    confirmButton.setText(R.string.retry_download);
                }
                logoView.setImageDrawable(ResUtils.getDrawable(BaseApplication.get(), R.drawable.ic_download_wrong));
                progressBar.setVisibility(View.GONE);
                // Renders as the fail string followed by the description in square brackets.
                progressText.setText(String.format("%s [%s]", ResUtils.getStringFromTop(R.string.download_fail),desc));
                updateButton.setEnabled(true);
                updateButton.setText(R.string.retry_download);
            }

        };
    }

    private void reportError(String url, Throwable throwable, String desc) {
        // Moves the log insert off the calling thread onto the shared pool.
        SingleManager.getThreadPool().execute(() -> {
            logError(url, throwable, desc);
        });
    }

    private static void logError(String url, Throwable throwable, String desc) {
        ElkLog log = new ElkLog();
        log.setUrl(url);
        log.setType("UpgradeError");
        // A non-null throwable sets code "-1" and none sets null; the description is stored either
        // way.
        if (throwable != null) {
            log.setCode("-1");
            log.setDesc(desc);
        } else {
            log.setCode(null);
            log.setDesc(desc);
        }
        ElkLogDao.insert(log);
    }

    /**
     * 显示更新提示
     */
    private void showTipView() {
        contentLayout.removeAllViews();
        ViewGroup ytView =
                (ViewGroup) LayoutInflater.from(this).inflate(R.layout.dialog_update_tip, null);
        TextView tvTitle = ytView.findViewById(R.id.tv_title);
        tvTitle.setText(updateInfo.title);
        TextView tvTips = ytView.findViewById(R.id.tv_tips);
        // The version number fills the placeholder in the find_new_version string.
        String tips = getString(R.string.find_new_version, updateInfo.versionNo);
        tvTips.setText(tips);
        TextView tvContent = ytView.findViewById(R.id.tv_content);
        tvContent.setText(updateInfo.getContentSpan());

        ytView.findViewById(R.id.ic_close).setOnClickListener(view -> onCloseClick(view));
        ytView.findViewById(R.id.ic_close).setVisibility(updateInfo.updateMode == 1 ?
                View.GONE : View.VISIBLE);
        ytView.findViewById(R.id.tv_update).setOnClickListener(view -> onUpdateClick(view));
        contentLayout.addView(ytView);
    }

    private void onCloseClick(final View view) {
        // Cancels any load through UpdateHelper before closing.
        UpdateHelper.getInstance().cancelLoad();
        finish();
    }

    private void onUpdateClick(final View view) {
        // On googleplay the store is opened and the tip page stays up.
        if (TextUtils.equals(Global.getApkChannel(), "googleplay")) {
            //goplay走应用市场处理
            StockUtils2.openOwnAppStore(this);
        } else {
            showDownloadView();

        }
    }

    private void onUpdateButtonClick(final View view) {
        // Idle: onStart repaints before downloading. Downloading: the tap is ignored. Downloaded:
        // the stored installer is relaunched. Failed: onProgress(0, 100) sets the state to
        // downloading and shows 0 percent before the restart.
        switch (downloadState) {
            case stateIdle:
                downloadListener.onStart();
                startDownload();
                break;
            case stateDownloading:
                break;
            case stateDownloaded:
                if (installIntent != null) {
                    startActivity(installIntent);
                }
                break;
            case stateFailed:
                downloadListener.onProgress(0, 100);
                startDownload();
                break;
        }
    }

    private void onCancelClick(final View view) {
        UpdateHelper.getInstance().cancelLoad();
        finish();
    }

    /**
     * The same retry and install rules as the update button apply. In any other state, the button
     * labelled background download during progress calls cancelLoader, not the cancelLoad used by
     * cancel and close, and then closes the dialog.
     */
    private void onConfirmClick(final View view) {
        if (downloadState == stateDownloaded) {
            if (installIntent != null) {
                startActivity(installIntent);
            }
        } else if (downloadState == stateFailed) {
            downloadListener.onProgress(0, 100);
            startDownload();
        } else {
            UpdateHelper.getInstance().cancelLoader();
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Disposes the shared static subscription on every finish, whichever instance set it.
        if(downloadDisposable != null){
            downloadDisposable.dispose();
        }
        // 去掉系统关闭动画
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isForeground = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // If the top activity is null or still this one, isForeground stays true.
        if (BaseApplication.getTopActivity() != null) {
            if (BaseApplication.getTopActivity() != this) {
                isForeground = false;
            }
        }
    }
}

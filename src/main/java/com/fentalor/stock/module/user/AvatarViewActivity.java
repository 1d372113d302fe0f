/*
 * Shows the signed-in user's avatar full-screen and lets the user save it as a JPEG. initBaseView
 * reads the avatar URL once: with no URL it shows the default drawable and hides the download
 * button. Tapping the image closes the screen. Download runs saveAvatar on the shared thread pool,
 * which loads the bitmap, writes it into a time-named file in Global.DOWNLOAD_DIR, asks the media
 * scanner to index it and reports the outcome in a toast.
 */
package com.fentalor.stock.module.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.utils.GlideUtil;
import com.fentalor.stock.utils.tip.Tip;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.common.Global;
import com.yx.basic.common.SingleManager;
import com.yx.basic.utils.log.YXLog;

import java.io.File;
import java.io.FileOutputStream;

public class AvatarViewActivity extends BaseActivity {

    private ImageView avatarView;
    private TextView downloadView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_avatar_view;
    }

    @Override
    protected void initBaseView() {
        avatarView = findViewById(R.id.avatar_iv);
        downloadView = findViewById(R.id.download_tv);

        // Read once and captured by the download lambda, so the saved image uses the same address
        // as the one displayed.
        String url = SingleManager.getUserInfo().getAvatar();
        if (TextUtils.isEmpty(url)) {
            downloadView.setVisibility(View.GONE);
            GlideUtil.loadResource(this, R.drawable.ic_avatar_default, avatarView);
        } else {
            downloadView.setVisibility(View.VISIBLE);
            GlideUtil.loadImage(this, url, avatarView);
        }

        avatarView.setOnClickListener(this::onCloseClicked);
        downloadView.setOnClickListener(v -> onDownloadClicked(url, v));
    }

    private void onCloseClicked(View v) {
        finish();
    }

    private void onDownloadClicked(String url, View v) {
        // Runs before saveAvatar reads Global.DOWNLOAD_DIR.
        Global.init(getApplicationContext());
        saveAvatar(url);
    }

    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, AvatarViewActivity.class));
    }

    private void saveAvatar(final String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // The name includes the current millisecond, so each save makes a new file such as
        // avatar_download_<millis>.jpg instead of overwriting the last one.
        final File file = new File(Global.DOWNLOAD_DIR, "avatar_download_" + System.currentTimeMillis() + ".jpg");
        SingleManager.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                // Runs on a pool thread. If no bitmap can be loaded, a failure toast is shown and
                // no file is created.
                Bitmap bitmap = GlideUtil.loadBitmap(AvatarViewActivity.this, url);
                if (null == bitmap) {
                    Tip.showCopiedToast(R.string.save_fail);
                    return;
                }
                try {
                    FileOutputStream fos = new FileOutputStream(file);
                    try {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        fos.flush();
                    } finally {
                        fos.close();
                    }
                    // Registering the file with the media scanner lets gallery apps list it. The
                    // callback only logs the scanned path.
                    MediaScannerConnection.scanFile(AvatarViewActivity.this, new String[]{file.getAbsolutePath()},
                            new String[]{"image/jpeg"}, (path, uri) -> YXLog.i(TAG, "MediaScannerConnection " + path));
                    if (file.exists()) {
                        Tip.showErrorToast(String.format(getString(R.string.save_success_path), Global.DOWNLOAD_DIR));
                    } else {
                        Tip.showCopiedToast(R.string.save_fail);
                    }
                } catch (Exception e) {
                    YXLog.e(TAG, e);
                    Tip.showCopiedToast(R.string.save_fail);
                }
            }
        });

    }
}

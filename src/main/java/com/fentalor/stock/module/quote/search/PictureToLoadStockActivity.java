/*
 * Entry screen for adding stocks from a photo: the upload button opens a bottom dialog offering
 * camera, album or cancel. A picked or captured image is wrapped as a single-item AlbumFile list
 * and handed to PhotoReviewActivity, and this screen stays open underneath. The camera target path
 * is kept in saved instance state, so the capture result can still find the file if the activity
 * was recreated meanwhile.
 */
package com.fentalor.stock.module.quote.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.fentalor.stock.R;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.utils.ResUtils;
import com.fentalor.stock.views.TitleBar;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.common.Global;
import com.yx.basic.common.SystemAPI;
import com.yx.basic.common.album.data.AlbumFile;
import com.yx.basic.common.rx.NextObserver;
import com.yx.basic.utils.AppUtils;
import com.yx.basic.utils.ImageUtils;

import com.trello.rxlifecycle4.android.ActivityEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import binding.ViewClicks;

public class PictureToLoadStockActivity extends BaseActivity {

    private TitleBar titleBar;
    private File cameraFile;

    /**
     * Launches with no extras.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, PictureToLoadStockActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_photo_to_add_stock;
    }

    @Override
    protected void initBaseView() {
        super.initBaseView();
        titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle(ResUtils.getStringFromTop(R.string.addstock_photo_upload_title));

        // Clicks are bound to DESTROY and throttled: the first tap passes and further taps within
        // one second are dropped, so a double tap 300 ms apart opens one dialog.
        ViewClicks.clicks(findViewById(R.id.btn_upload)).compose(bindUntilEvent(ActivityEvent.DESTROY))
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(new NextObserver<Unit>() {
                    @Override
                    public void onNext(Unit event) {
                        super.onNext(event);
                        // Global.init runs before the dialog, whichever source is then chosen.
                        Global.init(getApplicationContext());
                        showImageSourceDialog();
                    }
                });
    }

    private void showImageSourceDialog() {
        Tip.showBottomImageDialog(
                this,
                Arrays.asList(
                        getString(R.string.addstock_photo_take_photo),
                        getString(R.string.addstock_photo_album),
                        getString(R.string.common_cancel)
                ),this::onImageSourceSelected,false,null);
    }

    private void onImageSourceSelected(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
        // The index follows the list order: 0 is camera, 1 is album with request 100, and 2
        // (cancel) falls to default and does nothing.
        switch (i) {
            case 0:
                // launch camera
                launchCamera();
                break;
            case 1:
                SystemAPI.pickImage(this, 100);
                break;
            default:
                break;
        }
    }

    private String createCameraFileName() {
        // Epoch milliseconds plus ".jpeg".
        return System.currentTimeMillis() + ".jpeg";
    }

    private void launchCamera() {
        // Kept in a field because the handling of request 101 uses this file rather than the
        // returned intent.
        cameraFile = new File(Global.NATIVE_CAMERA_CACHE, createCameraFileName());
        Intent intent = AppUtils.buildImageCaptureIntent(this, cameraFile);
        startActivityForResult(intent, 101);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under "camera_file", which onRestoreInstanceState reads; nothing is saved before
        // the camera has been opened.
        if (cameraFile != null) {
            outState.putString("camera_file", cameraFile.getPath());
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Android passes a non-null bundle to this callback; a null path means no capture was
        // started.
        String path = savedInstanceState.getString("camera_file");
        if (path != null) {
            cameraFile = new File(path);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == RESULT_OK) {
            // An album result with no data Uri is ignored.
            if (data.getData() == null) {
                return;
            }

            Tip.createLoadingDialog(this, true);
            SystemAPI.getFilesFormIntent(this, data, new ImageUtils.OnSaveImagesListener() {

                @Override
                public void onSuccess(List<File> files) {
                    ArrayList<AlbumFile> selectedFiles = new ArrayList<>();
                    AlbumFile a = new AlbumFile();
                    // Only the first saved file is forwarded.
                    a.setPath(files.get(0).getPath());
                    selectedFiles.add(a);

                    // The outer activity reference is needed because this inside the listener is
                    // the anonymous class.
                    startActivity(PhotoReviewActivity.buildIntent(PictureToLoadStockActivity.this, selectedFiles));
                    Tip.dismissLoading();
                }

                @Override
                public void onFailed(String msg) {
                    Tip.dismissLoading();
                }
            });
        }else if (requestCode == 101 && resultCode == RESULT_OK){
            // An OK capture result with no file on disk is ignored.
            if (cameraFile == null || !cameraFile.exists()) {
                return;
            }
            ArrayList<AlbumFile> selectedFiles = new ArrayList<>();
            AlbumFile a = new AlbumFile();
            a.setPath(cameraFile.getPath());
            selectedFiles.add(a);
            // Opens the review screen without finishing this one.
            startActivity(PhotoReviewActivity.buildIntent(this, selectedFiles));
        }
    }

}

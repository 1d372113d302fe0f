/*
 * Recognises stocks in a photo. The first image from the "images" extra is scaled and uploaded,
 * and the response decides which state view fills contentLayout: loading, results, empty or error.
 * The empty and error views carry retryAction, which opens a camera or album dialog; the returned
 * image replaces selectedFiles and the same recognition path runs again. One recognition chain is
 * held in disposable, tied to the activity's DESTROY event.
 */
package com.fentalor.stock.module.quote.search;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.MaterialDialog;
import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.search.view.LoginActions;
import com.fentalor.stock.module.quote.search.view.LoadingStateView;
import com.fentalor.stock.module.quote.search.view.StockOptionHelper;
import com.fentalor.stock.module.quote.search.view.EmptyStateView;
import com.fentalor.stock.module.quote.search.view.ActionCallback;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.utils.ResUtils;
import com.fentalor.stock.views.TitleBar;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.common.Global;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.SystemAPI;
import com.yx.basic.common.album.data.AlbumFile;
import com.yx.basic.common.feature.Feature;
import com.yx.basic.model.http.api.user.UserLoader;
import com.yx.basic.model.http.api.user.request.PhotoToStockRequest;
import com.yx.basic.model.http.api.user.response.PhotoToStockResponse;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.utils.AppUtils;
import com.yx.basic.utils.Check;
import com.yx.basic.utils.ImageUtils;
import com.yx.basic.utils.log.YXLog;

import com.trello.rxlifecycle4.android.ActivityEvent;

import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class PhotoReviewActivity extends BaseActivity {

    private ViewGroup contentLayout;
    private TitleBar titleBar;

    /**
     * Each state view is created on first need against contentLayout and reused by later show
     * calls.
     */
    private ActionCallback loadingStateView;
    private ActionCallback errorStateView;
    private StockOptionHelper stockResultView;
    private ActionCallback emptyStateView;

    /**
     * Response codes that count as "nothing found": a failed response with one of these shows the
     * empty state, any other failure shows the error state.
     */
    private final int[] validCodes = {910001, 910002, 910003, 910005};
    /**
     * Recognition reads only element 0; picker and camera results clear the list and add a single
     * file.
     */
    private ArrayList selectedFiles = new ArrayList<>();
    private Disposable disposable;
    /**
     * Target of the capture launched with request 101; onActivityResult checks this file exists
     * before using it.
     */
    private File cameraFile;

    public static Intent buildIntent(Context context, ArrayList mImages) {
        Intent intent = new Intent(context, PhotoReviewActivity.class);
        intent.putExtra("images", mImages);
        return intent;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_photo_review;
    }

    @Override
    protected void initBaseView() {
        super.initBaseView();
        // A missing extra leaves the list empty, so recognizeSelectedImage returns early and the
        // loading view stays shown.
        ArrayList imgList = getIntent().getParcelableArrayListExtra("images");
        if (imgList != null) {
            selectedFiles.addAll(imgList);
        }
        titleBar = findViewById(R.id.layout_title);
        titleBar.setTitle(ResUtils.getStringFromTop(R.string.addstock_photo_result));
        contentLayout = findViewById(R.id.layout_content);

        showLoadingState();
        recognizeSelectedImage();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == RESULT_OK) {
            // 100 is the album pick from onImageSourceSelected; a result without a data Uri is
            // ignored.
            if (data.getData() == null) {
                return;
            }
            Tip.createLoadingDialog(this, true);
            SystemAPI.getFilesFormIntent(this, data, new ImageUtils.OnSaveImagesListener() {
                @Override
                public void onSuccess(List<File> files) {
                    AlbumFile a = new AlbumFile();
                    // Only the first saved file is used.
                    a.setPath(files.get(0).getPath());
                    selectedFiles.clear();
                    selectedFiles.add(a);
                    showLoadingState();
                    recognizeSelectedImage();
                    // The loading dialog closes once recognition has been started, not when it
                    // finishes.
                    Tip.dismissLoading();
                }

                @Override
                public void onFailed(String msg) {
                    Tip.dismissLoading();
                }
            });
        }else if (requestCode == 101 && resultCode == RESULT_OK){
            // A capture that left no file is ignored, so the current state view stays.
            if (cameraFile == null || !cameraFile.exists()) {
                return;
            }
            AlbumFile a = new AlbumFile();
            a.setPath(cameraFile.getPath());
            selectedFiles.clear();
            selectedFiles.add(a);
            showLoadingState();
            recognizeSelectedImage();
        }
    }

    public void recognizeSelectedImage() {
        // Dispose the previous subscription
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }

        if (selectedFiles == null || selectedFiles.size() == 0) {
            return;
        }

        // The size argument is 1024*1024*2 = 2,097,152. The scaled path is flatMapped into the
        // upload, and both success and error end in a state view.
        disposable = ImageUtils.scaleImage(((AlbumFile) selectedFiles.get(0)).getPath(), 1024 * 1024 * 2)
                .flatMap(PhotoReviewActivity::uploadPhoto)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(this::onRecognizeResponse, this::onRecognizeError);

    }

    private static ObservableSource<BaseResponse<PhotoToStockResponse>> uploadPhoto(String compressPath) {
        File imageFile = new File(compressPath);
        if (imageFile.exists()) {
            // The request asks for market "ALL"; per-market filtering happens later in
            // showStockResults.
            return new UserLoader().getStockFromPhoto(imageFile, new PhotoToStockRequest("ALL"));
        }
        return null;
    }

    private void onRecognizeResponse(BaseResponse<PhotoToStockResponse> response) {
        // A success with data shows results when arr_list is non-empty and the empty state
        // otherwise; anything else, including success with no data, falls to the code check.
        if (response.isSuccess() && response.getData() != null) {
            if (Check.isNotEmpty(response.getData().arr_list)) {
                showStockResults(response.getData().arr_list);
            } else {
                showEmptyState();
            }

        } else if (isValidCode(response.getCode())) {
            showEmptyState();
        } else {
            showErrorState();
        }
    }

    private void onRecognizeError(Throwable throwable) {
        // Logs the message and then the throwable itself before switching to the error state.
        YXLog.e(TAG, throwable.getMessage());
        YXLog.e(TAG, throwable);

        showErrorState();
    }

    /**
     * Field initialisers run before initBaseView, so this is set by the time the error and empty
     * views receive it.
     */
    public Runnable retryAction = this::onRetry;

    private void showLoadingState() {
        if (loadingStateView == null) {
            loadingStateView = new LoadingStateView(contentLayout);
        }
        loadingStateView.show();
    }

    private void onRetry() {
        // Global.init runs before the dialog, as it also does before the camera opens.
        Global.init(getApplicationContext());
        showImageSourceDialog();
    }

    private void showErrorState() {
        if (errorStateView == null) {
            errorStateView = new LoginActions(contentLayout, retryAction);
        }
        errorStateView.show();
    }

    private void showImageSourceDialog() {
        Tip.showBottomImageDialog(this, Arrays.asList(
                getString(R.string.addstock_photo_take_photo),
                getString(R.string.addstock_photo_album),
                getString(R.string.common_cancel)), this::onImageSourceSelected, false, null);
    }

    private void onImageSourceSelected(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
        switch (i) {
            case 0:
                Global.init(getApplicationContext());
                openCamera();
                break;
            case 1:
                SystemAPI.pickImage(this, 100);
                break;
            default:
                break;
        }
    }

    private void openCamera(){
        // Named by the current epoch milliseconds plus ".jpg" inside Global.NATIVE_CAMERA_CACHE.
        cameraFile = new File(Global.NATIVE_CAMERA_CACHE, System.currentTimeMillis() + ".jpg");
        Intent intent = AppUtils.buildImageCaptureIntent(this, cameraFile);
        startActivityForResult(intent, 101);
    }

    private void showStockResults(List<PhotoToStockResponse.ArrListBean> data) {
        // With the US market feature off, entries whose market equals "us" ignoring case are
        // removed in place through the iterator, which avoids ConcurrentModificationException.
        // This changes the response's own list; for example markets [hk, US, sh] become [hk, sh].
        if (!SingleManager.getFeatureStrategy().isSupportFeature(Feature.MARKET_US)) {
            for (Iterator<PhotoToStockResponse.ArrListBean> it = data.iterator(); it.hasNext(); ) {
                PhotoToStockResponse.ArrListBean bean = it.next();
                if ("us".equalsIgnoreCase(bean.market)) {
                    it.remove();
                }
            }
        }
        if (stockResultView == null) {
            stockResultView = new StockOptionHelper(contentLayout);
        }
        stockResultView.show();
        stockResultView.setData(data);
    }

    private void showEmptyState() {
        if (emptyStateView == null) {
            emptyStateView = new EmptyStateView(contentLayout, retryAction);
        }
        emptyStateView.show();
    }

    private boolean isValidCode(int code) {
        // Linear scan over the four codes; a code not in the array returns false after four
        // comparisons.
        for (int i = 0; i < validCodes.length; i++) {
            if (validCodes[i] == code) {
                return true;
            }
        }

        return false;
    }
}

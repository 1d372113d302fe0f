/*
 * Profile screen that shows the cached user's avatar, nickname, profile text and invitation codes,
 * and lets the user change the avatar. An avatar change runs as a chain of activity results: a
 * gallery pick (100) or camera capture (101) leads to a crop (10001 or 10002), the cropped file is
 * uploaded to Tencent COS through CosManager, and the returned access URL is sent to the user API.
 * After that, the user info is fetched again and the views are redrawn from SingleManager's cached
 * user. Cancelling a crop reopens the source it came from, and nickname and profile edits in other
 * screens trigger the same reload on RESULT_OK.
 */
package com.fentalor.stock.module.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.fentalor.stock.R;
import com.fentalor.stock.utils.ImageLoader;
import com.fentalor.stock.utils.ResourceUtil;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.CommonNextItemView;
import com.fentalor.stock.views.ProfileEditView;
import com.fentalor.stock.views.TitleBar;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.model.CosXmlResult;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.base.OnActivityResultListener;
import com.yx.basic.common.Global;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.SystemAPI;
import com.yx.basic.common.feature.Feature;
import com.yx.basic.common.rx.WithLoading;
import com.yx.basic.model.http.api.user.UserLoader;
import com.yx.basic.model.http.api.user.request.UpdateBaseUserInfoRequestBody;
import com.yx.basic.model.http.api.user.response.UserInfoResponse;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.utils.AppUtils;
import com.yx.basic.utils.ImageUtils;
import com.yx.basic.utils.Utils;
import com.yx.basic.utils.cos.CosManager;
import com.yx.basic.utils.log.YXLog;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import feature.FeatureSwitch;

import com.trello.rxlifecycle4.android.ActivityEvent;

import observer.ResponseObserver;

public class UserInfoActivity extends BaseActivity {
    private TitleBar titleBar;
    private ImageView avatarView;
    private CommonNextItemView nicknameView;
    private ProfileEditView profileView;
    private View inviteCodeLayout;
    private ProfileEditView parentInviteCodeView;
    private ProfileEditView myInviteCodeView;

    /**
     * Created on the first upload and reused for later ones.
     */
    private CosManager cosManager;
    /**
     * Set by takePhoto before the camera starts and read when request 101 returns to find the
     * captured picture.
     */
    private File cameraOutputFile;

    private UserLoader userLoader = new UserLoader();

    public static void launch(Activity fromAc) {
        Intent intent = new Intent(fromAc, UserInfoActivity.class);
        fromAc.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_info;
    }

    @Override
    protected void initBaseView() {
        titleBar = findViewById(R.id.title_bar);
        avatarView = findViewById(R.id.iv_avatar);
        nicknameView = findViewById(R.id.nickname_view);
        profileView = findViewById(R.id.profile_view);

        inviteCodeLayout = findViewById(R.id.layout_invite_code);
        parentInviteCodeView = findViewById(R.id.parent_invite_code);
        myInviteCodeView = findViewById(R.id.my_invite_code);
        // Only the user's own code gets a copy button and bold default-colour text; the parent
        // code row is set up in refreshProfileViews.
        myInviteCodeView.showCopyView(true);
        myInviteCodeView.getCopyView().setOnClickListener(this::copyInviteCode);
        myInviteCodeView.getRemarkView().setTextColor(ResourceUtil.getColorFromTop(R.color.textColorDefault));
        myInviteCodeView.getRemarkView().setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        // Fills the views from the cached user at once with no network call; loadUserInfo only
        // runs after an edit.
        refreshProfileViews();
    }

    private void copyInviteCode(View v) {
        // Copies the cached code, which may be stale until the next loadUserInfo.
        String inviteCode = SingleManager.getUserInfo().getInviteCode();
        Utils.CopyToClipboard(this, inviteCode);
        Tip.showToastResFlag(R.string.already_copy_invite_code, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            Uri uri = data.getData();
            YXLog.d(TAG, "从相册选择图片去裁剪：uri=" + uri);
            // Below Android N the picked Uri goes straight to the crop, and a null Uri is silently
            // dropped; from N on, the picture is first copied into a private file named with the
            // current millis, and the crop gets a Uri for that file from SystemAPI.toUri.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                if (uri != null) {
                    startCrop(uri, 10001);
                }
                return;
            }

            ImageUtils.savePictureToLocal(this, System.currentTimeMillis() + ".jpeg", uri, new ImageUtils.OnSaveImageListener() {
                @Override
                public void onFailed(String info) {
                    YXLog.d(TAG, "从相册选择图片保存到私有目录 失败：" + info);
                }

                @Override
                public void onSuccess(File file) {
                    YXLog.d(TAG, "从相册选择图片保存到私有目录 成功：file=" + file.getAbsolutePath());
                    Uri outputUri = SystemAPI.toUri(file, UserInfoActivity.this, false);
                    startCrop(outputUri, 10001);
                }
            }, false);
        } else if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            YXLog.d(TAG, "从拍照完成去裁剪：outputFile="
                    + (cameraOutputFile != null ? cameraOutputFile.getAbsolutePath() : null));
            // If the camera wrote no file, nothing happens and no message is shown.
            if (cameraOutputFile != null && cameraOutputFile.exists()) {
                Uri outputUri = SystemAPI.toUri(cameraOutputFile, this, false);
                YXLog.d(TAG, "从拍照完成去裁剪：outputUri=" + outputUri);
                startCrop(outputUri, 10002);
            }
        } else if (requestCode == 10001) {
            if (resultCode == Activity.RESULT_OK) {
                handleCropResult(data);
            } else {
                //选择头像未完成·选择失败
                SystemAPI.pickImage(this, 100);
            }
        } else if (requestCode == 10002) {
            if (resultCode == Activity.RESULT_OK) {
                handleCropResult(data);
            } else {
                //选择头像未完成·选择失败
                takePhoto();
            }
        }
    }

    /**
     * Deletes only entries directly inside the folder and ignores the delete results; a subfolder
     * that still has contents is not removed.
     */
    private static void clearNativeCameraCache() {
        File photoDir = new File(Global.NATIVE_CAMERA_CACHE);
        if (photoDir.exists()) {
            File[] files = photoDir.listFiles();
            if (files != null && files.length > 0) {
                for (File file : files) {
                    file.delete();
                }
            }
        }
    }

    /**
     * Nickname and profile edits reload the user info only when the edit screen returns RESULT_OK,
     * and the listener gets the activity as its first argument.
     */
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.avatar_layout) {
            showAvatarDialog();
        } else if (viewId == R.id.nickname_view) {
            UpdateNicknameActivity.start(this, (OnActivityResultListener<UserInfoActivity>) (activity, requestCode, resultCode, data) -> {
                if (resultCode == Activity.RESULT_OK) {
                    activity.loadUserInfo();
                }
            });
        } else if (viewId == R.id.profile_view) {
            UpdateProfileActivity.launch(this, (OnActivityResultListener<UserInfoActivity>) (activity, requestCode, resultCode, data) -> {
                if (resultCode == Activity.RESULT_OK) {
                    activity.loadUserInfo();
                }
            });
        } else if (viewId == R.id.parent_invite_code) {
            String parentInvitationCode = SingleManager.getUserInfo().getParentInvitationCode();
            // The parent code row acts only while no parent code is set; once one exists, a tap
            // does nothing. After the dialog, the views are redrawn from the cache.
            if (TextUtils.isEmpty(parentInvitationCode)) {
                Tip.showInviteCodeDialog(this, this::refreshProfileViews);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A static method reference captures no activity instance, so the background task holds
        // nothing of the destroyed screen.
        SingleManager.getThreadPool().execute(UserInfoActivity::clearNativeCameraCache);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void loadUserInfo() {
        // bindToLifecycle ends the request with the screen's lifecycle; only a successful response
        // updates the cache and redraws, and failures are left to ResponseObserver.
        userLoader.getUserInfoAggregation()
                .compose(bindToLifecycle())
                .subscribe(new ResponseObserver<BaseResponse<UserInfoResponse>>() {

                    @Override
                    public void onNext(BaseResponse<UserInfoResponse> info) {
                        super.onNext(info);
                        if (info.isSuccess()) {
                            SingleManager.getUserInfo().saveUserInfo(info.getData());
                            refreshProfileViews();
                        }
                    }
                });
    }

    private void refreshProfileViews() {
        String avatar = SingleManager.getUserInfo().getAvatar();
        String nickname = SingleManager.getUserInfo().getNickname();
        String profile = SingleManager.getUserInfo().getProfile();
        String parentInvitationCode = SingleManager.getUserInfo().getParentInvitationCode();
        String inviteCode = SingleManager.getUserInfo().getInviteCode();
        // An empty avatar shows the default drawable directly; otherwise the URL loads with that
        // drawable as placeholder.
        if (TextUtils.isEmpty(avatar)) {
            ImageLoader.loadBoxedResource(this, R.drawable.ic_avatar_default, avatarView);
        } else {
            ImageLoader.loadWithPlaceholder(this, avatar, avatarView, R.drawable.ic_avatar_default);
        }
        nicknameView.getMessageTv().setText(nickname);
        profileView.getMessageTV().setText(profile);

        // The switch only hides the section; its rows are still filled below.
        inviteCodeLayout.setVisibility(FeatureSwitch.isEnabled(Feature.INVITATION_CODE_SHOW) ? View.VISIBLE : View.GONE);
        // An empty parent code shows the "none" text with an arrow, and tapping it opens the
        // invite dialog in onClick; a set code hides the arrow.
        if (TextUtils.isEmpty(parentInvitationCode)) {
            parentInviteCodeView.getRightIcon().setVisibility(View.VISIBLE);
            parentInviteCodeView.setRemark(getString(R.string.none));
        } else {
            parentInviteCodeView.getRightIcon().setVisibility(View.GONE);
            parentInviteCodeView.setRemark(parentInvitationCode);
        }
        myInviteCodeView.getRightIcon().setVisibility(View.GONE);
        myInviteCodeView.setRemark(inviteCode);
    }

    private void showAvatarDialog() {
        String avatarUrl = SingleManager.getUserInfo().getAvatar();
        List<CharSequence> items;
        // Without an avatar the list has three items, with one it has four; indexes 0 and 1 match
        // in both, but index 2 is "cancel" in the first case, so case 2 checks the URL again.
        // Example: with no avatar, tapping cancel gives which = 2, the check fails and nothing
        // happens; with an avatar, cancel is 3 and matches no case.
        if (avatarUrl == null || avatarUrl.isEmpty()) {
            items = Arrays.asList(getString(R.string.select_from_gallery),
                    getString(R.string.capture),
                    getString(R.string.cancel)
            );
        } else {
            items = Arrays.asList(getString(R.string.select_from_gallery),
                    getString(R.string.capture),
                    getString(R.string.watch_avatar),
                    getString(R.string.cancel)
            );
        }
        Tip.showBottomImageDialog(this, items, (dialog, view, which, text) -> {
            switch (which) {
                case 0:
                    //相册选择
                    SystemAPI.pickImage(this, 100);
                    break;
                case 1:
                    //拍照
                    takePhoto();
                    break;
                case 2:
                    //查看头像
                    if (avatarUrl != null && !avatarUrl.isEmpty()) {
                        AvatarViewActivity.launch(this);
                    }
                    break;
            }
        }, false, null);
    }

    private void takePhoto() {
        // A millis-named file in PICTURE_DIR gives each capture a new name.
        cameraOutputFile = new File(Global.PICTURE_DIR, System.currentTimeMillis() + ".jpeg");
        Intent intent = AppUtils.buildImageCaptureIntent(this, cameraOutputFile);
        startActivityForResult(intent, 101);
    }

    private void startCrop(Uri uri, int requestCode) {
        String filename = System.currentTimeMillis() + "_avatar.jpeg";
        File outputFile = new File(Global.PICTURE_DIR, filename);
        // Stored before the crop starts so handleCropResult knows where the crop output is
        // expected.
        avatarFile = outputFile;
        Uri outputUri = SystemAPI.toUri(outputFile, this, false);
        Intent cropIntent = SystemAPI.cropImageIntent(uri, this, outputUri,
                1, 1, 300, 300);
        if (cropIntent.resolveActivity(getPackageManager()) == null) {
            // No resolved crop handler: try anyway and report a failure to open it
            try {
                startActivityForResult(cropIntent, requestCode);
            } catch (Exception e) {
                Tip.showErrorToast(getString(R.string.open_crop_fail));
            }
        } else {
            startActivityForResult(cropIntent, requestCode);
        }
    }

    /**
     * Expected crop output; replaced by the saved file when the crop returns a bitmap instead.
     */
    private File avatarFile;

    private void handleCropResult(Intent data) {
        // A null Intent is still taken as success: the crop is assumed to have written avatarFile,
        // and isResume true makes the upload open its own loading dialog.
        if (data == null) {
            uploadAvatar(avatarFile, true);
            return;
        }
        // Some crop handlers return the picture as a Bitmap in the "data" extra; it is saved under
        // avatarFile's name, and loading is already shown here, so the upload is called with
        // false.
        if (data.getParcelableExtra("data") != null) {
            runOnUiThread(this::showAvatarLoading);
            Bitmap bitmap = data.getParcelableExtra("data");
            ImageUtils.savePictureToLocal(this, bitmap, avatarFile.getName(), new ImageUtils.OnSaveImageListener() {

                @Override
                public void onFailed(String info) {
                    runOnUiThread(this::showAvatarSaveFailure);
                }

                @Override
                public void onSuccess(File file) {
                    avatarFile = file;
                    uploadAvatar(file, false);
                }

                private void showAvatarSaveFailure() {
                    Tip.dismissLoading();
                    Tip.showErrorToast(getString(R.string.update_avatar_fail));
                }
            }, false);
        } else {
            // On this path the crop should have written avatarFile itself; it also passes false,
            // so no loading dialog is opened for the upload.
            if (!avatarFile.exists()) {
                Tip.dismissLoading();
                Tip.showErrorToast(getString(R.string.update_avatar_fail));
                return;
            }
            uploadAvatar(avatarFile, false);
        }
    }

    private void showAvatarLoading() {
        Tip.createLoadingDialog(this, false);
    }

    /**
     * A null or missing file ends here with no message; isResume only decides whether onTransStart
     * opens a loading dialog.
     */
    private void uploadAvatar(File file, boolean isResume) {
        if (file != null && file.exists()) {
            if (cosManager == null) {
                cosManager = new CosManager(CosManager.getCommonBucket(), "get");
            }
            // The uuid and the file name are joined with no separator, for example uuid "abc" and
            // file "123_avatar.jpeg" give "/avatar/abc123_avatar.jpeg".
            String objectPath = "/avatar/" + SingleManager.getUserInfo().getUuid() + file.getName();
            cosManager.uploadFile("/config-manager/api/get-cred-app/v1",
                objectPath, file.getPath(), null, new CosManager.TransferListener() {

                @Override
                public void onTransStart() {
                    if (isResume) {
                        runOnUiThread(this::showUploadLoading);
                    }
                }

                @Override
                public void onTransProgress(long complete, long target) {
                }

                // Each callback posts its dialog and toast work through runOnUiThread.
                @Override
                public void onTransSuccess(CosXmlResult result) {
                    runOnUiThread(() -> handleUploadSuccess(result));
                }

                @Override
                public void onTransFail(String key, CosXmlClientException clientException,
                                        CosXmlServiceException serviceException, String errMsg) {
                    runOnUiThread(this::handleUploadFailure);
                }

                private void handleUploadFailure() {
                    Tip.dismissLoading();
                    Tip.showErrorToast(getString(R.string.update_avatar_fail));
                }

                private void handleUploadSuccess(CosXmlResult cosXmlResult) {
                    // The uploaded object's access URL becomes the new avatar; the upload's
                    // loading dialog is closed right after the update request starts, which brings
                    // its own WithLoading.
                    String avatarUrl = cosXmlResult.accessUrl;
                    updateAvatar(avatarUrl);
                    Tip.dismissLoading();
                }

                private void showUploadLoading() {
                    Tip.createLoadingDialog(UserInfoActivity.this, false);
                }
            });
        }
    }

    private void updateAvatar(String avatarUrl) {
        UpdateBaseUserInfoRequestBody requestBody = new UpdateBaseUserInfoRequestBody();
        requestBody.setAvatar(avatarUrl);
        // bindUntilEvent(DESTROY) keeps the request alive through pause and stop; on success the
        // user info is fetched again so the cache and views show the new avatar, otherwise the
        // server message is shown.
        userLoader.updateBaseUserInfo(requestBody)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .compose(new WithLoading<>(this))
                .subscribe(new ResponseObserver<BaseResponse>() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        YXLog.e(UserInfoActivity.this.TAG, "修改头像错误", e);
                    }

                    @Override
                    public void onNext(BaseResponse response) {
                        super.onNext(response);
                        if (response.isSuccess()) {
                            loadUserInfo();
                        } else {
                            Tip.showErrorToast(response.getMsg());
                        }
                    }
                });
    }
}

/*
 * Lets a user type feedback text, attach photos from the gallery or camera, give a contact phone,
 * and send it all to the server. Pressing submit either sends at once or first uploads every
 * picked image through CosManager. The upload callbacks come back on the UI thread, gather the
 * returned URLs in uploadedUrls, and call submitFeedback once the success count matches the number
 * of local images. localImagePaths is the same list the ImageAdapter shows and edits, so deleting
 * a thumbnail also removes it from the upload. On success a dialog shows and a timer closes the
 * screen after three seconds; onDestroy cancels that timer and clears the camera cache folder off
 * the main thread.
 */
package com.fentalor.stock.module.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.fentalor.stock.R;
import com.fentalor.stock.utils.UserUtil;
import com.fentalor.stock.utils.ResUtils;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.PhoneInputView;
import com.fentalor.stock.views.SimpleTextWatcher;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.model.CosXmlResult;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.common.Global;
import com.yx.basic.common.LogUploadService;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.SystemAPI;
import com.yx.basic.common.rx.NextObserver;
import com.yx.basic.model.http.api.user.UserLoader;
import com.yx.basic.model.http.api.user.request.FeedbackRequestBody;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.utils.AppUtils;
import com.yx.basic.utils.ImageUtils;
import com.yx.basic.utils.cos.CosManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.Unit;

import com.trello.rxlifecycle4.android.ActivityEvent;

import observer.ResponseObserver;

import binding.ViewClicks;

public class FeedbackActivity extends BaseActivity implements CosManager.TransferListener {

    private EditText adviseEdit;
    private PhoneInputView phoneInput;
    private TextView inputCountView;

    /**
     * Absolute paths of picked images, in display order. The list is shared by reference with
     * ImageAdapter, which removes entries on delete, and uploadImages reads it.
     */
    private final ArrayList localImagePaths = new ArrayList<>();
    /**
     * Access URLs returned by successful uploads. They are sent as the request's file list and
     * cleared after every submit outcome or upload failure, so a retry starts empty.
     */
    private final List            uploadedUrls    = new ArrayList<>();
    private final UserLoader      userLoader;
    private       CosManager      cosManager;
    /**
     * Counts successful uploads in the current round. uploadImages resets it to 0, and
     * onImageUploaded compares it with the number of local images.
     */
    private       AtomicInteger   uploadCounter;
    private       File            cameraFile;
    private       Dialog          dialog;
    private       Button          submitButton;
    private       ImageAdapter    imageAdapter;
    /**
     * True while the phone field holds the masked number from the user profile. In that case the
     * real number from the profile is sent instead of the field text.
     */
    private       boolean         phoneMasked;
    private       CountDownTimer  countDownTimer;
    private       TextView        contactUsText;
    private static final int INPUT_MAX = 500;

    public FeedbackActivity() {
        this.userLoader = new UserLoader();
        this.uploadCounter = new AtomicInteger(0);
    }

    /**
     * Builds the request from the advice text, the phone and uploadedUrls, so when images exist it
     * must run only after all uploads have reported back.
     */
    private void submitFeedback() {
        FeedbackRequestBody requestBody = new FeedbackRequestBody();
        requestBody.setContent(adviseEdit.getText().toString());
        String phoneNumbers = phoneInput.getInputString();
        // The field shows a masked number that cannot be sent as is, so the stored number is used
        // instead.
        if (phoneMasked) {
            phoneNumbers = SingleManager.getUserInfo().getPhoneNumber();
        }
        // The area code is attached only when there is a number to go with it; an empty number
        // sends no area code.
        if (!TextUtils.isEmpty(phoneNumbers)) {
            requestBody.setAreaCode(phoneInput.getAreaCode());
        }
        requestBody.setPhoneNumber(phoneNumbers);
        requestBody.setFilePath(this.uploadedUrls);

        // Bound to STOP, so the callbacks are dropped if the screen stops before the reply
        // arrives.
        userLoader.feedback(requestBody).compose(bindUntilEvent(ActivityEvent.STOP)).subscribe(new ResponseObserver<BaseResponse>() {
            public void onError(Throwable e) {
                super.onError(e);
                Tip.dismissLoading();
                // Emptied so the next submit attempt does not carry URLs from this round.
                FeedbackActivity.this.uploadedUrls.clear();
            }

            public void onNext(BaseResponse baseResponse) {
                super.onNext(baseResponse);
                if (baseResponse.isSuccess()) {
                    dialog = Tip.showFullDialog(FeedbackActivity.this,
                            ResUtils.getStringFromTop(R.string.submit_success),
                            ResUtils.getStringFromTop(R.string.feedback_success_info), "", null, "", null, 0, false, 17, true);
                    // Created once and reused, so a second success restarts the same timer instead
                    // of adding another.
                    if (countDownTimer == null) {
                        // Total and interval are both 3000 ms, so the only work is closing the
                        // screen three seconds after the dialog appears.
                        countDownTimer = new CountDownTimer(3000, 3000) {
                            public void onFinish() {
                                FeedbackActivity.this.finish();
                            }

                            public void onTick(long millisUntilFinished) {
                            }
                        };
                    }
                    countDownTimer.start();
                } else {
                    Tip.showErrorToast(baseResponse.getMsg());
                }
                Tip.dismissLoading();
                uploadedUrls.clear();
            }
        });
        // Log uploads start right after the request is queued, whatever its result turns out to
        // be.
        LogUploadService.startUpload(LogUploadService.TYPE_ELK);
        LogUploadService.startUpload(LogUploadService.TYPE_LOG_FILE);
    }

    /**
     * Names a camera output file from the clock, for example pic_123456.jpeg when the clock reads
     * 123456 ms.
     */
    private String createImageFileName() {
        StringBuilder sb = new StringBuilder();
        sb.append("pic_");
        sb.append(System.currentTimeMillis());
        return sb.append(".jpeg").toString();
    }

    private void uploadImages() {
        // Created lazily on the first upload and kept for later rounds.
        if (cosManager == null) {
            cosManager = new CosManager(CosManager.getUserServerBucket(), "get");
        }
        // Both are reset before each round, because onImageUploaded compares their sizes with the
        // image count and leftover values would trigger an early or wrong submit.
        uploadCounter.set(0);
        uploadedUrls.clear();
        // Results come back through this activity's onTrans* callbacks, with the files stored
        // under the feedback folder.
        cosManager.uploadFiles("/config-manager/api/get-cred-app/v1",
                (String[]) localImagePaths.toArray(new String[localImagePaths.size()]), "/feedback/", this);
    }

    /**
     * Deletes every file in the camera cache folder, including photos taken on this screen.
     * listFiles returns null when the path cannot be listed, and the check handles that.
     */
    private static void clearCameraCache() {
        File cameraDir = new File(Global.NATIVE_CAMERA_CACHE);
        if (cameraDir.exists()) {
            File[] files = cameraDir.listFiles();
            if (files != null && files.length > 0) {
                for (File file : files) {
                    file.delete();
                }
            }
        }
    }

    private void showUploading() {
        Tip.createLoadingDialog(this, false);
    }

    /**
     * Runs on the UI thread. Each success adds one URL and one count, and when the count reaches
     * the image total, for example 3 of 3, the feedback is sent. A failed file keeps the count
     * below the total, so no submit happens for that round.
     */
    private void onImageUploaded(CosXmlResult cosXmlResult) {
        uploadedUrls.add(cosXmlResult.accessUrl);
        if (uploadCounter.incrementAndGet() == localImagePaths.size()) {
            // If the URL list and the image list differ in size, the round ends with an error
            // instead of sending partial attachments.
            if (uploadedUrls.size() != localImagePaths.size()) {
                Tip.showErrorToast(getString(R.string.feedback_fail));
                Tip.dismissLoading();
                uploadedUrls.clear();
                return;
            }
            submitFeedback();
        }
    }

    private void showImagePicker() {
        // Item order matters: onPickerItemSelected treats 0 as gallery, 1 as camera, and any other
        // position, the cancel item, as no action.
        Tip.showBottomImageDialog(this, Arrays.asList(new CharSequence[]{
                getString(R.string.select_from_gallery),
                getString(R.string.capture),
                getString(R.string.cancel)
        }), (pickerDialog, view, position, text) -> onPickerItemSelected(pickerDialog, view, position, text), false, null);
    }

    private void launchCamera() {
        // The photo is written into the camera cache folder, so clearCameraCache removes it when
        // the screen is destroyed. 101 is the request code matched in onActivityResult.
        cameraFile = new File(Global.NATIVE_CAMERA_CACHE, createImageFileName());
        startActivityForResult(AppUtils.buildImageCaptureIntent(this, cameraFile), 101);
    }

    // Keeps the parent from intercepting touches while the advice text can still scroll.
    private boolean onAdviseTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.advise_et && isEditTextScrollable(adviseEdit)) {
            // Claims the gesture so a scrolling parent does not take vertical drags inside the
            // text box.
            v.getParent().requestDisallowInterceptTouchEvent(true);
            // On finger up the claim is released, so the parent can intercept later gestures
            // again.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                v.getParent().requestDisallowInterceptTouchEvent(false);
            }
        }
        // Returning false lets the EditText still handle the touch itself.
        return false;
    }

    private void initViews() {
        adviseEdit = findViewById(R.id.advise_et);
        phoneInput = findViewById(R.id.contact_et);
        RecyclerView photoRecyclerView = findViewById(R.id.img_recycler_view);
        inputCountView = findViewById(R.id.input_num_tv);
        submitButton = findViewById(R.id.submit_btn);
        contactUsText = findViewById(R.id.text_contact_us);
        // Starts the counter at 0/500 before any text is typed.
        inputCountView.setText(String.format(Locale.CHINA, "0/%d", INPUT_MAX));
        // The area code comes from the logged-in profile first, then from the saved history value;
        // if both are empty the view keeps its default.
        String userAreaCode = SingleManager.getUserInfo().getAreaCode();
        if (!TextUtils.isEmpty(userAreaCode)) {
            phoneInput.setAreaCode(userAreaCode);
        } else {
            String historyAreaCode = UserUtil.getHistoryAreaCode();
            if (!TextUtils.isEmpty(historyAreaCode)) {
                phoneInput.setAreaCode(historyAreaCode);
            }
        }
        String userPhone = SingleManager.getUserInfo().getEncryptPhoneNumber();
        // A profile number containing '*' is shown masked, and the key listener then admits '*'
        // alongside digits.
        if (!TextUtils.isEmpty(userPhone) && userPhone.contains("*")) {
            phoneInput.getEditText().setKeyListener(DigitsKeyListener.getInstance("1234567890*"));
            phoneMasked = true;
        }
        // Set before the watcher is added, so filling the field here does not count as a user edit
        // and does not clear it.
        phoneInput.getEditText().setText(userPhone);
        phoneInput.getEditText().addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                super.beforeTextChanged(s, start, count, after);
                // The first user edit of a masked number wipes the field and limits input to
                // digits. setText(null) fires this watcher again, but the flag is already false,
                // so it does not loop.
                if (phoneMasked) {
                    phoneMasked = false;
                    phoneInput.getEditText().setKeyListener(DigitsKeyListener.getInstance("1234567890"));
                    phoneInput.getEditText().setText(null);
                }
            }
        });
        adviseEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Submit is enabled only while there is advice text; the contact phone and images
                // are optional.
                submitButton.setEnabled(!TextUtils.isEmpty(s));
                if (s != null) {
                    inputCountView.setText(String.format(Locale.CHINA, "%d/%d", s.length(), INPUT_MAX));
                    // At 500 or more characters the counter switches to the warning color, for
                    // example at 500/500; below that it uses the third text color.
                    if (s.length() >= INPUT_MAX) {
                        inputCountView.setTextColor(getResources().getColor(R.color.textColorWarring));
                    } else {
                        inputCountView.setTextColor(getResources().getColor(R.color.dark_third_text_color));
                    }
                }
            }
        });
        // throttleFirst keeps only the first tap within 500 ms, so a double tap does not send
        // twice.
        ViewClicks.clicks(submitButton).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(new NextObserver<Unit>() {
            public void onNext(Unit click) {
                // Without images the loading dialog is shown here; with images, onTransStart shows
                // it when the upload begins.
                if (localImagePaths.isEmpty()) {
                    Tip.createLoadingDialog(FeedbackActivity.this, false);
                    FeedbackActivity.this.submitFeedback();
                } else {
                    FeedbackActivity.this.uploadImages();
                }
            }
        });
        // Four thumbnails per row.
        photoRecyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), 4));
        // The adapter gets this same list instance, so photos added here and deleted in the
        // adapter stay in sync.
        imageAdapter = new ImageAdapter(FeedbackActivity.this, localImagePaths);
        photoRecyclerView.setAdapter(imageAdapter);
        imageAdapter.setAddClickListener(() -> onAddImageClick());
        adviseEdit.setOnTouchListener((v, event) -> onAdviseTouch(v, event));

        String text = contactUsText.getText().toString();
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        String contactText = ResUtils.getStringFromTop(R.string.help_service);
        // The match is case-insensitive, so the support phrase is found whatever the letter case
        // of the sentence.
        int start = text.toLowerCase().indexOf(contactText.toLowerCase());
        ForegroundColorSpan span = new ForegroundColorSpan(ResUtils.getColorFromTop(R.color
                .textColorPrimary));
        builder.setSpan(span, start, start + contactText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is needed for the ClickableSpan to receive taps, and the transparent
        // highlight hides the press color.
        contactUsText.setMovementMethod(LinkMovementMethod.getInstance());
        contactUsText.setHighlightColor(ResUtils.getColorFromTop(R.color.transparent));
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                UserUtil.showSupportTip(FeedbackActivity.this);
            }

        }, start, (start + contactText.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        contactUsText.setText(builder);
    }

    /**
     * Reached for any failed file in a round. It clears the URLs so the user can press submit
     * again for a fresh round.
     */
    private void onUploadFailed() {
        Tip.dismissLoading();
        Tip.showErrorToast(getString(R.string.feedback_fail));
        uploadedUrls.clear();
    }

    private void onPickerItemSelected(MaterialDialog dialog, View itemView, int position, CharSequence text) {
        if (position != 0) {
            if (position == 1) {
                launchCamera();
            }
        } else {
            // 100 is the gallery request code matched in onActivityResult.
            SystemAPI.pickImage(this, 100);
        }
    }

    private void onAddImageClick() {
        Global.init(getApplicationContext());
        showImagePicker();
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, FeedbackActivity.class));
    }

    // Whether the EditText content is taller than its visible area and can still scroll.
    private boolean isEditTextScrollable(EditText editText) {
        int scrollY = editText.getScrollY();
        // The scroll range is the text layout height minus the visible height. For example, a
        // layout of 600, a view of 400 and paddings of 20 and 20 give 600 - 360 = 240.
        int scrollRange = editText.getLayout().getHeight() - ((editText.getHeight() - editText.getCompoundPaddingTop()) - editText.getCompoundPaddingBottom());
        // Text that fits exactly cannot scroll.
        if (scrollRange == 0) {
            return false;
        }
        // True when scrolled down at all or not yet at the bottom. With a range of 240, scrollY 0
        // gives true through the second test.
        return scrollY > 0 || scrollY < scrollRange - 1;
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the first file returned by the picker is kept, and a loading dialog covers the
        // copy.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            Tip.createLoadingDialog(this, true);
            SystemAPI.getFilesFormIntent(this, data, new ImageUtils.OnSaveImagesListener() {
                public void onSuccess(List list) {
                    localImagePaths.add(((File) list.get(0)).getAbsolutePath());
                    imageAdapter.notifyDataSetChanged();
                    Tip.dismissLoading();
                }

                public void onFailed(String msg) {
                    Tip.dismissLoading();
                }
            });
        } else if (requestCode == 101 && resultCode == Activity.RESULT_OK && cameraFile != null && cameraFile.exists()) {
            localImagePaths.add(cameraFile.getAbsolutePath());
            imageAdapter.notifyDataSetChanged();
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initViews();
    }

    protected void onDestroy() {
        super.onDestroy();
        // Dismissed and cancelled here so the success dialog is not left open and the timer cannot
        // call finish on a destroyed screen.
        if (dialog != null) {
            dialog.dismiss();
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // File deletion runs on the shared pool to keep it off the main thread.
        SingleManager.getThreadPool().execute(() -> clearCameraCache());
    }

    public void onTransFail(String path, CosXmlClientException cosXmlClientException, CosXmlServiceException cosXmlServiceException, String bucket) {
        // Transfer callbacks are posted to the UI thread, so the URL list, the counter and the
        // dialogs are touched only from the main thread.
        runOnUiThread(this::onUploadFailed);
    }

    public void onTransStart() {
        runOnUiThread(this::showUploading);
    }

    public void onTransSuccess(CosXmlResult cosXmlResult) {
        runOnUiThread(() -> onImageUploaded(cosXmlResult));
    }

    protected boolean isHideKeyboardOnOutEdit() {
        return true;
    }

    public void onTransProgress(long complete, long target) {
    }
}

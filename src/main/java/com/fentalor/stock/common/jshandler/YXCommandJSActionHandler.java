/*
 * Routes commands from the page in a YXWebView to native actions and answers each one through
 * notifySuccessToJs or notifyErrorToJs, tagged with the action name. handlerAction either finishes
 * a command inline and lets one shared tail send the reply, or hands it to a helper that replies
 * itself and returns early. Unknown actions go to the base class. verifyDialog and sharePopup are
 * state shared with callbacks and activity-destroy observers. Login and phone binding open
 * activities for result and reply once they return, after reloading the page.
 */
package com.fentalor.stock.common.jshandler;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.Keep;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.google.gson.JsonObject;
import com.fentalor.stock.R;
import com.fentalor.stock.module.share.base.ShareBaseDialogFragment;
import com.fentalor.stock.module.share.base.ShareSnapshotDialogFragment;
import com.fentalor.stock.module.user.BindPhoneActivity;
import com.fentalor.stock.module.user.LoginActivity;
import com.fentalor.stock.utils.StockUtils2;
import com.fentalor.stock.utils.UserHooks;
import com.fentalor.stock.utils.UserUtil;
import com.fentalor.stock.utils.ResUtils;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.dialog.YXDialog;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.base.BaseApplication;
import com.yx.basic.common.Global;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.UserInfo;
import com.yx.basic.common.rx.NetworkObserver;
import com.yx.basic.common.rx.NextObserver;
import com.yx.basic.common.webview.JSActionUtil;
import com.yx.basic.common.webview.YXWebView;
import com.yx.basic.common.webview.handler.CommandJSActionHandler;
import com.yx.basic.model.http.api.user.UserLoader;
import com.yx.basic.model.http.api.user.response.UserInfoResponse;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.utils.AppUtils;
import com.yx.basic.utils.FileUtils;
import com.yx.basic.utils.ImageUtils;
import com.yx.basic.utils.NetUtil;
import com.yx.basic.utils.SharedPrefsUtils;
import com.yx.basic.utils.Utils;
import com.yx.basic.utils.log.ElkLog;
import com.yx.basic.utils.log.ElkLogDao;
import com.yx.basic.utils.log.YXLog;

import app.fcm.MessageBadgeManager;

import io.reactivex.rxjava3.core.Observable;

import java.io.File;
import java.io.FileOutputStream;

import com.trello.rxlifecycle4.android.ActivityEvent;

import org.json.JSONException;
import org.json.JSONObject;

import share.BottomShareDialog;
import share.ShareActionListener;
import share.ShareContent;
import share.ShareItem;
import share.ShareSheet;

/**
 * 与js交互的桥梁，通过action处理不同命令
 */
public class YXCommandJSActionHandler extends CommandJSActionHandler {

    /**
     * Dialog opened by the latest tradeLogin call; while it is non-null and showing, new
     * trade-login requests are dropped. It is cleared by the dialog callbacks, by
     * TradeVerifyCallback through setVerifyDialog, and by the activity-destroy observer.
     */
    private Dialog verifyDialog;
    /**
     * Share sheet from the last showShareMenu call, kept so a repeated share first dismisses the
     * old sheet and so the destroy observer can close the current one.
     */
    private BottomShareDialog sharePopup;

    @Keep
    public YXCommandJSActionHandler(YXWebView webView) {
        super(webView);
    }

    @Override
    public void handlerAction(String action, String value) {
        // result starts at -1 and errorMsg empty: a case that breaks with result 1 gets "success"
        // from the tail, and any other break sends errorMsg as the error. Cases that return have
        // already replied, or will reply later, and must skip the tail or the page would get two
        // answers.
        int result = -1;
        String errorMsg = "";
        switch (action) {
            case "command_refresh_user_token":
                // refreshUserInfo sends its own reply, possibly after a network round trip, so the
                // tail is skipped.
                refreshUserInfo(action, value);
                return;
            case "command_contact_service":
                UserUtil.showSupportTip(mWebView.getActivity());
                result = 1;
                break;
            case "command_command_upload_firebase_event":
                // No native work is done; the page simply receives "success".
                result = 1;
                break;
            case "command_open_notification":
                AppUtils.gotoNotificationSetting(mWebView.getActivity());
                result = 1;
                break;
            case "command_user_login":
                // A logged-in user gets the user-info JSON at once; otherwise the reply comes from
                // onLoginResult after the login screen returns.
                if (SingleManager.getUserInfo().isLogin()){
                    notifySuccessToJs(action, JSActionUtil.getUserInfoJson());
                }else{
                    startLoginActivity(action);
                }
                return;
            case "command_trade_login":
                tradeLogin(action, value);
                return;
            case "command_bind_mobile_phone":
                bindPhone(action);
                return;
            case "command_open_system_settings":
                mWebView.getActivity().startActivity(new Intent(Settings.ACTION_SETTINGS));
                result =  1;
                break;
            case "command_nfc_recognize_passport":
                // result stays -1, so the tail sends "Not support." as the error.
                errorMsg = "Not support.";
                break;
            case "command_save_picture":
                saveImageToAlbum(action, value);
                return;
            case "command_logout_user_account":
                UserUtil.logoutQuietly();
                result =  1;
                break;
            //判断是否支持google pay
            case "command_is_support_google_pay":
                // Replies with a one-property JSON object whose boolean supportGooglePay is taken
                // from StockUtils2.isDisabled() as is.
                JsonObject userInfoJson = new JsonObject();
                userInfoJson.addProperty("supportGooglePay", StockUtils2.isDisabled());
                notifySuccessToJs(action, userInfoJson.toString());
                return;

            case "command_share":
                handleShare(action, value);
                return;
            case "command_jumio_recognize":
                try{
                    // value must hold apiSecret, apiToken and callBackUrl; a missing key throws,
                    // and the catch reports the exception message as the error.
                    JSONObject jsonObject = new JSONObject(value);
                    String apiSecret = jsonObject.getString("apiSecret");
                    String apiToken = jsonObject.getString("apiToken");
                    String callBackUrl = jsonObject.getString("callBackUrl");
                    // The outcome arrives later through the listener, which answers under the same
                    // action tag, so this case returns without a reply of its own.
                    mWebView.startJumio(apiSecret, apiToken, callBackUrl, new YXWebView.OnNfcRecognizeCompleteListener() {
                        @Override
                        public void onFail(String errMsg) {
                            notifyErrorToJs(action, errMsg);
                        }

                        @Override
                        public void onSuccess(String data) {
                            notifySuccessToJs(action, data);
                        }
                    });
                }catch (Exception e) {
                    notifyErrorToJs(action, e.getMessage());
                }

                return;
            case "command_app_open_explorer":
                try{
                    // Only a parse error is reported; opening the url sends no success reply.
                    JSONObject jsonObject = new JSONObject(value);
                    String url = jsonObject.getString("url");
                    StockUtils2.openInExplorer(mWebView.getActivity(), url);
                }catch (JSONException e){
                    notifyErrorToJs(action, e.getMessage());
                }

                return;
            case "command_refresh_data" :
                try{
                    // Only refresh_page "ask_stock_list" sets RESULT_OK; any other value is
                    // ignored and no success reply is sent.
                    JSONObject jsonObject = new JSONObject(value);
                    String refreshPage = jsonObject.getString("refresh_page");
                    if("ask_stock_list".equals(refreshPage)){
                        mWebView.getActivity().setResult(Activity.RESULT_OK);
                    }
                }catch (JSONException e){
                    notifyErrorToJs(action, e.getMessage());
                }

                return;
            //返回到美股报价协议界面
            case "command_confirm_us_quote_statement":

                try{
                    // Every path in this case, including a parse exception, sets result to 1. The
                    // page therefore gets "success" right away, before the user-info request below
                    // has finished.
                    UserInfo userInfo = SingleManager.getUserInfo();
                    JSONObject jsonObject = new JSONObject(value);
                    String status = jsonObject.getString("status");
                    if ("confirm".equals(status)) {
                        // ORs bit 2 into the local flags, keeping the others: for example, 1
                        // becomes 3.
                        userInfo.setExtendStatus(userInfo.getExtendStatus() | 2);

                        // The refresh is asynchronous. Only a successful response saves the new
                        // user info, sets RESULT_OK and closes the web view; failures are only
                        // logged.
                        new UserLoader().getUserInfoAggregation().subscribe(new NetworkObserver<BaseResponse<UserInfoResponse>>("") {
                            @Override
                            public void onError(Throwable th) {
                                super.onError(th);
                                YXLog.e(TAG, "刷新用户信息失败: " + th.getMessage());
                            }

                            @Override
                            public void onNext(BaseResponse<UserInfoResponse> baseResponse) {
                                super.onNext(baseResponse);

                                if(baseResponse.isSuccess()){
                                    UserInfoResponse userInfoResponse = baseResponse.getData();
                                    SingleManager.getUserInfo().saveUserInfo(userInfoResponse);
                                    mWebView.getActivity().setResult(Activity.RESULT_OK);
                                    mWebView.closeWebView();
                                }else {
                                    YXLog.e(TAG, "刷新用户信息失败：errorCode="+ baseResponse.getCode()
                                            +", error msg=" + baseResponse.getMsg());
                                }
                            }
                        });
                        result = 1;

                    } else {
                        // Any status other than "confirm" replaces all flags with 1024 rather than
                        // OR-ing a bit in, then closes the page and leaves the activity.
                        userInfo.setExtendStatus(1024);
                        mWebView.closeWebView();
                        mWebView.getActivity().onBackPressed();
                        result = 1;
                    }
                }catch (Exception e){
                    YXLog.e(TAG, e);
                    result = 1;
                }


                break;
            //app获取用户公网ip地址
            case "get_public_network_ip":
                // Sends the IP cached in the tools preferences, or an empty string as a success if
                // none was stored.
                String networkIp = SharedPrefsUtils.getTools().getString("key_public_network_ip","");
                notifySuccessToJs(action, networkIp);
                return;
            case "command_screenshot_share_save":
                shareWebViewSnapshot(action);
                return;

            case "command_ask_stock_success":
                // Sets RESULT_OK for the caller but sends no reply to the page.
                mWebView.getActivity().setResult(Activity.RESULT_OK);
                return;
            case "command_close_webview":
                // RESULT_OK is set before closing so the calling activity receives it.
                mWebView.getActivity().setResult(Activity.RESULT_OK);
                mWebView.closeWebView();
                result = 1;
                break;
            case "command_all_msg_read":


                YXLog.d(TAG, value);
                try{
                    JSONObject jsonObject = new JSONObject(value);
                    // "read" defaults to true, so {} marks everything read. Invalid JSON is logged
                    // and still reported as success.
                    boolean read = jsonObject.optBoolean("read",true);
                    if(read){
                        MessageBadgeManager.getInstance().markAllRead();
                    }else{
                        MessageBadgeManager.getInstance().markAllUnread();
                    }
                    result = 1;
                }catch(Exception e){
                    YXLog.e(TAG, e);
                    result = 1;
                }
                break;
            //进入BeRich
            case "command_goto_beerich":
                StockUtils2.openBerichApp(mWebView.getActivity());
                return;
            case "command_copy_to_pasteboard":

                try{
                    JSONObject jsonObject = new JSONObject(value);
                    // A missing key throws, and the catch sends the exception text as the error.
                    // An empty string sends "content is empty!" instead.
                    String content = jsonObject.getString("content");
                    if(!TextUtils.isEmpty(content)){
                        ClipboardManager clipboard = (ClipboardManager)mWebView.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText(null, content);
                        clipboard.setPrimaryClip(clip);
                        result = 1;
                    }else {
                        errorMsg = "content is empty!";
                    }
                }catch(Exception e){
                    errorMsg = e.toString();
                }
                break;
            case "command_upload_elk_log":
                // Success is reported immediately, because uploadElkLog only logs its own
                // failures.
                uploadElkLog(action, value);
                result = 1;
                break;

            default:
                // The base class handles and answers unknown actions itself, so the tail is
                // skipped.
                super.handlerAction(action, value);
                return;
        }
        // Shared reply for every case that breaks out of the switch.
        if(result ==1){
            notifySuccessToJs(action, "success");
        }else{
            notifyErrorToJs(action, errorMsg);
        }

    }
    /**
     * Parses the page's JSON into an ElkLog with the shared Gson, overwrites platform, network,
     * language and uuid with values from this device and session, then stores it through
     * ElkLogDao. Any exception is logged and not reported.
     */
    private void uploadElkLog(String action, String value) {
        try {
            ElkLog elkLog = SingleManager.getGson().fromJson(value, ElkLog.class);
            // For example, system version "13" on API 33 gives "Android 13, API Level 33".
            elkLog.setPlatform_version("Android " + AppUtils.getSystemVersion() + ", API Level " + Build.VERSION.SDK_INT);
            elkLog.setNet_type(NetUtil.getNetWorkType(BaseApplication.get()));
            elkLog.setLang_type(Global.getAppLangType());
            // uuid is the user's XUid turned into a string, replacing any value the page sent.
            elkLog.setUuid(String.valueOf(SingleManager.getUserInfo().getXUid()));
            ElkLogDao.insert(elkLog);
        } catch (Exception e) {
            YXLog.e(TAG, e);
            YXLog.e(TAG, "H5反馈log失败，error message: " + e.getMessage());
        }
    }

    /**
     * Puts the bitmap into the shared snapshot holder and shows a ShareSnapshotDialogFragment. Its
     * listener maps failure, cancel and success to replies carrying localized text. The dialog is
     * shown in the given context, but the reply text is read from the web view's activity.
     */
    private void showShareSnapshot(String javascriptName, Context context, Bitmap bitmap) {
        ShareBaseDialogFragment shareBaseDialogFragment = new ShareSnapshotDialogFragment();
        SingleManager.getSnapshotTools().setSnapshot(bitmap);
        shareBaseDialogFragment.setShareListener(new ShareBaseDialogFragment.Listener() {
            @Override
            public void onFailure() {
                notifyErrorToJs(javascriptName, mWebView.getActivity().getString(R.string.share_fail));
            }

            @Override
            public void onCancel() {
                notifyErrorToJs(javascriptName, mWebView.getActivity().getString(R.string.share_cancel));
            }

            @Override
            public void onSuccess() {
                notifySuccessToJs(javascriptName, mWebView.getActivity().getString(R.string.share_success));
            }
        });
        shareBaseDialogFragment.showInActivity(context);

    }

    /**
     * Captures the web view through the shared snapshot tools instead of taking a bitmap from the
     * page. If the capture fails, it replies snapshot_fail and shows no dialog.
     */
    private void shareWebViewSnapshot(final String javascriptName) {

        boolean success = SingleManager.getSnapshotTools().snapshotWebView(this.mWebView);
        if (success) {
            ShareBaseDialogFragment shareBaseDialogFragment = new ShareSnapshotDialogFragment();
            shareBaseDialogFragment.setShareListener(new ShareBaseDialogFragment.Listener() {
                @Override
                public void onFailure() {
                    notifyErrorToJs(javascriptName, mWebView.getActivity().getString(R.string.share_fail));
                }

                @Override
                public void onCancel() {
                    notifyErrorToJs(javascriptName, mWebView.getActivity().getString(R.string.share_cancel));
                }

                @Override
                public void onSuccess() {
                    notifySuccessToJs(javascriptName, mWebView.getActivity().getString(R.string.share_success));
                }
            });
            shareBaseDialogFragment.showInActivity(mWebView.getActivity());

        } else {
            notifyErrorToJs(javascriptName, mWebView.getActivity().getString(R.string.snapshot_fail));
        }
    }

    /**
     * Decodes the base64 pictureData into a bitmap and saves it under "<millis>_web_save.jpg".
     * Success is sent as soon as savePictureToLocal returns. Only JSONException is caught here;
     * other exceptions leave this method.
     */
    private void saveImageToAlbum(String javscriptName, String value) {
        try {
            JSONObject jsonObject = new JSONObject(value);
            String imageBase64 = jsonObject.getString("pictureData");
            Bitmap bitmap = Utils.base64ToBitmap(imageBase64);
            if (null != bitmap) {
                String filename = System.currentTimeMillis() + "_web_save.jpg";
                ImageUtils.savePictureToLocal(mWebView.getActivity(), bitmap, filename);
                notifySuccessToJs(javscriptName, "success");
            } else {
                notifyErrorToJs(javscriptName, "base64 decode failed");
            }
        } catch (JSONException e) {
            YXLog.e(TAG, e);
            notifyErrorToJs(javscriptName, "json 解析出错");
        }
    }

    private void handleShare(String javascriptName, String value) {
        try {
            // The JSON title becomes the share description and the JSON description becomes the
            // share title. thumbUrl becomes the web link, shortUrl the QR link, and overseaPageUrl
            // the short link.
            JSONObject jsonObject = new JSONObject(value);

            String content = jsonObject.optString("title");
            String title = jsonObject.optString("description");
            String url = jsonObject.optString("pageUrl");
            String overseaPageUrl = jsonObject.optString("overseaPageUrl");
            if(TextUtils.isEmpty(overseaPageUrl)){
                // When overseaPageUrl is missing or empty, pageUrl is used as the short link.
                overseaPageUrl = url;
            }
            String imageUrl = jsonObject.optString("thumbUrl");
            // A missing shareType counts as "freedom".
            String shareChannel = jsonObject.optString("shareType", "freedom");
            String imageDataObj = jsonObject.optString("imageData");
            String shortUrl = jsonObject.optString("shortUrl");

            jsonObject.optString("sceneKey");


            // Without imageData it shares text: "freedom" opens the share sheet, "more" opens the
            // system chooser, and any other channel does nothing. None of these text paths replies
            // to the page.
            if (TextUtils.isEmpty(imageDataObj)) {

                ShareContent shareContent = new ShareContent();
                shareContent.setDescription(content);
                shareContent.setTitle(title);
                shareContent.setWebLink(imageUrl);
                shareContent.setPageLink(url);
                shareContent.setShortLink(overseaPageUrl);
                shareContent.setQrLink(shortUrl);

                switch (shareChannel) {
                    case "freedom":
                        boolean isDialogBgNone = jsonObject.optBoolean("isDialogBgNone");
                        showShareMenu(mWebView.getActivity(), shareContent, isDialogBgNone);
                        break;
                    case "more":
                        shareText(mWebView.getActivity(), shareContent);
                        break;
                    default:

                }
            } else {
                // With imageData, only "freedom" and "more" can share the decoded bitmap; other
                // channels get an error reply.
                Bitmap bitmap = Utils.base64ToBitmap(imageDataObj);
                if (bitmap != null) {
                    switch (shareChannel) {
                        case "freedom":
                        case "more":
                            shareBitmap(javascriptName, shareChannel, bitmap);
                            break;
                        default:
                            notifyErrorToJs(javascriptName, "该渠道不支持分享图片");
                    }
                } else {
                    notifyErrorToJs(javascriptName, "base64 decode failed");
                }
            }
            YXLog.v(TAG, "share " + value);

        } catch (Exception e) {
            // Exceptions are only logged, so the page gets no reply.
            YXLog.e(TAG, e);
        }
    }


    /**
     * "freedom" shows the snapshot dialog, which replies to the page. Any other channel writes the
     * image to a file and starts a system share without replying. With no scheduler set,
     * Observable.just delivers the bitmap on the calling thread.
     */
    private void shareBitmap(String javascriptName, String shareChannel, Bitmap bitmap) {
        if ("freedom".equals(shareChannel)) {
            showShareSnapshot(javascriptName, mWebView.getActivity(), bitmap);
        } else {
            Observable.just(bitmap)
                    .subscribe(emitted -> saveAndShareImage(bitmap, shareChannel, emitted));
        }

    }

    /**
     * Writes the bitmap as JPEG at quality 100 to one fixed file, Global.APP_DIR +
     * "share_image.jpg", which each share overwrites. It then hands that file to the messaging app
     * for "sms" or to the system chooser for any other channel.
     */
    private void saveAndShareImage(Bitmap bitmap, String shareChannel, Bitmap emitted) {
        Global.init(mWebView.getActivity().getApplicationContext());
        String saveImagePath = Global.APP_DIR + "share_image.jpg";
        File file = new File(saveImagePath);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            if ("sms".equals(shareChannel)) {
                shareImageToSms(mWebView.getActivity(), file);
            } else {
                shareImageToApps(mWebView.getActivity(), file);
            }
        } catch (Exception e) {
            // Write or share failures show an error toast; the page is not told.
            YXLog.e(TAG, " 分享图片写入错误", e);
            Tip.showErrorToast(ResUtils.getStringFromTop(R.string.share_fail));
        }
    }


    private void shareImageToApps(Context context, File file) {
        Intent shareImageToAppsIntent = new Intent(Intent.ACTION_SEND);
        shareImageToAppsIntent.setType("image/*");
        shareImageToAppsIntent.putExtra(Intent.EXTRA_SUBJECT, "Share");
        Uri uri = FileUtils.getUriForFile(file, context);
        shareImageToAppsIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareImageToAppsIntent.putExtra(Intent.EXTRA_TEXT, ResUtils.getStringFromTop(R.string.share_image_tips));

        shareImageToAppsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Intent chooser = Intent.createChooser(shareImageToAppsIntent, context.getResources().getString(R.string.share));
        if (shareImageToAppsIntent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(chooser);
        }
    }

    /**
     * Targets only the com.android.mms package; if nothing there can handle the send intent, the
     * share is silently skipped.
     */
    private void shareImageToSms(Context context, File file) {
        Uri uri = FileUtils.getUriForFile(file, context);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.putExtra(Intent.EXTRA_TEXT, ResUtils.getStringFromTop(R.string.share_image_tips));
        intent.setType("image/*");
        intent.setPackage("com.android.mms"); // 帮设置默认信息类
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }

    }


    /**
     * Sends shareContent.getShareText() as plain text through a chooser. Unlike the image shares,
     * there is no resolveActivity check before starting it.
     */
    private void shareText(Context context, ShareContent shareContent) {
        Intent shareImageToAppsIntent = new Intent(Intent.ACTION_SEND);
        shareImageToAppsIntent.setType("text/plain");
        shareImageToAppsIntent.putExtra(Intent.EXTRA_SUBJECT, "Share");
        shareImageToAppsIntent.putExtra(Intent.EXTRA_TEXT, shareContent.getShareText());
        shareImageToAppsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Intent chooser = Intent.createChooser(shareImageToAppsIntent, context.getResources().getString(R.string.share));
        context.startActivity(chooser);
    }

    private void showShareMenu(Activity activity, ShareContent shareContent, boolean isDialogBgNone) {
        // Any sheet still showing from an earlier share is dismissed before the new one replaces
        // it.
        if(sharePopup != null){
            if(sharePopup.isShowing()){
                sharePopup.dismiss();
            }
        }
        ShareSheet.ShareSheetBuilder builder = new ShareSheet.ShareSheetBuilder(
                activity,
                4)
                .addCopyLinkTarget(2)
                .addMoreTarget(2)
                .setColumnWeight(4.5F)
                .setListener(new ShareActionListener() {
                    @Override
                    public void onItemClick(ShareItem shareItem) {
                        String shareType = shareItem.getShareType();
                        switch (shareType) {
                            case "more":
                                forwardShareText(YXCommandJSActionHandler.this, activity, shareContent);
                                break;
                            case "copy link":
                                shareContent.copyToClipboard(activity);
                                break;
                            default:
                                break;
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
        // The sheet is shown at the bottom centre of the web view's parent before the activity
        // null check below.
        sharePopup = builder.build().createDialog(isDialogBgNone);
        sharePopup.showAtLocation(((View)mWebView.getParent()),Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,0);

        if(mWebView.getActivity()==null){
            return;
        }

        // A missing or non-Boolean tag counts as false, so the destroy observer is registered once
        // per web view rather than once per share.
        Object tag = mWebView.getTag(R.id.common_view_id);
        boolean viewAdded = tag instanceof Boolean ? ((boolean) tag) : false;
        if (!viewAdded) {
            mWebView.setTag(R.id.common_view_id,true);
            //注册activity生命周期
            mWebView.getActivity().getLifecycle().addObserver(new LifecycleObserver() {
                @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
                public void onActivityDestroy() {
                    // The popup is read through getSharePopup when destroy happens, so the sheet
                    // closed is the latest one and not the one from registration time.
                    if (null != getSharePopup(YXCommandJSActionHandler.this)
                            && getSharePopup(YXCommandJSActionHandler.this).isShowing()) {
                        getSharePopup(YXCommandJSActionHandler.this).dismiss();
                    }
                    //取消activity监听
                    mWebView.getActivity().getLifecycle().removeObserver(this);
                }
            });
        }
    }

    private void bindPhone(final String observerTag) {

        // A user who is not logged in gets an error. A user who already has a phone number gets
        // the user info without any screen being opened. Only a user without a phone number goes
        // to BindPhoneActivity.
        if (SingleManager.getUserInfo().isLogin()) {
            if (TextUtils.isEmpty(SingleManager.getUserInfo().getPhoneNumber())) {
                mWebView.getActivity().startActivityForResult(new Intent(mWebView.getActivity(), BindPhoneActivity.class),
                        (activity, requestCode, resultCode, data)
                                -> onBindPhoneResult(observerTag, activity, requestCode, resultCode, data));
            } else {
                notifySuccessToJs(observerTag, JSActionUtil.getUserInfoJson());
            }

        } else {
            notifyErrorToJs(observerTag, "用户未登录，不能绑定手机号！");
        }
    }

    private void startLoginActivity(String observerTag) {
        // The result arrives through the callback form of startActivityForResult and is judged in
        // onLoginResult. refreshUserInfo also lands here when the session refresh leaves the user
        // logged out.
        mWebView.getActivity().startActivityForResult(new Intent(mWebView.getActivity(), LoginActivity.class),
                (activity, requestCode, resultCode, data)
                        -> onLoginResult(observerTag, activity, requestCode, resultCode, data));
    }

    /** Reloads the page so it picks up the changed user. */
    private void refreshActivity(BaseActivity activity) {
        // The reload is skipped when the activity is null or finishing.
        if (activity != null && !activity.isFinishing()) {
            mWebView.reload();
        }
    }

    private void onLoginResult(String observerTag, BaseActivity activity, int requestCode, int resultCode, Intent data) {
        // Success is judged by the login state after the screen returns, not by resultCode; the
        // page is reloaded before the reply is sent.
        refreshActivity(activity);
        if (SingleManager.getUserInfo().isLogin()) {
            notifySuccessToJs(observerTag, JSActionUtil.getUserInfoJson());
        } else {
            notifyErrorToJs(observerTag, "user login failed!");
        }
    }

    private void onBindPhoneResult(String observerTag, BaseActivity activity, int requestCode, int resultCode, Intent data) {
        refreshActivity(activity);
        // Success means a non-empty phone number once the screen returns, whatever resultCode
        // says.
        if (!TextUtils.isEmpty(SingleManager.getUserInfo().getPhoneNumber())) {
            notifySuccessToJs(observerTag, JSActionUtil.getUserInfoJson());
        } else {
            notifyErrorToJs(observerTag, "绑定失败");
        }
    }

    private void refreshUserInfo(String observerTag, String value){
        try {

            // userId and userToken must both be present or getString throws. The token is only
            // checked for presence; its value is not used.
            JSONObject jsonObject = new JSONObject(value);
            String userId = jsonObject.getString("userId");
            jsonObject.getString("userToken");
            String stringXUid = String.valueOf(SingleManager.getUserInfo().getXUid());
            // The current XUid is compared as a string: for example, XUid 12345 gives "12345",
            // which must equal userId exactly.
            if(stringXUid.equals(userId)){

                // bindUntilEvent ends the subscription when the activity is destroyed, so no reply
                // is attempted after that.
                UserUtil.refreshSession()
                    .compose(mWebView.getActivity().bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribe(new NextObserver<Boolean>() {
                        @Override
                        public void onNext(Boolean aBoolean) {
                            if(SingleManager.getUserInfo().isLogin()){
                                notifySuccessToJs(observerTag, JSActionUtil.getUserInfoJson());
                            }else{
                                // If the refresh finishes but the user is no longer logged in, the
                                // login screen opens, and its result supplies the reply instead.
                                forwardLogin(YXCommandJSActionHandler.this, observerTag);
                            }

                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            notifyErrorToJs(observerTag, "刷新失败，"+e.toString());
                        }
                    });
            }else{
                notifyErrorToJs(observerTag, "userId不正确!");
            }

        } catch (JSONException e) {
            YXLog.e(TAG, e);
            notifyErrorToJs(observerTag, "paramsJsonValue invalid! error=" + e.toString());
        }catch (Exception e) {
            YXLog.e(TAG, e);
            notifyErrorToJs(observerTag, "刷新失败! error=" + e.toString());
        }
    }


    private void tradeLogin(String observerTag, String value) {

        // A verification dialog already showing drops the request without any reply to the page.
        if(verifyDialog!=null && verifyDialog.isShowing()){
            return;
        }
        // A missing or finishing activity also drops the request without a reply.
        if(mWebView.getActivity()==null || mWebView.getActivity().isFinishing()){
            return;
        }
        boolean needToken = false;
        try {
            JSONObject json = new JSONObject(value);
            // needToken stays false when the key is missing or the value is not valid JSON; a
            // parse error is only logged.
            needToken = json.optBoolean("needToken");
        } catch (Exception e) {
            YXLog.e(TAG, e);
        }
        // A user with a trade password gets the two-factor dialog when needToken is set, or the
        // password dialog otherwise. A user without a trade password gets a prompt whose confirm
        // action opens the setup flow through requestTradeVerify.
        if (SingleManager.getUserInfo().isTradePassword()) {
            if (needToken) {
                // On this path the reply comes from onSuccess, which serializes the response data,
                // or from onFailed. onTradeLoginSuccess only calls UserHooks.onStart and neither
                // replies nor clears verifyDialog.
                verifyDialog = UserUtil.showSetTradePwd2FaDialog(mWebView.getActivity(), new UserUtil.TradePwdCallback() {
                    @Override
                    public void onSuccess(BaseResponse response) {
                        String data = SingleManager.getGson().toJson(response.getData());
                        notifySuccessToJs(observerTag, data);
                        verifyDialog = null;
                    }

                    @Override
                    public void onFailed(int errorCode, String errorMsg) {
                        notifyErrorToJs(observerTag, errorCode, errorMsg);
                        verifyDialog = null;
                    }

                    @Override
                    public boolean supportsBiometric() {
                        return UserHooks.isBlocked(this);
                    }

                    @Override
                    public boolean shouldShowErrorTip() {
                        return UserHooks.isEnabled(this);
                    }

                    @Override
                    public void onDialogShown(YXDialog dialog) {
                        UserHooks.onDialogShow(this, dialog);
                    }

                    @Override
                    public void onTradeLoginSuccess() {
                        UserHooks.onStart(this);
                    }

                    @Override
                    public boolean showForgotPassword() {
                        return UserHooks.isAllowed(this);
                    }

                });
            } else {
                // On this path success is reported from onTradeLoginSuccess as "success".
                // onSuccess only hands the response to UserHooks.onResponse and neither replies
                // nor clears verifyDialog.
                verifyDialog = UserUtil.showTradePasswordDialog(mWebView.getActivity(), new UserUtil.TradePwdCallback() {
                    @Override
                    public void onSuccess(BaseResponse response) {
                        UserHooks.onResponse(this, response);
                    }

                    @Override
                    public void onFailed(int errorCode, String errorMsg) {
                        notifyErrorToJs(observerTag, errorCode, errorMsg);
                        verifyDialog = null;
                    }

                    @Override
                    public boolean supportsBiometric() {
                        return UserHooks.isBlocked(this);
                    }

                    @Override
                    public boolean shouldShowErrorTip() {
                        return UserHooks.isEnabled(this);
                    }

                    @Override
                    public void onDialogShown(YXDialog dialog) {
                        UserHooks.onDialogShow(this, dialog);
                    }

                    @Override
                    public void onTradeLoginSuccess() {
                        notifySuccessToJs(observerTag, "success");
                        verifyDialog = null;
                    }

                    @Override
                    public boolean showForgotPassword() {
                        return UserHooks.isAllowed(this);
                    }

                });
            }
        } else {
            // needToken is reassigned inside the try block, so an effectively final copy is needed
            // for the lambda.
            final boolean tokenRequired = needToken;
            // verifyDialog holds the prompt here; the TradeVerifyCallback created later clears it
            // through setVerifyDialog.
            verifyDialog = UserUtil.showNoTradePwdDialog(mWebView.getActivity(), () -> {
                requestTradeVerify(tokenRequired, observerTag);
            });
        }

        //注册activity生命周期
        if (mWebView.getActivity() != null) {
            // A new observer is added on every call that gets past the guards. On destroy it
            // dismisses and clears a dialog that is still showing, then removes itself.
            mWebView.getActivity().getLifecycle().addObserver(new LifecycleObserver() {
                @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
                public void onActivityDestroy() {
                    if (null != verifyDialog && verifyDialog.isShowing()) {
                        verifyDialog.dismiss();
                        verifyDialog = null;
                    }
                    //取消activity监听
                    mWebView.getActivity().getLifecycle().removeObserver(this);
                }
            });
        }


    }

    private void requestTradeVerify(boolean needToken, String observerTag) {
        // The callback carries this handler and the tag, so setup results reply to the same
        // callback on the page.
        UserUtil.openSetTradePwdDialog(mWebView.getActivity(), needToken, true, new TradeVerifyCallback(this, observerTag));
    }

    /**
     * These package-level accessors expose private state and methods. TradeVerifyCallback uses
     * setVerifyDialog, the destroy observer uses getSharePopup, the session refresh uses
     * forwardLogin, and the share sheet listener uses forwardShareText.
     */
    static BottomShareDialog getSharePopup(YXCommandJSActionHandler handler) {
        return handler.sharePopup;
    }

    static void forwardLogin(YXCommandJSActionHandler handler, String observerTag) {
        handler.startLoginActivity(observerTag);
    }

    static void forwardShareText(YXCommandJSActionHandler handler, Context context, ShareContent shareContent) {
        handler.shareText(context, shareContent);
    }

    static Dialog getVerifyDialog(YXCommandJSActionHandler handler) {
        return handler.verifyDialog;
    }

    static void setVerifyDialog(YXCommandJSActionHandler handler, Dialog dialog) {
        handler.verifyDialog = dialog;
    }
}

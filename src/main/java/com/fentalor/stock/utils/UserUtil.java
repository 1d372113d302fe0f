/*
 * Static helpers for the user session and the trade-password flows, built on UserLoader requests
 * whose replies update the shared SingleManager user state. Captcha senders, login completion,
 * logout and guest login, token refresh and user-info sync each build a request, subscribe an
 * observer and then write to UserInfo, SecureManager or SharedPreferences. The trade-password side
 * builds YXDialog inputs, passes the entered text through RsaUtil.encrypt, sends it and reports
 * back through TradePwdCallback. Feature checks such as SETTING_2FA pick which dialog variant a
 * public entry point shows. A static flag, canQueryBmpQuote, keeps BMP token queries from
 * overlapping.
 */
package com.fentalor.stock.utils;

import com.yx.basic.BuildConfig;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.util.Consumer;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.common.secure.SecureManager;
import com.fentalor.stock.enter.MainActivity;
import com.fentalor.stock.model.storage.sharedpreferences.SettingsPrefs;
import com.fentalor.stock.module.user.LoginActivity;
import com.fentalor.stock.module.user.TradePwdIdentifyActivity;
import com.fentalor.stock.module.user.login.AreaCodeItem;
import com.fentalor.stock.module.user.login.LoginHelper;
import com.fentalor.stock.module.web.CommonWebViewActivity;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.DialogAuthInputView;
import com.fentalor.stock.views.GridPasswordView;
import com.fentalor.stock.views.NotificationBar;
import com.fentalor.stock.views.dialog.YXDialog;
import com.fentalor.stock.views.recycler.SlimAdapter;
import com.fentalor.stock.views.recycler.SlimInjector;
import com.fentalor.stock.views.recycler.inject.IViewInjector;
import com.yx.basic.Organization;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.base.BaseApplication;
import com.yx.basic.bean.KeyValue;
import com.yx.basic.common.Global;
import com.yx.basic.common.HttpDomainPath;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.UserInfo;
import com.yx.basic.common.UserManager;
import com.yx.basic.common.feature.Feature;
import com.yx.basic.common.rx.NextObserver;
import com.yx.basic.common.rx.WithLoading;
import com.yx.basic.model.http.api.strategy.StrategyLoader;
import com.yx.basic.model.http.api.user.UserLoader;
import com.yx.basic.model.http.api.user.bean.MessageStrategy;
import com.yx.basic.model.http.api.user.request.CaptchaRequestBody;
import com.yx.basic.model.http.api.user.request.GuestRequestBody;
import com.yx.basic.model.http.api.user.request.SetTradePwdRequestBody;
import com.yx.basic.model.http.api.user.request.SwitchClientIdReq;
import com.yx.basic.model.http.api.user.request.UserConfigRequest;
import com.yx.basic.model.http.api.user.response.AdvertisingPopResponse;
import com.yx.basic.model.http.api.user.response.BMPTokenResp;
import com.yx.basic.model.http.api.user.response.CaptchaResponse;
import com.yx.basic.model.http.api.user.response.GuestLoginResponse;
import com.yx.basic.model.http.api.user.response.LoginResponse;
import com.yx.basic.model.http.api.user.response.PublicIPResponse;
import com.yx.basic.model.http.api.user.response.QuoteCouponResponse;
import com.yx.basic.model.http.api.user.response.UserInfoResponse;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.model.quote.QuoteModelHelper;
import com.yx.basic.model.setting.GlobalSettingManager;
import com.yx.basic.utils.SharedPrefsUtils;
import com.yx.basic.utils.UIUtil;
import com.yx.basic.utils.log.YXLog;
import com.yx.quote.conduct.http.api.response.QuoteHttpResponse;

import app.fcm.MessageBadgeManager;
import feature.FeatureSwitch;
import router.AppRouter;
import observer.ResponseObserver;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.functions.Function;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

/**
 * Declared abstract and holding only static members and nested types, so it is used through its
 * static methods. Most methods create their own UserLoader for the request they send.
 */
public abstract class UserUtil {

    /**
     * Casts to FragmentActivity, so a plain Activity that is not a FragmentActivity throws
     * ClassCastException here. Routes into showTradePwdLoginDialog with isFundAllocate false,
     * which itself switches to the 2FA grid dialog when SETTING_2FA is supported.
     */
    public static YXDialog showTradePasswordDialog(Activity activity, TradePwdCallback listener) {
        return showTradePwdLoginDialog((FragmentActivity) activity, false, listener);
    }

    /**
     * Package-level entry that skips the feature check and opens the 2FA grid dialog directly;
     * isFundAllocate true sends the entered password to verifyTradePassword instead of
     * tradeLogin2FA.
     */
    static YXDialog openTradePwd2FaLoginDialog(FragmentActivity activity, boolean isFundAllocate, TradePwdCallback listener) {
        return showTradePwd2FaLoginDialog(activity, isFundAllocate, listener);
    }

    /**
     * Sends an SMS captcha request and drives the caller's countdown and send button from the
     * reply. The phone number goes through RsaUtil.encrypt before it is put in the body, and
     * userType is 1 when isSecurity is true, else 0.
     */
    public static void sendCaptchaWithTicket(String phoneAreaCode, String phoneNumber, int type, CountDownTimer countDownTimer, BaseActivity activity, View view, boolean isSecurity, String ticket, String randStr) {
        UserLoader userLoader = new UserLoader();
        CaptchaRequestBody requestBody = new CaptchaRequestBody();
        requestBody.setAreaCode(phoneAreaCode);
        requestBody.setType(type);
        requestBody.setPhoneNumber(RsaUtil.encrypt(phoneNumber));
        requestBody.setUserType(isSecurity ? 1 : 0);
        Observable<BaseResponse<CaptchaResponse>> responseObservable;
        // A null or empty ticket selects the plain captcha request; otherwise ticket and randStr
        // are added and the ticket endpoint is used. sendCaptchaDefault passes empty strings, so
        // it always takes the plain branch.
        if (ticket == null || ticket.isEmpty()) {
            responseObservable = userLoader.getCaptcha(requestBody);
        } else {
            requestBody.setTicket(ticket);
            requestBody.setRandStr(randStr);
            responseObservable = userLoader.getCaptchaWithTicket(requestBody);
        }
        // The subscription is bound to the activity's lifecycle and shows the activity's loading
        // indicator while the request is in flight.
        responseObservable.compose(activity.bindToLifecycle()).compose(new WithLoading<>(activity)).subscribe(new ResponseObserver<BaseResponse<CaptchaResponse>>() {
            @Override
            public void onNext(BaseResponse<CaptchaResponse> response) {
                // On success the countdown starts and, outside release builds with the
                // key_fill_captcha preference on (default true), the returned captcha is posted on
                // the RxBus so a screen listening for CaptchaResponse can fill it in.
                if (response.isSuccess()) {
                    if (countDownTimer != null) {
                        countDownTimer.start();
                    }
                    CaptchaResponse captchaResponse = response.getData();
                    if (!Global.isReleaseBuildMode() && captchaResponse != null && !TextUtils.isEmpty(captchaResponse.getCaptcha())) {
                        if (SettingsPrefs.getPrefs().getBoolean("key_fill_captcha", true)) {
                            //如果非正式环境，自动填写验证码
                            SingleManager.getRxBus().post(captchaResponse);
                        }
                    }
                } else if (response.getCode() == 300302) {
                    // Code 300302 is handled apart from other failures: the countdown still starts
                    // and the message is shown, but the view is not re-enabled.
                    if (countDownTimer != null) {
                        countDownTimer.start();
                    }
                    Tip.showErrorToast(response.getMsg());
                } else {
                    // Any other failure shows the server message and re-enables the view so the
                    // user can ask again; a null view is skipped.
                    Tip.showErrorToast(response.getMsg());
                    if (view != null) {
                        view.setEnabled(true);
                    }
                }
            }

            @Override
            public void onError(Throwable t) {
                // Transport errors go through ResponseObserver's own onError first, then only
                // re-enable the view; the countdown does not start.
                super.onError(t);
                if (view != null) {
                    view.setEnabled(true);
                }
            }
        });
    }

    /**
     * Same as sendCaptchaWithTicket with empty ticket and randStr, which makes it use
     * userLoader.getCaptcha.
     */
    public static void sendCaptchaDefault(String phoneAreaCode, String phoneNumber, int type, CountDownTimer countDownTimer, BaseActivity activity, View view, boolean isSecurity) {
        sendCaptchaWithTicket(phoneAreaCode, phoneNumber, type, countDownTimer, activity, view, isSecurity, "", "");
    }

    /**
     * Email variant of the captcha sender: the email is sent as given, without RsaUtil.encrypt,
     * and the reply is handled with the same three outcomes as the SMS path (success, code 300302,
     * other failure).
     */
    public static void sendEmailCaptcha(String email, int type, CountDownTimer countDownTimer, BaseActivity activity, View view) {
        UserLoader userLoader = new UserLoader();
        CaptchaRequestBody requestBody = new CaptchaRequestBody();
        requestBody.setType(type);
        requestBody.setEmail(email);
        userLoader.getEmailCaptcha(requestBody).compose(activity.bindToLifecycle()).compose(new WithLoading<>(activity)).subscribe(new ResponseObserver<BaseResponse<CaptchaResponse>>() {
            @Override
            public void onNext(BaseResponse<CaptchaResponse> response) {

                if (response.isSuccess()) {
                    if (countDownTimer != null) {
                        countDownTimer.start();
                    }
                    CaptchaResponse captchaResponse = response.getData();
                    if (!Global.isReleaseBuildMode() && captchaResponse != null && !TextUtils.isEmpty(captchaResponse.getCaptcha())) {
                        if (SettingsPrefs.getPrefs().getBoolean("key_fill_captcha", true)) {
                            //如果非正式环境，自动填写验证码
                            SingleManager.getRxBus().post(captchaResponse);
                        }
                    }
                } else if (response.getCode() == 300302) {
                    if (countDownTimer != null) {
                        countDownTimer.start();
                    }
                    Tip.showErrorToast(response.getMsg());
                } else {
                    Tip.showErrorToast(response.getMsg());
                    if (view != null) {
                        view.setEnabled(true);
                    }
                }
            }

            @Override
            public void onError(Throwable t) {
                super.onError(t);

                if (view != null) {
                    view.setEnabled(true);
                }
            }
        });
    }

    /**
     * Like sendEmailCaptcha, but the body also carries clientId and the request goes to
     * getSelectedEmailCaptcha; reply handling is identical.
     */
    public static void sendSelectedEmailCaptcha(String clientId, String email, int type, CountDownTimer countDownTimer, BaseActivity activity, View view) {
        UserLoader userLoader = new UserLoader();
        CaptchaRequestBody requestBody = new CaptchaRequestBody();
        requestBody.setClientId(clientId);
        requestBody.setType(type);
        requestBody.setEmail(email);

        userLoader.getSelectedEmailCaptcha(requestBody).compose(activity.bindToLifecycle()).compose(new WithLoading<>(activity)).subscribe(new ResponseObserver<BaseResponse<CaptchaResponse>>() {
            @Override
            public void onNext(BaseResponse<CaptchaResponse> response) {
                if (response.isSuccess()) {
                    if (countDownTimer != null) {
                        countDownTimer.start();
                    }
                    CaptchaResponse captchaResponse = response.getData();
                    if (!Global.isReleaseBuildMode() && captchaResponse != null && !TextUtils.isEmpty(captchaResponse.getCaptcha())) {
                        if (SettingsPrefs.getPrefs().getBoolean("key_fill_captcha", true)) {
                            // 如果非正式环境，自动填写验证码
                            SingleManager.getRxBus().post(captchaResponse);
                        }
                    }
                } else if (response.getCode() == 300302) {
                    if (countDownTimer != null) {
                        countDownTimer.start();
                    }
                    Tip.showErrorToast(response.getMsg());
                } else {
                    Tip.showErrorToast(response.getMsg());
                    if (view != null) {
                        view.setEnabled(true);
                    }
                }
            }

            @Override
            public void onError(Throwable t) {
                super.onError(t);

                if (view != null) {
                    view.setEnabled(true);
                }
            }
        });
    }

    /**
     * Requests a captcha of the given type through getCaptchaWithToken, which takes no phone or
     * email from the caller; reply handling matches the other captcha senders.
     */
    public static void sendTokenCaptcha(int captchaType, CountDownTimer countDownTimer, BaseActivity activity, View view) {
        UserLoader userLoader = new UserLoader();

        userLoader.getCaptchaWithToken(captchaType).compose(activity.bindToLifecycle()).compose(new WithLoading<>(activity)).subscribe(new ResponseObserver<BaseResponse<CaptchaResponse>>() {
            @Override
            public void onNext(BaseResponse<CaptchaResponse> response) {
                if (response.isSuccess()) {
                    if (countDownTimer != null) {
                        countDownTimer.start();
                    }
                    CaptchaResponse captchaResponse = response.getData();
                    if (!Global.isReleaseBuildMode() && captchaResponse != null && !TextUtils.isEmpty(captchaResponse.getCaptcha())) {
                        if (SettingsPrefs.getPrefs().getBoolean("key_fill_captcha", true)) {
                            //如果非正式环境，自动填写验证码
                            SingleManager.getRxBus().post(captchaResponse);
                        }
                    }
                } else if (response.getCode() == 300302) {
                    if (countDownTimer != null) {
                        countDownTimer.start();
                    }
                    Tip.showErrorToast(response.getMsg());
                } else {
                    Tip.showErrorToast(response.getMsg());
                    if (view != null) {
                        view.setEnabled(true);
                    }
                }
            }

            @Override
            public void onError(Throwable t) {
                super.onError(t);
                if (view != null) {
                    view.setEnabled(true);
                }
            }
        });
    }

    /**
     * Stores the account used to log in through LoginHelper. The typed account wins; when it is
     * empty the client id is used, e.g. an empty loginInputAccount with clientId C1 saves C1. A
     * null response is ignored.
     */
    private static void saveLoginInfo(LoginResponse loginResponse) {
        if (loginResponse == null) return;
        String account;
        if (!TextUtils.isEmpty(loginResponse.getLoginInputAccount())) {
            account = loginResponse.getLoginInputAccount();
        } else {
            account = loginResponse.getClientId();
        }
        AreaCodeItem areaCodeItem = new AreaCodeItem(loginResponse.getLoginMode(), loginResponse.getAreaCode(), loginResponse.getPhoneNumber(), account);
        LoginHelper.INSTANCE.saveLoginUser(areaCodeItem);
    }

    /**
     * Completes a login. When compareSetting reports that the local settings agree with the
     * account's, the user is logged in, the login info saved and resultListener called at once.
     * Otherwise a dialog makes the user pick local or account settings, and resultListener runs
     * only after that choice.
     */
    public static void checkSettingsAndLogin(BaseActivity activity, LoginResponse loginResponse, Consumer<LoginResponse> resultListener) {
        if (SingleManager.getUserInfo().compareSetting(loginResponse)) {
            SingleManager.getUserManager().login(loginResponse);
            saveLoginInfo(loginResponse);
            resultListener.accept(loginResponse);
        } else {
            //当客户端设置(如行情类型和语言设置)和用户配置的值不一致时，弹出提示询问用户，用哪边的设置？
            //用户选择本地设置后，调用更新接口把本地设置保存到用户配置
            YXDialog yxDialog = Tip.showTopDialog(activity, ResourceUtil.getStringFromTop(R.string.settings_unmatch_message), ResourceUtil.getStringFromTop(R.string.settings_unmatch_local), () -> {
                modifyConfigAndLogin(loginResponse, activity, resultListener);
            }, ResourceUtil.getStringFromTop(R.string.settings_unmatch_account), () -> {
                loginWithResponse(loginResponse, resultListener);
            });
            // Cancel is turned off so the dialog can only end through one of its two buttons, each
            // of which leads to a login.
            yxDialog.setCancelable(false);
        }
    }

    /**
     * Runs run at once unless GlobalSettingManager reports an environment change; then the configs
     * are fetched first and, in their completion callback, MainActivity is started before run is
     * invoked.
     */
    public static void checkEnvThenRun(BaseActivity activity, kotlin.jvm.functions.Function0 run) {
        if (GlobalSettingManager.isChangedEnv()) {
            ConfigRepository.Fetcher.fetchConfigs(() -> navigateToMain(activity, run));
        } else {
            run.invoke();
        }
    }

    /**
     * Logs out and signs in as a guest in parallel; zip waits for both replies and pairs them, so
     * onNext sees both together. An error in either request ends the zip in onError.
     */
    public static void logoutAndGuestLogin(BaseActivity activity, Tip.ConfirmCallback callback, boolean showLoading) {
        UserLoader userLoader = new UserLoader();
        //清除用户信息不受登出接口返回结果影响
        Observable.zip(userLoader.logout(), userLoader.guestLogin(new GuestRequestBody()), UserUtil::zipResponses).compose(new WithLoading<>(activity, showLoading ? ResourceUtil.getStringFromTop(R.string.logouting) : null)).compose(activity.bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ResponseObserver<Pair<BaseResponse, BaseResponse<GuestLoginResponse>>>() {
            @Override
            public void onNext(Pair<BaseResponse, BaseResponse<GuestLoginResponse>> responsePair) {
                // User info is cleared on every paired reply, whatever the logout result was,
                // before the guest reply is read.
                SingleManager.getUserInfo().clearUserInfo();
                BaseResponse<GuestLoginResponse> guestResp = responsePair.second;
                // A good guest reply stores its uuid under key_user_x_uid, sets it on UserInfo
                // only while the user is a visitor, and clears the message badge. A failed guest
                // reply is only logged.
                if (guestResp.isSuccess() && guestResp.getData() != null) {
                    long uuid = guestResp.getData().getUuid();
                    SharedPrefsUtils.getTools().saveLong("key_user_x_uid", uuid);
                    UserInfo user = SingleManager.getUserInfo();
                    if (user.isVisitor()) {
                        user.setUuid(uuid);
                    }
                    MessageBadgeManager.getInstance().clearBadge();
                    YXLog.d("UserUtil", "游客登陆成功, uuid=" + uuid);
                } else {
                    YXLog.e("UserUtil", "游客登陆失败，code=" + guestResp.getCode() + "  msg=" + guestResp.getMsg());
                }
                // The callback runs after each outcome, success or not, so the caller can move on.
                if (null != callback) {
                    callback.onConfirm();
                }
            }

            @Override
            public void onError(Throwable t) {
                super.onError(t);
                // On error the user info is still cleared, no guest uuid is stored, and the
                // callback still runs.
                SingleManager.getUserInfo().clearUserInfo();
                if (null != callback) {
                    callback.onConfirm();
                }
            }
        });
    }

    /**
     * Starts a guest login only when getXUid returns 0; otherwise it returns at once. The filter
     * drops and logs failed or empty replies, so onNext only sees a reply with data.
     */
    public static void guestLogin() {
        if (SingleManager.getUserInfo().getXUid() != 0L) {
            return;
        }
        new UserLoader().guestLogin(new GuestRequestBody()).filter(UserUtil::isGuestLoginSuccess).subscribe(new ResponseObserver<BaseResponse<GuestLoginResponse>>() {
            @Override
            public void onNext(BaseResponse<GuestLoginResponse> response) {
                long uuid = response.getData().getUuid();
                SharedPrefsUtils.getTools().saveLong("key_user_x_uid", uuid);
                UserInfo user = SingleManager.getUserInfo();
                // The uuid is set on UserInfo only while the current user is a visitor, so a
                // logged-in user's uuid is left alone; the preference is written either way.
                if (user.isVisitor()) {
                    user.setUuid(uuid);
                }
                MessageBadgeManager.getInstance().clearBadge();
                YXLog.d("UserUtil", "游客登陆成功, uuid=" + uuid);
            }

            // Errors are swallowed, with no retry from here.
            @Override
            public void onError(Throwable t) {
            }
        });
    }

    /**
     * Does nothing for a logged-out user. Otherwise the logout request is fired and user info is
     * cleared right away, without waiting for the reply, then the login screen opens when a
     * context is given.
     */
    public static void logoutAndOpenLogin(Context context) {
        //清除用户信息不受登出接口返回结果影响
        if (SingleManager.getUserInfo().isLogin()) {
            new UserLoader().logout().subscribe(baseResponse -> {
                onLogoutResponse(baseResponse);
            }, throwable -> {
                onLogoutError(throwable);
            });
            SingleManager.getUserInfo().clearUserInfo();
            if (context != null) {
                LoginActivity.start(context);
            }
        }
    }

    public static void logoutQuietly() {
        logout(false, null);
    }

    /**
     * Clears user info before the logout request is even sent, so local state is logged out
     * whatever the server answers. The loading indicator is added only when asked and the top
     * activity is still alive, and callback runs on both reply and error.
     */
    public static void logout(boolean showLoading, kotlin.jvm.functions.Function0 callback) {
        SingleManager.getUserInfo().clearUserInfo();
        Observable observable = new UserLoader().logout();
        Activity topActivity = BaseApplication.getTopActivity();
        if (showLoading && topActivity != null && !topActivity.isDestroyed() && !topActivity.isFinishing()) {
            observable = observable.compose(new WithLoading<>(BaseApplication.getTopActivity()));
        }
        observable.subscribe(new NextObserver<BaseResponse>() {
            @Override
            public void onNext(BaseResponse baseResponse) {
                if (callback != null) {
                    callback.invoke();
                }
            }

            @Override
            public void onError(Throwable t) {
                if (callback != null) {
                    callback.invoke();
                }
            }
        });
    }

    /**
     * Only two Organization app types make this request; for any other it returns at once. A reply
     * passes the filter only when it succeeded with data, and a non-empty ip is saved under
     * key_public_network_ip.
     */
    public static void queryPublicIp() {
        if (!(Global.getAppType() == Organization.FUCHANG.getAppType() || Global.getAppType() == Organization.FUCHANG_HS.getAppType())) {
            return;
        }
        new UserLoader().queryPublicIP().filter(UserUtil::hasResponseData).subscribe(new ResponseObserver<BaseResponse<PublicIPResponse>>() {
            @Override
            public void onNext(BaseResponse<PublicIPResponse> response) {
                super.onNext(response);
                if (!TextUtils.isEmpty(response.getData().getIp())) {
                    SharedPrefsUtils.getTools().saveString("key_public_network_ip", response.getData().getIp());
                }
            }

            @Override
            public void onError(Throwable t) {
                //这个接口失败不管
            }
        });
    }

    /**
     * Filter predicate: true only for a successful reply with non-null data.
     */
    private static boolean hasResponseData(BaseResponse response) {
        return response.isSuccess() && response.getData() != null;
    }

    /**
     * Skips the request for an empty id and for "0"; a failed reply is only logged.
     */
    public static void mergeSubscribeStrategy(String strategyId) {
        if (!TextUtils.isEmpty(strategyId) && !"0".equals(strategyId)) {
            new StrategyLoader().mergeSubscribeStrategy(strategyId).subscribe(new ResponseObserver<BaseResponse>() {
                @Override
                public void onNext(BaseResponse response) {
                    super.onNext(response);
                    if (!response.isSuccess()) {
                        YXLog.e("UserUtil", response.getMsg());
                    }
                }
            });
        }
    }

    /**
     * Result of refreshUserInfo: onSucceeded after the fetched info is saved, onFailed with the
     * server code, or with 500 and the exception message on a transport error.
     */
    public interface UserInfoCallback {
        void onSucceeded();

        void onFailed(int code, String errorMsg);
    }

    /**
     * Post-login routing for login screens. After checkSettingsAndLogin logs the user in, a user
     * without a login password and with showSetPwd true gets onSetLoginPwd and overCallback is not
     * called. Otherwise, with checkAccount and more than one client, the client picker runs and
     * overCallback follows only a confirmed choice; in any other case a success toast is shown and
     * overCallback runs.
     */
    public static void handleLoginResult(BaseActivity activity, boolean checkAccount, boolean showSetPwd,
                                         BaseResponse<LoginResponse> it, kotlin.jvm.functions.Function0 onSetLoginPwd,
                                         kotlin.jvm.functions.Function0 overCallback) {
        checkSettingsAndLogin(activity, it.getData(), loginResponse -> {
            if (!SingleManager.getUserInfo().isSetLoginPwd() && showSetPwd) {
                if (null != onSetLoginPwd) {
                    onSetLoginPwd.invoke();
                }
            } else {
                // The client list is read from the reply it; checkSettingsAndLogin passes
                // it.getData() through to this lambda, so both refer to the same LoginResponse.
                List<LoginResponse.Client> clients = it.getData().getUserClientInfolist();
                if (clients != null && clients.size() > 1 && checkAccount) {
                    selectClientIfNeeded(activity, it.getData().getClientId(), clients, loginSuccess -> {
                        notifyLoginSuccess(overCallback, loginSuccess);
                    });
                } else {
                    Tip.showErrorToast(ResourceUtil.getStringFromTop(R.string.login_success));
                    overCallback.invoke();
                }
            }
        });
    }

    /**
     * Ends a login screen through finishLoginFlow, which may restart into MainActivity when the
     * environment changed and then finishes the activity with RESULT_OK.
     */
    public static void handleLoginResponse(BaseActivity activity, boolean checkAccount, boolean showSetPwd,
                                           BaseResponse<LoginResponse> it, kotlin.jvm.functions.Function0 onSetLoginPwd) {
        handleLoginResult(activity, checkAccount, showSetPwd, it, onSetLoginPwd, () -> finishLoginFlow(activity));
    }

    /**
     * Chosen when the user keeps the local settings. The user is logged in through
     * login(loginResponse, true), then the local language, line colour and chart type are sent to
     * the server as the account's config.
     */
    private static void modifyConfigAndLogin(LoginResponse loginResponse, BaseActivity activity, Consumer<LoginResponse> resultListener) {
        //登录成功后修改用户配置
        SingleManager.getUserManager().login(loginResponse, true);
        saveLoginInfo(loginResponse);
        UserConfigRequest requestBody = new UserConfigRequest();
        requestBody.setLanguageHk(SingleManager.getUserInfo().getLanguageHk());
        requestBody.setLineColorHk(SingleManager.getUserInfo().getLineColorHk());
        requestBody.setQuoteChartHk(SingleManager.getUserInfo().getChartType());
        // ModifyConfigObserver calls resultListener after any reply, with a toast if the update
        // failed; a transport error does not call it, so the flow stops there.
        new UserLoader().modifyUserConfig(requestBody).compose(activity.bindToLifecycle()).compose(new WithLoading<>(activity)).subscribe(new ModifyConfigObserver(resultListener, loginResponse));
    }

    /**
     * Holds the reply and listener so the config update's outcome can finish the login started in
     * modifyConfigAndLogin.
     */
    private static class ModifyConfigObserver extends NextObserver<BaseResponse> {
        LoginResponse loginResponse;
        Consumer<LoginResponse> resultListener;

        public ModifyConfigObserver(Consumer<LoginResponse> resultListener, LoginResponse loginResponse) {
            this.loginResponse = loginResponse;
            this.resultListener = resultListener;
        }

        @Override
        public void onNext(BaseResponse baseResponse) {
            if (!baseResponse.isSuccess()) {
                Tip.showErrorToast(baseResponse.getMsg());
            }
            resultListener.accept(loginResponse);
        }

        @Override
        public void onError(Throwable t) {
            super.onError(t);
        }
    }

    /**
     * Chosen when the user accepts the account's settings: a plain login with no config upload,
     * then resultListener.
     */
    private static void loginWithResponse(LoginResponse loginResponse, Consumer<LoginResponse> resultListener) {
        SingleManager.getUserManager().login(loginResponse);
        saveLoginInfo(loginResponse);
        resultListener.accept(loginResponse);
    }

    /**
     * Starts MainActivity with NEW_TASK and CLEAR_TOP, then invokes run right after the start
     * request, not after MainActivity appears.
     */
    private static void navigateToMain(BaseActivity activity, kotlin.jvm.functions.Function0 run) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        run.invoke();
    }

    /**
     * Returns null in place of kotlin.Unit, since the Function0 that calls it ignores the result.
     */
    private static kotlin.Unit finishLoginFlow(BaseActivity activity) {
        checkEnvThenRun(activity, () -> finishWithResult(activity));
        return null;
    }

    /**
     * Reports RESULT_OK to the activity that started the login screen and closes it.
     */
    private static kotlin.Unit finishWithResult(BaseActivity activity) {
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
        return null;
    }

    /**
     * Decides whether trading needs the 2FA path. Logged-out users and users without a bound fund
     * account get false. With SETTING_2FA supported only the server auth status counts; without
     * it, that status or an auth mode of client in any letter case is enough. For example
     * authStatus false with authMode CLIENT gives false when SETTING_2FA is on and true when it is
     * off.
     */
    public static boolean needTwoFactorAuth() {
        UserInfo userInfo = SingleManager.getUserInfo();
        if (!userInfo.isLogin()) {
            return false;
        }
        if (!userInfo.isHasBindFundAccount()) {
            return false;
        }
        boolean supportTwoFa = SingleManager.getFeatureStrategy().isSupportFeature(Feature.SETTING_2FA);
        boolean authStatusCloud = userInfo.isAuthStatus();
        boolean clientAuth = "client".equalsIgnoreCase(userInfo.getAuthMode());
        return supportTwoFa ? authStatusCloud : (authStatusCloud || clientAuth);
    }

    /**
     * Empty action for the No button of showNoTradePwdDialog.
     */
    private static void doNothing() {
    }

    /**
     * For a logged-in user with a bound fund account exactly one of needTwoFactorAuth and this
     * method is true; for anyone else both are false.
     */
    public static boolean needsTradeUnlock() {
        UserInfo userInfo = SingleManager.getUserInfo();
        if (!userInfo.isLogin()) {
            return false;
        }
        if (!userInfo.isHasBindFundAccount()) {
            return false;
        }
        return !needTwoFactorAuth();
    }

    /**
     * Asks for the trade password before moving funds to dstAccount. With SETTING_2FA supported it
     * hands off to the 2FA grid dialog in fund-allocate mode and dstAccount is not used. Otherwise
     * it builds a bottom sheet naming the account in the tip, and returns null if the dialog could
     * not be created or dstAccount is null.
     */
    public static YXDialog showFundAllocatePwdDialog(FragmentActivity activity, String dstAccount, TradePwdCallback listener) {
        if (SingleManager.getFeatureStrategy().isSupportFeature(Feature.SETTING_2FA)) {
            return showTradePwd2FaLoginDialog(activity, true, listener);
        }

        UserLoader userLoader = new UserLoader();
        YXDialog dialog = Tip.createYXDialog(activity, R.layout.dialog_fund_allocate_trade_password_input, false);
        if (dialog == null || dstAccount == null) {
            return null;
        }
        // Slides in from the bottom at full width with a light dim of 0.3.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.windowAnimations = R.style.bottom_dialog_anim_style;
        params.dimAmount = 0.3f;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setGravity(Gravity.BOTTOM);

        TextView tvTradeTitle = dialog.findViewById(R.id.title_tv);
        View imgCancel = dialog.findViewById(R.id.iv_close);
        TextView tvSubmit = dialog.findViewById(R.id.submit_btn);
        TextView tvInputTip = dialog.findViewById(R.id.tv_input_tip);
        DialogAuthInputView inputView = dialog.findViewById(R.id.password_et);

        tvInputTip.setText(ResourceUtil.formatStringFromTop(R.string.fund_allocate_trade_psw_input_pattern, dstAccount));
        // Colours the dstAccount text inside the tip with the primary colour; no click action is
        // attached, since null is passed.
        ViewExtKt.setClickableText(tvInputTip, dstAccount, ResourceUtil.getColorFromTop(R.color.colorPrimary), false, null);

        if (SingleManager.getFeatureStrategy().isSupportFeature(Feature.SETTING_2FA)) {
            tvTradeTitle.setText(R.string.input_trade_password);
            inputView.setHintText(R.string.input_trade_password);
        } else {
            tvTradeTitle.setText(R.string.please_enter_the_securities_account_password);
            inputView.setHintText(R.string.please_enter_the_securities_account_password);
        }
        // Closing reports onFailed with code -1 and an empty message before dismissing.
        imgCancel.setOnClickListener((v) -> failAndDismiss(listener, dialog, v));
        tvSubmit.setOnClickListener(v -> verifyFundPassword(inputView, dialog, activity, userLoader, dstAccount, listener, v));
        // The focus request is posted with a 100 ms delay instead of running while the dialog is
        // still being set up.
        inputView.postDelayed(() -> inputView.forceInputViewGetFocus(), 100);
        return dialog;
    }

    /**
     * Cancel path of the fund-allocate dialog: the listener, if any, gets -1 first, then the
     * dialog goes away.
     */
    private static void failAndDismiss(TradePwdCallback listener, YXDialog dialog, View v) {
        if (listener != null) {
            listener.onFailed(-1, "");
        }
        dialog.dismiss();
    }

    /**
     * An empty input is ignored and the dialog stays open. Otherwise the dialog is dismissed, a
     * global loading indicator is shown, and the account with the encrypted password is sent for
     * verification; FundVerifyObserver dismisses the loading.
     */
    private static void verifyFundPassword(DialogAuthInputView inputView, YXDialog dialog, FragmentActivity activity, UserLoader userLoader, String dstAccount, TradePwdCallback listener, View v) {
        String password = inputView.getInputString();
        if (TextUtils.isEmpty(password)) {
            return;
        }
        dialog.dismiss();
        Tip.showDefaultLoading(activity);
        userLoader.verifyFundAccountWithPsw(dstAccount, RsaUtil.encrypt(password)).subscribe(new FundVerifyObserver(listener));
    }

    /**
     * Reports the fund-account verification. Each path dismisses the loading shown by
     * verifyFundPassword. A failure toast appears only when the listener asks for it through
     * shouldShowErrorTip, and with no listener a failure is silent.
     */
    private static class FundVerifyObserver extends ResponseObserver<BaseResponse> {
        TradePwdCallback listener;

        public FundVerifyObserver(TradePwdCallback listener) {
            this.listener = listener;
        }

        @Override
        public void onNext(BaseResponse response) {
            Tip.dismissLoading();
            // A null reply counts as neither success nor failure, so no callback fires for it.
            if (response != null && response.isSuccess()) {
                if (listener != null) {
                    listener.onSuccess(response);
                }
            } else if (listener != null && response != null) {
                listener.onFailed(response.getCode(), response.getMsg());
                if (listener.shouldShowErrorTip()) {
                    Tip.showErrorToast(response.getMsg());
                }
            }
        }

        @Override
        public void onError(Throwable t) {
            super.onError(t);
            Tip.dismissLoading();
            if (listener != null) {
                // Transport errors use code -1 and the exception message.
                listener.onFailed(-1, t.getMessage());
                if (listener.shouldShowErrorTip()) {
                    Tip.showErrorToast(t.getMessage());
                }
            }
        }
    }

    /**
     * Opens the set-password dialog as a change (isChange true), which opens
     * TradePwdIdentifyActivity instead and returns null when SETTING_PASSWORD_ID_VERIFICATION is
     * supported.
     */
    public static YXDialog showSetTradePwdDialog(Activity activity, TradePwdCallback listener) {
        return openSetTradePwdDialog(activity, false, true, listener);
    }

    /**
     * Same dialog with isChange false, so it shows the two-step input even when ID verification is
     * supported.
     */
    public static YXDialog showSetTradePwdInputDialog(Activity activity, TradePwdCallback listener) {
        return openSetTradePwdDialog(activity, false, false, listener);
    }

    /**
     * Trade password prompt. With SETTING_2FA supported it returns the 2FA grid dialog; otherwise
     * a text-input dialog whose confirm button either verifies the password for fund allocation or
     * performs a trade login. Returns null if the dialog cannot be created.
     */
    public static YXDialog showTradePwdLoginDialog(FragmentActivity activity, boolean isFundAllocate, TradePwdCallback listener) {
        if (SingleManager.getFeatureStrategy().isSupportFeature(Feature.SETTING_2FA)) {
            return showTradePwd2FaLoginDialog(activity, isFundAllocate, listener);
        }
        UserLoader userLoader = new UserLoader();
        YXDialog dialog = Tip.createYXDialog(activity, R.layout.dialog_trade_pwd_login, false);
        if (dialog == null) {
            return null;
        }
        TextView tvCancel = dialog.findViewById(R.id.tv_cancel);
        TextView tvConfirm = dialog.findViewById(R.id.tv_confirm);
        DialogAuthInputView inputView = dialog.findViewById(R.id.password_et);
        tvCancel.setOnClickListener((v) -> dismissOnCancel(listener, dialog, v));
        tvConfirm.setOnClickListener(v ->
                verifyOrLoginTradePwd(inputView, dialog, activity, isFundAllocate, userLoader, listener, v));
        inputView.postDelayed(() -> inputView.forceInputViewGetFocus(), 100);

        return dialog;
    }

    /**
     * Cancel of the plain trade-password dialog: reports -1 with an empty message, then dismisses.
     */
    private static void dismissOnCancel(TradePwdCallback listener, YXDialog dialog, View v) {
        if (listener != null) {
            listener.onFailed(-1, "");
        }
        dialog.dismiss();
    }

    /**
     * Empty input keeps the dialog open. A filled one closes it, shows loading, encrypts the text
     * and sends it to verifyTradePassword when isFundAllocate is set, else to tradeLogin;
     * TradeLoginObserver handles the reply.
     */
    private static void verifyOrLoginTradePwd(DialogAuthInputView inputView, YXDialog dialog, FragmentActivity activity, boolean isFundAllocate, UserLoader userLoader, TradePwdCallback listener, View v) {
        String password = inputView.getInputString();
        if (TextUtils.isEmpty(password)) {
            return;
        }
        dialog.dismiss();
        Tip.showDefaultLoading(activity);
        Observable<BaseResponse<LoginResponse>> responseObservable;
        String encodePassword = RsaUtil.encrypt(password);

        if (isFundAllocate) {
            responseObservable = userLoader.verifyTradePassword(encodePassword);
        } else {
            responseObservable = userLoader.tradeLogin(encodePassword);
        }

        responseObservable.subscribe(new TradeLoginObserver(password, isFundAllocate, listener, activity));
    }

    /**
     * Shared reply handler for password-based trade logins. It keeps the activity only through a
     * weak reference, so the pending request does not keep the screen reachable.
     */
    private static class TradeLoginObserver extends ResponseObserver<BaseResponse<LoginResponse>> {
        boolean isFundAllocate;
        TradePwdCallback listener;
        WeakReference<Activity> activityWeakReference;

        public TradeLoginObserver(String password, boolean isFundAllocate, TradePwdCallback listener, Activity activity) {
            this.isFundAllocate = isFundAllocate;
            this.listener = listener;
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void onNext(BaseResponse<LoginResponse> response) {
            Tip.dismissLoading();
            // Only a real trade login, not a fund-allocation check, marks the session as
            // trade-logged-in and unlocked.
            if (response.isSuccess() && !isFundAllocate) {
                SingleManager.getUserInfo().setTradeLogin(true);
                SecureManager.INSTANCE.markTradeUnlocked();
            }
            // With a listener, success calls onSuccess and then onTradeLoginSuccess, also in
            // fund-allocate mode, and failure calls onFailed with no dialog. With no listener, a
            // failure opens showTradeLoginError on the weakly held activity, which may be null by
            // then.
            if (listener != null) {
                if (response.isSuccess()) {
                    listener.onSuccess(response);
                    listener.onTradeLoginSuccess();
                } else {
                    listener.onFailed(response.getCode(), response.getMsg());
                }
            } else if (!response.isSuccess()) {
                showTradeLoginError(activityWeakReference.get(), response, null, null);
            }
        }

        @Override
        public void onError(Throwable t) {
            super.onError(t);
            Tip.dismissLoading();
            // Transport errors go to onFailed with -1, or become a toast when there is no
            // listener.
            if (listener != null) {
                listener.onFailed(-1, t.getMessage());
            } else {
                Tip.showErrorToast(t.getMessage());
            }
        }
    }

    /**
     * Opens the password identity screen first, then reports the original failure to the listener.
     */
    private static void openPwdIdentifyOnFail(Activity activity, TradePwdCallback listener, BaseResponse response) {
        TradePwdIdentifyActivity.start(activity);
        if (listener != null) {
            listener.onFailed(response.getCode(), response.getMsg());
        }
    }

    /**
     * Centred 2FA grid dialog for entering the trade password; a full grid sends a tradeLogin2FA
     * request. The width is the screen width less 15 dp per side: with a 1080 px screen and
     * dip2px(15) giving 45 px, the width is 1080 minus 90, i.e. 990 px.
     */
    public static YXDialog showSetTradePwd2FaDialog(Activity activity, TradePwdCallback listener) {
        UserLoader userLoader = new UserLoader();
        YXDialog dialog = Tip.createYXDialog(activity, R.layout.dialog_set_trade_pwd_2fa, false);
        if (dialog == null) {
            return null;
        }
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        int globalLayoutPadding = UIUtil.getWindowScreenWidth(activity) - 2 * UIUtil.dip2px(15);
        params.width = globalLayoutPadding;

        dialog.getWindow().setAttributes(params);
        TextView titleTv = dialog.findViewById(R.id.title_tv);
        TextView tipTv = dialog.findViewById(R.id.tip_tv);
        ImageView closeIv = dialog.findViewById(R.id.close_iv);

        titleTv.setText(R.string.input_trade_password);
        // The tip line is hidden in this variant.
        tipTv.setVisibility(View.GONE);
        closeIv.setOnClickListener(v -> cancelAndDismiss(listener, dialog, v));

        GridPasswordView inputView = dialog.findViewById(R.id.grid_password_view);
        inputView.setFocusBg(R.drawable.dialog_password_focus_bg);
        inputView.setNormalBg(R.drawable.dialog_password_normal_bg);

        // Login starts as soon as the grid is full; there is no confirm button.
        inputView.setOnPasswordChangedListener(new PasswordChangedListener(dialog, userLoader, activity, listener));
        inputView.postDelayed(() -> inputView.forceInputViewGetFocus(), 100);

        return dialog;
    }

    /**
     * Grid listener for showSetTradePwd2FaDialog. On onFinished it closes the dialog, shows
     * loading on the weakly held activity and sends the encrypted password through tradeLogin2FA,
     * with TradeLoginObserver in non-fund-allocate mode.
     */
    private static class PasswordChangedListener implements GridPasswordView.OnPasswordChangedListener {
        WeakReference<Activity> activityWeakReference;
        TradePwdCallback listener;

        UserLoader userLoader;
        YXDialog dialog;

        public PasswordChangedListener(YXDialog dialog, UserLoader userLoader, Activity activity, TradePwdCallback listener) {
            activityWeakReference = new WeakReference<>(activity);
            this.dialog = dialog;
            this.userLoader = userLoader;
            this.listener = listener;
        }

        /**
         * Partial input needs no action; only a full grid triggers the request.
         */
        @Override
        public void onChanged(String password) {
        }

        @Override
        public void onFinished(String password) {
            dialog.dismiss();
            Tip.showDefaultLoading(activityWeakReference.get());
            Observable<BaseResponse<LoginResponse>> responseObservable = userLoader.tradeLogin2FA(RsaUtil.encrypt(password));
            responseObservable.subscribe(new TradeLoginObserver(password, false, listener, activityWeakReference.get()));
        }
    }

    /**
     * 固定样式的密码输入框对话框（用于弹窗）
     *
     */
    public static YXDialog openSetTradePwdDialog(Activity activity, boolean isLogin, boolean isChange, TradePwdCallback listener) {
        // Builds a bottom two-step grid dialog for a new trade password and returns it, or null if
        // it cannot be created. The feature flag read here matters only together with isChange.
        boolean needPwdIdentify = SingleManager.getFeatureStrategy().isSupportFeature(Feature.SETTING_PASSWORD_ID_VERIFICATION);
        // Changing the password with ID verification enabled opens TradePwdIdentifyActivity for a
        // reset (identity, then the phone's code) and returns null instead of a dialog.
        if (isChange && needPwdIdentify) {
            TradePwdIdentifyActivity.start(activity);
        } else {
            YXDialog dialog = Tip.createYXDialog(activity, R.layout.dialog_set_trade_pwd_2fa, false);
            if (dialog == null) {
                return null;
            }
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            // Bottom sheet at full width with content height, using the bottom slide animation.
            params.windowAnimations = R.style.bottom_dialog_anim_style;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setGravity(Gravity.BOTTOM);

            TextView titleTv = dialog.findViewById(R.id.title_tv);
            ImageView closeIv = dialog.findViewById(R.id.close_iv);

            closeIv.setOnClickListener(v -> dismissAndFail(dialog, listener, v));

            GridPasswordView inputView = dialog.findViewById(R.id.grid_password_view);
            inputView.setFocusBg(R.drawable.dialog_password_focus_bg);
            inputView.setNormalBg(R.drawable.dialog_password_normal_bg);

            // Two-step entry kept in this listener's own fields: the first full grid is stored and
            // the title switches to the confirm prompt, the second is compared with it. For
            // example 123456 then 123456 saves the password; 123456 then 654321 closes the dialog
            // and offers another try.
            inputView.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
                private boolean isFirstInput = true;
                private String firstPwd;

                @Override
                public void onChanged(String psw) {

                }

                @Override
                public void onFinished(String password) {
                    if (isFirstInput) {
                        isFirstInput = false;
                        firstPwd = password;
                        titleTv.setText(R.string.confirm_trade_password);
                        // Clearing the grid lets the same view take the confirmation; the return
                        // keeps the first entry from being compared with itself.
                        inputView.clearPassword();
                        return;
                    }

                    if (TextUtils.equals(firstPwd, password)) {
                        dialog.dismiss();
                        // isLogin picks the request chained after the password is set; see
                        // setTradePwd.
                        UserUtil.saveTradePwd(activity, firstPwd, isLogin, listener);
                    } else {
                        dialog.dismiss();
                        // The retry button reopens through showSetTradePwdDialog, which passes
                        // isLogin false and isChange true whatever this call's flags were.
                        Tip.showDialogWithButton(
                                activity,
                                ResourceUtil.getStringFromTop(R.string.twise_password_no_match),
                                () -> reopenSetTradePwdDialog(activity, listener),
                                ResourceUtil.getStringFromTop(R.string.trade_pwd_input_again)
                        );
                    }
                }
            });
            inputView.postDelayed(() -> inputView.forceInputViewGetFocus(), 100);
            return dialog;
        }
        // Reached only from the ID-verification branch, which has opened TradePwdIdentifyActivity
        // instead of a dialog.
        return null;
    }

    /**
     * Close button of the set-password dialog: dismisses first, then reports -1 with an empty
     * message.
     */
    private static void dismissAndFail(YXDialog dialog, TradePwdCallback listener, View v) {
        dialog.dismiss();
        if (listener != null) {
            listener.onFailed(-1, "");
        }
    }

    /**
     * Close button of the centred 2FA dialog; reports -1 before dismissing.
     */
    private static void cancelAndDismiss(TradePwdCallback listener, YXDialog dialog, View v) {
        if (listener != null) {
            listener.onFailed(-1, "");
        }
        dialog.dismiss();
    }

    /**
     * Retry target of the mismatch dialog in openSetTradePwdDialog.
     */
    private static void reopenSetTradePwdDialog(Activity activity, TradePwdCallback listener) {
        UserUtil.showSetTradePwdDialog(activity, listener);
    }

    /**
     * Yes/No prompt: Yes runs confirmCallback, No runs doNothing.
     */
    public static YXDialog showNoTradePwdDialog(Activity activity, Tip.ConfirmCallback confirmCallback) {
        return Tip.showTopDialog(activity,
                ResourceUtil.getStringFromTop(R.string.no_trade_password),
                ResourceUtil.getStringFromTop(R.string.yes),
                confirmCallback,
                ResourceUtil.getStringFromTop(R.string.no),
                UserUtil::doNothing);
    }

    /**
     * Shows a trade-login failure message. With SETTING_2FA supported the dialog offers try again
     * (cancelCallback) and find password, which opens TradePwdIdentifyActivity and then reports
     * the failure; otherwise only try again is offered. A null cancelCallback becomes a null
     * action.
     */
    public static void showTradeLoginError(Activity activity, BaseResponse baseResponse, TradePwdCallback listener, Tip.CancelCallback cancelCallback) {
        Dialog dialog = null;

        if (SingleManager.getFeatureStrategy().isSupportFeature(Feature.SETTING_2FA)) {
            dialog = Tip.showTopDialog(
                    activity,
                    baseResponse.getMsg(),
                    ResourceUtil.getStringFromTop(R.string.trade_pwd_input_again),
                    cancelCallback != null ? () -> cancelCallback.onCancel() : null,
                    ResourceUtil.getStringFromTop(R.string.find_password),
                    () -> openPwdIdentifyOnFail(activity, listener, baseResponse));
        } else {
            dialog = Tip.showConfirmDialog(
                    activity,
                    baseResponse.getMsg(),
                    ResourceUtil.getStringFromTop(R.string.trade_pwd_input_again),
                    cancelCallback != null ? () -> cancelCallback.onCancel() : null);
        }

        // The Tip helpers can return null, and then no cancel listener is attached.
        if (dialog == null) {
            return;
        }
        // Dismissing by back or an outside touch reports the original code and message to the
        // listener.
        dialog.setOnCancelListener((v) -> dismissAndFailDummy(listener, baseResponse, v));
    }

    private static void dismissAndFailDummy(TradePwdCallback listener, BaseResponse baseResponse, DialogInterface v) {
        if (listener != null) {
            listener.onFailed(baseResponse.getCode(), baseResponse.getMsg());
        }
    }

    /**
     * Reports the failure to the listener before any dialog appears. With SETTING_2FA supported
     * the dialog offers find password and contact broker; otherwise only contact broker, which
     * opens the customer-service dialog.
     */
    public static void showFindPasswordOrContactDialog(Activity activity, BaseResponse response, TradePwdCallback listener) {
        if (listener != null) {
            listener.onFailed(response.getCode(), response.getMsg());
        }
        if (SingleManager.getFeatureStrategy().isSupportFeature(Feature.SETTING_2FA)) {
            Tip.showTopDialog(activity, response.getMsg(), ResourceUtil.getStringFromTop(R.string.find_password), () -> openFindPassword(activity),
                    ResourceUtil.getStringFromTop(R.string.contact_broker), () -> showHelpDialog(activity));
            return;
        }
        Tip.showConfirmDialog(activity, response.getMsg(), ResourceUtil.getStringFromTop(R.string.contact_broker), () -> showServiceDialog(activity));
    }

    /**
     * Failure prompt with a confirm button that has no action and a contact-broker button; the
     * listener is told first.
     */
    private static void showContactBrokerDialog(Activity activity, BaseResponse response, TradePwdCallback listener) {
        if (listener != null) {
            listener.onFailed(response.getCode(), response.getMsg());
        }
        Tip.showTopDialog(activity, response.getMsg(), ResourceUtil.getStringFromTop(R.string.determine), null,
                ResourceUtil.getStringFromTop(R.string.contact_broker), () -> showContactDialog(activity));
    }

    /**
     * Package-level alias for showContactBrokerDialog.
     */
    static void notifyFailedWithContact(Activity activity, BaseResponse response, TradePwdCallback listener) {
        showContactBrokerDialog(activity, response, listener);
    }

    private static void openFindPassword(Activity activity) {
        TradePwdIdentifyActivity.start(activity);
    }

    /**
     * Bottom sheet asking for the password of targetFundAccount. Submit is enabled only while the
     * input is non-empty, and the password is passed to function.apply unencrypted after the
     * dialog closes. Returns null if the dialog cannot be created.
     */
    public static YXDialog showSwitchAccountPwdDialog(Activity activity, String targetFundAccount, Function function) {
        YXDialog dialog = Tip.createYXDialog(activity, R.layout.dialog_switch_trade_account_password_input, false);
        if (dialog == null) {
            return null;
        }
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.windowAnimations = R.style.bottom_dialog_anim_style;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setGravity(Gravity.BOTTOM);

        View imgCancel = dialog.findViewById(R.id.iv_close);
        View tvSubmit = dialog.findViewById(R.id.submit_btn);
        TextView tvAccount = dialog.findViewById(R.id.tv_account);
        DialogAuthInputView inputView = dialog.findViewById(R.id.password_et);

        // Keeps the submit button in step with the input on each text change.
        inputView.setAfterTextChangeListener(editable -> setEnabledIfNotEmpty(tvSubmit, editable));
        tvAccount.setText(targetFundAccount);
        imgCancel.setOnClickListener(v -> dismissOnClick(dialog, v));

        tvSubmit.setOnClickListener(v -> applyInputPassword(inputView, dialog, function, v));
        inputView.postDelayed(() -> inputView.forceInputViewGetFocus(), 100);

        return dialog;
    }

    private static void dismissOnClick(YXDialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Empty input is ignored. Otherwise the dialog is dismissed before function runs, and any
     * Throwable from apply is rethrown as a RuntimeException on the click's thread.
     */
    private static void applyInputPassword(DialogAuthInputView inputView, YXDialog dialog, Function function, View v) {
        String password = inputView.getInputString();
        if (TextUtils.isEmpty(password)) {
            return;
        }
        dialog.dismiss();
        try {
            function.apply(password);
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Enabled for any non-empty text: length 1 enables, length 0 disables.
     */
    private static void setEnabledIfNotEmpty(View tvSubmit, Editable s) {
        tvSubmit.setEnabled(s.length() > 0);
    }

    public static String getHistoryAreaCode() {
        // BuildConfig.APP_TYPE is compared with the app types of FUCE, BETA and YUANYU. If any matches,
        // the default is "86", else "852". A saved history value always takes precedence over the
        // default.
        boolean isCNArea = (BuildConfig.APP_TYPE == Organization.FUCE.getAppType() || BuildConfig.APP_TYPE == Organization.BETA.getAppType() || BuildConfig.APP_TYPE == Organization.YUANYU.getAppType());
        return isCNArea ? SettingsPrefs.getPrefs().getString("key_user_history_area_code", "86") : SettingsPrefs.getPrefs().getString("key_user_history_area_code", "852");
    }

    /**
     * Each of the four helpers from here down builds the customer-service dialog through Tip and
     * shows it; they differ only in name and visibility.
     */
    public static void showSupportTip(BaseActivity activity) {
        Tip.showCustomerServiceDialog(activity).show();
    }

    private static void showContactDialog(Activity activity) {
        Tip.showCustomerServiceDialog(activity).show();
    }

    private static void showHelpDialog(Activity activity) {
        Tip.showCustomerServiceDialog(activity).show();
    }

    private static void showServiceDialog(Activity activity) {
        Tip.showCustomerServiceDialog(activity).show();
    }

    /**
     * Shows or hides a single permission notice on the bar. With showTip the list holds one item
     * of type 3 whose strategy sets click-close and click-result to 0 and at most 2 lines; without
     * it the marquee list is cleared and the bar dismissed.
     */
    public static void updatePermissionTip(NotificationBar bar, boolean showTip) {
        NotificationBar.MarqueeItem item;
        if (showTip) {
            item = new NotificationBar.MarqueeItem();
            item.setContent(ResourceUtil.getStringFromTop(R.string.permission_out_tip));
            item.setType(3);
            MessageStrategy strategy = new MessageStrategy();
            strategy.setClickClose(0);
            strategy.setClickResult(0);
            strategy.setMaxLine(2);
            item.setMessageStrategy(strategy);
        } else {
            bar.clearMarqueeList();
            item = null;
        }
        // The list is empty exactly when showTip is false, so the branch below follows the flag.
        List<NotificationBar.MarqueeItem> list = new ArrayList<>();
        if (item != null) {
            list.add(item);
        }
        if (!list.isEmpty()) {
            bar.setMarqueeDataList(list);
            bar.showMarqueeNotification();
        } else {
            bar.dismissMarqueeNotification();
        }
    }

    /**
     * Fetches the aggregated user info with a loading indicator, bound to the activity's
     * lifecycle. Success saves it to UserInfo before onSucceeded; a failed reply passes the server
     * code; a transport error passes 500 and the exception message.
     */
    public static void refreshUserInfo(BaseActivity activity, final UserInfoCallback callback) {
        UserLoader userLoader = new UserLoader();
        userLoader.getUserInfoAggregation().compose(new WithLoading<>(activity)).compose(activity.bindToLifecycle()).subscribe(new ResponseObserver<BaseResponse<UserInfoResponse>>() {
            @Override
            public void onNext(BaseResponse<UserInfoResponse> response) {
                if (response.isSuccess()) {
                    SingleManager.getUserInfo().saveUserInfo(response.getData());
                    if (callback != null) {
                        callback.onSucceeded();
                    }
                } else if (callback != null) {
                    callback.onFailed(response.getCode(), response.getMsg());
                }
            }

            @Override
            public void onError(Throwable t) {
                super.onError(t);
                if (callback != null) {
                    callback.onFailed(500, t.getMessage());
                }
            }
        });
    }

    /**
     * @param activity      activity
     * @param isShowLoading 是否显示加载动画
     * @param transformer   行情响应的转换
     * @param listener      更新完成结果回调
     */
    public static void loadUserInfoAggregation(Activity activity, boolean isShowLoading, io.reactivex.rxjava3.core.ObservableTransformer transformer, Consumer<Object> listener) {
        // Fetches user info and, only if that succeeds, resets quote authorization, then passes
        // the result through transformer. The listener gets a QuoteHttpResponse on success or the
        // Throwable on failure, so it must check the type of what it receives.
        Observable<BaseResponse<UserInfoResponse>> aggregationObservable;
        if (isShowLoading) {
            // When isShowLoading is set, loading is shown before the request and dismissed on both
            // outcomes; the flag is also passed to the loader.
            Tip.showDefaultLoading(activity);
        }
        aggregationObservable = new UserLoader().getUserInfoAggregation(isShowLoading);
        aggregationObservable.flatMap((Function<BaseResponse<UserInfoResponse>, ObservableSource<QuoteHttpResponse>>) UserUtil::refreshQuoteAuth).compose(transformer).subscribe(new ResponseObserver<QuoteHttpResponse>() {
            @Override
            public void onNext(QuoteHttpResponse quoteHttpResponse) {
                if (isShowLoading) {
                    Tip.dismissLoading();
                }

                if (listener != null) {
                    listener.accept(quoteHttpResponse);
                }
            }

            @Override
            public void onError(Throwable t) {
                super.onError(t);
                if (isShowLoading) {
                    Tip.dismissLoading();
                }
                if (listener != null) {
                    listener.accept(t);
                }
            }
        });
    }


    /**
     * flatMap step of loadUserInfoAggregation. A good reply is saved and replaced by the quote
     * auth reset request; a failed one becomes an error observable, which ends the chain in
     * onError.
     */
    private static ObservableSource<QuoteHttpResponse> refreshQuoteAuth(BaseResponse<UserInfoResponse> response) {
        Observable<QuoteHttpResponse> result;
        if (response.isSuccess()) {
            SingleManager.getUserInfo().saveUserInfo(response.getData());
            result = QuoteModelHelper.getQuoteHttpLoader().resetQuoteAuth();
        } else {
            result = Observable.error(new Exception("刷新用户权限失败"));
        }
        return result;
    }

    //查询行情券
    public static void checkQuoteCoupon(String symbol, Activity activity, boolean isShowLoading, Consumer<Boolean> listener) {
        // Tells the listener whether an unused quote coupon exists for the market of symbol. An
        // empty symbol answers false with no request. Without an activity the top activity is
        // used, and loading is added only if one was found and isShowLoading is set.
        if (TextUtils.isEmpty(symbol)) {
            listener.accept(false);
            return;
        }
        if (activity == null) {
            activity = BaseApplication.getTopActivity();
        }
        // The market type from TradeUtils is sent in its string form.
        String marketType = String.valueOf(TradeUtils.toMarketType(symbol));

        Observable<BaseResponse<QuoteCouponResponse>> observable = new UserLoader().getUnusedQuoteCoupon(marketType);
        if (activity != null) {
            if (isShowLoading) {
                observable = observable.compose(new WithLoading<>(activity));
            }
        }
        observable.subscribe(new NextObserver<BaseResponse<QuoteCouponResponse>>() {
            @Override
            public void onNext(BaseResponse<QuoteCouponResponse> baseResponse) {
                super.onNext(baseResponse);
                // True needs a successful reply with data whose hasQuoteCoupon is true; anything
                // else, including a transport error, answers false.
                if (baseResponse.isSuccess() && baseResponse.getData() != null && baseResponse.getData().hasQuoteCoupon()) {
                    if (listener != null) {
                        listener.accept(true);
                    }
                } else {
                    if (listener != null) {
                        listener.accept(false);
                    }
                }

            }

            @Override
            public void onError(Throwable t) {
                super.onError(t);
                if (listener != null) {
                    listener.accept(false);
                }
            }
        });
    }

    /**
     * Combiner for the logout and guest login zip in logoutAndGuestLogin; keeps both replies in
     * that order.
     */
    private static Pair<BaseResponse, BaseResponse<GuestLoginResponse>> zipResponses(BaseResponse logoutResp, BaseResponse<GuestLoginResponse> guestResp) {
        return new Pair<>(logoutResp, guestResp);
    }

    /**
     * Sends a trade logout only for a logged-in user who has opened an account; the reply is
     * ignored.
     */
    @SuppressLint("CheckResult")
    public static void tradeLogout() {
        UserInfo user = SingleManager.getUserInfo();
        if (user.isOpenedAccount() && user.isLogin()) {
            new UserLoader().tradeLogout().subscribe(new NextObserver<BaseResponse>() {
                @Override
                public void onNext(BaseResponse baseResponse) {
                }
            });
        }
    }

    // 是否有可切换的账户
    public static boolean hasSwitchableVaAccount() {
        // Needs more than one available crypto fund account and the VA_SWITCH_ACCOUNT switch; with
        // one account it is false even when the switch is on.
        return SingleManager.getUserInfo().getAvailableCryptosFundAccountList().size() > 1 && FeatureSwitch.isEnabled(Feature.VA_SWITCH_ACCOUNT);
    }

    /**
     * With two or more clients the picker is shown and the choice decides the result; with a null
     * list or fewer clients the listener gets true at once.
     */
    public static void selectClientIfNeeded(Activity activity, String selectedClientId, List<LoginResponse.Client> clients, Consumer<Boolean> listener) {
        if (clients != null && clients.size() >= 2) {
            showClientSelectDialog(activity, clients, (dialog, client) -> switchClientIdAndLogin(selectedClientId, listener, activity, dialog, client));
        } else {
            listener.accept(true);
        }
    }

    /**
     * Picking the client already in use answers true with no request. Another client is switched
     * on the server with loading, and SwitchClientObserver answers true and closes the picker when
     * the reply arrives. A null client, passed when nothing is selected, does nothing.
     */
    private static void switchClientIdAndLogin(String selectedClientId, Consumer<Boolean> listener, Activity activity, YXDialog dialog, LoginResponse.Client client) {
        if (client == null) {
            return;
        }
        if (selectedClientId.equals(client.getClientId())) {
            listener.accept(true);
        } else {
            UserLoader userLoader = new UserLoader();
            SwitchClientIdReq body = new SwitchClientIdReq(client.getClientId(), client.getClientName());
            userLoader.switchClientId(body).compose(new WithLoading<>(activity)).subscribe(new SwitchClientObserver(dialog, listener));
        }
    }

    /**
     * Non-cancelable bottom picker listing clients; it returns without showing anything for a null
     * list or fewer than two clients. Row taps mark one client as selected and enable the login
     * button, which reports the selected client to clientSelectListener.
     */
    public static void showClientSelectDialog(Activity activity, List<LoginResponse.Client> clients, ClientSelectListener clientSelectListener) {
        if (clients == null || clients.size() < 2) {
            return;
        }
        YXDialog dialog = YXDialog.newBuilder(activity)
                .setLayout(R.layout.bottom_client_dialog)
                .setCancelable(false)
                .create();
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.windowAnimations = R.style.bottom_dialog_anim_style;
            params.dimAmount = 0.3f;
            window.setGravity(Gravity.BOTTOM);
        }
        final View loginBtn = dialog.getView(R.id.login_btn);
        RecyclerView recyclerView = (RecyclerView) dialog.getView(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));

        SlimAdapter adapter = SlimAdapter.create();
        adapter.register(R.layout.bottom_dialog_client_item, new SlimInjector<LoginResponse.Client>() {
            @Override
            public void onInject(LoginResponse.Client client, IViewInjector injector) {
                injector.text(R.id.text_tv, client.getClientId());
                injector.text(R.id.text_tv_desc, client.getClientName());
                // Selection state lives on the Client objects themselves, so rows are redrawn from
                // isSelect after each tap.
                injector.itemView().setSelected(client.isSelect());
                injector.itemView().setOnClickListener(v -> selectClient(clients, loginBtn, client, adapter, v));
            }

            // Clears every flag before setting the tapped one, so at most one client is selected;
            // notifyDataSetChanged redraws all rows.
            private static void selectClient(List<LoginResponse.Client> clients, View loginBtn, LoginResponse.Client client, SlimAdapter adapter, View v) {
                for (LoginResponse.Client c : clients) {
                    c.setSelect(false);
                }
                loginBtn.setEnabled(true);
                client.setSelect(true);
                adapter.notifyDataSetChanged();
            }
        }).attachTo(recyclerView);

        adapter.updateData(clients);
        loginBtn.setOnClickListener(v -> confirmSelectedClient(clients, clientSelectListener, dialog, v));
        dialog.show();
    }

    /**
     * Takes the first client flagged as selected, or null if none is, and hands it on with the
     * dialog, leaving dismissal to the listener.
     */
    private static void confirmSelectedClient(List<LoginResponse.Client> clients, ClientSelectListener clientSelectListener, YXDialog dialog, View v) {
        LoginResponse.Client selectedClient = null;
        for (LoginResponse.Client client : clients) {
            if (client.isSelect()) {
                selectedClient = client;
                break;
            }
        }
        if (clientSelectListener != null) {
            clientSelectListener.onClientSelected(dialog, selectedClient);
        }
    }

    /**
     * Runs overCallback with a success toast only for a true result; false or null ends silently.
     */
    private static void notifyLoginSuccess(kotlin.jvm.functions.Function0 overCallback, Boolean isSwitch) {
        if (isSwitch != null && isSwitch) {
            Tip.showErrorToast(ResourceUtil.getStringFromTop(R.string.login_success));
            overCallback.invoke();
        }
    }

    /**
     * Name and label of the current fund account, looked up in the account status list.
     */
    public static String getCurrentAccountName() {
        return UserUtil.getAccountNameOf(SingleManager.getUserInfo().getFundAccount());
    }

    public static String getCurrentAccountLabel() {
        return UserUtil.getAccountLabelOf(SingleManager.getUserInfo().getFundAccount());
    }

    /**
     * Linear search by fund account; a null list or no match gives an empty string.
     */
    public static String getAccountNameOf(String fundAccount) {
        List<LoginResponse.FundAccount> accounts = SingleManager.getUserInfo().getAccountStatusInfoList();
        if (accounts == null) {
            return "";
        }
        for (LoginResponse.FundAccount account : accounts) {
            if (Objects.equals(account.getFundAccount(), fundAccount)) {
                return UserUtil.getAccountTypeName(account);
            }
        }
        return "";
    }

    /**
     * Checks run in order and the first match wins: business type 302, then 600, then 700, then
     * margin, then crypto, else cash. An account with type 302 that is also margin therefore gets
     * the option name.
     */
    public static String getAccountTypeName(LoginResponse.FundAccount account) {
        if (account.containBusinessType("302")) {
            return ResourceUtil.getStringFromTop(R.string.account_type_us_option);
        } else if (account.containBusinessType("600")) {
            return ResourceUtil.formatStringFromTop(R.string.fund_allot_short_sell, ResourceUtil.getStringFromTop(R.string.us_account));
        } else if (account.containBusinessType("700")) {
            return ResourceUtil.getStringFromTop(R.string.account_type_daily_margin);
        } else if (account.isMargin()) {
            return ResourceUtil.getStringFromTop(R.string.account_type_margin);
        } else if (account.isCrypto()) {
            return ResourceUtil.getStringFromTop(R.string.virtual_asset_account);
        } else {
            return ResourceUtil.getStringFromTop(R.string.account_type_cash);
        }
    }

    /**
     * Same order as getAccountTypeName, except that daily margin is tested with isDailyMargin
     * instead of business type 700, and crypto accounts get the fixed label B.
     */
    public static String getAccountTypeLabel(LoginResponse.FundAccount account) {
        if (account.containBusinessType("302")) {
            return ResourceUtil.getStringFromTop(R.string.option_account_label);
        } else if (account.containBusinessType("600")) {
            return ResourceUtil.getStringFromTop(R.string.stock_label_short_self);
        } else if (account.isDailyMargin()) {
            return ResourceUtil.getStringFromTop(R.string.daily_margin_account_label);
        } else if (account.isMargin()) {
            return ResourceUtil.getStringFromTop(R.string.margin_account_label);
        } else if (account.isCrypto()) {
            return "B";
        } else {
            return ResourceUtil.getStringFromTop(R.string.cash_account_label);
        }
    }

    /**
     * Label counterpart of getAccountNameOf, with the same empty result for a null list or no
     * match.
     */
    public static String getAccountLabelOf(String fundAccount) {
        List<LoginResponse.FundAccount> accounts = SingleManager.getUserInfo().getAccountStatusInfoList();
        if (accounts == null) {
            return "";
        }
        for (LoginResponse.FundAccount account : accounts) {
            if (Objects.equals(account.getFundAccount(), fundAccount)) {
                return UserUtil.getAccountTypeLabel(account);
            }
        }
        return "";
    }

    // 有多个可切换的账户，或者支持 ORDER_DAYMARGIN_HK
    public static boolean hasMultipleAccounts() {
        // True with more than one available fund account, or when ORDER_DAYMARGIN_HK is supported
        // even with a single account.
        return SingleManager.getUserInfo().getAvailableFundAccountList().size() > 1 || SingleManager.getFeatureStrategy().isSupportFeature(Feature.ORDER_DAYMARGIN_HK);
    }

    // 查询 BMP 行情 token
    private static boolean canQueryBmpQuote = true;
    /**
     * canQueryBmpQuote above is false while a request is in flight, so overlapping calls return
     * early; doFinally sets it back after completion, error or disposal. The request is also
     * skipped unless BMP_QUOTE_HK is supported, the user is logged out and no quota info is
     * stored. Failed replies are filtered out.
     */
    @SuppressLint("CheckResult")
    public static void queryBmpQuoteToken() {
        if(!SingleManager.getFeatureStrategy().isSupportFeature(Feature.BMP_QUOTE_HK)) {
            return;
        }

        if (SingleManager.getUserInfo().isLogin()) {
            return;
        }

        if (!TextUtils.isEmpty(SingleManager.getUserInfo().getUserQuotaInfo())) {
            return ;
        }

        if(!canQueryBmpQuote) {
            return ;
        }

        canQueryBmpQuote = false;
        new UserLoader().queryBMPQuoteToken()
                .filter(BaseResponse::isSuccess)
                .doFinally(UserUtil::resetBmpQuoteFlag)
                .subscribe(new ResponseObserver<BaseResponse<BMPTokenResp>>() {
            @Override
            public void onNext(BaseResponse<BMPTokenResp> resp) {
                // The quota info is stored only if the user is still logged out when the reply
                // arrives.
                if (!SingleManager.getUserInfo().isLogin()) {
                    SingleManager.getUserInfo().setUserQuotaInfo(resp.getData().getUserQuotaInfo());
                }
            }
        });
    }

    private static void resetBmpQuoteFlag() {
        UserUtil.canQueryBmpQuote = true;
    }

    /**
     * Background refresh of the aggregated user info for a logged-in user; a failed reply leaves
     * the stored info as it was.
     */
    public static void syncUserInfo() {
        UserInfo userInfo = SingleManager.getUserInfo();
        if (!userInfo.isLogin()) {
            return;
        }

        new UserLoader().getUserInfoAggregation().subscribe(new ResponseObserver<BaseResponse<UserInfoResponse>>() {
            @Override
            public void onNext(BaseResponse<UserInfoResponse> response) {
                if (response.isSuccess()) {
                    userInfo.saveUserInfo(response.getData());
                }
            }
        });
    }

    /**
     * Nothing runs until subscription. It fails at once for a logged-out user; otherwise it
     * requests a new token and maps the reply to a Boolean: false when the token was renewed, true
     * when code 300101 cleared the user, and an error for any other failure.
     */
    public static Observable refreshSession() {
        return Observable.create((ObservableOnSubscribe<Boolean>) emitter -> {
            emitIfLoggedIn(emitter);
        }).flatMap(b -> {
            return requestRefreshToken(b);
        }).map(response -> {
            return handleRefreshTokenResponse((BaseResponse) response);
        });
    }

    private static ObservableSource requestRefreshToken(Boolean b) {
        return new UserLoader().refreshToken();
    }

    /**
     * Emits the login flag, which is true in this branch; the value only triggers the flatMap.
     */
    private static void emitIfLoggedIn(ObservableEmitter<Boolean> emitter) {
        if(!SingleManager.getUserInfo().isLogin()) {
            emitter.onError(new RuntimeException("用户未登录"));
        } else {
            emitter.onNext(SingleManager.getUserInfo().isLogin());
        }
    }

    /**
     * A renewed token and expiration are written to UserInfo, listeners notified and a user info
     * sync started. Code 300101 clears the user info. Any other failure is thrown, which map turns
     * into onError for the subscriber.
     */
    private static Boolean handleRefreshTokenResponse(BaseResponse<LoginResponse> response) {
        if (response.isSuccess()) {
            String token = response.getData().getToken();
            long expiration = response.getData().getExpiration();
            UserInfo userInfo = SingleManager.getUserInfo();
            userInfo.setToken(token);
            userInfo.setExpiration(expiration);
            userInfo.notifyChange();
            syncUserInfo();
            return false;
        } else if (response.getCode() == 300101) {
            SingleManager.getUserInfo().clearUserInfo();
            return true;
        } else {
            throw new RuntimeException(response.getMsg());
        }
    }

    /**
     * Ends the client switch: any reply, successful or not, answers true and closes the picker; an
     * error leaves the picker open and the listener uncalled.
     */
    private static class SwitchClientObserver extends NextObserver<BaseResponse> {
        YXDialog dialog;
        Consumer<Boolean> resultListener;

        public SwitchClientObserver(YXDialog dialog, Consumer<Boolean> resultListener) {
            this.dialog = dialog;
            this.resultListener = resultListener;
        }

        @Override
        public void onNext(BaseResponse baseResponse) {
            resultListener.accept(true);
            dialog.dismiss();
        }

        @Override
        public void onError(Throwable t) {
            super.onError(t);
        }
    }

    /**
     * 2FA grid dialog for trade login or fund-allocation checks; a full grid is handled by
     * TradePwdInputListener. The biometric and forgot-password links are shown only when the
     * listener asks for them, and a null listener hides both.
     */
    private static YXDialog showTradePwd2FaLoginDialog(FragmentActivity activity, boolean isFundAllocate, TradePwdCallback listener) {
        UserLoader userLoader = new UserLoader();
        YXDialog dialog = Tip.createYXDialog(activity, R.layout.dialog_trade_pwd_2fa_login, false);
        if (dialog == null) {
            return null;
        }
        dialog.findViewById(R.id.close_iv).setOnClickListener((v) -> closeAndFail(listener, dialog, v));

        GridPasswordView inputView = dialog.findViewById(R.id.grid_password_view);
        inputView.setFocusBg(R.drawable.dialog_password_focus_bg);
        inputView.setNormalBg(R.drawable.dialog_password_normal_bg);
        inputView.postDelayed(() -> inputView.forceInputViewGetFocus(), 100);

        inputView.setOnPasswordChangedListener(new TradePwdInputListener(dialog, activity, isFundAllocate, userLoader, listener));

        View tvBiometricUnlock = dialog.findViewById(R.id.tvBioUnlock);
        tvBiometricUnlock.setVisibility((listener != null && listener.supportsBiometric()) ? View.VISIBLE : View.GONE);
        // The biometric link only hands the dialog to listener.onDialogShown; any biometric work
        // is left to the listener.
        tvBiometricUnlock.setOnClickListener(v -> onBioUnlockClick(listener, dialog, v));

        boolean showForgetTradePassword = listener != null && listener.showForgotPassword();
        View tvForgetTradePassword = dialog.findViewById(R.id.tvForgetPassword);
        tvForgetTradePassword.setVisibility(showForgetTradePassword ? View.VISIBLE : View.GONE);
        tvForgetTradePassword.setOnClickListener(v -> openForgotTradePwd(activity, v));
        return dialog;
    }

    private static void closeAndFail(TradePwdCallback listener, YXDialog dialog, View v) {
        if (listener != null) {
            listener.onFailed(-1, "");
        }
        dialog.dismiss();
    }

    private static void onBioUnlockClick(TradePwdCallback listener, YXDialog dialog, View v) {
        if (listener != null) {
            listener.onDialogShown(dialog);
        }
    }

    private static void openForgotTradePwd(FragmentActivity activity, View v) {
        TradePwdIdentifyActivity.start(activity);
    }

    /**
     * Needs both ORDER_FACEFINGERPRINT and SETTING_2FA plus SecureManager's support check;
     * showBiometricOrTradePwd accepts either feature.
     */
    public static boolean supportsBiometricAndTwoFa() {
        return SingleManager.getFeatureStrategy().isSupportFeaturesAnd(Feature.ORDER_FACEFINGERPRINT, Feature.SETTING_2FA)
                && SecureManager.INSTANCE.isSupportedOrNoneEnrolledAllowed();
    }

    /**
     * Filter for guestLogin: logs and drops a failed reply or one without data.
     */
    private static boolean isGuestLoginSuccess(BaseResponse<GuestLoginResponse> response) {
        if (!response.isSuccess() || response.getData() == null) {
            YXLog.e("UserUtil", "游客登陆失败，code=" + response.getCode() + "  msg=" + response.getMsg());
        }
        return response.isSuccess() && response.getData() != null;
    }

    /**
     * Trade login with a password passed as given; the result is reported as (success, code,
     * message), and a transport error becomes (false, -1, network error text).
     */
    private static void tradeLogin2FA(Activity activity, String password, kotlin.jvm.functions.Function3 resultCallback) {
        new UserLoader().tradeLogin2FA(password)
                .compose(new WithLoading<>(activity))
                .subscribe(response -> onTradeLogin2FaResult(resultCallback, (BaseResponse) response),
                        throwable -> notifyLoginError(resultCallback, throwable));
    }

    /**
     * Second half of setting a password without a token request: after the set request succeeds,
     * tradeLogin2FA is sent with the encrypted password. On its success the encrypted password is
     * kept in SecureManager, trading is unlocked and onTradeLoginSuccess is called; a failed reply
     * or an error goes to onFailed.
     */
    private static void verifyTradePwd2Fa(Observable<BaseResponse> responseObservable, String password, TradePwdCallback listener) {
        responseObservable.flatMap((Function<BaseResponse, ObservableSource<BaseResponse<LoginResponse>>>) response ->
                        tradeLogin2FaFlow(password, listener, response))
                .subscribe(new ResponseObserver<BaseResponse<LoginResponse>>() {
                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        if (listener != null) {
                            listener.onFailed(-1, throwable.getMessage());
                        }
                    }

                    @Override
                    public void onNext(BaseResponse<LoginResponse> response) {
                        if (response.isSuccess()) {
                            SecureManager.INSTANCE.setTradePassword2fa(RsaUtil.encrypt(password));
                            SecureManager.INSTANCE.markTradeUnlocked();

                            SingleManager.getUserInfo().setTradeLogin(true);

                            if (listener != null) {
                                listener.onTradeLoginSuccess();
                            }
                        } else {
                            if (listener != null) {
                                listener.onFailed(response.getCode(), response.getMsg());
                            }
                        }
                    }
                });
    }

    /**
     * This and onLogoutResponse are the empty handlers of the logout request in
     * logoutAndOpenLogin, whose result is not used.
     */
    private static void onLogoutError(Throwable throwable) {
    }

    private static void onLogoutResponse(BaseResponse baseResponse) {
    }

    /**
     * Step of verifyTradePwd2Fa. A successful set marks that the user has a trade password and
     * chains the login. A failed set is reported to the listener, toasted when there is no
     * listener or it asks for it, and returns never(), so the subscriber below gets neither onNext
     * nor onError.
     */
    private static ObservableSource<BaseResponse<LoginResponse>> tradeLogin2FaFlow(String password, TradePwdCallback listener, BaseResponse response) {
        if (response.isSuccess()) {
            SingleManager.getUserInfo().setTradePassword(true);
            return new UserLoader().tradeLogin2FA(RsaUtil.encrypt(password));
        }
        if (listener != null) {
            listener.onFailed(response.getCode(), response.getMsg());
        }
        if (listener == null || listener.shouldShowErrorTip()) {
            Tip.showErrorToast(response.getMsg());
        }
        return Observable.never();
    }

    /**
     * Any error becomes (false, -1) with the generic network message; the throwable itself is not
     * passed on.
     */
    private static void notifyLoginError(kotlin.jvm.functions.Function3 resultCallback, Throwable throwable) {
        resultCallback.invoke(false, -1, ResourceUtil.getStringFromTop(R.string.network_error_try_again));
    }

    /**
     * Marks trading unlocked before the callback, so the callback already sees the logged-in
     * state.
     */
    private static void onTradeLogin2FaResult(kotlin.jvm.functions.Function3 resultCallback, BaseResponse response) {
        if (response.isSuccess()) {
            SecureManager.INSTANCE.markTradeUnlocked();
            SingleManager.getUserInfo().setTradeLogin(true);
        }
        resultCallback.invoke(response.isSuccess(), response.getCode(), response.getMsg());
    }

    /**
     * Package-level entry used by the two-step set dialog.
     */
    static void saveTradePwd(Activity activity, String password, boolean isLogin, TradePwdCallback listener) {
        setTradePwd(activity, password, isLogin, listener);
    }

    /**
     * Encrypts the password and sends the set request with loading, then branches: isLogin chains
     * getTradeToken through setTradePwdAndLogin, otherwise tradeLogin2FA through
     * verifyTradePwd2Fa. On success both store the encrypted password in SecureManager, where
     * verifyBiometricFallback later reads it.
     */
    private static void setTradePwd(Activity activity, String password, boolean isLogin, TradePwdCallback listener) {
        UserLoader userLoader = new UserLoader();
        SetTradePwdRequestBody body = new SetTradePwdRequestBody();
        body.setAppTraderPwd(RsaUtil.encrypt(password));
        Observable tradeSetObservable = userLoader.setTradePwd2FA(body).compose(new WithLoading<>(activity));
        if (isLogin) {
            setTradePwdAndLogin(tradeSetObservable, password, listener);
        } else {
            verifyTradePwd2Fa(tradeSetObservable, password, listener);
        }
    }

    /**
     * Like verifyTradePwd2Fa, but the chained request is getTradeToken, and success calls
     * onSuccess with the reply instead of onTradeLoginSuccess. Errors get only ResponseObserver's
     * handling and the listener is not told.
     */
    private static void setTradePwdAndLogin(Observable tradeSetObservable, String password, TradePwdCallback listener) {
        tradeSetObservable.flatMap((Function<BaseResponse, ObservableSource<BaseResponse<LoginResponse>>>) response ->
                        onVerifyTradePwdResponse(password, listener, response))
                .subscribe(new ResponseObserver<BaseResponse<LoginResponse>>() {
                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                    }

                    @Override
                    public void onNext(BaseResponse<LoginResponse> response) {
                        super.onNext(response);
                        if (response.isSuccess()) {
                            SecureManager.INSTANCE.setTradePassword2fa(RsaUtil.encrypt(password));
                            SecureManager.INSTANCE.markTradeUnlocked();

                            SingleManager.getUserInfo().setTradeLogin(true);

                            if (listener != null) {
                                listener.onSuccess(response);
                            }
                        } else {
                            if (listener != null) {
                                listener.onFailed(response.getCode(), response.getMsg());
                            }
                        }
                    }
                });
    }

    /**
     * Step of setTradePwdAndLogin with the same failure handling as tradeLogin2FaFlow, including
     * never() after a failed set.
     */
    private static ObservableSource<BaseResponse<LoginResponse>> onVerifyTradePwdResponse(String password, TradePwdCallback listener, BaseResponse response) {
        if (response.isSuccess()) {
            SingleManager.getUserInfo().setTradePassword(true);
            return new UserLoader().getTradeToken(RsaUtil.encrypt(password));
        }
        if (listener != null) {
            listener.onFailed(response.getCode(), response.getMsg());
        }
        if (listener == null || listener.shouldShowErrorTip()) {
            Tip.showErrorToast(response.getMsg());
        }
        return Observable.never();
    }

    /**
     * Entry for unlocking trading. Biometrics are tried when ORDER_FACEFINGERPRINT or SETTING_2FA
     * is supported, SecureManager allows it and the account's trade biometric lock is on; in any
     * other case the password dialog is shown.
     */
    public static void showBiometricOrTradePwd(FragmentActivity activity, TradePwdCallback listener) {
        if (SingleManager.getFeatureStrategy().isSupportFeaturesOr(Feature.ORDER_FACEFINGERPRINT, Feature.SETTING_2FA) && SecureManager.INSTANCE.isSupportedOrNoneEnrolledAllowed()) {
            if (SecureManager.INSTANCE.isAccountTradeBiometricLockEnabled()) {
                verifyBiometric(activity, listener);
                return;
            }
        }
        showTradePasswordDialog(activity, listener);
    }

    /**
     * When isNoneEnrolledAllowed is true, a notice is shown whose button opens the password
     * dialog; otherwise SecureManager.authenticate runs, with success going to
     * verifyBiometricFallback and errors to handleFaceFingerprintError.
     */
    private static void verifyBiometric(FragmentActivity activity, TradePwdCallback listener) {
        if (SecureManager.INSTANCE.isNoneEnrolledAllowed()) {
            Tip.showEmptyTitleDialog(activity, ResourceUtil.getStringFromTop(R.string.fail_to_get_system_touch_or_face),
                    () -> showTradePasswordDialogFallback(activity, listener));
        } else {
            SecureManager.authenticate(activity, 1, 1,
                    () -> verifyBiometricFallback(activity, listener),
                    (code, msg) -> handleFaceFingerprintError(activity, listener, (Integer) code, (String) msg));
        }
    }

    private static void showTradePasswordDialogFallback(FragmentActivity activity, TradePwdCallback listener) {
        showTradePasswordDialog(activity, listener);
    }

    /**
     * Runs after a successful biometric check: reads the stored 2FA password and logs in with it.
     * The value is sent as read, with no RsaUtil.encrypt call; the setters in this class store it
     * after RsaUtil.encrypt.
     */
    private static kotlin.Unit verifyBiometricFallback(FragmentActivity activity, TradePwdCallback listener) {
        String password = SecureManager.INSTANCE.getTradePassword2fa();
        tradeLogin2FA(activity, password, (success, code, msg) ->
                handleBiometricResult(listener, activity, (Boolean) success, (Integer) code, (String) msg));
        return null;
    }

    /**
     * Success tells the listener. Codes 600003, 600007 and 50002 turn off both biometric locks,
     * erase the stored password and, after a notice, fall back to the password dialog. Other
     * failures only show the message, with no fallback.
     */
    private static kotlin.Unit handleBiometricResult(TradePwdCallback listener, FragmentActivity activity,
                                                   Boolean success, Integer code, String msg) {
        if (success) {
            listener.onTradeLoginSuccess();
        } else if (code == 600003 || code == 600007 || code == 50002) {
            SecureManager.INSTANCE.setAccountTradeBiometricLockEnabled(false);
            SecureManager.INSTANCE.setAccountBiometricLockEnabled(false);
            SecureManager.INSTANCE.setTradePassword2fa("");
            Tip.showEmptyTitleDialog(activity,
                    ResourceUtil.getStringFromTop(R.string.biometric_unlocking_for_transactions_has_expired),
                    () -> showTradePasswordDialogAgain(activity, listener));
        } else {
            Tip.showToastText(msg);
        }
        return null;
    }

    private static void showTradePasswordDialogAgain(FragmentActivity activity, TradePwdCallback listener) {
        showTradePasswordDialog(activity, listener);
    }

    /**
     * Code -12 turns off the trade biometric lock and offers the password dialog after a notice.
     * Codes -11, 5, 10 and 13 end quietly. Any other code shows the message and opens the password
     * dialog straight away.
     */
    private static kotlin.Unit handleFaceFingerprintError(FragmentActivity activity, TradePwdCallback listener,
                                                        Integer code, String msg) {
        if (code == -12) {
            SecureManager.INSTANCE.setAccountTradeBiometricLockEnabled(false);
            Tip.showConfirmDialog(activity, ResourceUtil.getStringFromTop(R.string.tips_title),
                    ResourceUtil.getStringFromTop(R.string.face_touch_id_have_change_tips_1),
                    () -> retryTradePasswordDialog(activity, listener));
        } else if (code != -11 && code != 5 && code != 10 && code != 13) {
            Tip.showToastText(msg);
            showTradePasswordDialog(activity, listener);
        }
        return null;
    }

    private static void retryTradePasswordDialog(FragmentActivity activity, TradePwdCallback listener) {
        showTradePasswordDialog(activity, listener);
    }

    /** Callbacks of a trade login (password entry) started by tradeLogin or setupTradePassword. */
    public interface TradeLoginCallback {
        boolean showLoading();

        boolean showErrorTip();

        void onDialogShow(YXDialog dialog);

        void onFailed(int code, String message);

        void onResponse(BaseResponse response);

        /**
         * Called from onTradeLoginSuccess, after the whole trade login; the raw reply goes to
         * onResponse instead.
         */
        void onSuccess();

        boolean cancelable();
    }

    /** Asks for the trade password and logs in to trading; callback.onSuccess runs once logged in. */
    public static YXDialog tradeLogin(Activity activity, TradeLoginCallback callback) {
        // Wraps the callback and opens the trade password prompt; the result may be null when no
        // dialog could be created.
        return showTradePasswordDialog(activity, toTradePwdCallback(callback));
    }

    /** Sets up a trade password first; the callback then hears of the trade login it leads to. */
    public static YXDialog setupTradePassword(Activity activity, TradeLoginCallback callback) {
        // Wraps the callback and opens showSetTradePwdDialog, the change variant, which may open
        // TradePwdIdentifyActivity and return null.
        return showSetTradePwdDialog(activity, toTradePwdCallback(callback));
    }

    /**
     * Maps the simple callback onto TradePwdCallback: forgot password is always offered, the
     * biometric link is always hidden, and onDialogShown applies callback.cancelable() to the
     * dialog before passing it on.
     */
    private static TradePwdCallback toTradePwdCallback(TradeLoginCallback callback) {
        return new TradePwdCallback() {
            @Override
            public void onTradeLoginSuccess() {
                callback.onSuccess();
            }

            @Override
            public void onSuccess(BaseResponse response) {
                callback.onResponse(response);
            }

            @Override
            public void onFailed(int code, String msg) {
                callback.onFailed(code, msg);
            }

            @Override
            public boolean shouldShowErrorTip() {
                return callback.showErrorTip();
            }

            @Override
            public boolean showForgotPassword() {
                return true;
            }

            @Override
            public boolean supportsBiometric() {
                return false;
            }

            @Override
            public void onDialogShown(YXDialog yxDialog) {
                if (yxDialog != null) {
                    yxDialog.setCancelable(callback.cancelable());
                }
                callback.onDialogShow(yxDialog);
            }
        };
    }

    /** The current user's nickname. */
    public static String getUserName() {
        return SingleManager.getUserInfo().getNickname();
    }

    /** Tells listeners on the RxBus that the current user was switched. */
    public static void onUserChanged() {
        UserInfo userInfo = SingleManager.getUserInfo();
        // The event carries the current UserInfo and its login flag at the time of the call.
        SingleManager.getRxBus().post(new UserManager.UserChangeEvent(userInfo, userInfo.isLogin()));
    }

    /**
     * Receives the picker dialog with the chosen client, which is null when nothing was selected.
     */
    public interface ClientSelectListener {
        void onClientSelected(YXDialog dialog, LoginResponse.Client client);
    }

    /**
     * Listener for trade password dialogs. Apart from the empty onTradeLoginSuccess, the defaults
     * forward to UserHooks, so implementers override only what they need; onSuccess gets the raw
     * reply and onTradeLoginSuccess fires after a completed trade login.
     */
    public interface TradePwdCallback {
        default void onTradeLoginSuccess() {}

        default void onSuccess(BaseResponse response) { UserHooks.onResponse(this, response); }

        default void onFailed(int code, String msg) { UserHooks.onError(this, code, msg); }

        default boolean shouldShowErrorTip() { return UserHooks.isEnabled(this); }

        default boolean showForgotPassword() { return UserHooks.isAllowed(this); }

        default boolean supportsBiometric() { return UserHooks.isBlocked(this); }

        default void onDialogShown(YXDialog yxDialog) { UserHooks.onDialogShow(this, yxDialog); }
    }

    /**
     * Grid listener of showTradePwd2FaLoginDialog. A full grid closes the dialog, shows loading
     * and sends the encrypted password either to verifyTradePassword for fund allocation or to
     * tradeLogin2FA, with TradeLoginObserver handling the reply.
     */
    private static class TradePwdInputListener implements GridPasswordView.OnPasswordChangedListener {
        YXDialog dialog;
        UserLoader userLoader;
        boolean isFundAllocate;
        TradePwdCallback listener;
        WeakReference<Activity> activityWeakReference;

        public TradePwdInputListener(YXDialog dialog, Activity activity, boolean isFundAllocate, UserLoader userLoader, TradePwdCallback listener) {
            this.activityWeakReference = new WeakReference<>(activity);
            this.dialog = dialog;
            this.isFundAllocate = isFundAllocate;
            this.userLoader = userLoader;
            this.listener = listener;
        }

        @Override
        public void onChanged(String psw) {
        }

        @Override
        public void onFinished(String psw) {
            dialog.dismiss();
            // The activity may already be gone; the weak reference then yields null, which is
            // passed on as such.
            Activity activity = activityWeakReference.get();
            Tip.showDefaultLoading(activity);
            String encodePassword = RsaUtil.encrypt(psw);
            Observable<BaseResponse<LoginResponse>> responseObservable;
            if (isFundAllocate) {
                responseObservable = userLoader.verifyTradePassword(encodePassword);
            } else {
                responseObservable = userLoader.tradeLogin2FA(encodePassword);
            }
            responseObservable.subscribe(new TradeLoginObserver(psw, isFundAllocate, listener, activity));
        }
    }

    /**
     * Opens the account-opening web page and returns true when UserInfo asks for the jump;
     * otherwise returns false and does nothing.
     */
    public static boolean openAccountIfNeeded(Context activity) {
        if (!SingleManager.getUserInfo().isJumpOpenAccount()) {
            return false;
        }
        CommonWebViewActivity.start(
                activity,
                "",
                HttpDomainPath.buildWebUrl("/webapp/open-account-hk/apply.html#/", KeyValue.create("openAccount", "1"))
        );
        return true;
    }

    /**
     * Decides whether to show the open-account guide from a value stored per uuid; only logged-in,
     * non-pro users without an opened account qualify. Stored 0 (first check) becomes 1 with no
     * guide; 1 becomes the current time and shows it; a time more than three whole days old
     * becomes -1 and shows it again; -1 never shows.
     */
    public static boolean shouldShowOpenAccountPop() {
        if (!SingleManager.getUserInfo().isLogin()||SingleManager.getUserInfo().isProUser() || SingleManager.getUserInfo().isOpenedAccount()) {
            return false;
        }
        long timeStamp = SettingsPrefs.getPrefs().getLong("key_open_account_pop_" + SingleManager.getUserInfo().getUuid(), 0);
        if (timeStamp == -1) {
            return false;
        } else if (timeStamp == 0) {
            // 首次登录时设置为1
            SettingsPrefs.getPrefs().saveLong("key_open_account_pop_" + SingleManager.getUserInfo().getUuid(), 1);
            return false;
        } else {
            if (timeStamp == 1) {
                SettingsPrefs.getPrefs().saveLong("key_open_account_pop_" + SingleManager.getUserInfo().getUuid(), System.currentTimeMillis());
                // The guide is shown 2000 ms later on the UI thread, on the activity on top at
                // that moment.
                SingleManager.getHandlerTools().postDelayToUi(UserUtil::showOpenAccountGuide, 2000);
                return true;
            }

            // Whole days by integer division: 3 days 23 hours gives 3 and waits, 4 days gives 4
            // and shows the guide.
            long days = (System.currentTimeMillis() - timeStamp) / TimeUnit.DAYS.toMillis(1);
            if (days > 3) {
                SettingsPrefs.getPrefs().saveLong("key_open_account_pop_" + SingleManager.getUserInfo().getUuid(), -1);
                SingleManager.getHandlerTools().postDelayToUi(UserUtil::showOpenAccountGuide, 2000);
                return true;
            }
        }
        return false;
    }

    private static void showOpenAccountGuide() {
        Tip.showPopMessageDialog(BaseApplication.getTopActivity(), R.drawable.bg_open_account_guide, () -> {
            openTradeMain();
        });
    }

    private static void openTradeMain() {
        AppRouter.launch(BaseApplication.getTopActivity(), "fentaLor-goto://main_trade");
    }

    /**
     * Jumps using the item's type and URL, then closes the dialog.
     */
    private static void openAdvertJump(Activity activity, AdvertisingPopResponse.Data data, YXDialog dialog, View v) {
        StockUtils2.jumpWithUrl(activity, data.getJumpType(), data.getJumpUrl());
        dialog.dismiss();
    }

    private static void closeAdvertDialog(YXDialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Shows only the first item of the list. Returns null for a null or empty list or when the
     * dialog cannot be created; otherwise the dialog is already showing when returned.
     */
    public static YXDialog showAdvertisingDialog(Activity activity, AdvertisingPopResponse advertisingPopResponse) {
        List<AdvertisingPopResponse.Data> dataList = advertisingPopResponse.getList();
        if (dataList == null || dataList.isEmpty()) {
            return null;
        }
        YXDialog dialog = Tip.createYXDialog(activity, R.layout.dialog_advertising, true);
        if (dialog == null) {
            return null;
        }
        if (dialog.getWindow() != null) {
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.horizontalMargin = 0;
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setAttributes(lp);
        }
        ImageView imageView = dialog.findViewById(R.id.iv_advert);
        View imgClose = dialog.findViewById(R.id.iv_advert_close);
        final AdvertisingPopResponse.Data data = dataList.get(0);
        // A placeholder drawable is used when the image fails to load.
        ImageLoader.loadWithError(activity, data.getImageUrl(), R.drawable.icon_advert_place_holder, imageView);
        imgClose.setOnClickListener(v -> closeAdvertDialog(dialog, v));
        imageView.setOnClickListener(v -> openAdvertJump(activity, data, dialog, v));
        dialog.show();
        return dialog;
    }
}

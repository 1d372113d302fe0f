/*
 * Turns the user-server endpoints into Rx Observables. Apart from the loading overload of
 * getUserInfoAggregation, each public method builds a request body, calls the matching method of
 * the Retrofit interface UserService through mBaseServices, and passes the result through
 * BaseLoader's observe. Small bodies are built on the spot by body(), which pairs alternating keys
 * and values into a HashMap; larger ones are typed request objects handed on as given. The loading
 * overload is the only place that adds a WithLoading transformer, and getStockFromPhoto is the
 * only multipart upload.
 */
package com.yx.basic.model.http.api.user;

import android.app.Activity;

import com.yx.basic.base.BaseApplication;
import com.yx.basic.common.rx.WithLoading;
import com.yx.basic.model.http.api.user.request.*;
import com.yx.basic.model.http.api.user.response.*;
import com.yx.basic.model.http.engine.base.BaseLoader;
import com.yx.basic.model.http.engine.base.BaseResponse;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import io.reactivex.rxjava3.core.Observable;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * The account server's calls: login and register, captchas, passwords, devices, user info and
 * settings, trade login. The logged-in user's token goes with every call (HeaderInterceptor).
 */
public class UserLoader extends BaseLoader<UserLoader.UserService> {

    /**
     * Wraps the plain call in WithLoading only when asked to, and only when a top Activity exists
     * and is not finishing, so there is a live screen to attach to. Otherwise it returns the plain
     * Observable unchanged. The Activity is looked up when this method runs, not when the
     * Observable is subscribed, so a screen that closes in between still holds the transformer.
     */
    public Observable<BaseResponse<UserInfoResponse>> getUserInfoAggregation(boolean showLoading) {
        Observable<BaseResponse<UserInfoResponse>> observable = getUserInfoAggregation();
        Activity top = BaseApplication.getTopActivity();
        if (showLoading && top != null && !top.isFinishing()) {
            observable = observable.compose(new WithLoading<>(top));
        }
        return observable;
    }

    public Observable<BaseResponse<PhotoToStockResponse>> getStockFromPhoto(File imageFile, PhotoToStockRequest request) {
        MultipartBody.Part file = MultipartBody.Part.createFormData("file", imageFile.getName(),
                RequestBody.create(imageFile, MediaType.parse("image/*")));
        return observe(mBaseServices.getStockFromPhoto(file,
                RequestBody.create(request.getMarket(), MediaType.parse("text/plain"))));
    }

    /**
     * The plain call with no loading UI; the boolean overload above builds on it.
     */
    public Observable<BaseResponse<UserInfoResponse>> getUserInfoAggregation() {
        return observe(mBaseServices.getUserInfoAggregation());
    }

    public Observable<BaseResponse<UserInfoResponse>> getUserInfo() {
        return observe(mBaseServices.getUserInfo());
    }

    /**
     * The boolean is autoboxed into the map, e.g. body("jump", true) gives {jump=true}, so it
     * stays a Boolean value rather than text.
     */
    public Observable<BaseResponse<Object>> updateQuoteAuthJump(boolean jump) {
        return observe(mBaseServices.updateQuoteAuthJump(body("jump", jump)));
    }

    /**
     * The phone and email lookups below take the same one-key map and answer the same
     * QueryFundAccountForgetPwdRes; they differ only in endpoint.
     */
    public Observable<BaseResponse<QueryFundAccountForgetPwdRes>> queryFundAccountPhone(String fundAccount) {
        return observe(mBaseServices.queryFundAccountPhone(body("fundAccount", fundAccount)));
    }

    public Observable<BaseResponse<QueryFundAccountForgetPwdRes>> queryFundAccountEmail(String fundAccount) {
        return observe(mBaseServices.queryFundAccountEmail(body("fundAccount", fundAccount)));
    }

    /**
     * Three pairs go in, giving {areaCode, phoneNumber, isOrg}. isOrg is boxed to Boolean, while
     * the other two stay strings.
     */
    public Observable<BaseResponse<ValidatePhoneResponse>> validatePhone(String areaCode, String phoneNumber, boolean isOrg) {
        return observe(mBaseServices.validatePhone(body("areaCode", areaCode, "phoneNumber", phoneNumber, "isOrg", isOrg)));
    }

    public Observable<BaseResponse<String>> generateTokenSecret() {
        return observe(mBaseServices.generateTokenSecret(body()));
    }

    public Observable<BaseResponse<Object>> bindTokenApp(String code) {
        return observe(mBaseServices.bindTokenApp(body("code", code)));
    }

    /**
     * type is boxed to Integer and sits next to the code string in one map.
     */
    public Observable<BaseResponse<Object>> unbindTokenApp(int type, String code) {
        return observe(mBaseServices.unbindTokenApp(body("type", type, "code", code)));
    }

    /**
     * Device management: kickoutToken, getListLoginLog and modifyDeviceName all key the device by
     * the same "deviceId" field, while getAllLoginDevice is a GET with no body.
     */
    public Observable<BaseResponse<Object>> kickoutToken(String deviceId) {
        return observe(mBaseServices.kickoutToken(body("deviceId", deviceId)));
    }

    public Observable<BaseResponse<LoginDeviceInfoResponse>> getAllLoginDevice() {
        return observe(mBaseServices.getAllLoginDevice());
    }

    public Observable<BaseResponse<DeviceLoginBlogResponse>> getListLoginLog(String deviceId) {
        return observe(mBaseServices.getListLoginLog(body("deviceId", deviceId)));
    }

    public Observable<BaseResponse<Object>> modifyDeviceName(String deviceId, String deviceName) {
        return observe(mBaseServices.modifyDeviceName(body("deviceId", deviceId, "deviceName", deviceName)));
    }

    /**
     * Typed body passed through as given; the wrapper adds nothing to it.
     */
    public Observable<BaseResponse<Object>> feedback(FeedbackRequestBody body) {
        return observe(mBaseServices.feedback(body));
    }

    /**
     * Sends captcha, the new email and the password together in one map, so the server checks them
     * in a single call.
     */
    public Observable<BaseResponse<Object>> changeEmail(String captcha, String email, String password) {
        return observe(mBaseServices.changeEmail(body("captcha", captcha, "email", email, "password", password)));
    }

    public Observable<BaseResponse<String>> getUserInviteConfig() {
        return observe(mBaseServices.getUserInviteConfig());
    }

    public Observable<BaseResponse<Object>> checkInviteCode(String inviteCode) {
        return observe(mBaseServices.checkInviteCode(body("inviteCode", inviteCode)));
    }

    /**
     * Binds the invite relation with both the code and a uuid; checkInviteCode above sends the
     * code alone.
     */
    public Observable<BaseResponse<Object>> bindingInviteRelation(String inviteCode, String uuid) {
        return observe(mBaseServices.bindingInviteRelation(body("inviteCode", inviteCode, "uuid", uuid)));
    }

    /**
     * Answers a LoginResponse, unlike bindPhone below, which answers untyped Object.
     */
    public Observable<BaseResponse<LoginResponse>> bindUserId(String userName, String password) {
        return observe(mBaseServices.bindUserId(body("userName", userName, "password", password)));
    }

    public Observable<BaseResponse<Object>> bindPhone(String areaCode, String captcha, String password, String phoneNumber) {
        return observe(mBaseServices.bindPhone(body("areaCode", areaCode, "captcha", captcha, "password", password, "phoneNumber", phoneNumber)));
    }

    /**
     * tradeLogin, tradeLogin2FA, getTradeToken and verifyTradePassword all post a one-key password
     * map and all answer a LoginResponse; they differ only in the endpoint they reach.
     */
    public Observable<BaseResponse<LoginResponse>> tradeLogin(String password) {
        return observe(mBaseServices.tradeLogin(body("password", password)));
    }

    public Observable<BaseResponse<LoginResponse>> tradeLogin2FA(String password) {
        return observe(mBaseServices.tradeLogin2FA(body("password", password)));
    }

    public Observable<BaseResponse<LoginResponse>> getTradeToken(String password) {
        return observe(mBaseServices.getTradeToken(body("password", password)));
    }

    public Observable<BaseResponse<LoginResponse>> verifyTradePassword(String password) {
        return observe(mBaseServices.verifyTradePassword(body("password", password)));
    }

    /**
     * Posts the same password map as the trade logins above but answers untyped Object.
     */
    public Observable<BaseResponse<Object>> checkTradePwd2FA(String password) {
        return observe(mBaseServices.checkTradePwd2FA(body("password", password)));
    }

    /**
     * setTradePwd2FA, updateTradePwd2FA and resetTradePwd each take their own typed request body
     * and answer untyped Object.
     */
    public Observable<BaseResponse<Object>> setTradePwd2FA(SetTradePwdRequestBody body) {
        return observe(mBaseServices.setTradePwd2FA(body));
    }

    public Observable<BaseResponse<Object>> updateTradePwd2FA(UpdateTradePwdRequestBody body) {
        return observe(mBaseServices.updateTradePwd2FA(body));
    }

    public Observable<BaseResponse<Object>> resetTradePwd(ResetTradePwdRequestBody body) {
        return observe(mBaseServices.resetTradePwd(body));
    }

    /**
     * Empty map body, as in generateTokenSecret.
     */
    public Observable<BaseResponse<Object>> tradeLogout() {
        return observe(mBaseServices.tradeLogout(body()));
    }

    public Observable<BaseResponse<TradeStatusResponse>> getTradeStatus() {
        return observe(mBaseServices.getTradeStatus());
    }

    public Observable<BaseResponse<Object>> resetFundPasswordByEmail() {
        return observe(mBaseServices.resetFundPasswordByEmail(body()));
    }

    public Observable<BaseResponse<Object>> verifyFundAccountWithPsw(String fundAccount, String password) {
        return observe(mBaseServices.verifyFundAccountWithPsw(body("fundAccount", fundAccount, "password", password)));
    }

    /**
     * forgetPwdType is boxed to Integer alongside the two strings.
     */
    public Observable<BaseResponse<Object>> verifyFundAccountPhoneCaptcha(String fundAccount, String captcha, int forgetPwdType) {
        return observe(mBaseServices.verifyFundAccountPhoneCaptcha(body("fundAccount", fundAccount, "captcha", captcha, "forgetPwdType", forgetPwdType)));
    }

    /**
     * Switching the trade or crypto account answers a UserInfoResponse, while switchClientId below
     * answers a LoginResponse.
     */
    public Observable<BaseResponse<UserInfoResponse>> switchTradeAccount(String fundAccount, String password) {
        return observe(mBaseServices.switchTradeAccount(body("fundAccount", fundAccount, "password", password)));
    }

    public Observable<BaseResponse<UserInfoResponse>> switchCryptosAccount(String fundAccount) {
        return observe(mBaseServices.switchCryptosAccount(body("fundAccount", fundAccount)));
    }

    public Observable<BaseResponse<LoginResponse>> switchClientId(SwitchClientIdReq body) {
        return observe(mBaseServices.switchClientId(body));
    }

    /**
     * logout and unRegister both post an empty map and answer untyped Object.
     */
    public Observable<BaseResponse<Object>> logout() {
        return observe(mBaseServices.logout(body()));
    }

    public Observable<BaseResponse<Object>> unRegister() {
        return observe(mBaseServices.unRegister(body()));
    }

    public Observable<BaseResponse<GuestLoginResponse>> guestLogin(GuestRequestBody body) {
        return observe(mBaseServices.guestLogin(body));
    }

    /**
     * Needs nothing from the caller and posts an empty map.
     */
    public Observable<BaseResponse<LoginResponse>> refreshToken() {
        return observe(mBaseServices.refreshToken(body()));
    }

    public Observable<BaseResponse<CheckPhoneResp>> checkPhone(String areaCode, String phoneNumber) {
        return observe(mBaseServices.checkPhone(body("areaCode", areaCode, "phoneNumber", phoneNumber)));
    }

    /**
     * The login calls from here to registerAggregation take typed bodies as given.
     * orgCaptchaLogin, phoneCaptchaLoginAggregation, captchaRegisterLoginAggregation and
     * bindLoginCounter share CaptchaLoginRequestBody.
     */
    public Observable<BaseResponse<LoginResponse>> phonePwdLogin(LoginRequestBody body) {
        return observe(mBaseServices.phonePwdLogin(body));
    }

    public Observable<BaseResponse<LoginResponse>> fundAccountLogin2(FundAccountLoginRequest body) {
        return observe(mBaseServices.fundAccountLogin2(body));
    }

    public Observable<BaseResponse<LoginResponse>> orgCaptchaLogin(CaptchaLoginRequestBody body) {
        return observe(mBaseServices.orgCaptchaLogin(body));
    }

    public Observable<BaseResponse<LoginResponse>> phoneCaptchaLoginAggregation(CaptchaLoginRequestBody body) {
        return observe(mBaseServices.phoneCaptchaLoginAggregation(body));
    }

    public Observable<BaseResponse<LoginResponse>> captchaRegisterLoginAggregation(CaptchaLoginRequestBody body) {
        return observe(mBaseServices.captchaRegisterLoginAggregation(body));
    }

    public Observable<BaseResponse<LoginResponse>> phoneCaptchaActivateLoginAggregation(CaptchaActivateLoginRequestBody body) {
        return observe(mBaseServices.phoneCaptchaActivateLoginAggregation(body));
    }

    /** Answers the login (a LoginResponse as data), which the captcha screen reads from its untyped response. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Observable<BaseResponse<Object>> bindLoginCounter(CaptchaLoginRequestBody body) {
        // The raw cast only relabels the type and converts nothing. A caller's cast back to
        // LoginResponse stays valid only while the service method keeps declaring
        // BaseResponse<LoginResponse>.
        return (Observable) observe(mBaseServices.bindLoginCounter(body));
    }

    public Observable<BaseResponse<LoginResponse>> registerAggregation(RegisterRequestBody body) {
        return observe(mBaseServices.registerAggregation(body));
    }

    /**
     * Takes the same RegisterRequestBody as registerAggregation but reaches its own endpoint.
     */
    public Observable<BaseResponse<LoginResponse>> thirtyPartRegisterAggregation(RegisterRequestBody body) {
        return observe(mBaseServices.thirtyPartRegisterAggregation(body));
    }

    /**
     * Answers a String as data, unlike verifyTradePassword, which answers a LoginResponse.
     */
    public Observable<BaseResponse<String>> verifyLoginPassword(String areaCode, String phoneNumber, String password) {
        return observe(mBaseServices.verifyLoginPassword(body("areaCode", areaCode, "phoneNumber", phoneNumber, "password", password)));
    }

    /**
     * setLoginPassword, updateLoginPwd and resetLoginPwd each take their own typed body and answer
     * Object.
     */
    public Observable<BaseResponse<Object>> setLoginPassword(SetLoginPasswordRequestBody body) {
        return observe(mBaseServices.setLoginPassword(body));
    }

    public Observable<BaseResponse<Object>> updateLoginPwd(UpdateLoginPwdRequestBody body) {
        return observe(mBaseServices.updateLoginPwd(body));
    }

    public Observable<BaseResponse<Object>> resetLoginPwd(ResetLoginPwdRequestBody body) {
        return observe(mBaseServices.resetLoginPwd(body));
    }

    /**
     * replacePhone and verifyReplacePhone use separate typed bodies for the two steps of changing
     * the phone.
     */
    public Observable<BaseResponse<Object>> replacePhone(ReplacePhoneRequestBody body) {
        return observe(mBaseServices.replacePhone(body));
    }

    public Observable<BaseResponse<Object>> verifyReplacePhone(VerifyReplaceRequestBody body) {
        return observe(mBaseServices.verifyReplacePhone(body));
    }

    public Observable<BaseResponse<Object>> updateBaseUserInfo(UpdateBaseUserInfoRequestBody body) {
        return observe(mBaseServices.updateBaseUserInfo(body));
    }

    public Observable<BaseResponse<Object>> modifyUserConfig(UserConfigRequest body) {
        return observe(mBaseServices.modifyUserConfig(body));
    }

    public Observable<BaseResponse<IdentifyTypeResponse>> getIdentifyType() {
        return observe(mBaseServices.getIdentifyType());
    }

    public Observable<BaseResponse<Object>> verifyIdentifyId(String identifyId) {
        return observe(mBaseServices.verifyIdentifyId(body("identifyId", identifyId)));
    }

    /**
     * Two pairs: the captcha string and an Integer type.
     */
    public Observable<BaseResponse<Object>> verifyCaptcha(String captcha, int type) {
        return observe(mBaseServices.verifyCaptcha(body("captcha", captcha, "type", type)));
    }

    /**
     * Five pairs, with type and userType boxed to Integer. The key order has no effect on the
     * HashMap.
     */
    public Observable<BaseResponse<Object>> verifyCaptchaWithPhone(String areaCode, String captcha, String phoneNumber, int type, int userType) {
        return observe(mBaseServices.verifyCaptchaWithPhone(body("areaCode", areaCode, "captcha", captcha, "phoneNumber", phoneNumber, "type", type, "userType", userType)));
    }

    /**
     * getCaptcha, getCaptchaWithTicket, getEmailCaptcha and getSelectedEmailCaptcha all take a
     * CaptchaRequestBody and answer a CaptchaResponse, differing only in endpoint.
     */
    public Observable<BaseResponse<CaptchaResponse>> getCaptcha(CaptchaRequestBody body) {
        return observe(mBaseServices.getCaptcha(body));
    }

    public Observable<BaseResponse<CaptchaResponse>> getCaptchaWithTicket(CaptchaRequestBody body) {
        return observe(mBaseServices.getCaptchaWithTicket(body));
    }

    public Observable<BaseResponse<CaptchaResponse>> getEmailCaptcha(CaptchaRequestBody body) {
        return observe(mBaseServices.getEmailCaptcha(body));
    }

    public Observable<BaseResponse<CaptchaResponse>> getSelectedEmailCaptcha(CaptchaRequestBody body) {
        return observe(mBaseServices.getSelectedEmailCaptcha(body));
    }

    /**
     * Unlike the four calls above, this builds its own map holding only the Integer type.
     */
    public Observable<BaseResponse<CaptchaResponse>> getCaptchaWithToken(int type) {
        return observe(mBaseServices.getCaptchaWithToken(body("type", type)));
    }

    public Observable<BaseResponse<FlowSecurityCodeCaptchaResp>> requestFlowSecurityCodeCaptcha(String account) {
        return observe(mBaseServices.requestFlowSecurityCodeCaptcha(body("account", account)));
    }

    /**
     * Four pairs go to body() in key, value order; body() depends on that pairing, so add any new
     * field as a key followed by its value.
     */
    public Observable<BaseResponse<FlowSecurityCodeKeyResp>> requestFlowSecurityCodeKey(String account, String captcha, String randomCode, String password) {
        return observe(mBaseServices.requestFlowSecurityCodeKey(body("account", account, "captcha", captcha, "randomCode", randomCode, "password", password)));
    }

    /**
     * Sends the old and new password together and answers the same FlowSecurityCodeKeyResp as
     * requestFlowSecurityCodeKey.
     */
    public Observable<BaseResponse<FlowSecurityCodeKeyResp>> requestModifySecurityCodePassword(String oldPassword, String newPassword) {
        return observe(mBaseServices.requestModifySecurityCodePassword(body("oldPassword", oldPassword, "newPassword", newPassword)));
    }

    /**
     * Empty map body; nothing from the caller is needed.
     */
    public Observable<BaseResponse<Object>> requestCloseFlowSecurityCode() {
        return observe(mBaseServices.requestCloseFlowSecurityCode(body()));
    }

    /**
     * The page URL is sent as a plain string value in the map.
     */
    public Observable<BaseResponse<MessageResponse>> getNoteMessage(String pageUrl) {
        return observe(mBaseServices.getNoteMessage(body("pageUrl", pageUrl)));
    }

    public Observable<BaseResponse<Object>> postSignture(SigntureRequest body) {
        return observe(mBaseServices.postSignture(body));
    }

    /**
     * GET with no parameters.
     */
    public Observable<BaseResponse<PublicIPResponse>> queryPublicIP() {
        return observe(mBaseServices.queryPublicIP());
    }

    public Observable<BaseResponse<BMPTokenResp>> queryBMPQuoteToken() {
        return observe(mBaseServices.queryBMPQuoteToken(body()));
    }

    /**
     * The market type is sent as the single map entry.
     */
    public Observable<BaseResponse<QuoteCouponResponse>> getUnusedQuoteCoupon(String marketType) {
        return observe(mBaseServices.getUnusedQuoteCoupon(body("marketType", marketType)));
    }

    /**
     * Empty map body, as in the other bodiless POSTs.
     */
    public Observable<BaseResponse<Object>> updateGreyRiskStatus() {
        return observe(mBaseServices.updateGreyRiskStatus(body()));
    }

    /**
     * GET with no parameters, answering SpacInfoResp.
     */
    public Observable<BaseResponse<SpacInfoResp>> getUserSpacInfo() {
        return observe(mBaseServices.getUserSpacInfo());
    }

    /**
     * Reads the arguments as alternating key and value: each even slot is cast to a String key,
     * and the slot after it is its value. For ("a", 1, "b", true), the loop puts a→1 at i=0 and
     * b→true at i=2, then stops because i+1=5 is not below 4. A trailing key without a value is
     * dropped, e.g. ("a", 1, "b") gives {a=1}. A non-String key throws ClassCastException, a
     * repeated key keeps the last value, and null values are stored. No arguments give an empty
     * map.
     */
    private static Map<String, Object> body(Object... keyValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    /**
     * Each method declares its HTTP verb, path and body type. Retrofit turns the declared return
     * type into the parse target, so changing a BaseResponse type argument here changes what the
     * wrapper above receives.
     */
    interface UserService {
        /**
         * Shared header string so that every JSON endpoint declares the same Content-Type.
         */
        String JSON = "Content-Type: application/json; charset=utf-8";

        @Multipart
        @POST("/user-server/api/get-stock-from-photo/v1")
        Observable<BaseResponse<PhotoToStockResponse>> getStockFromPhoto(@Part MultipartBody.Part file, @Part("market") RequestBody market);

        /**
         * GET endpoints take no body but still carry the JSON Content-Type header.
         */
        @Headers(JSON)
        @GET("/user-server/api/get-user-info-aggregation/v1")
        Observable<BaseResponse<UserInfoResponse>> getUserInfoAggregation();

        @Headers(JSON)
        @GET("/user-server/api/get-user-info/v1")
        Observable<BaseResponse<UserInfoResponse>> getUserInfo();

        @Headers(JSON)
        @POST("/user-server/api/update-quote-auth-jump/v1")
        Observable<BaseResponse<Object>> updateQuoteAuthJump(@Body Map<String, Object> body);

        @Headers(JSON)
        @POST("/user-server/api/query-fund-account-phone/v1")
        Observable<BaseResponse<QueryFundAccountForgetPwdRes>> queryFundAccountPhone(@Body Map<String, Object> body);

        @Headers(JSON)
        @POST("/user-server/api/query-fund-account-email/v1")
        Observable<BaseResponse<QueryFundAccountForgetPwdRes>> queryFundAccountEmail(@Body Map<String, Object> body);

        @Headers(JSON)
        @POST("/user-server/api/validate-phone/v1")
        Observable<BaseResponse<ValidatePhoneResponse>> validatePhone(@Body Map<String, Object> body);

        /**
         * Declares a String as data; the wrapper posts an empty map.
         */
        @Headers(JSON)
        @POST("/user-server/api/generate-token-secret/v1")
        Observable<BaseResponse<String>> generateTokenSecret(@Body Map<String, Object> body);

        @Headers(JSON)
        @POST("/user-server/api/bind-token-app/v1")
        Observable<BaseResponse<Object>> bindTokenApp(@Body Map<String, Object> body);

        @Headers(JSON)
        @POST("/user-server/api/unbind-token-app/v1")
        Observable<BaseResponse<Object>> unbindTokenApp(@Body Map<String, Object> body);

        @Headers(JSON)
        @POST("/user-server/api/kickout-token/v1")
        Observable<BaseResponse<Object>> kickoutToken(@Body Map<String, Object> body);

        /**
         * GET with no body; the device id is only needed by the POSTs below.
         */
        @Headers(JSON)
        @GET("/user-server/api/get-all-login-device/v1")
        Observable<BaseResponse<LoginDeviceInfoResponse>> getAllLoginDevice();

        @Headers(JSON)
        @POST("/user-server/api/get-list-login-log/v1")
        Observable<BaseResponse<DeviceLoginBlogResponse>> getListLoginLog(@Body Map<String, Object> body);

        @Headers(JSON)
        @POST("/user-server/api/modify-device-name/v1")
        Observable<BaseResponse<Object>> modifyDeviceName(@Body Map<String, Object> body);

        @Headers(JSON)
        @POST("/user-server/api/feedback/v1")
        Observable<BaseResponse<Object>> feedback(@Body FeedbackRequestBody body);

        @Headers(JSON)
        @POST("/user-server/api/change-email/v1")
        Observable<BaseResponse<Object>> changeEmail(@Body Map<String, Object> body);

        /**
         * Another GET whose data is declared as a plain String.
         */
        @Headers(JSON)
        @GET("/user-server/api/get-user-invite-config/v1")
        Observable<BaseResponse<String>> getUserInviteConfig();

        @Headers(JSON)
        @POST("/user-server/api/check-invite-code/v1")
        Observable<BaseResponse<Object>> checkInviteCode(@Body Map<String, Object> body);

        @Headers(JSON)
        @POST("/user-server/api/binding-invite-relation/v1")
        Observable<BaseResponse<Object>> bindingInviteRelation(@Body Map<String, Object> body);

        /**
         * Declares LoginResponse as data, unlike bind-phone below.
         */
        @Headers(JSON)
        @POST("/user-server/api/bind-user-id/v1")
        Observable<BaseResponse<LoginResponse>> bindUserId(@Body Map<String, Object> body);

        @Headers(JSON)
        @POST("/user-server/api/bind-phone/v1")
        Observable<BaseResponse<Object>> bindPhone(@Body Map<String, Object> body);

        @Headers(JSON)
        @POST("/user-server/api/trade-login/v1")
        Observable<BaseResponse<LoginResponse>> tradeLogin(@Body Map<String, Object> body);

        @Headers(JSON)
        @POST("/user-server/api/trade-login2-fa/v1")
        Observable<BaseResponse<LoginResponse>> tradeLogin2FA(@Body Map<String, Object> body);

        @Headers(JSON)
        @POST("/user-server/api/get-trade-token/v1")
        Observable<BaseResponse<LoginResponse>> getTradeToken(@Body Map<String, Object> body);

        @Headers(JSON)
        @POST("/user-server/api/verify-trade-password/v1")
        Observable<BaseResponse<LoginResponse>> verifyTradePassword(@Body Map<String, Object> body);

        @Headers(JSON)
        @POST("/user-server/api/check-trade-pwd2-fa/v1")
        Observable<BaseResponse<Object>> checkTradePwd2FA(@Body Map<String, Object> body);

        @Headers(JSON)
        @POST("/user-server/api/set-trade-pwd2-fa/v1")
        Observable<BaseResponse<Object>> setTradePwd2FA(@Body SetTradePwdRequestBody body);

        @Headers(JSON)
        @POST("/user-server/api/update-trade-pwd2-fa/v1")
        Observable<BaseResponse<Object>> updateTradePwd2FA(@Body UpdateTradePwdRequestBody body);

        @Headers(JSON)
        @POST("/user-server/api/reset-trade-pwd/v1")
        Observable<BaseResponse<Object>> resetTradePwd(@Body ResetTradePwdRequestBody body);

        /**
         * Takes a Map body even though the wrapper always sends it empty.
         */
        @Headers(JSON)
        @POST("/user-server/api/trade-logout/v1")
        Observable<BaseResponse<Object>> tradeLogout(@Body Map<String, Object> body);

        /**
         * GET with no body, answering TradeStatusResponse.
         */
        @Headers(JSON)
        @GET("/user-server/api/get-trade-status/v1")
        Observable<BaseResponse<TradeStatusResponse>> getTradeStatus();

        @Headers(JSON)
        @POST("/user-server/api/reset-fund-password-by-email/v1")
        Observable<BaseResponse<Object>> resetFundPasswordByEmail(@Body Map<String, Object> body);

        @Headers(JSON)
        @POST("/user-server/api/verify-fund-account-with-psw/v1")
        Observable<BaseResponse<Object>> verifyFundAccountWithPsw(@Body Map<String, Object> body);

        @Headers(JSON)
        @POST("/user-server/api/verify-fund-account-phone-captcha/v1")
        Observable<BaseResponse<Object>> verifyFundAccountPhoneCaptcha(@Body Map<String, Object> body);

        /**
         * switch-trade-account and switch-cryptos-account both declare UserInfoResponse as data.
         */
        @Headers(JSON)
        @POST("/user-server/api/switch-trade-account/v1")
        Observable<BaseResponse<UserInfoResponse>> switchTradeAccount(@Body Map<String, Object> body);

        @Headers(JSON)
        @POST("/user-server/api/switch-cryptos-account/v1")
        Observable<BaseResponse<UserInfoResponse>> switchCryptosAccount(@Body Map<String, Object> body);

        @Headers(JSON)
        @POST("/user-server/api/switch-client-id/v1")
        Observable<BaseResponse<LoginResponse>> switchClientId(@Body SwitchClientIdReq body);

        @Headers(JSON)
        @POST("/user-server/api/logout/v1")
        Observable<BaseResponse<Object>> logout(@Body Map<String, Object> body);

        @Headers(JSON)
        @POST("/user-server/api/un-register/v1")
        Observable<BaseResponse<Object>> unRegister(@Body Map<String, Object> body);

        @Headers(JSON)
        @POST("/user-server/api/guest-login/v1")
        Observable<BaseResponse<GuestLoginResponse>> guestLogin(@Body GuestRequestBody body);

        /**
         * refresh-token posts a Map that the wrapper always leaves empty.
         */
        @Headers(JSON)
        @POST("/user-server/api/refresh-token/v1")
        Observable<BaseResponse<LoginResponse>> refreshToken(@Body Map<String, Object> body);

        @Headers(JSON)
        @POST("/user-server/api/check-phone/v1")
        Observable<BaseResponse<CheckPhoneResp>> checkPhone(@Body Map<String, Object> body);

        @Headers(JSON)
        @POST("/user-server/api/phone-pwd-login/v1")
        Observable<BaseResponse<LoginResponse>> phonePwdLogin(@Body LoginRequestBody body);

        @Headers(JSON)
        @POST("/user-server/api/fund-account-login2/v1")
        Observable<BaseResponse<LoginResponse>> fundAccountLogin2(@Body FundAccountLoginRequest body);

        @Headers(JSON)
        @POST("/user-server/api/org-captcha-login/v1")
        Observable<BaseResponse<LoginResponse>> orgCaptchaLogin(@Body CaptchaLoginRequestBody body);

        @Headers(JSON)
        @POST("/user-server/api/phone-captcha-login-aggregation/v1")
        Observable<BaseResponse<LoginResponse>> phoneCaptchaLoginAggregation(@Body CaptchaLoginRequestBody body);

        @Headers(JSON)
        @POST("/user-server/api/captcha-register-login-aggregation/v1")
        Observable<BaseResponse<LoginResponse>> captchaRegisterLoginAggregation(@Body CaptchaLoginRequestBody body);

        @Headers(JSON)
        @POST("/user-server/api/phone-captcha-activate-login-aggregation/v1")
        Observable<BaseResponse<LoginResponse>> phoneCaptchaActivateLoginAggregation(@Body CaptchaActivateLoginRequestBody body);

        /**
         * Declares LoginResponse. bindLoginCounter relabels it as Object, so this line alone
         * decides what the reply is parsed into.
         */
        @Headers(JSON)
        @POST("/user-server/api/bind-login-counter/v1")
        Observable<BaseResponse<LoginResponse>> bindLoginCounter(@Body CaptchaLoginRequestBody body);

        @Headers(JSON)
        @POST("/user-server/api/register-aggregation/v1")
        Observable<BaseResponse<LoginResponse>> registerAggregation(@Body RegisterRequestBody body);

        @Headers(JSON)
        @POST("/user-server/api/thirty-part-register-aggregation/v1")
        Observable<BaseResponse<LoginResponse>> thirtyPartRegisterAggregation(@Body RegisterRequestBody body);

        /**
         * Declares String as data, matching verifyLoginPassword above.
         */
        @Headers(JSON)
        @POST("/user-server/api/verify-login-password/v1")
        Observable<BaseResponse<String>> verifyLoginPassword(@Body Map<String, Object> body);

        @Headers(JSON)
        @POST("/user-server/api/set-login-password/v1")
        Observable<BaseResponse<Object>> setLoginPassword(@Body SetLoginPasswordRequestBody body);

        @Headers(JSON)
        @POST("/user-server/api/update-login-pwd/v1")
        Observable<BaseResponse<Object>> updateLoginPwd(@Body UpdateLoginPwdRequestBody body);

        @Headers(JSON)
        @POST("/user-server/api/reset-login-pwd/v1")
        Observable<BaseResponse<Object>> resetLoginPwd(@Body ResetLoginPwdRequestBody body);

        @Headers(JSON)
        @POST("/user-server/api/replace-phone/v1")
        Observable<BaseResponse<Object>> replacePhone(@Body ReplacePhoneRequestBody body);

        @Headers(JSON)
        @POST("/user-server/api/verify-replace-phone/v1")
        Observable<BaseResponse<Object>> verifyReplacePhone(@Body VerifyReplaceRequestBody body);

        @Headers(JSON)
        @POST("/user-server/api/update-base-user-info/v1")
        Observable<BaseResponse<Object>> updateBaseUserInfo(@Body UpdateBaseUserInfoRequestBody body);

        @Headers(JSON)
        @POST("/user-server/api/modify-user-config/v1")
        Observable<BaseResponse<Object>> modifyUserConfig(@Body UserConfigRequest body);

        /**
         * GET with no body, answering IdentifyTypeResponse.
         */
        @Headers(JSON)
        @GET("/user-server/api/get-identify-type/v1")
        Observable<BaseResponse<IdentifyTypeResponse>> getIdentifyType();

        @Headers(JSON)
        @POST("/user-server/api/verify-identify-id/v1")
        Observable<BaseResponse<Object>> verifyIdentifyId(@Body Map<String, Object> body);

        @Headers(JSON)
        @POST("/user-server/api/verify-captcha/v1")
        Observable<BaseResponse<Object>> verifyCaptcha(@Body Map<String, Object> body);

        @Headers(JSON)
        @POST("/user-server/api/verify-captcha-with-phone/v1")
        Observable<BaseResponse<Object>> verifyCaptchaWithPhone(@Body Map<String, Object> body);

        @Headers(JSON)
        @POST("/user-server/api/get-captcha/v1")
        Observable<BaseResponse<CaptchaResponse>> getCaptcha(@Body CaptchaRequestBody body);

        @Headers(JSON)
        @POST("/user-server/api/get-captcha-with-ticket/v1")
        Observable<BaseResponse<CaptchaResponse>> getCaptchaWithTicket(@Body CaptchaRequestBody body);

        @Headers(JSON)
        @POST("/user-server/api/get-email-captcha/v1")
        Observable<BaseResponse<CaptchaResponse>> getEmailCaptcha(@Body CaptchaRequestBody body);

        @Headers(JSON)
        @POST("/user-server/api/get-selected-email-captcha/v1")
        Observable<BaseResponse<CaptchaResponse>> getSelectedEmailCaptcha(@Body CaptchaRequestBody body);

        /**
         * Takes a Map, unlike the four captcha endpoints above, which take CaptchaRequestBody.
         */
        @Headers(JSON)
        @POST("/user-server/api/get-captcha-with-token/v1")
        Observable<BaseResponse<CaptchaResponse>> getCaptchaWithToken(@Body Map<String, Object> body);

        @Headers(JSON)
        @POST("/user-server/api/request-flow-security-code-captcha/v1")
        Observable<BaseResponse<FlowSecurityCodeCaptchaResp>> requestFlowSecurityCodeCaptcha(@Body Map<String, Object> body);

        @Headers(JSON)
        @POST("/user-server/api/request-flow-security-code-key/v1")
        Observable<BaseResponse<FlowSecurityCodeKeyResp>> requestFlowSecurityCodeKey(@Body Map<String, Object> body);

        @Headers(JSON)
        @POST("/user-server/api/request-modify-security-code-password/v1")
        Observable<BaseResponse<FlowSecurityCodeKeyResp>> requestModifySecurityCodePassword(@Body Map<String, Object> body);

        /**
         * Map body that the wrapper always sends empty.
         */
        @Headers(JSON)
        @POST("/user-server/api/request-close-flow-security-code/v1")
        Observable<BaseResponse<Object>> requestCloseFlowSecurityCode(@Body Map<String, Object> body);

        @Headers(JSON)
        @POST("/user-server/api/get-note-message/v1")
        Observable<BaseResponse<MessageResponse>> getNoteMessage(@Body Map<String, Object> body);

        @Headers(JSON)
        @POST("/user-server/api/post-signture/v1")
        Observable<BaseResponse<Object>> postSignture(@Body SigntureRequest body);

        /**
         * GET with no body, answering PublicIPResponse.
         */
        @Headers(JSON)
        @GET("/user-server/api/query-public-ip/v1")
        Observable<BaseResponse<PublicIPResponse>> queryPublicIP();

        @Headers(JSON)
        @POST("/user-server/api/query-bmpquote-token/v1")
        Observable<BaseResponse<BMPTokenResp>> queryBMPQuoteToken(@Body Map<String, Object> body);

        @Headers(JSON)
        @POST("/user-server/api/get-unused-quote-coupon/v1")
        Observable<BaseResponse<QuoteCouponResponse>> getUnusedQuoteCoupon(@Body Map<String, Object> body);

        /**
         * Map body that the wrapper always sends empty.
         */
        @Headers(JSON)
        @POST("/user-server/api/update-grey-risk-status/v1")
        Observable<BaseResponse<Object>> updateGreyRiskStatus(@Body Map<String, Object> body);

        /**
         * GET with no parameters, answering SpacInfoResp.
         */
        @Headers(JSON)
        @GET("/user-server/api/get-user-spac-info/v1")
        Observable<BaseResponse<SpacInfoResp>> getUserSpacInfo();
    }
}

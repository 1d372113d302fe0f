/*
 * Keeps short per-type histories of recent login users in secure shared preferences, and runs the
 * phone and fund-account login requests and their responses. saveLoginUser and removeLoginUser
 * rewrite a stored JSON list on the io scheduler under a lock on this object, and the two list
 * getters read the same keys through loadUserList. phonePwdLogin and fundAccountLogin build a
 * request, send it tied to the activity lifecycle with a loading indicator, and pass the response
 * to handlePhoneLoginResponse or handleFundLoginResponse. Those branch on the response code into
 * success, client selection or one-time-password verification, a forced password change, or the
 * caller's error callback. Before any client-specific step, checkOldTokenThenProceed may open a
 * token opening page instead of continuing.
 */
package com.fentalor.stock.module.user.login

import android.app.Activity
import android.content.Intent
import app.biometric.BiometricLoginManager
import com.google.gson.reflect.TypeToken
import com.fentalor.stock.R
import com.fentalor.stock.model.storage.sharedpreferences.SettingsPrefs
import com.fentalor.stock.module.user.fund.ModifyFundPasswordActivity
import com.fentalor.stock.utils.SecurityUtil
import com.fentalor.stock.utils.UserUtil
import com.fentalor.stock.utils.tip.Tip
import com.fentalor.stock.views.dialog.YXDialog
import com.yx.basic.base.BaseActivity
import com.yx.basic.common.SharedPrefsTools
import com.yx.basic.common.SingleManager
import com.yx.basic.common.feature.Feature
import com.yx.basic.common.rx.WithLoading
import com.yx.basic.model.http.api.user.UserLoader
import com.yx.basic.model.http.api.user.request.FundAccountLoginRequest
import com.yx.basic.model.http.api.user.request.LoginRequestBody
import com.yx.basic.model.http.api.user.response.LoginResponse
import com.yx.basic.model.http.engine.base.BaseResponse
import com.yx.basic.utils.GsonUtils
import com.yx.basic.utils.SharedPrefsUtils
import com.yx.basic.utils.log.YXLog
import feature.FeatureSwitch
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import observer.ResponseObserver

/**
 * 登录业务逻辑工具类
 */
object LoginHelper {

    /**
     * 用户信息本地存储 SharedPreferences
     */
    private val userInfoPrefs by lazy { SharedPrefsTools("login_user_info") }

    /**
     * 手机登录历史记录用户列表
     */
    @JvmStatic
    val phoneNumberLoginUsers: List<AreaCodeItem>
        get() = loadUserList("phoneNumberLoginUserInfo")

    /**
     * 资金账号登录历史记录用户列表
     */
    @JvmStatic
    val accountLoginUsers: List<AreaCodeItem>
        get() = loadUserList("accountLoginUserInfo")

    /**
     * Subclassing TypeToken keeps the generic List<AreaCodeItem> type at runtime, so Gson builds
     * AreaCodeItem elements instead of untyped maps.
     */
    private class LoginUserListType : TypeToken<List<AreaCodeItem>>()

    /**
     * 保存登录用户到本地历史列表
     */
    @JvmStatic
    fun saveLoginUser(user: AreaCodeItem) {
        // The store work runs inside an Observable only so it can be moved to the io scheduler;
        // the subscriber just logs the result.
        Observable.create<Boolean> { emitter ->
            try {
                // The lock keeps a concurrent save and remove from reading the same list and then
                // overwriting each other's write.
                synchronized(this@LoginHelper) {
                    // Type 1 selects the fund-account history; any other type value goes to the
                    // phone history.
                    val storeKey = if (user.type == 1) "accountLoginUserInfo" else "phoneNumberLoginUserInfo"
                    // History is capped at 5 entries, with the newest user first.
                    val userList = mergeLoginUserHistory(loadUserList(storeKey), user, 5)
                    userInfoPrefs.saveStringForSecure(storeKey, GsonUtils.getGson().toJson(userList))
                }
            } catch (e: Exception) {
                // A failure is only logged, and the emission below still happens, so the logged
                // result is true in every case.
                YXLog.e("LoginAction", e.toString())
            }
            emitter.onNext(true)
            emitter.onComplete()
        }.subscribeOn(Schedulers.io()).subscribe { result ->
            YXLog.v("LoginAction", "save loginUser result = $result")
        }
    }

    /**
     * 从本地历史列表中移除登录用户
     */
    @JvmStatic
    fun removeLoginUser(user: AreaCodeItem) {
        // Mirrors saveLoginUser: same scheduler, same lock and same key choice, but filters the
        // user out instead of moving them to the front.
        Observable.create<Boolean> { emitter ->
            try {
                synchronized(this@LoginHelper) {
                    val storeKey = if (user.type == 1) "accountLoginUserInfo" else "phoneNumberLoginUserInfo"
                    val users = loadUserList(storeKey)
                    val newList = ArrayList<AreaCodeItem>()
                    users.forEach {
                        // Fund-account entries match on account and phone entries on phone number,
                        // so every stored entry with that value is dropped, not only the first.
                        val isSame = if (user.type == 1) {
                            it.account == user.account
                        } else {
                            it.phoneNumber == user.phoneNumber
                        }
                        if (!isSame) {
                            newList.add(it)
                        }
                    }
                    userInfoPrefs.saveStringForSecure(storeKey, GsonUtils.getGson().toJson(newList))
                }
            } catch (e: Exception) {
                YXLog.e("LoginAction", e.toString())
            }
            emitter.onNext(true)
            emitter.onComplete()
        }.subscribeOn(Schedulers.io()).subscribe { result ->
            YXLog.v("LoginAction", "remove loginUser result = $result")
        }
    }

    /**
     * Returns a new empty list when nothing is stored, so callers never get null.
     */
    private fun loadUserList(storeKey: String): List<AreaCodeItem> {
        val userStr = userInfoPrefs.getStringForSecure(storeKey)
        // A null or blank stored string skips parsing; a null parse result falls back to an empty
        // list as well.
        if (userStr.isNullOrBlank()) return ArrayList()
        return GsonUtils.getGson().fromJson<List<AreaCodeItem>>(userStr, LoginUserListType().type)
            ?: ArrayList()
    }

    /**
     * 去掉已有的同一用户后将其放到首位，超出 maxSize 时移除原列表的最后一条
     */
    private fun mergeLoginUserHistory(
        source: List<AreaCodeItem>,
        user: AreaCodeItem,
        maxSize: Int
    ): MutableList<AreaCodeItem> {
        // Keeps every entry that is not the same user, matched by account for type 1 and by phone
        // number otherwise.
        val users = ArrayList<AreaCodeItem>()
        source.forEach {
            if (user.type == 1) {
                if (it.account != user.account) users.add(it)
            } else {
                if (it.phoneNumber != user.phoneNumber) users.add(it)
            }
        }
        val newList = users.toMutableList()
        // Example with maxSize 5: source [A,B,C,D,E] and new user F gives [F,A,B,C,D,E], size 6,
        // so E (the old last entry) is removed, leaving [F,A,B,C,D]. If instead the user matched
        // C, the list becomes [C,A,B,D,E] with size 5 and nothing is removed.
        newList.add(0, user)
        if (newList.size > maxSize) {
            // Only one entry is removed, by equality with the last element of the original list.
            newList.remove(source.last())
        }
        return newList
    }

    /**
     * 手机登录接口
     */
    @JvmStatic
    fun BaseActivity.phonePwdLogin(
        areaCode: String,
        phoneNumber: String,
        encryptPassword: String,
        isAccountLogin: Boolean,
        clientId: String? = null,
        bioAuth: String? = null,
        loginType: Int? = null,
        otherErrorCallback: ((Int, String?) -> Unit)? = null
    ) {
        // The request also carries the current user's language, line colour and chart type
        // preferences from SingleManager.
        val userInfo = SingleManager.getUserInfo()
        val body = LoginRequestBody()
        body.languageHk = userInfo.languageHk
        body.lineColorHk = userInfo.lineColorHk
        body.quoteChartHk = userInfo.chartType
        body.areaCode = areaCode
        // Only the phone number is encrypted here; the password must already arrive encrypted.
        body.phoneNumber = SecurityUtil.encrypt(phoneNumber)
        body.password = encryptPassword
        // userType is 1 for account login and 0 otherwise; the response handler receives it to
        // choose the biometric credentials and the verification screen's account flag.
        body.userType = if (isAccountLogin) 1 else 0
        body.loginType = loginType
        // clientId and bioAuth are sent only when non-empty, so a first login omits them and a
        // re-login after client selection supplies the chosen clientId.
        if (clientId != null && clientId.isNotEmpty()) {
            body.clientId = clientId
        }
        if (!bioAuth.isNullOrEmpty()) {
            body.bioAuth = bioAuth
        }
        // bindToLifecycle ties the request to the activity's lifecycle, and WithLoading shows the
        // logging-in text while it runs.
        UserLoader().phonePwdLogin(body)
            .compose(this.bindToLifecycle())
            .compose(WithLoading(this, this.getString(R.string.logining)))
            .subscribe(object : ResponseObserver<BaseResponse<*>>() {
                override fun onNext(baseResponse: BaseResponse<*>) {
                    super.onNext(baseResponse)
                    // The handler receives body.password, which is the same encryptPassword passed
                    // in, along with body.userType.
                    baseResponse.handlePhoneLoginResponse(
                        this@phonePwdLogin, areaCode, phoneNumber, body.password, body.userType,
                        { reLoginClientId ->
                            if (!reLoginClientId.isNullOrEmpty()) {
                                // The re-login keeps credentials, account mode and bioAuth but
                                // sends the selected clientId; loginType and otherErrorCallback
                                // are not passed, so they fall back to null.
                                this@phonePwdLogin.phonePwdLogin(
                                    areaCode, phoneNumber, encryptPassword, isAccountLogin,
                                    clientId = reLoginClientId,
                                    bioAuth = bioAuth
                                )
                            }
                        },
                        otherErrorCallback
                    )
                }
            })
    }

    /**
     * 资金账号登录接口
     */
    @JvmStatic
    fun BaseActivity.fundAccountLogin(
        account: String,
        encryptPassword: String,
        bioAuth: String? = null,
        otherErrorCallback: (Int, String?) -> Unit
    ) {
        // Unlike the phone path, the account and encrypted password go into the request as given,
        // with no encryption step here.
        val body = FundAccountLoginRequest(account, encryptPassword)
        if (!bioAuth.isNullOrEmpty()) {
            body.bioAuth = bioAuth
        }
        // Same lifecycle binding as phonePwdLogin, but WithLoading gets no custom text.
        UserLoader().fundAccountLogin2(body)
            .compose(this.bindToLifecycle())
            .compose(WithLoading(this))
            .subscribe(object : ResponseObserver<BaseResponse<*>>() {
                override fun onNext(baseResponse: BaseResponse<*>) {
                    super.onNext(baseResponse)
                    baseResponse.handleFundLoginResponse(
                        this@fundAccountLogin, account, encryptPassword, otherErrorCallback
                    )
                }
            })
    }

    /**
     * 令牌开通页返回后无需处理
     */
    private fun onTokenActivityResult(activity: BaseActivity, requestCode: Int, resultCode: Int, data: Intent?) {}

    /**
     * 处理手机登录响应
     */
    fun BaseResponse<*>.handlePhoneLoginResponse(
        activity: BaseActivity,
        areaCode: String,
        phoneNumber: String,
        encryptPassword: String,
        userType: Int,
        reLogin: (String?) -> Unit,
        otherErrorCallback: ((Int, String?) -> Unit)?
    ) {
        // Code 0 is success, 300125 means a client choice or second verification is needed, and
        // any other code goes to the caller.
        when (code) {
            0 -> {
                // Deferred so it can run either at once or only after the old-token check passes.
                val doNext: () -> Unit = {
                    SettingsPrefs.getPrefs().saveString("key_user_history_area_code", areaCode)
                    SharedPrefsUtils.getTools().saveString("key_user_history_phone", phoneNumber)
                    (this@handlePhoneLoginResponse.data as LoginResponse).loginMode = 0
                    UserUtil.handleLoginResult(
                        activity,
                        true,
                        false,
                        this@handlePhoneLoginResponse as BaseResponse<LoginResponse>,
                        null
                    ) {
                        // These steps run in the callback handed to handleLoginResult; they save
                        // the phone credentials for biometric login, then offer biometric login,
                        // then check the environment before returning RESULT_OK and closing the
                        // activity.
                        BiometricLoginManager.saveCredentials(userType, areaCode, phoneNumber, encryptPassword)
                        BiometricLoginManager.tryBiometricLogin(activity) {
                            UserUtil.checkEnvThenRun(
                                activity
                            ) {
                                activity.setResult(Activity.RESULT_OK)
                                activity.finish()
                            }
                        }
                    }
                }
                // With no client list, login continues directly; otherwise only the first client
                // is checked for the old token.
                val userClientInfolist =
                    (data as LoginResponse).userClientInfolist
                if (userClientInfolist.isNullOrEmpty()) {
                    doNext.invoke()
                } else {
                    val client = userClientInfolist.first()
                    checkOldTokenThenProceed(client, activity, doNext)
                }
            }
            300125 -> {
                val loginResponse = data as LoginResponse
                val userClientInfolist = loginResponse.userClientInfolist
                // More than one client shows a selection dialog, and proceedWithSelectedClient
                // decides there whether verification is needed.
                if (userClientInfolist != null && userClientInfolist.size > 1) {
                    UserUtil.showClientSelectDialog(
                        activity,
                        userClientInfolist
                    ) { clientDialog: YXDialog, client: LoginResponse.Client ->
                        proceedWithSelectedClient(
                            loginResponse, activity, reLogin, areaCode, phoneNumber,
                            encryptPassword, userType, clientDialog, client
                        )
                    }
                } else if (loginResponse.isNeedOtpAuth && userClientInfolist != null && userClientInfolist.size == 1) {
                    // A single client that needs verification goes to the second verification page
                    // after the old-token check; the last argument flags account login.
                    val client = userClientInfolist[0]
                    checkOldTokenThenProceed(client, activity) {
                        DoubleVerifyActivity.factory.start(
                            activity,
                            client.getClientId(),
                            areaCode,
                            phoneNumber,
                            encryptPassword,
                            client.getEmail(),
                            loginResponse.otpTypes,
                            client.getClientAccCode(),
                            client.jumpSecretKey,
                            client.jumpSite,
                            userType == 1
                        )
                    }
                } else {
                    // Every other 300125 case, such as no client list or one client without
                    // verification, only shows the server message.
                    Tip.showErrorToast(msg)
                }
            }
            else -> {
                // When no callback is given, other error codes are silently ignored.
                otherErrorCallback?.invoke(code, msg)
            }
        }
    }

    /**
     * 处理资金账号登录响应
     */
    fun BaseResponse<*>.handleFundLoginResponse(
        activity: BaseActivity,
        account: String,
        encryptPassword: String,
        otherErrorCallback: ((Int, String?) -> Unit)?
    ) {
        when (code) {
            0 -> {
                // Saves the fund account as history, marks the response as loginMode 1 with the
                // typed account, and finishes without the environment check used by the phone
                // path.
                val doNext: () -> Unit = {
                    SharedPrefsUtils.getTools()
                        .saveString("key_user_history_fund_account", account)
                    (this@handleFundLoginResponse.data as LoginResponse).loginInputAccount = account
                    (this@handleFundLoginResponse.data as LoginResponse).loginMode = 1
                    UserUtil.handleLoginResult(
                        activity, false, false,
                        this@handleFundLoginResponse as BaseResponse<LoginResponse>, null
                    ) {
                        // Stores the account and encrypted fund password for biometric login
                        // before offering it.
                        BiometricLoginManager.saveFundPassword(account, encryptPassword)
                        BiometricLoginManager.tryBiometricLogin(activity) {
                            activity.setResult(Activity.RESULT_OK)
                            activity.finish()
                        }
                    }
                }
                // Same rule as the phone path: no client list means continue now, otherwise check
                // the first client's token.
                val userClientInfolist =
                    (data as LoginResponse).userClientInfolist
                if (userClientInfolist.isNullOrEmpty()) {
                    doNext.invoke()
                } else {
                    val client = userClientInfolist.first()
                    checkOldTokenThenProceed(client, activity, doNext)
                }
            }
            300125 -> {
                val loginResponse = data as LoginResponse
                val userClientInfolist = loginResponse.userClientInfolist
                // The fund path has no client selection dialog; more than one client, or one
                // without verification, only shows the error message.
                if (loginResponse.isNeedOtpAuth && userClientInfolist != null && userClientInfolist.size == 1) {
                    val client = userClientInfolist[0]
                    checkOldTokenThenProceed(client, activity) {
                        // The client's clientId and email are used when non-empty, otherwise the
                        // values from the top-level response; area code and phone number always
                        // come from the response.
                        DoubleVerifyActivity.factory.startByPhone(
                            activity, client.clientId?.takeUnless { it.isEmpty() }
                                ?: loginResponse.clientId, loginResponse.areaCode, loginResponse.phoneNumber,
                            account, encryptPassword, client.email?.takeUnless { it.isEmpty() }
                                ?: loginResponse.email,
                            loginResponse.otpTypes, client.clientAccCode, client.jumpSecretKey,
                            client.jumpSite
                        )
                    }
                } else {
                    Tip.showErrorToast(msg)
                }
            }
            // This code asks the user to change the fund password, offering a button that opens
            // the password change page for this account.
            600040 -> {
                Tip.showDialogWithButton(
                    activity, activity.getString(R.string.force_change_pwd_tips),
                    {
                        openModifyFundPassword(activity, account)
                    }, activity.getString(R.string.go_to)
                )
                // The caller still gets the code, but with an empty message so the dialog text is
                // not repeated.
                otherErrorCallback?.invoke(code, "")
            }
            else -> {
                otherErrorCallback?.invoke(code, msg)
            }
        }
    }

    /**
     * Opens the fund password change screen for the given account.
     */
    private fun openModifyFundPassword(activity: BaseActivity, fundAccount: String) {
        activity.startActivity(
            ModifyFundPasswordActivity.createWithAccount(activity, fundAccount)
        )
    }

    /**
     * Runs when the user picks a client from the selection dialog.
     */
    private fun proceedWithSelectedClient(
        loginResponse: LoginResponse,
        activity: BaseActivity,
        reLogin: (String?) -> Unit,
        areaCode: String,
        phoneNumber: String,
        encryptPassword: String,
        userType: Int,
        clientDialog: YXDialog,
        client: LoginResponse.Client
    ) {
        // With verification required, the verification page opens after the old-token check;
        // otherwise the login is sent again with the chosen clientId through reLogin.
        if (loginResponse.isNeedOtpAuth) {
            checkOldTokenThenProceed(client, activity) {
                DoubleVerifyActivity.factory.start(
                    activity,
                    client.getClientId(),
                    areaCode,
                    phoneNumber,
                    encryptPassword,
                    client.getEmail(),
                    loginResponse.otpTypes,
                    client.getClientAccCode(),
                    client.jumpSecretKey,
                    client.jumpSite,
                    userType == 1
                )
            }
        } else {
            reLogin.invoke(client.getClientId())
        }
        // The dialog is dismissed in both branches, after the next step has been started.
        clientDialog.dismiss()
    }

    /**
     * Opens the token opening tips page instead of continuing when the client has no swToken and
     * the embedded old-token feature is on.
     */
    private fun checkOldTokenThenProceed(
        client: LoginResponse.Client,
        activity: BaseActivity,
        nextCall: () -> Unit
    ) {
        // Both conditions are needed; a client that has any non-blank token, or a disabled switch,
        // runs nextCall at once.
        if (client.swToken.isNullOrBlank() && FeatureSwitch.isEnabled(Feature.SETTING_EMBEDDED_OLDTOKEN)) {
            // The page's result goes to onTokenActivityResult, which does nothing, so nextCall is
            // not run in this branch.
            activity.startActivityForResult(
                TokenOpenTipsActivity.createIntent(activity, client.clientAccCode)
            ) { resultActivity, requestCode, resultCode, data ->
                onTokenActivityResult(resultActivity, requestCode, resultCode, data)
            }
        } else {
            nextCall.invoke()
        }
    }
}

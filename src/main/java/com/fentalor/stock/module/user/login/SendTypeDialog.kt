/*
 * Drives the second-factor channels: show lists the offered channels to pick from, and the verify
 * functions finish the pending login with what the user typed. verifyCode, verifyToken and
 * verifyPassword all go through loginWithOtp. It rebuilds the login request from VerifyParams and
 * the stored user settings, adds otpType and otpCode, and hands the answer to LoginHelper
 * according to the mode. verifyTradeCode instead checks an SMS captcha, repeats the trade login
 * only when the captcha passes, and closes the screen with RESULT_OK on success.
 */
package com.fentalor.stock.module.user.login

import android.app.Activity
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import com.fentalor.stock.R
import com.fentalor.stock.utils.RsaUtil
import com.fentalor.stock.utils.SecurityUtil
import com.fentalor.stock.utils.tip.Tip
import com.yx.basic.base.BaseActivity
import com.yx.basic.common.SingleManager
import com.yx.basic.common.rx.WithLoading
import com.yx.basic.model.http.api.user.UserLoader
import com.yx.basic.model.http.api.user.request.LoginRequestBody
import com.yx.basic.model.http.engine.base.BaseResponse
import io.reactivex.rxjava3.functions.Consumer
import observer.ResponseObserver

/**
 * Second-factor channels: the picker between them, and the calls that finish a login (or a trade
 * login) with the code, token or token password the user typed.
 */
object SendTypeDialog {
    /** Server otpType values: 1 SMS, 2 email, 3 the login-only temporary token. */
    private const val OTP_SMS = "1"
    /**
     * Sent both for a token code and for a token password.
     */
    private const val OTP_TOKEN = "3"
    private const val CAPTCHA_TYPE_TRADE = 108
    /**
     * Internal so LoginActions can send the email channel through loginWithOtp.
     */
    internal const val OTP_EMAIL = "2"

    /**
     * Gives Java callers SendTypeDialog.getInstance(), which returns the object itself.
     */
    @JvmStatic
    val instance: SendTypeDialog
        get() = this

    /** Lists the channels by name; the chosen type string goes to onSelected. */
    @JvmStatic
    fun show(activity: Activity, types: List<String>, onSelected: Consumer<String>) {
        // An empty list shows no dialog, and onSelected is never called.
        if (types.isEmpty()) return
        // labels keeps the order of types, so the clicked index which maps straight back to its
        // type string.
        val labels = types.map { activity.getString(labelOf(it)) }.toTypedArray()
        AlertDialog.Builder(activity)
            .setItems(labels) { dialog, which ->
                dialog.dismiss()
                onSelected.accept(types[which])
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    /**
     * Any other type, TOKEN included, is labelled as the authenticator app.
     */
    private fun labelOf(type: String): Int = when (type) {
        VerifyParams.TYPE_EMAIL -> R.string.verify_email
        VerifyParams.TYPE_SMS -> R.string.verify_phone
        VerifyParams.TYPE_TOKEN_PWD -> R.string.security_code_password
        else -> R.string.authenticator_app
    }

    /**
     * A null bundle gives a VerifyParams with mode 0 and empty strings.
     */
    fun parseParams(arguments: Bundle?): VerifyParams = VerifyParams.fromBundle(arguments)

    fun verifyCode(activity: BaseActivity, params: VerifyParams, code: String) {
        loginWithOtp(activity, params, OTP_SMS, code)
    }

    fun verifyToken(activity: BaseActivity, params: VerifyParams, token: String) {
        loginWithOtp(activity, params, OTP_TOKEN, token)
    }

    fun verifyPassword(activity: BaseActivity, params: VerifyParams, password: String) {
        // The password goes out with the same otpType as a token code, exactly as passed in.
        loginWithOtp(activity, params, OTP_TOKEN, password)
    }

    /** Trade login: the SMS code is checked first, then the trade password is sent again. */
    fun verifyTradeCode(activity: BaseActivity, params: VerifyParams, code: String) {
        val loader = UserLoader()
        // Here the phone is RSA-encrypted while the area code stays plain.
        loader.verifyCaptchaWithPhone(params.areaCode, code, RsaUtil.encrypt(params.phone), CAPTCHA_TYPE_TRADE, params.userType)
            .concatMap { resp ->
                if (resp.isSuccess) loader.tradeLogin2FA(params.entryPassword).map { it as BaseResponse<*> }
                else io.reactivex.rxjava3.core.Observable.just(resp as BaseResponse<*>)
            }
            .compose(activity.bindToLifecycle())
            .compose(WithLoading(activity))
            .subscribe(object : ResponseObserver<BaseResponse<*>>() {
                // A failed captcha and a failed trade login both arrive here as an unsuccessful
                // response: the message is toasted and the screen stays open.
                override fun onNext(t: BaseResponse<*>) {
                    super.onNext(t)
                    if (t.isSuccess) {
                        activity.setResult(Activity.RESULT_OK)
                        activity.finish()
                    } else {
                        Tip.showErrorToast(t.msg)
                    }
                }
            })
    }

    /** Repeats the login of params with the second factor; the login helpers take the answer. */
    internal fun loginWithOtp(activity: BaseActivity, params: VerifyParams, otpType: String, otpCode: String) {
        // Language, line colour and chart type are copied from the stored user info into every
        // second-factor login request.
        val userInfo = SingleManager.getUserInfo()
        val body = LoginRequestBody()
        body.languageHk = userInfo.languageHk
        body.lineColorHk = userInfo.lineColorHk
        body.quoteChartHk = userInfo.chartType
        body.areaCode = params.areaCode
        // The phone goes through SecurityUtil here, not RsaUtil as in verifyTradeCode, and the
        // password is sent as stored in params.
        body.phoneNumber = SecurityUtil.encrypt(params.phone)
        body.password = params.entryPassword
        body.userType = params.userType
        body.clientId = params.clientId
        // An empty email is sent as null rather than as an empty string.
        body.email = params.email.ifEmpty { null }
        body.otpType = otpType
        body.otpCode = otpCode
        // Both login modes use the phone-password endpoint; the mode only decides which handler
        // reads the answer.
        UserLoader().phonePwdLogin(body)
            .compose(activity.bindToLifecycle())
            .compose(WithLoading(activity, activity.getString(R.string.logining)))
            .subscribe(object : ResponseObserver<BaseResponse<*>>() {
                override fun onNext(t: BaseResponse<*>) {
                    super.onNext(t)
                    with(LoginHelper) {
                        // Only MODE_ACCOUNT_LOGIN takes the fund-login handler; every other mode,
                        // MODE_TRADE included, is handled as a phone login. Errors are toasted
                        // only when the message is non-empty.
                        if (params.mode == VerifyParams.MODE_ACCOUNT_LOGIN) {
                            t.handleFundLoginResponse(activity, params.account, params.entryPassword) { _, msg ->
                                if (!msg.isNullOrEmpty()) Tip.showErrorToast(msg)
                            }
                        } else {
                            t.handlePhoneLoginResponse(activity, params.areaCode, params.phone, params.entryPassword,
                                params.userType, {}) { _, msg ->
                                if (!msg.isNullOrEmpty()) Tip.showErrorToast(msg)
                            }
                        }
                    }
                }
            })
    }
}

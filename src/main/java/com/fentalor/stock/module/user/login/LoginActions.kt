package com.fentalor.stock.module.user.login

import android.app.Activity
import android.os.Bundle
import com.fentalor.stock.utils.tip.Tip
import com.yx.basic.base.BaseActivity
import com.yx.basic.common.rx.WithLoading
import com.yx.basic.model.http.api.user.UserLoader
import com.yx.basic.model.http.engine.base.BaseResponse
import io.reactivex.rxjava3.core.Observable
import observer.ResponseObserver

/** The email channel of the second factor. */
object LoginActions {
    /** Captcha type of the code sent to the client's chosen email. */
    private const val CAPTCHA_TYPE_EMAIL = 5

    fun parseParams(arguments: Bundle?): VerifyParams = VerifyParams.fromBundle(arguments)

    /** Trade login: the email code is checked, then the trade password is sent again. */
    fun confirmEmailCode(activity: BaseActivity, params: VerifyParams, code: String) {
        val loader = UserLoader()
        loader.verifyCaptcha(code, CAPTCHA_TYPE_EMAIL)
            .concatMap { resp ->
                if (resp.isSuccess) loader.tradeLogin2FA(params.entryPassword).map { it as BaseResponse<*> }
                else Observable.just(resp as BaseResponse<*>)
            }
            .compose(activity.bindToLifecycle())
            .compose(WithLoading(activity))
            .subscribe(object : ResponseObserver<BaseResponse<*>>() {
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

    /** Login: the code goes with the login request itself, which the server checks. */
    fun confirmEmailCodeNoCheck(activity: BaseActivity, params: VerifyParams, code: String) {
        SendTypeDialog.loginWithOtp(activity, params, SendTypeDialog.OTP_EMAIL, code)
    }
}

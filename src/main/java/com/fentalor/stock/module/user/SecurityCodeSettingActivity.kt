/*
 * First step of setting a security code. The user enters the code twice, and the next button is
 * enabled once both entries are 6 to 10 characters long. Pressing it checks that the entries match
 * and requests a captcha for the email account from the intent. On success it opens
 * FlowSecurityCodeCaptchaActivity with the code and the returned OTP details. When that screen
 * reports back, this one sets RESULT_OK for its own caller and finishes.
 */
package com.fentalor.stock.module.user

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import com.fentalor.stock.R
import com.fentalor.stock.databinding.ActivitySecurityCodeSettingBinding
import com.fentalor.stock.utils.tip.Tip
import com.yx.basic.base.BaseActivity
import com.yx.basic.base.BaseBindActivity
import com.yx.basic.base.OnActivityResultListener
import com.yx.basic.common.rx.WithLoading
import com.yx.basic.model.http.api.user.UserLoader
import com.yx.basic.model.http.api.user.response.FlowSecurityCodeCaptchaResp
import com.yx.basic.model.http.engine.base.BaseResponse
import io.reactivex.rxjava3.functions.Consumer

class SecurityCodeSettingActivity : BaseBindActivity<ActivitySecurityCodeSettingBinding>() {

    companion object {
        fun start(
            activity: BaseActivity,
            emailAccount: String?,
            call: OnActivityResultListener<*>
        ) {
            val intent = Intent(activity, SecurityCodeSettingActivity::class.java)
            // The account may be null. It is read back in onCreate and forwarded unchanged to the
            // captcha request and to the next screen.
            intent.putExtra("key_account", emailAccount)
            activity.startActivityForResult(intent, call)
        }
    }

    private val userLoader: UserLoader by lazy { UserLoader() }

    @SuppressLint("CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only afterTextChanged does any work; the other two TextWatcher callbacks are required by
        // the interface and left empty.
        mViewBinding.tcd.editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(editable: Editable?) {
                refreshNextButton()
            }
        })

        mViewBinding.hye.editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(editable: Editable?) {
                refreshNextButton()
            }
        })

        // Read once here and captured by the click listener, so every click uses the same account.
        val emailAccount = intent?.getStringExtra("key_account")
        mViewBinding.sio.setOnClickListener {
            onNextClick(emailAccount)
        }
    }

    @SuppressLint("CheckResult")
    private fun onNextClick(emailAccount: String?) {
        val password = mViewBinding.tcd.editText.text.toString()
        val confirmPassword = mViewBinding.hye.editText.text.toString()
        // A mismatch stops here with a toast, before any network request is made.
        if (password != confirmPassword) {
            Tip.showToastText(getString(R.string.twise_password_no_match))
            return
        }
        userLoader.requestFlowSecurityCodeCaptcha(emailAccount)
            .compose(bindToLifecycle())
            .compose(WithLoading(this))
            .subscribe(CaptchaRequestCallback(this, password, emailAccount))
    }

    /**
     * Holds the typed code and the account so they can be passed on once the captcha response
     * arrives.
     */
    private class CaptchaRequestCallback(
        private val activity: SecurityCodeSettingActivity,
        private val password: String,
        private val emailAccount: String?
    ) : Consumer<Any> {
        override fun accept(resp: Any) {
            // The smart cast from this line lets resp be used as BaseResponse below; any other
            // type throws here.
            resp as BaseResponse<*>
            if (!resp.isSuccess) {
                Tip.showToastText(resp.msg)
                return
            }
            // All three OTP values come from the same response data. otpType is passed in the
            // account position of start.
            val captcha = (resp.data as FlowSecurityCodeCaptchaResp).otpRandomCode
            val account = (resp.data as FlowSecurityCodeCaptchaResp).otpType
            val otpDestination = (resp.data as FlowSecurityCodeCaptchaResp).otpDestination

            FlowSecurityCodeCaptchaActivity.start(
                activity,
                account,
                password,
                captcha,
                otpDestination,
                emailAccount
            ) { resultActivity, requestCode, resultCode, data ->
                onCaptchaResultFinish(activity, resultActivity, requestCode, resultCode, data)
            }
        }

        private fun onCaptchaResultFinish(
            owner: SecurityCodeSettingActivity,
            activity: BaseActivity?,
            requestCode: Int,
            resultCode: Int,
            data: Intent?
        ) {
            // requestCode, resultCode and data are not inspected, so RESULT_OK is reported
            // whenever the captcha screen returns.
            owner.setResult(Activity.RESULT_OK)
            owner.finish()
        }
    }

    // Enabled when both entries are 6 to 10 characters long
    private fun refreshNextButton() {
        val password = mViewBinding.tcd.editText.text.toString()
        val confirmPassword = mViewBinding.hye.editText.text.toString()
        // Example: "12345" and "1234567" leave the button disabled, because 5 is under 6. The
        // entries need not match to enable it.
        mViewBinding.sio.isEnabled =
            password.length in 6..10 && confirmPassword.length in 6..10
    }
}

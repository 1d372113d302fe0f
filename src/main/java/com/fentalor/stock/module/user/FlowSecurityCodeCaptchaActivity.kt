/*
 * Verifies the user by an email or SMS captcha and, on success, gets and stores the security code
 * token pair. The caller passes a one-letter type, password, random code, destination and account
 * as extras. onCreate picks the texts from the type, starts a resend countdown at once and wires
 * the resend and submit buttons. A successful submit writes swToken and swTokenSecret into the
 * shared user info, returns RESULT_OK and finishes. One field holds the timer, so a restart or
 * onDestroy can cancel it.
 */
package com.fentalor.stock.module.user

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.fentalor.stock.R
import com.fentalor.stock.databinding.ActivityFlowSecurityCodeCaptchaBinding
import com.fentalor.stock.utils.md5
import com.fentalor.stock.utils.tip.Tip
import com.yx.basic.base.BaseActivity
import com.yx.basic.base.BaseBindActivity
import com.yx.basic.base.OnActivityResultListener
import com.yx.basic.common.SingleManager
import com.yx.basic.common.rx.WithLoading
import com.yx.basic.model.http.api.user.UserLoader

class FlowSecurityCodeCaptchaActivity : BaseBindActivity<ActivityFlowSecurityCodeCaptchaBinding>() {
    /**
     * Null when the caller's type was neither "E" nor "S", since start then puts no TYPE extra,
     * and onCreate leaves both texts as laid out.
     */
    private val type by lazy {
        intent.getStringExtra("TYPE")
    }
    private val password by lazy {
        intent.getStringExtra("PASSWORD") ?: ""
    }
    private val randomCode by lazy {
        intent.getStringExtra("RANDOM_CODE") ?: ""
    }
    private val destination by lazy {
        intent.getStringExtra("Destination") ?: ""
    }
    private val loader by lazy { UserLoader() }
    private var countDownTimer: CountDownTimer? = null

    companion object {
        fun start(
            activity: BaseActivity,
            type: String,
            password: String,
            randomCode: String, destination: String,
            account: String?,
            result: OnActivityResultListener<*>,
        ) {
            val intent =
                Intent(activity, FlowSecurityCodeCaptchaActivity::class.java).apply {
                    // Maps the caller's one-letter type to the value that onCreate tests.
                    if (type == "E") {
                        putExtra("TYPE", "TYPE_EMAIL")
                    }
                    if (type == "S") {
                        putExtra("TYPE", "TYPE_PHONE")
                    }
                    putExtra("PASSWORD", password)
                    putExtra("RANDOM_CODE", randomCode)
                    putExtra("Destination", destination)
                    putExtra("key_account", account)
                }
            activity.startActivityForResult(intent, result)
        }
    }

    /**
     * Cancels any running timer first, so two countdowns never write to the button at once. The
     * timer runs 120 s with 1 s ticks and keeps the resend button disabled until onFinish enables
     * it again.
     */
    private fun createCountDownTimer(): CountDownTimer {
        countDownTimer?.cancel()
        return object : CountDownTimer(120000, 1000) {
            override fun onFinish() {
                with(mViewBinding) {
                    szo.isEnabled = true
                    szo.text = getString(R.string.reget_captcha)
                }
            }

            override fun onTick(millisUntilFinished: Long) {
                // Rounds up so the label never shows 0: with 119400 ms left it shows 120, and with
                // 400 ms left it shows 1.
                val seconds = millisUntilFinished / 1000 + 1
                with(mViewBinding) {
                    szo.isEnabled = false
                    szo.text = getString(R.string.reissued_after_pattern_s, seconds.toString())
                }
            }
        }
    }

    private fun onRequestCodeClick(account: String?, view: View) {
        loader.requestFlowSecurityCodeCaptcha(account).compose(this.bindToLifecycle())
            .compose(WithLoading(this))
            .subscribe {
                if (it.isSuccess) {
                    // The countdown restarts only after the server accepts the resend; on failure
                    // the button stays enabled for another try.
                    countDownTimer = createCountDownTimer()
                    countDownTimer?.start()
                } else {
                    Tip.showToastText(it.msg)
                }
            }
    }

    private fun onSubmitClick(account: String?, view: View) {
        val captcha = mViewBinding.tcd.text.toString()
        // Sends the typed captcha, the caller's random code and the password passed through md5().
        loader.requestFlowSecurityCodeKey(account, captcha, randomCode, password.md5())
            .compose(this.bindToLifecycle())
            .compose(WithLoading(this))
            .subscribe {
                if (it.isSuccess) {
                    // These are the fields that FlowSecurityCodeActivity.refreshViews reads, so
                    // the code shows as on when that screen resumes.
                    SingleManager.getUserInfo().swToken = it.data.swToken
                    SingleManager.getUserInfo().swTokenSecret = it.data.swTokenSecret
                    Tip.showToastText(getString(R.string.mobile_security_code_enabled))
                    setResult(Activity.RESULT_OK)
                    finish()
                } else {
                    Tip.showToastText(it.msg)
                }
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (type == "TYPE_EMAIL") {
            mViewBinding.tex.text = getString(R.string.verify_email)
            mViewBinding.zok.text =
                getString(R.string.security_code_email_captcha_desc_pattern, destination)
        }
        if (type == "TYPE_PHONE") {
            mViewBinding.tex.text = getString(R.string.verify_phone)
            mViewBinding.zok.text =
                getString(R.string.security_code_sms_captcha_desc_pattern, destination)
        }
        mViewBinding.tcd.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Submit is enabled only while the captcha field holds at least one character.
                mViewBinding.sio.isEnabled = mViewBinding.tcd.text.toString().length > 0
            }

        })
        val account = intent.getStringExtra("key_account")
        mViewBinding.sio.setOnClickListener {
            onSubmitClick(account, it)
        }
        // Resend stays disabled until the first countdown ends.
        mViewBinding.szo.isEnabled = false
        mViewBinding.szo.setOnClickListener {
            onRequestCodeClick(account, it)
        }
        countDownTimer = createCountDownTimer()
        countDownTimer?.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops ticks that would otherwise keep writing to the binding after the screen is gone.
        countDownTimer?.cancel()
    }
}

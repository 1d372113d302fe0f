/*
 * Drives an email-change form whose layout a subclass supplies through initView, which onCreate
 * calls before wiring anything. Edits to the email, password and captcha fields re-check the
 * confirm button. Its throttled click encrypts the password and posts the change through
 * userLoader. The resend label requests an email captcha and hands captchaCountDown to UserUtil,
 * which drives the label's countdown text.
 */
package com.fentalor.stock.module.user

import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.fentalor.stock.R
import com.fentalor.stock.utils.ConfigRepository
import com.fentalor.stock.utils.ResourceUtil
import com.fentalor.stock.utils.RsaUtil
import com.fentalor.stock.utils.UserUtil
import com.fentalor.stock.utils.tip.Tip
import com.fentalor.stock.views.AuthInputView
import com.jakewharton.rxbinding4.view.clicks
import com.yx.basic.base.BaseBindActivity
import com.yx.basic.common.SingleManager
import com.yx.basic.common.rx.WithLoading
import com.yx.basic.model.http.api.user.UserLoader
import java.util.concurrent.TimeUnit

abstract class BaseEmailActivity<T : ViewBinding> : BaseBindActivity<T>() {

    protected val userLoader by lazy { UserLoader() }

    protected lateinit var resendSmsTv: TextView
    protected lateinit var emailInput: AuthInputView

    /**
     * Read only in requestCaptcha: 1 sends 3, any other value sends 4.
     */
    protected var captchaType = 1
    protected lateinit var passwordInput: AuthInputView

    protected lateinit var captchaInput: AuthInputView
    protected lateinit var confirmButton: Button

    protected lateinit var cantGetCodeTv: TextView

    /**
     * Runs 60 seconds with one tick per second, showing whole seconds left, e.g. l = 42000 shows
     * 42.
     */
    private val captchaCountDown: CountDownTimer = object : CountDownTimer(60 * 1000, 1000) {
        override fun onTick(l: Long) {
            resendSmsTv.isEnabled = false
            resendSmsTv.setTextColor(ResourceUtil.getColorFromTop(R.color.colorTipHint))
            resendSmsTv.text = String.format(getString(R.string.reget_captcha_s), l / 1000)
        }

        override fun onFinish() {
            resendSmsTv.isEnabled = true
            resendSmsTv.setTextColor(ResourceUtil.getColorFromTop(R.color.textColorPrimary))
            resendSmsTv.text = getString(R.string.reget_captcha)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come first: the listeners below read the lateinit fields initView assigns, and an
        // unassigned one throws.
        initView()
        // Set up a listener for each input field to handle changes in the input's text
        listOf(
            emailInput, passwordInput, captchaInput
        ).forEach { view ->
            view.setAfterTextChangeListener { s ->
                updateConfirmButtonState()
            }
        }
        captchaInput.editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                captchaInput.goneClearIv()
            }
        })

        confirmButton.setEnabled(false) // Disable the button initially
        // throttleFirst passes the first click and drops others for 500 ms, so one tap can't
        // submit or request twice.
        confirmButton.clicks().throttleFirst(500, TimeUnit.MILLISECONDS).subscribe { submitEmailChange() }
        resendSmsTv.clicks().throttleFirst(500, TimeUnit.MILLISECONDS).subscribe { requestCaptcha() }
        cantGetCodeTv.clicks().throttleFirst(500, TimeUnit.MILLISECONDS).subscribe {
            // The confirm callback is empty, so the dialog only shows the customer-service email.
            val organizationInfo = ConfigRepository.getOrganizationInfo()
            Tip.showConfirmDialog(
                this,
                getString(R.string.still_cant_get_email_code),
                getString(
                    R.string.still_cant_get_email_code_desc_pattern,
                    organizationInfo.csEmail
                )
            ) {

            }
        }
    }

    override fun onDestroy() {
        // Cancelled so no later tick touches resendSmsTv after the activity is gone.
        captchaCountDown.cancel()
        super.onDestroy()
    }

    abstract fun initView()

    private fun submitEmailChange() {
        val captcha = captchaInput.inputString
        val newEmail = emailInput.inputString
        val pswd = RsaUtil.encrypt(passwordInput.inputString)
        // Blocks another submit while the request is in flight; both the result and error paths
        // re-enable it.
        confirmButton.isEnabled = false
        userLoader.changeEmail(captcha, newEmail, pswd)
            .compose(WithLoading(this))
            .subscribe({
                if (it.isSuccess) {
                    Tip.showToastText(getString(R.string.modify_success))
                    // Keeps the shared user info in step before returning RESULT_OK to the caller.
                    SingleManager.getUserInfo().email = newEmail
                    setResult(RESULT_OK)
                    finish()
                } else {
                    Tip.showToastText(it.msg)
                }
                confirmButton.isEnabled = true
            }, { confirmButton.isEnabled = true })
    }

    private fun updateConfirmButtonState() {
        // Enable the button if no input field is empty, otherwise disable it
        val email = emailInput.inputString
        val password = passwordInput.inputString
        val captcha = captchaInput.inputString

        // All three must be non-empty; a blank captcha alone keeps the button disabled.
        confirmButton.isEnabled =
            email.isNotEmpty() && password.isNotEmpty() && captcha.isNotEmpty()
    }

    private fun requestCaptcha() {
        val email = emailInput.inputString
        // With no email there is nowhere to send a code, so the tap does nothing.
        if (email.isNullOrEmpty()) return
        resendSmsTv.isEnabled = false
        UserUtil.sendEmailCaptcha(
            email,
            if (captchaType == 1) 3 else 4,
            captchaCountDown,
            this,
            resendSmsTv
        )
    }
}

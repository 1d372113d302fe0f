/*
 * Shows an account's email in a locked field, lets the user request an email verification code,
 * and submits that code. onViewCreated runs initView, which parses the fragment arguments into
 * params and wires the listeners, and then subscribeCaptcha, which reads params. So params must be
 * set before any other method touches it. A shared CountDownTimer drives the resend button's label
 * and enabled state. Codes arriving as CaptchaResponse events on the Rx bus are typed into the
 * code field. The submit button is enabled only while both the email and the code are non-empty.
 */
package com.fentalor.stock.module.user.login

import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import com.fentalor.stock.R
import com.fentalor.stock.databinding.FragmentDoubleVerifyEmailBinding
import com.fentalor.stock.utils.ResourceUtil
import com.fentalor.stock.utils.UserUtil
import com.fentalor.stock.utils.tip.Tip
import com.jakewharton.rxbinding4.view.clicks
import com.trello.rxlifecycle4.android.FragmentEvent
import com.yx.basic.base.BaseActivity
import com.yx.basic.base.BaseFragment
import com.yx.basic.common.SingleManager
import com.yx.basic.common.rx.NextObserver
import com.yx.basic.model.http.api.user.response.CaptchaResponse
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

class DoubleVerifyEmailFragment : BaseFragment() {

    private lateinit var viewBinding: FragmentDoubleVerifyEmailBinding

    private lateinit var params: VerifyParams

    /**
     * Runs 60 seconds and ticks every second. It is handed to UserUtil.sendSelectedEmailCaptcha,
     * and this class itself only cancels it.
     */
    private val resendTimer: CountDownTimer = object : CountDownTimer(60000, 1000) {
        override fun onTick(millisUntilFinished: Long) {
            // Integer division floors the remaining time, so 59,400 ms shows 59. The button stays
            // disabled until onFinish.
            setResendButton(
                ResourceUtil.formatStringFromTop(R.string.get_again, millisUntilFinished / 1000),
                false
            )
        }

        override fun onFinish() {
            setResendButton(ResourceUtil.getStringFromTop(R.string.resend), true)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        viewBinding = FragmentDoubleVerifyEmailBinding.inflate(inflater, container, false)
        return viewBinding.root
    }

    override fun onDestroyView() {
        // Cancelling first stops a pending tick from updating the resend button after the view is
        // gone.
        resendTimer.cancel()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView must run first because it assigns the lateinit params that subscribeCaptcha
        // reads; swapping the calls would throw on access.
        initView()
        subscribeCaptcha()
    }

    private fun initView() {
        params = LoginActions.parseParams(arguments)
        viewBinding.tex.text = getString(R.string.funding_account_s, params.clientId)

        viewBinding.hye.editText.setHintTextColor(
            ResourceUtil.getColorFromTop(R.color.textColorDefault)
        )
        viewBinding.hye.editText.ellipsize = TextUtils.TruncateAt.END
        // The email is shown as a hint in a disabled field, so the field's own text stays empty
        // and cannot be edited.
        viewBinding.hye.editText.hint = params.email
        viewBinding.hye.editText.isEnabled = false
        viewBinding.hye.goneClearIv()
        viewBinding.hye.setAfterTextChangeListener(::onEmailTextChanged)
        viewBinding.hye.setClearEndView(true, R.drawable.ic_more)
        // The end icon opens a dialog that shows the whole email, which the field may truncate
        // with an ellipsis.
        viewBinding.hye.clearEndView.setOnClickListener(::showClearConfirm)

        viewBinding.sio.setAfterTextChangeListener(::onCodeTextChanged)
        viewBinding.sio.setTextBtnClickListener(::onTextBtnClick)

        // throttleFirst passes the first tap and drops further taps within 300 ms, so one quick
        // double tap submits once.
        viewBinding.tcd.clicks().throttleFirst(300, TimeUnit.MILLISECONDS).subscribe(object :
            NextObserver<Unit>() {
            override fun onNext(t: Unit) {
                // isForTrade picks which LoginActions confirm call gets the typed code.
                if (params.isForTrade) {
                    LoginActions.confirmEmailCode(
                        requireBaseActivity,
                        params,
                        viewBinding.sio.inputString
                    )
                } else {
                    LoginActions.confirmEmailCodeNoCheck(
                        requireBaseActivity,
                        params,
                        viewBinding.sio.inputString
                    )
                }
            }
        })
    }

    /**
     * Casts on every access and throws if the host activity is not a BaseActivity.
     */
    private val requireBaseActivity get() = mActivity as BaseActivity

    private fun showClearConfirm(it: View) {
        // The title is empty and the message is the email. The confirm action does nothing, so the
        // dialog only informs.
        Tip.showTitledConfirmDialog(
            requireBaseActivity,
            "",
            params.email,
            ::doNothing,
            getString(R.string.confirm)
        )
    }

    private fun doNothing() {
        //do nothing
    }

    private fun onEmailTextChanged(editable: Editable) {
        updateLoginButton()
    }

    private fun onTextBtnClick(it: View) {
        sendVerifyCode()
    }

    private fun sendVerifyCode() {
        // No request is sent if either the client id or the email is empty.
        if (params.clientId.isNotEmpty() && params.email.isNotEmpty()) {
            UserUtil.sendSelectedEmailCaptcha(
                params.clientId, params.email,
                5, resendTimer, requireBaseActivity,
                viewBinding.sio.textBtn
            )
        }
    }

    private fun subscribeCaptcha() {
        // With an empty email the resend button keeps whatever state the layout gave it.
        if (params.email.isNotEmpty()) {
            setResendButton(getString(R.string.get_captcha), true)
        }

        // Incoming captcha events fill the code field, which in turn re-runs updateLoginButton.
        // Events stop at FragmentEvent.STOP, and they are observed on the main thread because they
        // touch views.
        SingleManager.getRxBus()
            .toAutoLifecycleObservable(this, CaptchaResponse::class.java)
            .compose(bindUntilEvent(FragmentEvent.STOP))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NextObserver<CaptchaResponse>() {
                override fun onNext(response: CaptchaResponse) {
                    viewBinding.sio.editText.setText(response.captcha)
                }
            })
        // The automatic send happens only after the bus subscription exists.
        if (params.autoSendOtpCode) {
            sendVerifyCode()
        }
    }

    private fun onCodeTextChanged(editable: Editable) {
        updateLoginButton()
    }

    private fun setResendButton(text: String, enable: Boolean) {
        val btn = viewBinding.sio.textBtn
        // An empty label hides the button instead of showing a blank one.
        btn.visibility = if (text.isNotEmpty()) View.VISIBLE else View.GONE
        btn.text = text
        btn.isEnabled = enable
        btn.setTextColor(
            ContextCompat.getColor(
                btn.context,
                if (enable) R.color.textColorPrimary else R.color.dark_third_text_color
            )
        )
    }

    private fun updateLoginButton() {
        viewBinding.tcd.isEnabled = !TextUtils.isEmpty(params.email)
                && !TextUtils.isEmpty(viewBinding.sio.inputString)
    }

    companion object {
        /**
         * Copies the VerifyParams fields into the arguments bundle under string keys; initView
         * later parses these arguments with LoginActions.parseParams.
         */
        fun newInstance(params: VerifyParams) = DoubleVerifyEmailFragment().apply {
            arguments = bundleOf(
                "key_mode" to params.mode,
                "key_otpType" to params.otpType,
                "key_email" to params.email,
                "key_clientId" to params.clientId,
                "key_area_code" to params.areaCode,
                "key_phone" to params.phone,
                "key_account" to params.account,
                "key_entry_password" to params.entryPassword,
                "key_userType" to params.userType,
                "key_autoSendOtpCode" to params.autoSendOtpCode,
            )
        }
    }
}

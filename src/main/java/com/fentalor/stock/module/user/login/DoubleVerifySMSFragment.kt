/*
 * Shows a second-step SMS verification screen where the phone number comes locked from the
 * fragment arguments and the user enters the received code before submitting. create packs a
 * VerifyParams into the arguments, and onViewCreated reads them back through initView before
 * requestCaptcha, which needs params already set. The resend button, the shared countDownTimer and
 * both UserUtil send calls work on the same code input, so the timer's ticks drive the button's
 * text and enabled state. Submitting the code goes to SendTypeDialog, choosing the trade or normal
 * check from the parsed params.
 */
package com.fentalor.stock.module.user.login

import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import com.fentalor.stock.R
import com.fentalor.stock.databinding.FragmentDoubleVerifySmsBinding
import com.fentalor.stock.utils.ResourceUtil
import com.fentalor.stock.utils.UserUtil
import com.fentalor.stock.utils.tip.Tip
import com.yx.basic.base.BaseActivity
import com.yx.basic.base.BaseFragment
import com.yx.basic.common.SingleManager
import com.yx.basic.common.feature.Feature
import com.yx.basic.common.rx.NextObserver
import com.yx.basic.model.http.api.user.response.CaptchaResponse
import com.trello.rxlifecycle4.android.FragmentEvent
import feature.FeatureSwitch
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit
import binding.ViewClicks

class DoubleVerifySMSFragment : BaseFragment() {
    private lateinit var viewBinding: FragmentDoubleVerifySmsBinding
    private lateinit var params: VerifyParams

    /**
     * Runs for 60 seconds with a tick each second and is handed to UserUtil on each send. Each
     * tick shows whole seconds left, so 59500 ms left shows 59 through integer division, with the
     * button disabled. On finish the button is enabled again with the resend text.
     */
    private val countDownTimer = object : CountDownTimer(
        60 * 1000L, 1000
    ) {
        override fun onFinish() {
            applyResendText(ResourceUtil.getStringFromTop(R.string.resend), true)
        }

        override fun onTick(millisUntilFinished: Long) {
            applyResendText(ResourceUtil.formatStringFromTop(R.string.get_again, (millisUntilFinished / 1000)), false)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        viewBinding = FragmentDoubleVerifySmsBinding.inflate(inflater, container, false)
        return viewBinding.root
    }

    /**
     * Cancelled before the view goes away because the timer callbacks write into viewBinding.
     */
    override fun onDestroyView() {
        countDownTimer.cancel()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        requestCaptcha()
    }

    private fun updateLoginButton() {
        // The button is enabled only when both fields hold text. The phone field is locked after
        // initView, so in practice the code field decides.
        val enable = !android.text.TextUtils.isEmpty(viewBinding.phoneInput.inputString)
                && !android.text.TextUtils.isEmpty(viewBinding.codeInput.inputString)
        viewBinding.btnLogin.isEnabled = enable
    }

    private fun requestCaptcha() {
        // Sets the initial enabled button text only when both area code and phone exist; otherwise
        // the button keeps its layout state.
        if (params.areaCode.isNotEmpty() && params.phone.isNotEmpty()) {
            applyResendText(getString(R.string.get_captcha), true)
        }
        // Any CaptchaResponse posted on the bus fills the code field on the main thread, and the
        // subscription ends at the fragment's STOP event.
        SingleManager.getRxBus().toAutoLifecycleObservable(this, CaptchaResponse::class.java)
            .compose(bindUntilEvent(FragmentEvent.STOP))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NextObserver<CaptchaResponse>() {
                override fun onNext(captchaResponse: CaptchaResponse) {
                    viewBinding.codeInput.editText.setText(captchaResponse.captcha)
                }
            })
        if (params.autoSendOtpCode) {
            sendCode()
        }
    }

    private fun initView() {
        // Must run before anything reads the lateinit params, or the first access throws.
        params = SendTypeDialog.parseParams(arguments)
        with(viewBinding.phoneInput) {
            setAreaCode(params.areaCode)
            // Area code, number and clear button are disabled or hidden so the user can only
            // confirm the passed-in phone.
            areaCodeContainer.isEnabled = false
            editText.setText(params.phone)
            editText.isEnabled = false
            clearView.isVisible = false
            setAfterTextChangeListener {
                updateLoginButton()
            }
        }
        viewBinding.codeInput.setAfterTextChangeListener {
            updateLoginButton()
        }
        viewBinding.codeInput.setTextBtnClickListener {
            this.sendCode()
        }

        // throttleFirst drops any tap within 300 ms of the last accepted one, so a double tap
        // submits once.
        ViewClicks.clicks(viewBinding.btnLogin)
            .throttleFirst(300, TimeUnit.MILLISECONDS)
            .subscribe(object : NextObserver<Unit>() {
                override fun onNext(unit: Unit) {
                    val activity = baseActivity
                    val code = viewBinding.codeInput.inputString
                    if (params.isTradeMode) {
                        SendTypeDialog.verifyTradeCode(activity, params, code)
                    } else {
                        SendTypeDialog.verifyCode(
                            activity,
                            params,
                            code
                        )
                    }
                }
            })
    }

    private fun sendCode() {
        // With an empty area code or phone nothing is sent and no feedback is shown.
        if (params.areaCode.isNotEmpty() && params.phone.isNotEmpty()) {
            if (FeatureSwitch.isEnabled(Feature.SETTING_LOGIN_PICTURE)) {
                // When the picture-check feature is on, the ticket and random string from the
                // dialog are forwarded along with the same arguments as the default path.
                Tip.showCaptchaDialog(requireActivity(), { ticket, randStr ->
                    UserUtil.sendCaptchaWithTicket(
                        params.areaCode,
                        params.phone,
                        108,
                        countDownTimer,
                        baseActivity,
                        viewBinding.codeInput.textBtn,
                        params.userType == 1,
                        ticket as String?,
                        randStr as String?
                    )
                }) {}
            } else {
                UserUtil.sendCaptchaDefault(
                    params.areaCode,
                    params.phone,
                    108,
                    countDownTimer,
                    baseActivity,
                    viewBinding.codeInput.textBtn,
                    params.userType == 1
                )
            }
        }
    }

    private val baseActivity: BaseActivity
        /**
         * Throws ClassCastException if the host activity is not a BaseActivity.
         */
        private get() = mActivity as BaseActivity

    private fun applyResendText(text: String, enable: Boolean) {
        // An empty string hides the button. The colour follows the enabled flag, so a disabled
        // countdown looks muted.
        val view = viewBinding.codeInput.textBtn
        view.isVisible = text.isNotEmpty()
        view.text = text
        view.isEnabled = enable
        val colorId = if (enable) R.color.textColorPrimary else R.color.dark_third_text_color
        view.setTextColor(ContextCompat.getColor(view.context, colorId))
    }

    companion object {
        fun create(params: VerifyParams): DoubleVerifySMSFragment =
            DoubleVerifySMSFragment()
                .apply {
                    // These keys are what SendTypeDialog.parseParams reads back in initView.
                    arguments = bundleOf(
                        "key_mode" to params.mode,
                        "key_otpType" to params.otpType,
                        "key_clientId" to params.clientId,
                        "key_area_code" to params.areaCode,
                        "key_phone" to params.phone,
                        "key_account" to params.account,
                        "key_entry_password" to params.entryPassword,
                        "key_userType" to params.userType,
                        "key_autoSendOtpCode" to params.autoSendOtpCode
                    )
                }

    }
}

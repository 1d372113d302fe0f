/*
 * Shows a six-digit time-based code, derived from the signed-in user's swToken, in a bottom sheet
 * with a retry button that counts down to the next code. The code uses HMAC-SHA1 over 30-second
 * steps. The timer runs only to the end of the current step, and each tick redraws both the code
 * and the button's remaining seconds. When the timer ends, the button is enabled again, and a tap
 * starts a new timer for the next step. Timers are cancelled when the view is destroyed or the
 * dialog is dismissed, because the tick callbacks write into the view binding.
 */
package com.fentalor.stock.module.user.wiget

import android.content.DialogInterface
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.fentalor.stock.R
import com.fentalor.stock.databinding.DialogFlowSecurityCodeBinding
import com.fentalor.stock.utils.ResourceUtil
import com.fentalor.stock.views.dialog.BaseBottomSheetDialogFragment
import com.yx.basic.common.SingleManager
import com.warrenstrange.googleauth.GoogleAuthenticator
import com.warrenstrange.googleauth.GoogleAuthenticatorConfig
import com.warrenstrange.googleauth.HmacHashFunction
import java.util.Locale

class FlowSecurityCodeDialog: BaseBottomSheetDialogFragment() {
    private val codeGenerator by lazy {
        GoogleAuthenticator(
            GoogleAuthenticatorConfig.GoogleAuthenticatorConfigBuilder()
                .setHmacHashFunction(HmacHashFunction.HmacSHA1)
                .setCodeDigits(6)
                .setTimeStepSizeInMillis(30000L)
                .build()
        )
    }
    private lateinit var binding: DialogFlowSecurityCodeBinding
    private var countDownTimer: CountDownTimer? = null
    /**
     * Read fresh on each access, so a token change in the stored user info shows at the next
     * format or timer start.
     */
    private val userSwToken: String?
        get() = SingleManager.getUserInfo().swToken

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = DialogFlowSecurityCodeBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A blank or missing token leaves the text empty and, in startTimer, starts no countdown.
        binding.tvSecurityCode.text = formatCode(codeGenerator, userSwToken)
        binding.btnRetry.setOnClickListener { onButtonClick(it) }

        startTimer()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        cancelTimer()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        cancelTimer()
    }

    private fun cancelTimer() {
        countDownTimer?.cancel()
        // Nulling the field makes a second call do nothing, whether onDismiss follows
        // onDestroyView or the reverse.
        countDownTimer = null
    }

    private fun startTimer() {
        val userSwToken = userSwToken
        if (userSwToken.isNullOrBlank()) return

        countDownTimer = createTimer(userSwToken).apply { start() }
    }

    // Counts down to the end of the current 30-second code window
    private fun createTimer(swToken: String): CountDownTimer {
        // With a clock remainder of 12,345 ms this gives 17,655 ms, so the timer ends exactly when
        // the next code takes over.
        val millisInFuture = 30000L - System.currentTimeMillis() % 30000L
        return CodeCountDownTimer(millisInFuture, this, swToken)
    }

    private fun onButtonClick(view: View) {
        startTimer()
    }

    private fun formatCode(codeGenerator: GoogleAuthenticator, swToken: String?): String {
        if (swToken.isNullOrBlank()) return ""
        val code = codeGenerator.getTotpPassword(swToken)
        // Zero-pads to six digits, so a code of 4213 shows as 004213.
        return String.format(Locale.CHINA, "%06d", code)
    }

    /**
     * Holds an explicit dialog reference because, as a nested rather than inner class, it has no
     * implicit outer instance.
     */
    private class CodeCountDownTimer(
        millisInFuture: Long,
        private val dialog: FlowSecurityCodeDialog,
        private val swToken: String
    ) : CountDownTimer(millisInFuture, /* countDownInterval = */ 1000L) {

        override fun onTick(millisUntilFinished: Long) {
            // Recomputing on every tick keeps the shown code matching the current step.
            dialog.binding.tvSecurityCode.text =
                dialog.formatCode(dialog.codeGenerator, swToken)

            // Rounds up for display: with 17,655 ms left this shows 18, and the last tick below
            // 1,000 ms shows 1 rather than 0.
            val seconds = millisUntilFinished / 1000 + 1

            val button = dialog.binding.btnRetry
            // Disabled for the whole countdown, so the button can restart the timer only after
            // onFinish.
            button.isEnabled = false
            button.text = "${ResourceUtil.getStringFromTop(R.string.retry_mobile_security_code)}($seconds)"
        }

        override fun onFinish() {
            val button = dialog.binding.btnRetry
            button.isEnabled = true
            button.text = ResourceUtil.getStringFromTop(R.string.retry_mobile_security_code)
        }
    }

    companion object
}

/*
 * Handles forgotten fund-account passwords: the user enters or receives a fund account, and a
 * throttled submit button starts a reset flow. Which flow depends on feature switches: no SMS or
 * mail verification leads to a customer-service prompt, SMS takes priority over mail, and each
 * path queries the server for contact details. A successful query opens CaptchaActivity with the
 * contact data, and this screen closes once that activity returns RESULT_OK. Request failures are
 * swallowed, while unsuccessful responses show their message as a toast.
 */
package com.fentalor.stock.module.user

import com.yx.basic.BuildConfig
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.fentalor.stock.R
import com.fentalor.stock.databinding.ActivityFundAccountForgetPasswordBinding
import com.fentalor.stock.utils.UserUtil
import com.fentalor.stock.utils.tip.Tip
import com.fentalor.stock.views.dialog.YXDialog
import com.yx.basic.Organization
import com.yx.basic.base.BaseBindActivity
import com.yx.basic.common.feature.Feature
import com.yx.basic.common.rx.WithLoading
import com.yx.basic.model.http.api.user.UserLoader
import com.yx.basic.model.http.api.user.response.QueryFundAccountForgetPwdRes
import com.yx.basic.model.http.engine.base.BaseResponse
import feature.FeatureSwitch
import io.reactivex.rxjava3.functions.Consumer
import binding.ViewClicks
import java.util.concurrent.TimeUnit

class FundAccountForgetPasswordActivity : BaseBindActivity<ActivityFundAccountForgetPasswordBinding>() {

    private val userLoaderLazy = lazy { UserLoader() }
    /**
     * Built on first access, so the customer-service dialog is only created the first time the
     * help view is tapped.
     */
    private val dialogLazy = lazy { Tip.showCustomerServiceDialog(this) }
    private val userLoader: UserLoader get() = userLoaderLazy.value
    private val tipDialog: YXDialog get() = dialogLazy.value

    private val fundAccount: String
        get() = mViewBinding.hye.inputString

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mViewBinding.sio.setOnClickListener { tipDialog.show() }
        mViewBinding.hye.setAfterTextChangeListener { 
            // The submit button is enabled exactly when the field holds text; the non-null
            // assertion throws if the listener ever passes null.
            mViewBinding.tcd.isEnabled = it!!.isNotEmpty()
        }
        // throttleFirst drops any further taps within 500 ms of an accepted one, so a double tap
        // sends a single request.
        ViewClicks.clicks(mViewBinding.tcd).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe { 
            requestPasswordReset() 
        }
        // Starts disabled after the listeners are attached, so only the text listener turns it
        // back on once the field holds text.
        mViewBinding.tcd.isEnabled = false
        val fundAccount = intent.getStringExtra("KEY_FUND_ACCOUNT")
        mViewBinding.hye.editText.setText(fundAccount)
        if (Organization.SHIFU.appType == BuildConfig.APP_TYPE) {
            mViewBinding.hye.setHintText(R.string.please_enter_your_security_account_with_numbers)
        }
    }

    /**
     * The type is 1 for the phone path and 2 for the mail path; the account is read again from the
     * input field, not from the query.
     */
    private fun startCaptchaActivity(type: Int, res: QueryFundAccountForgetPwdRes) {
        val intent = Intent(this, CaptchaActivity::class.java)
            .putExtra("key_fund_account_forget_pwd_type", type)
            .putExtra("KEY_FUND_ACCOUNT", fundAccount)
            .putExtra("key_service_type", 7)
            .putExtra("key_email", res.email)
            .putExtra("key_area_code", res.areaCode)
            .putExtra("key_phone", res.phoneNumber)
        // Only a RESULT_OK result closes this screen; a cancelled captcha leaves the user here to
        // retry.
        startActivityForResult(intent) { _, _, resultCode, _ -> if (resultCode == Activity.RESULT_OK) finish() }
    }

    private fun requestPasswordReset() {
        // Without SMS or mail verification the password can only be recovered through customer service
        if (!FeatureSwitch.isAnyEnabled(Feature.SETTING_LOGIN2FA_SMS_VERIFICATION, Feature.SETTING_LOGIN2FA_MAIL_VERIFICATION)) {
            Tip.showTopDialog(this, getString(R.string.contact_us_to_find_pwd_tips), getString(R.string.customer_service),
                { UserUtil.showSupportTip(this) }, getString(R.string.cancel), null)
            return
        }
        // Reads the field once, so the emptiness check and the query use the same value.
        val fundAccount = fundAccount
        if (fundAccount.isEmpty()) return
        if (FeatureSwitch.isEnabled(Feature.SETTING_LOGIN2FA_SMS_VERIFICATION)) {
            // The phone lookup runs only from the verifyAndLogin callback, and the lookup is bound
            // to this activity's lifecycle.
            Tip.verifyAndLogin(this, { _, _ -> userLoader.queryFundAccountPhone(fundAccount).compose(WithLoading(this))
                .compose(bindToLifecycle()).subscribe(PhoneQuerySuccessConsumer(), PhoneQueryErrorConsumer) }, null)
        } else {
            // Mail path, reached only when mail verification is on and SMS is off.
            userLoader.queryFundAccountEmail(fundAccount).compose(WithLoading(this)).compose(bindToLifecycle())
                .subscribe(Consumer { if (it.isSuccess) startCaptchaActivity(2, it.data) else Tip.showToastText(it.msg) }, IgnoreErrorConsumer)
        }
    }

    /**
     * An inner class because it calls startCaptchaActivity on this activity.
     */
    private inner class PhoneQuerySuccessConsumer : Consumer<BaseResponse<QueryFundAccountForgetPwdRes>> {
        override fun accept(response: BaseResponse<QueryFundAccountForgetPwdRes>) = if (response.isSuccess) startCaptchaActivity(1, response.data) else Tip.showToastText(response.msg)
    }

    private object PhoneQueryErrorConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable) = Unit
    }

    private object IgnoreErrorConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable) = Unit
    }

    companion object FundAccountLauncher {
        fun launch(context: Context, fundAccount: String): Unit = 
            context.startActivity(Intent(context, FundAccountForgetPasswordActivity::class.java).putExtra("KEY_FUND_ACCOUNT", fundAccount))
    }
}

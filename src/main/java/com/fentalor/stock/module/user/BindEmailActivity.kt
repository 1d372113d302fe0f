/*
 * Binds the email-change form to its layout and requests codes with captcha type 1.
 */
package com.fentalor.stock.module.user

import android.os.Bundle
import com.fentalor.stock.databinding.ActivityBindEmailBinding

class BindEmailActivity : BaseEmailActivity<ActivityBindEmailBinding>() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set after super.onCreate, which works because captchaType is read only when a code is
        // requested.
        captchaType = 1
    }

    override fun initView() {
        resendSmsTv = mViewBinding.resendSmsTv
        emailInput = mViewBinding.etEmail
        passwordInput = mViewBinding.etLoginPassword
        captchaInput = mViewBinding.etCaptcha
        confirmButton = mViewBinding.btConfirm
        cantGetCodeTv = mViewBinding.tvCantGetCode
    }
}

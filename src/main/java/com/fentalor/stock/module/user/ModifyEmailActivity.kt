/*
 * Changes the account email. It points the base class's input fields at this layout's views, sets
 * captchaType to 2 after super.onCreate, and shows the current email from the user info.
 */
package com.fentalor.stock.module.user

import android.os.Bundle
import com.fentalor.stock.databinding.ActivityModifyEmailBinding
import com.yx.basic.common.SingleManager

class ModifyEmailActivity : BaseEmailActivity<ActivityModifyEmailBinding>() {

    override fun initView() {
        resendSmsTv = mViewBinding.szo
        emailInput = mViewBinding.sio
        passwordInput = mViewBinding.zok
        captchaInput = mViewBinding.hye
        confirmButton = mViewBinding.tcd
        cantGetCodeTv = mViewBinding.hfq
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        captchaType = 2
        mViewBinding.pio.text = SingleManager.getUserInfo().email
    }

}

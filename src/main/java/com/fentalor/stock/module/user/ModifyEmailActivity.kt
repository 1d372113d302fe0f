package com.fentalor.stock.module.user

import android.os.Bundle
import com.fentalor.stock.databinding.ActivityModifyEmailBinding
import com.yx.basic.common.SingleManager

class ModifyEmailActivity : BaseEmailActivity<ActivityModifyEmailBinding>() {

    override fun initView() {
        setResendSmsTv(mViewBinding.szo)
        setEmailInput(mViewBinding.sio)
        setPasswordInput(mViewBinding.zok)
        setCaptchaInput(mViewBinding.hye)
        setConfirmButton(mViewBinding.tcd)
        setCantGetCodeTv(mViewBinding.hfq)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCaptchaType(2)
        mViewBinding.pio.text = SingleManager.getUserInfo().email
    }

}

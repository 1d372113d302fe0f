/*
 * Hosts the fund-password login screen, retitling it for the "user" auth mode; the back arrow
 * closes it with RESULT_CANCELED, while FundPwdLoginFragment finishes it with RESULT_OK after a
 * successful login.
 */
package com.fentalor.stock.module.user.fund

import android.app.Activity
import com.fentalor.stock.R
import com.fentalor.stock.databinding.ActivityFundPwdLoginBinding
import com.fentalor.stock.utils.ResourceUtil
import com.yx.basic.base.BaseBindActivity
import com.yx.basic.common.SingleManager

class FundPwdLoginActivity : BaseBindActivity<ActivityFundPwdLoginBinding>() {
    override fun initBaseView() {
        super.initBaseView()
        if (SingleManager.getUserInfo().authMode == "user") {
            mViewBinding.titleBar.setTitle(ResourceUtil.getStringFromTop(R.string.user_id_login));
        }
        // Back navigation through the title bar always reports a cancelled login to the caller.
        mViewBinding.titleBar.leftView.setOnClickListener {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }

    }
}

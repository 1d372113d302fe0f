/*
 * Collects the password for a phone login whose area code, number and organization flag arrive as
 * intent extras set by newIntent. The confirm button is enabled only while the password field
 * holds text. Pressing it passes the password through RsaUtil.encrypt and hands it, with the
 * extras, to phonePwdLogin, which shows the callback's message as an error toast.
 */
package com.fentalor.stock.module.user

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.fentalor.stock.databinding.ActivityVerifyLoginPwdBinding
import com.fentalor.stock.module.user.login.LoginHelper.phonePwdLogin
import com.fentalor.stock.utils.RsaUtil
import com.fentalor.stock.utils.tip.Tip
import com.yx.basic.base.BaseActivity
import com.yx.basic.base.BaseBindActivity

class VerifyLoginPwdActivity : BaseBindActivity<ActivityVerifyLoginPwdBinding>() {

    /**
     * Missing extras fall back to an empty string or false, so login is attempted with those
     * values instead of failing here.
     */
    private val areaCode by lazy { intent.getStringExtra(AREA_CODE_KEY) ?: "" }
    private val phoneNumber by lazy { intent.getStringExtra(PHONE_NUMBER_KEY) ?: "" }
    private val isOrg by lazy { intent.getBooleanExtra(IS_ORG_KEY, false) }

    companion object {

        private const val AREA_CODE_KEY = "KEY_AREA_CODE"
        private const val PHONE_NUMBER_KEY = "KEY_PHONE_NUMBER"
        private const val IS_ORG_KEY = "KEY_IS_ORG"

        /**
         * The keys are private, so this is the only way to build an intent whose extras this
         * activity reads back.
         */
        @JvmStatic
        fun newIntent(context: BaseActivity, areaCode: String, phoneNumber: String,  isOrg: Boolean): Intent {
            return Intent(context, VerifyLoginPwdActivity::class.java).apply {
                putExtra(AREA_CODE_KEY, areaCode)
                putExtra(PHONE_NUMBER_KEY, phoneNumber)
                putExtra(IS_ORG_KEY, isOrg)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mViewBinding.tcd.editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // The button is re-evaluated on every edit, so clearing the field disables confirm
                // again.
                mViewBinding.hye.isEnabled = mViewBinding.tcd.inputString.isNotEmpty()
            }
        })

        mViewBinding.hye.setOnClickListener(::onConfirmClick)
    }

    private fun onConfirmClick(view: View) {
        // Only the encrypted form is passed on to the login call.
        val pwd = RsaUtil.encrypt(mViewBinding.tcd.inputString)
        phonePwdLogin(
            areaCode,
            phoneNumber,
            pwd,
            isOrg,
        ) { _, msg ->
            Tip.showErrorToast(msg)
        }
    }
}

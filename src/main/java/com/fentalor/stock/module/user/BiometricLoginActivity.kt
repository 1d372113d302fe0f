/*
 * Offers login with a stored credential after a biometric check. Without a stored config,
 * biometric login is switched off and the screen closes at once. Otherwise the button runs
 * SecureManager authentication, then BiometricLoginManager logs in with the stored config. Error
 * codes decide whether to close, disable biometric login or just clear loading.
 */
package com.fentalor.stock.module.user

import android.os.Bundle
import android.view.View
import app.biometric.BiometricLoginManager
import com.fentalor.stock.R
import com.fentalor.stock.common.secure.SecureManager
import com.fentalor.stock.databinding.ActivityBiometricLoginBinding
import com.fentalor.stock.utils.tip.Tip
import com.yx.basic.base.BaseBindActivity

class BiometricLoginActivity : BaseBindActivity<ActivityBiometricLoginBinding>() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val loginConfig = BiometricLoginManager.getLoginConfig()
        // With no config, onCreate returns before any listener is set.
        if (loginConfig == null) {
            BiometricLoginManager.setLoginEnabled(false)
            finish()
            return
        }
        val biometricLoginProfile = BiometricLoginManager.getLoginProfile()
        mViewBinding.tvLoginHint.text = biometricLoginProfile?.hint
        mViewBinding.tvOtherLoginWay.setOnClickListener { view: View -> this.onChangeLoginWayClick(view) }
        mViewBinding.btnBiometricLogin.setOnClickListener { view: View -> this.onStartBiometricClick(view) }
    }

    private fun onChangeLoginWayClick(view: View) {
        // Confirming closes this screen so another login method can be used; cancel does nothing.
        Tip.showBasicDialog(
            this,
            "",
            getString(R.string.change_other_login_way),
            getString(R.string.other_login_methods),
            { finish() },
            getString(R.string.cancel),
            { },
            false
        )
    }

    private fun onStartBiometricClick(view: View) {
        Tip.createLoadingDialog(this, false)
        SecureManager.authenticateIfAvailable(this, 3, 1, {
            // Only codes 50002 and 600030 are handled: the message shows, biometric login turns
            // off and the screen closes.
            BiometricLoginManager.loginWithStoredConfig(this) { code, msg ->
                // 重置登录信息
                if (code == 50002 || code == 600030) {
                    Tip.showToastText(msg)
                    BiometricLoginManager.setLoginEnabled(false)
                    finish()
                }
            }
        }, { code, error ->
            // 指纹信息的异常，提示弹框
            if (code == 7 || code == 9) {
                // Back and outside taps can't dismiss this dialog, so confirm is the only exit.
                val showDialog = Tip.showDialogWithButton(this, error, {
                    Tip.dismissLoading()
                    finish()
                }, getString(R.string.confirm))
                showDialog.setCancelable(false)
                showDialog.setCanceledOnTouchOutside(false)
            } else if (code == -12) {
                // 关闭指纹，下次走新登录
                Tip.dismissLoading()
                BiometricLoginManager.setLoginEnabled(false)
                showBiometricChangedTip()
            } else if (code != -11 && code != 5 && code != 10 && code != 13) {
                Tip.showToastText(error)
                Tip.dismissLoading()
            } else {
                Tip.dismissLoading()
            }
        })
    }

    private fun showBiometricChangedTip() {
        Tip.showConfirmDialog(
            this,
            getString(R.string.tips_title),
            getString(R.string.face_touch_id_have_change_tips_2)
        ) { finish() }
    }
}

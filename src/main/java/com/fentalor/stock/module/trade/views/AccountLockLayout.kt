/*
 * Shows an account-lock panel on top of TradeLockLayout, visible only while SecureManager says the
 * account should be locked. refresh() chooses between the biometric and password layouts and shows
 * or hides the plain and 2FA password fields from the 2FA feature switch and the user's
 * trade-password flag. When asked to show the keyboard, it then focuses the visible field or
 * starts biometric unlock. A successful unlock clears the lock state, and password unlocks always
 * pass signArgs as true to the parent.
 */
package com.fentalor.stock.module.trade.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.fentalor.stock.common.secure.SecureManager
import com.fentalor.stock.utils.setGone
import com.fentalor.stock.utils.setVisible
import com.yx.basic.common.SingleManager
import com.yx.basic.common.feature.Feature
import feature.FeatureSwitch

/**
 *@Des 是否显示账户已锁定
 */
class AccountLockLayout : TradeLockLayout {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    init {
        setOnSuccess {
            SecureManager.clearLockState()
        }
    }

    /**
     * A biometric failure is ignored here, so the layout stays as it is.
     */
    override fun onBiometricUnlockFail(code: Int) {
    }

    private fun isSupport2FA(): Boolean {
        return FeatureSwitch.isEnabled(Feature.SETTING_2FA)
    }

    private fun isTradePassword(): Boolean {
        return SingleManager.getUserInfo().isTradePassword
    }

    private fun showLockLayout(showBio: Boolean) {
        val showPwd = !showBio
        binding.layoutBiometric.setVisible(showBio)
        binding.tvVerifyByPassword.setVisible(showBio)


        binding.layoutTradePasswordLogin.setVisible(showPwd)
        binding.tvBioUnlock.setVisible(showPwd)

        // 默认是显示交易密码的，有2FA需要隐藏
        binding.etPassword.setGone(isSupport2FA())
        // 二次验证的密码只对交易密码支持，通行密码不支持
        binding.etPassword2fa.setGone(!isSupport2FA() || !isTradePassword())
        binding.tvTradeLoginConfirm.setGone(isSupport2FA())
    }

    override fun unlockByPassword(
        encryptPassword: String, signArgs: Boolean, showError: Boolean
    ) = super.unlockByPassword(encryptPassword, true, showError)

    override fun refresh(showKeyboard: Boolean) {
        setVisible(SecureManager.shouldLockAccount())
        // Any exception while reading the user info or its phone number is swallowed, and the
        // previous text stays.
        runCatching {
            binding.tvPhoneNumber.text = SingleManager.getUserInfo().encryptPhoneNumber
        }

        clearTradePassword()
        // 是否使用的指纹锁定
        val bioLock = isAccountBiometricLockWithUser()
        showLockLayout(bioLock)
        if (!SecureManager.shouldLockAccount()) {
            return
        }
        if (!showKeyboard) {
            return
        }

        // With 2FA on and no trade password, showLockLayout has hidden both password fields, so
        // the verify emitter is signalled instead of focusing a field, and nothing is sent if
        // verifyClickEmitter is null.
        if (isSupport2FA() && !isTradePassword()) {
            verifyClickEmitter?.onNext(true)
            return
        }

        // 弹出解锁窗口
        if (!bioLock && binding.etPassword2fa.visibility == View.VISIBLE) {
            // Focus is queued with post so it runs after the visibility changes above have taken
            // effect.
            binding.etPassword2fa.post {
                binding.etPassword2fa.forceInputViewGetFocus()
            }
        } else if (!bioLock && binding.etPassword.visibility == View.VISIBLE) {
            binding.etPassword.post {
                binding.etPassword.forceInputViewGetFocus()
            }
        } else if (bioLock) {
            binding.layoutBiometric.post {
                binding.layoutBiometric.performClick()
            }
        }
    }
}

/*
 * Asset-protection settings screen with an account-lock switch, a biometric switch and a
 * lock-interval row, all stored through SecureManager. Each switch's check-change listener
 * persists the setting. The click handlers therefore only flip a switch once the user passes the
 * needed verification. Turning the lock off requires a trade-password login. Turning it on may
 * first require setting a trade password. The biometric switch and interval row are hidden while
 * the lock is off.
 */
package com.fentalor.stock.module.user

import android.os.Bundle
import com.fentalor.stock.R
import com.fentalor.stock.common.secure.SecureManager
import com.fentalor.stock.databinding.ActivityAssetProtectBinding
import com.fentalor.stock.utils.UserUtil
import com.fentalor.stock.utils.setGone
import com.fentalor.stock.utils.tip.Tip
import com.yx.basic.base.BaseBindActivity
import com.yx.basic.common.UserInfo
import com.yx.basic.common.feature.Feature
import feature.FeatureSwitch
import toast.ToastHelper

/** 资产保护 */
class AssetProtectActivity : BaseBindActivity<ActivityAssetProtectBinding>() {

    /**
     * instance() calls the provider's invoke, so user info is fetched from SingleManager on first
     * use and cached for the activity's lifetime.
     */
    private val userInfoLazy = lazy { UserInfoProvider.instance() }

    private fun getUserInfo(): UserInfo {
        return userInfoLazy.value
    }

    /**
     * isChecked still holds the state before the click. Off means the user wants to enable the
     * lock; on means disabling, which needs trade login and then unchecks on success.
     */
    private fun onProtectSwitchToggled() {
        val accountLockSwitch = mViewBinding.swAccountLock
        if (!accountLockSwitch.isChecked()) {
            authenticateThen(false, ShowSwitchOnAction(accountLockSwitch))
        } else {
            UserUtil.showTradePwdLoginDialog(
                this,
                true,
                UncheckSwitchCallback(accountLockSwitch)
            )
        }
    }

    /**
     * The dialog's button opens set-trade-password, and onSuccess runs only after
     * PasswordSuccessCallback reports trade login success.
     */
    private fun requireTradePassword(onSuccess: () -> Unit) {
        Tip.showDialogWithButton(
            this,
            getString(R.string.no_trade_password),
            { UserUtil.showSetTradePwdDialog(this, PasswordSuccessCallback(onSuccess)) },
            getString(R.string.ok)
        )
    }

    /**
     * When isNoneEnrolledAllowed is true and the switch is off, the user is sent to system
     * biometric settings and the switch stays off.
     */
    private fun onBiometricRowToggled() {
        val biometricSwitch = mViewBinding.swBiometric
        if (SecureManager.isNoneEnrolledAllowed && !biometricSwitch.isChecked()) {
            val tip = getString(R.string.enable_biometric_setting_tip)
            val goToSet = getString(R.string.go_to_set_biometric)
            val cancel = getString(R.string.cancel)
            Tip.showBasicDialog(
                this,
                "",
                tip,
                goToSet,
                fun () {
                    SecureManager.openBiometricSettings(this)
                },
                cancel,
                fun () {},
                true
            )
            return
        }
        if (!biometricSwitch.isChecked()) {
            // Enabling needs trade login verification first, then SecureManager.authenticate. Its
            // success action checks the switch, and that check persists the setting.
            authenticateThen(true) {
                SecureManager.authenticate(
                    this,
                    2,
                    0,
                    EnableSwitchAction(biometricSwitch)
                )
            }
        } else {
            // Turning biometric off is flipped directly, without any verification.
            biometricSwitch.setChecked(!biometricSwitch.isChecked())
        }
    }

    /**
     * If 2FA is supported and the user has no trade password, one must be set first. Otherwise
     * verifyLogin decides between a trade login dialog and running onSuccess right away.
     */
    private fun authenticateThen(
        verifyLogin: Boolean,
        onSuccess: () -> Unit,
    ) {
        if (FeatureSwitch.isSupportByWareHouse(Feature.SETTING_2FA) &&
            !getUserInfo().isTradePassword()
        ) {
            requireTradePassword(SuccessForwarder(onSuccess))
        } else {
            if (verifyLogin) {
                UserUtil.showTradePwdLoginDialog(this, true, VerifySuccessCallback(onSuccess))
            } else {
                onSuccess()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val accountLockSwitch = mViewBinding.swAccountLock
        // The saved state is applied before any listener is attached, so startup does not trigger
        // the persisting listener.
        accountLockSwitch.setChecked(SecureManager.isAccountLockEnabled())
        accountLockSwitch.setOnClickListener { onProtectSwitchToggled() }
        // Keeps the divider, row visibility and stored flag in step with the switch. Enabling also
        // clears any current lock state.
        accountLockSwitch.setOnCheckChangeListener { _, checked ->
            accountLockSwitch.showDivider(checked)
            val swBiometric = mViewBinding.swBiometric
            swBiometric.setGone(!SecureManager.isSupportedOrNoneEnrolledAllowed() || !checked)
            val lockInterval = mViewBinding.lockInterval
            lockInterval.setGone(!checked)
            SecureManager.setAccountLockEnabled(checked)
            if (checked) {
                SecureManager.clearLockState()
            }
        }

        // Initial visibility repeats the listener's rule, because the listener was not attached
        // when the initial state was set.
        val swBiometric = mViewBinding.swBiometric
        swBiometric.setGone(!SecureManager.isSupportedOrNoneEnrolledAllowed() || !accountLockSwitch.isChecked())
        val lockInterval = mViewBinding.lockInterval
        lockInterval.setGone(!accountLockSwitch.isChecked())

        val biometricSwitch = mViewBinding.swBiometric
        biometricSwitch.setChecked(SecureManager.isAccountBiometricLockEnabled())
        biometricSwitch.setOnClickListener { onBiometricRowToggled() }
        biometricSwitch.setOnCheckChangeListener { _, checked ->
            val tip = getString(
                if (checked) R.string.turn_on_biometric_trade_tip
                else R.string.turn_off_biometric_trade_tip
            )
            ToastHelper.showToast(this, tip, true, false, 0, 0)
            SecureManager.setAccountBiometricLockEnabled(checked)
            if (checked) {
                SecureManager.clearLockState()
            }
        }

        val lockIntervalView = mViewBinding.lockInterval
        // A lock time of 0 shows the every-time label. Otherwise milliseconds are cut to whole
        // minutes by integer division, e.g. 300000 gives 5 and 90000 gives 1.
        val updateLabel: () -> Unit = {
            val lockTime = SecureManager.getAccountLockTime()
            val label = if (lockTime == 0) {
                getString(R.string.every_time)
            } else {
                // lock time is in milliseconds
                val minutes = lockTime / 60 / 1000
                String.format("%s %s", minutes, getString(R.string.minutes))
            }
            lockIntervalView.setMessage(label)
        }
        updateLabel()
        lockIntervalView.setOnClickListener {
            Tip.showLockTimeSettingDialog(
                this,
                SecureManager.getAccountLockTime()
            ) { t -> SecureManager.setAccountLockTime(t as Int); updateLabel() }
        }
    }

}

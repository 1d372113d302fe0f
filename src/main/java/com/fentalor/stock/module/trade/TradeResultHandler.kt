/*
 * Reacts to a trade operation's outcome. On success it refreshes the fragment's UI. On failure it
 * either shows the message as a toast, or, for three specific codes, resets the stored biometric
 * and 2FA trade settings and shows a dialog. That dialog's callback calls refreshAfterLimit on the
 * fragment.
 */
package com.fentalor.stock.module.trade

import com.fentalor.stock.R
import com.fentalor.stock.common.secure.SecureManager
import com.fentalor.stock.utils.tip.Tip

/**
 * Handles the result of a trade operation.
 */
 class TradeResultHandler (  private val fragment: BaseTradeOrderFragment) : (Boolean, Int, String) -> Unit {

    override fun invoke(isSuccess: Boolean, code: Int, msg: String) {
        handleResult(isSuccess, code, msg)
    }

    private fun continueTrading(fragment: BaseTradeOrderFragment) {
        fragment.refreshAfterLimit()
    }

    private fun handleResult(isSuccess: Boolean, code: Int, msg: String) {
        if (isSuccess) {
            fragment.refreshUi()
        } else {
            // these codes mean biometric unlocking for trading has expired
            if (code == 600003
                || code == 600007
                || code == 50002
            ) {
                // Both biometric locks are turned off and the stored 2FA password is cleared
                // before the dialog appears, so the reset does not depend on how the user
                // responds.
                SecureManager.setAccountTradeBiometricLockEnabled(false)
                SecureManager.setAccountBiometricLockEnabled(false)
                SecureManager.setTradePassword2fa("")
                Tip.showEmptyTitleDialog(
                    fragment.requireActivity(),
                    fragment.getString(R.string.biometric_unlocking_for_transactions_has_expired)
                ) { continueTrading(fragment) }
            } else {
                // Any other failure code, for example 500, shows the server message unchanged.
                Tip.showToastText(msg)
            }
        }
    }
}

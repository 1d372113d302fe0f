/*
 * Shows whether the mobile security code is on and lets the user enable, disable, view or change
 * it. The on state lives only in swToken and swTokenSecret on the shared user info, and
 * refreshViews reads them on every resume. Disabling clears both fields, while enabling and
 * changing happen in other screens started for a result.
 */
package com.fentalor.stock.module.user

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.fentalor.stock.R
import com.fentalor.stock.databinding.ActivityFlowSecurityCodeBinding
import com.fentalor.stock.module.user.wiget.FlowSecurityCodeDialog
import com.fentalor.stock.utils.tip.Tip
import com.yx.basic.base.BaseBindActivity
import com.yx.basic.common.SingleManager
import com.yx.basic.common.rx.WithLoading
import com.yx.basic.model.http.api.user.UserLoader

class FlowSecurityCodeActivity : BaseBindActivity<ActivityFlowSecurityCodeBinding>() {
    private val userLoader by lazy { UserLoader() }

    private val dialog by lazy { FlowSecurityCodeDialog() }

    private fun closeFlowSecurityCode() {
        userLoader.requestCloseFlowSecurityCode()
            .compose(this.bindToLifecycle())
            .compose(WithLoading(this))
            .subscribe {
                if (it.isSuccess) {
                    // Clearing both fields makes refreshViews report the code as off.
                    SingleManager.getUserInfo().swToken = ""
                    SingleManager.getUserInfo().swTokenSecret = ""
                    Tip.showToastText(getString(R.string.mobile_security_code_turned_off))
                    refreshViews()
                } else {
                    Tip.showToastText(it.msg)
                }
            }
    }

    private fun showSecurityCodeDialog() {
        // The dialog is shown only while a token is stored, and only one at a time.
        if (SingleManager.getUserInfo().swToken.isNullOrBlank()) return
        if (dialog.isAdded) return
        dialog.show(supportFragmentManager, "flowSecurityCodeDialog")
        // Commits the show at once, so isAdded is already true if the row is tapped again quickly.
        supportFragmentManager.executePendingTransactions()
    }

    private fun refreshViews() {
        // True only when both token and secret are non-empty, so a token with an empty secret
        // still counts as off and hides all three rows.
        val flag =
            !(SingleManager.getUserInfo().swToken.isNullOrEmpty() || SingleManager.getUserInfo().swTokenSecret.isNullOrEmpty())
        mViewBinding.sio.isChecked = flag
        mViewBinding.tcd.visibility = if (flag) View.VISIBLE else View.GONE
        mViewBinding.szo.visibility = if (flag) View.VISIBLE else View.GONE
        mViewBinding.hye.visibility = if (flag) View.VISIBLE else View.GONE
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, FlowSecurityCodeActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mViewBinding.sio.setOnClickListener {
            // Unchecked leads to the setup screen; checked asks the server to turn the code off.
            if (!mViewBinding.sio.isChecked) {
                SecurityCodeSettingActivity.start(
                    this, SingleManager.getUserInfo().fundAccount
                ) { _, _, resultCode, _ ->
                    if (resultCode == Activity.RESULT_OK) {
                        // Only a successful setup result ticks the switch, and onResume then
                        // derives it again from the stored token pair.
                        mViewBinding.sio.isChecked = true
                    }
                }
            } else {
                closeFlowSecurityCode()
            }
        }
        mViewBinding.tcd.setOnClickListener {
            showSecurityCodeDialog()
        }
        mViewBinding.hye.setOnClickListener {
            SecurityCodeModifyActivity.start(this) { _, _, _, _ ->

            }
        }
    }

    override fun onResume() {
        super.onResume()
        refreshViews()
    }
}

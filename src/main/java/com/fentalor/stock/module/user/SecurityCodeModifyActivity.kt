/*
 * Changes the security code, or drops it, as a screen opened for a result. Every edit in the three
 * text fields re-evaluates the submit button. Submit hashes the entries with md5, checks that the
 * two new codes match and sends the old and new hashes. On success the returned swTokenSecret is
 * stored and the caller gets RESULT_OK. Closing the flow asks for confirmation, then clears both
 * stored tokens.
 */
package com.fentalor.stock.module.user

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.fentalor.stock.R
import com.fentalor.stock.databinding.ActivitySecurityCodeModifyBinding
import com.fentalor.stock.utils.md5
import com.fentalor.stock.utils.tip.Tip
import com.yx.basic.base.BaseActivity
import com.yx.basic.base.BaseBindActivity
import com.yx.basic.base.OnActivityResultListener
import com.yx.basic.common.SingleManager
import com.yx.basic.common.rx.WithLoading
import com.yx.basic.model.http.api.user.UserLoader
import com.yx.basic.model.http.api.user.response.FlowSecurityCodeKeyResp
import com.yx.basic.model.http.engine.base.BaseResponse
import io.reactivex.rxjava3.functions.Consumer

class SecurityCodeModifyActivity :
    BaseBindActivity<ActivitySecurityCodeModifyBinding>() {

    companion object {
        fun start(activity: BaseActivity, call: OnActivityResultListener<*>) {
            val intent = Intent(activity, SecurityCodeModifyActivity::class.java)
            activity.startActivityForResult(intent, call)
        }
    }


    private val userLoader: UserLoader by lazy { UserLoader() }

    @SuppressLint("CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arrayOf(
            mViewBinding.tcd,
            mViewBinding.sio,
            mViewBinding.hye
        ).forEach {
            it.setAfterTextChangeListener { _ ->
                updateConfirmButton()
            }
        }

        mViewBinding.zok.setOnClickListener {
            onSubmitClick()
        }

        mViewBinding.szo.setOnClickListener {
            onCloseFlowClick()
        }
    }

    // Enabled when the old code is filled in and both new codes are 6 to 10 characters long
    private fun updateConfirmButton() {
        val oldCode = mViewBinding.tcd.editText.text.toString()
        val newCode = mViewBinding.hye.editText.text.toString()
        val confirmCode = mViewBinding.sio.editText.text.toString()
        // Example: old "a", new "123456" and confirm "12345678901" give false, because 11 is
        // outside 6..10. The new codes need not match here; that is checked on submit.
        mViewBinding.zok.isEnabled = oldCode.isNotEmpty() && newCode.length in 6..10 && confirmCode.length in 6..10
    }

    private fun onCloseFlowClick() {
        Tip.showSecurityCodeDialog(this) {
            closeFlow()
        }
    }

    @SuppressLint("CheckResult")
    private fun closeFlow() {
        userLoader.requestCloseFlowSecurityCode()
            .compose(bindToLifecycle())
            .compose(WithLoading(this))
            .subscribe {
                // On failure the server message is shown and the screen stays open.
                if (it.isSuccess) {
                    // Both stored tokens are emptied. No result is set before finishing, so the
                    // caller sees the default RESULT_CANCELED.
                    SingleManager.getUserInfo().swToken = ""
                    SingleManager.getUserInfo().swTokenSecret = ""
                    finish()
                } else {
                    Tip.showToastText(it.msg)
                }
            }
    }

    @SuppressLint("CheckResult")
    private fun onSubmitClick() {
        val oldPass = mViewBinding.tcd.editText.text.toString().md5()
        val newPass = mViewBinding.hye.editText.text.toString().md5()
        val newPassConfirm = mViewBinding.sio.editText.text.toString().md5()
        // Equal inputs give equal hashes, so a mismatch here means the two typed entries differ.
        if (newPass == newPassConfirm) {
            // newPassConfirm equals newPass at this point, so either value could be sent.
            userLoader.requestModifySecurityCodePassword(oldPass, newPassConfirm)
                .compose(bindToLifecycle())
                .compose(WithLoading(this))
                .subscribe(ModifySecurityCodeCallback(this))
            return
        }
        Tip.showToastText(getString(R.string.twise_password_no_match))
    }

    private class ModifySecurityCodeCallback(
        private val activity: SecurityCodeModifyActivity
    ) : Consumer<Any> {
        override fun accept(value: Any) {
            // The cast expects the loader to emit a BaseResponse; any other type throws
            // ClassCastException here.
            val resp = value as BaseResponse<*>
            if (!resp.isSuccess) {
                Tip.showToastText(resp.msg)
                return
            }
            // data is cast to FlowSecurityCodeKeyResp only after the success check. Its
            // swTokenSecret replaces the stored one before the caller is told RESULT_OK.
            SingleManager.getUserInfo()
                .swTokenSecret = (resp.data as FlowSecurityCodeKeyResp).swTokenSecret
            activity.setResult(Activity.RESULT_OK)
            activity.finish()
        }
    }
}

/*
 * Blocks the app behind a lock screen until the logged-in user passes the lock view's own check or
 * re-enters the login password. Back presses are ignored, so the screen closes only on successful
 * verification, on a not-logged-in state at creation, or on a user-change event reporting logout.
 * Password entry happens in a dialog that can also jump to the phone-based password reset, and the
 * password and phone number are RSA-encrypted before being sent for verification.
 */
package com.fentalor.stock.module.user

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import com.fentalor.stock.R
import com.fentalor.stock.databinding.ActivityLockBinding
import com.fentalor.stock.utils.RsaUtil
import com.fentalor.stock.utils.tip.Tip
import com.fentalor.stock.views.DialogAuthInputView
import com.yx.basic.base.BaseBindActivity
import com.yx.basic.common.SingleManager
import com.yx.basic.common.UserManager
import com.yx.basic.common.rx.NextObserver
import com.yx.basic.common.rx.WithLoading
import com.yx.basic.model.http.api.user.UserLoader
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.functions.Consumer

class LockActivity : BaseBindActivity<ActivityLockBinding>() {

    private val userLoaderLazy = lazy { UserLoader() }
    private val userLoader: UserLoader get() = userLoaderLazy.value

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Any exception while reading user info is swallowed and setup continues.
        runCatching {
            if (!SingleManager.getUserInfo().isLogin) {
                finish()
                // A non-local return out of onCreate, so no listeners are set up for a logged-out
                // user.
                return
            }
            mViewBinding.tcd.setName(SingleManager.getUserInfo().encryptPhoneNumber)
        }
        mViewBinding.tcd.onSuccess = { finish() }
        // Builds a new password dialog on each request, focuses the input and opens the keyboard
        // after a 100 ms delay.
        mViewBinding.tcd.onVerifyByPassword = {
            val dialog = Tip.createYXDialog(this, R.layout.dialog_biometric_login_password, true)
            val passwordInput = dialog.findViewById<DialogAuthInputView>(R.id.password_et)
            val wrongPassword = dialog.findViewById<TextView>(R.id.tv_wrong_password)
            val forgetPassword = dialog.findViewById<View>(R.id.tv_forget_password)
            val cancel = dialog.findViewById<View>(R.id.tv_cancel)
            val confirm = dialog.findViewById<View>(R.id.tv_confirm)
            forgetPassword.setOnClickListener {
                // Passes the same area code, encrypted phone number and org flag as the user info
                // holds, then dismisses the dialog.
                Intent(this, ResetPasswordPhoneActivity::class.java).apply {
                    putExtra("key_area_code", SingleManager.getUserInfo().areaCode)
                    putExtra("key_phone", SingleManager.getUserInfo().encryptPhoneNumber)
                    putExtra("key_is_org", SingleManager.getUserInfo().isOrg)
                    startActivity(this)
                }
                dialog.dismiss()
            }
            cancel.setOnClickListener { dialog.dismiss() }
            confirm.setOnClickListener { verifyPassword(passwordInput.editText.text.toString()) }
            if (passwordInput.editText != null) {
                passwordInput.editText.isFocusable = true
                passwordInput.editText.isFocusableInTouchMode = true
                passwordInput.editText.requestFocus()
            }
            passwordInput.editText.postDelayed({
                (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                    .showSoftInput(passwordInput.editText, InputMethodManager.SHOW_IMPLICIT)
            }, 100)
        }
        // The subscription follows this activity's lifecycle and is delivered on the main thread,
        // so a logout elsewhere closes the lock screen.
        SingleManager.getRxBus().toAutoLifecycleObservable(this, UserManager.UserChangeEvent::class.java)
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(object : NextObserver<UserManager.UserChangeEvent>() {
                override fun onNext(event: UserManager.UserChangeEvent) {
                    super.onNext(event)
                    if (!event.userInfo.isLogin) finish()
                }
            })
    }

    private fun verifyPassword(password: String) {
        // Both the password and the phone number are RSA-encrypted before the request is sent.
        val pwd = RsaUtil.encrypt(password)
        userLoader.verifyLoginPassword(SingleManager.getUserInfo().areaCode, 
            RsaUtil.encrypt(SingleManager.getUserInfo().getPhoneNumber()), pwd)
            .compose(WithLoading(this))
            .compose(bindToLifecycle())
            .subscribe(Consumer {
                // Only a successful response unlocks; a server rejection shows its message and a
                // request error shows a generic network error, leaving the screen locked.
                if (it.isSuccess) finish()
                else Tip.showTipDialog(this, it.msg)
            }, Consumer { Tip.showTipDialog(this, getString(R.string.network_error)) })
    }

    /**
     * Back is swallowed so the lock cannot be dismissed without verification.
     */
    override fun onBackPressed() = Unit

    companion object LockLauncher {
        fun show(context: Context) = context.startActivity(Intent(context, LockActivity::class.java))
    }
}

/*
 * Confirms binding or unbinding of an authenticator token app with a six-digit code the user
 * types. The mode comes from the KEY_TYPE extra that the Launcher functions set. Confirm sends the
 * code through UserLoader. On success the cached user info's bindLoginToken is set to 1 for bind
 * or 0 for unbind, RESULT_OK is set and the screen finishes, so the caller's
 * OnActivityResultListener receives the result. In unbind mode a fallback link opens
 * CaptchaActivity, and its RESULT_OK leads to the same local unbind steps.
 */
package com.fentalor.stock.module.user

import android.content.Intent
import android.os.Bundle
import android.view.View
import app.trade.token.*
import com.fentalor.stock.R
import com.fentalor.stock.databinding.ActivityTokenAppCheckBinding
import com.fentalor.stock.utils.tip.Tip
import com.yx.basic.base.BaseActivity
import com.yx.basic.base.BaseBindActivity
import com.yx.basic.base.OnActivityResultListener
import com.yx.basic.common.SingleManager
import com.yx.basic.common.rx.WithLoading
import com.yx.basic.model.http.api.user.UserLoader

class TokenAppCheckActivity : BaseBindActivity<ActivityTokenAppCheckBinding>() {
    /**
     * Read once on first use. A missing extra defaults to TYPE_BIND, so an Intent built without
     * KEY_TYPE runs the bind flow.
     */
    private val typeLazy = lazy { intent.getIntExtra("KEY_TYPE", TYPE_BIND) }
    private val userLoaderLazy = lazy { UserLoader() }

    private val type: Int by typeLazy
    private val userLoader: UserLoader by userLoaderLazy



    companion object Launcher {
        private const val KEY_TYPE = "KEY_TYPE"
        private const val KEY_SECRET = "KEY_SECRET"

        const val TYPE_BIND = 1
        const val TYPE_UNBIND = 2

        /**
         * Bind mode carries the secret in KEY_SECRET, and the listener receives this activity's
         * result.
         */
        fun startBind(context: BaseActivity, secret: String, listener: OnActivityResultListener<*>) {
            context.startActivityForResult(
                Intent(context, TokenAppCheckActivity::class.java)
                    .putExtra(KEY_TYPE, TYPE_BIND)
                    .putExtra(KEY_SECRET, secret),
                listener
            )
        }

        /**
         * Unbind mode puts no secret in the Intent, and onCreate then shows the fallback link and
         * skips launchTokenApp.
         */
        fun startUnbind(context: BaseActivity, listener: OnActivityResultListener<*>) {
            context.startActivityForResult(
                Intent(context, TokenAppCheckActivity::class.java)
                    .putExtra(KEY_TYPE, TYPE_UNBIND),
                listener
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Only bind mode calls launchTokenApp, and a missing secret extra is passed as an empty
        // string.
        if (type == TYPE_BIND) {
            // 拉起口令app
            launchTokenApp("", "", intent.getStringExtra(KEY_SECRET) ?: "")
        }

        // The link to verify another way is visible only in unbind mode, and the type check inside
        // the listener repeats that guard.
        mViewBinding.tvCanNotVerify.visibility = if (type == TYPE_UNBIND) View.VISIBLE else View.GONE
        mViewBinding.tvCanNotVerify.setOnClickListener {
            if (type == TYPE_UNBIND) {
                val areaCode = SingleManager.getUserInfo().areaCode
                val phone = SingleManager.getUserInfo().phoneNumber
                val isOrg = SingleManager.getUserInfo().isOrg
                // The user's stored area code, phone and org flag go to CaptchaActivity. Only
                // RESULT_OK changes anything: any other result leaves this screen open with no
                // state change.
                val captchaIntent = Intent(this, CaptchaActivity::class.java)
                    .putExtra("key_service_type", 8)
                    .putExtra("key_area_code", areaCode)
                    .putExtra("key_encrypt_phone", true)
                    .putExtra("key_phone", phone)
                    .putExtra("KEY_IS_ORG", isOrg)
                startActivityForResult(captchaIntent) { activity, requestCode, resultCode, data ->
                    if (resultCode == RESULT_OK) {
                        Tip.showToastText(getString(R.string.un_bind_success))
                        SingleManager.getUserInfo().bindLoginToken = 0
                        setResult(RESULT_OK)
                        finish()
                    }
                }
            }
        }

        mViewBinding.btnConfirm.setOnClickListener {
            val code = mViewBinding.etCode.inputString!!
            submitToken(code)
        }
        // Confirm is enabled only when the input length is exactly six: five or seven characters
        // disable it. It is also disabled at the end of onCreate, because no text change has fired
        // yet.
        mViewBinding.etCode.setAfterTextChangeListener {
            mViewBinding.btnConfirm.isEnabled = mViewBinding.etCode.inputString.length == 6
        }
        mViewBinding.btnConfirm.isEnabled = false
    }

    /**
     * Both branches show loading through WithLoading. A failed response shows the server message
     * and keeps the screen open so the user can try another code. A stream error shows a generic
     * network message.
     */
    private fun submitToken(code: String) {
        when (type) {
            TYPE_BIND -> {
                userLoader.bindTokenApp(code)
                    .compose(WithLoading(this))
                    .subscribe({
                        if (it.isSuccess) {
                            Tip.showToastText(getString(R.string.bind_authenticator_app_successfully))
                            // TokenAppConnectActivity reads this cached flag when it sets the
                            // initial state of its switch.
                            SingleManager.getUserInfo().bindLoginToken = 1
                            setResult(RESULT_OK)
                            finish()
                        } else {
                            Tip.showToastText(it.msg)
                        }
                    }, {
                        // error
                        Tip.showToastText(getString(R.string.network_error_try_again))
                    })
            }
            TYPE_UNBIND -> {
                userLoader.unbindTokenApp(1, code)
                    .compose(WithLoading(this))
                    .subscribe({
                        if (it.isSuccess) {
                            Tip.showToastText(getString(R.string.un_bind_success))
                            SingleManager.getUserInfo().bindLoginToken = 0
                            setResult(RESULT_OK)
                            finish()
                        } else {
                            Tip.showToastText(it.msg)
                        }
                    }, {
                        // error
                        Tip.showToastText(getString(R.string.network_error_try_again))
                    })
            }
        }
    }
}

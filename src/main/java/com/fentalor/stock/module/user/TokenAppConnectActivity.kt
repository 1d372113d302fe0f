/*
 * Shows and toggles whether an authenticator token app is linked to the account, in one of two
 * layouts chosen by the KEY_STEP extra. In the status step a switch reflects the cached
 * bindLoginToken. Turning it on either opens the check screen directly or first opens another
 * instance of this activity at the generate-secret step. Turning it off asks for confirmation
 * before starting the unbind check. Whenever a nested screen returns RESULT_OK, this activity sets
 * RESULT_OK and finishes, so success is passed back along the chain of screens.
 */
package com.fentalor.stock.module.user

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import androidx.appcompat.widget.SwitchCompat
import app.trade.token.*
import com.fentalor.stock.R
import com.fentalor.stock.databinding.ActivityTokenAppConnectBinding
import com.fentalor.stock.utils.tip.Tip
import com.yx.basic.base.BaseActivity
import com.yx.basic.base.BaseBindActivity
import com.yx.basic.base.OnActivityResultListener
import com.yx.basic.common.SingleManager
import com.yx.basic.common.rx.WithLoading
import com.yx.basic.model.http.api.user.UserLoader

class TokenAppConnectActivity : BaseBindActivity<ActivityTokenAppConnectBinding>() {
    /**
     * A missing extra defaults to the status step.
     */
    private val stepLazy = lazy { intent.getIntExtra("KEY_STEP", STEP_STATUS) }
    private val userLoaderLazy = lazy { UserLoader() }

    /**
     * Kept so that setSwitchSilently can detach and reattach the same listener. It is assigned in
     * onCreate before the switch gets it.
     */
    private lateinit var onCheckedChangeListener: CompoundButton.OnCheckedChangeListener

    private val step: Int by stepLazy
    private val userLoader: UserLoader by userLoaderLazy



    companion object Launcher {
        private const val KEY_STEP = "KEY_STEP"

        const val STEP_STATUS = 1
        const val STEP_GENERATE_SECRET = 2

        /**
         * Opens the status step with no result listener, so nothing reacts to how it ends.
         */
        fun startSetup(context: BaseActivity){
            launch(context, STEP_STATUS)
        }

        /**
         * Shared by startSetup and by the switch. The switch passes STEP_GENERATE_SECRET and a
         * listener.
         */
        private fun launch(activity: BaseActivity, step: Int, listener: OnActivityResultListener<*>? = null) {
            activity.startActivityForResult(
                Intent(activity, TokenAppConnectActivity::class.java)
                    .putExtra(KEY_STEP, step),
                listener
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Each known step shows exactly one of the two layouts, and any other step value hides
        // both.
        mViewBinding.layoutStatus.visibility = if (step != STEP_STATUS) View.GONE else View.VISIBLE
        mViewBinding.layoutBind.visibility = if (step != STEP_GENERATE_SECRET) View.GONE else View.VISIBLE
        mViewBinding.layoutDownload.root.setOnClickListener {
            openDownloadPage()
        }
        mViewBinding.btnGenerateSecret.setOnClickListener {
            userLoader.generateTokenSecret()
                .compose(bindToLifecycle())
                .compose(WithLoading(this))
                .filter {
                    it.isSuccess
                }
                .subscribe({ response ->
                    // success
                    val secret: String = response.data as String
                    startCheck(secret)
                }) { throwable ->
                    // error
                }
        }

        val sw = mViewBinding.sw
        // The initial state is set before the listener is attached, so it does not trigger the
        // listener.
        sw.isChecked = SingleManager.getUserInfo().bindLoginToken == 1
        onCheckedChangeListener = CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                // The switch goes back to off at once without re-entering this listener. A
                // successful bind ends with this screen finishing, not with the switch left on.
                setSwitchSilently(sw, false)
                if (!isTokenAppInstalled(this)) {
                    Tip.showToastDelayed(getString(R.string.download_token_app_first_tips), true)
                } else {
                    // When isOldTokenEnabled is true, the check screen opens with an empty secret.
                    // Otherwise the generate-secret step opens first.
                    if (isOldTokenEnabled()) {
                        startCheck("")
                    } else {
                        launch(this, STEP_GENERATE_SECRET) { act, requestCode, resultCode, data ->
                            if (resultCode == RESULT_OK) {
                                this.setResult(RESULT_OK)
                                this.finish()
                            }
                        }
                    }
                }
            } else {
                Tip.showConfirmCancelDialog(
                    this,
                    getString(R.string.unbind_authenticator_app_title),
                    getString(R.string.unbind_authenticator_app_message),
                    {
                        // Only a successful unbind finishes this screen, and any other result sets
                        // the switch back to on.
                        TokenAppCheckActivity.startUnbind(this@TokenAppConnectActivity) { activity, requestCode, resultCode, data ->
                            if (resultCode == RESULT_OK) {
                                this.setResult(RESULT_OK)
                                this.finish()
                            } else {
                                setSwitchSilently(sw, true)
                            }
                        }
                    },
                    {
                        // none
                    }
                )
                // This runs as soon as the dialog is shown, not after the user chooses, so the
                // switch reads on while the dialog is open.
                setSwitchSilently(sw, true)
            }
        }
        sw.setOnCheckedChangeListener(onCheckedChangeListener)
    }

    override fun onResume() {
        super.onResume()

        // Checked on every resume, so coming back after installing the app hides the download
        // prompt. A null icon leaves the current image unchanged.
        if (isTokenAppInstalled(this)) {
            mViewBinding.layoutDownload.root.visibility = View.GONE
            val icon = getAppIcon(this)
            if (icon != null) {
                mViewBinding.ivAppIcon.setImageDrawable(icon)
            }
        } else {
            mViewBinding.layoutDownload.root.visibility = View.VISIBLE
        }

        refreshStatus()
    }

    private fun refreshStatus() {
        // In this case the switch is hidden, and the description appears only when the app is
        // installed. Otherwise both the switch and the generic description are shown.
        if (isOldTokenEnabled()) {
            mViewBinding.tvDescription.visibility = if (isTokenAppInstalled(this)) View.VISIBLE else View.GONE
            mViewBinding.tvDescription.text = getString(R.string.old_token_install_tips)
            mViewBinding.sw.visibility = View.GONE
        } else {
            mViewBinding.tvDescription.visibility = View.VISIBLE
            mViewBinding.tvDescription.text = getString(R.string.authenticator_app)
            mViewBinding.sw.visibility = View.VISIBLE
        }
    }

    /**
     * Changes the state without calling onCheckedChangeListener, so the listener can call this
     * without re-entering itself.
     */
    private fun setSwitchSilently(sw: SwitchCompat, isChecked: Boolean) {
        sw.setOnCheckedChangeListener(null)
        sw.isChecked = isChecked
        sw.setOnCheckedChangeListener(onCheckedChangeListener)
    }

    /**
     * The switch path passes an empty secret, and the generate-secret step passes the generated
     * one. RESULT_OK from the check screen finishes this screen with RESULT_OK.
     */
    private fun startCheck(secret: String) {
        TokenAppCheckActivity.startBind(this, secret) { activity, requestCode, resultCode, data ->
            if (resultCode == RESULT_OK) {
                this.setResult(RESULT_OK)
                this.finish()
            }
        }
    }
}

/*
 * Edits the user's profile text and submits it to the server. initBaseView turns the title bar's
 * right-hand view into the submit button. It also adds a text watcher that keeps mProfile, the
 * button's enabled state and the "n/30" counter in step with the field, and then fills the field
 * from the cached user info. submitProfile copies mProfile into a lazily built request body and
 * sends it, bound to the activity lifecycle and with a loading indicator. On success it returns
 * RESULT_OK to the launcher and closes; otherwise it shows the server's message.
 */
package com.fentalor.stock.module.user

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.widget.TextView
import com.fentalor.stock.R
import com.fentalor.stock.databinding.ActivityUpdateProfileBinding
import com.fentalor.stock.utils.ResourceUtil
import com.fentalor.stock.utils.tip.Tip
import com.fentalor.stock.views.SimpleTextWatcher
import com.yx.basic.base.BaseActivity
import com.yx.basic.base.BaseBindActivity
import com.yx.basic.base.OnActivityResultListener
import com.yx.basic.common.SingleManager
import com.yx.basic.common.rx.WithLoading
import com.yx.basic.model.http.api.user.UserLoader
import com.yx.basic.model.http.api.user.request.UpdateBaseUserInfoRequestBody
import com.yx.basic.model.http.engine.base.BaseResponse
import com.yx.basic.utils.log.YXLog
import observer.ResponseObserver
import java.util.Locale

class UpdateProfileActivity : BaseBindActivity<ActivityUpdateProfileBinding>() {
    companion object {
        // maximum profile length shown in the counter
        private const val MAX_LENGTH = 30

        @JvmStatic
        fun launch(activity: BaseActivity, listener: OnActivityResultListener<*>) {
            // The listener receives the result that submitProfile sets, which is RESULT_OK after a
            // successful save.
            activity.startActivityForResult(Intent(activity, UpdateProfileActivity::class.java), listener)
        }
    }

    override fun finish() {
        super.finish()
        // Hides the profile field's keyboard however the screen closes, whether after a save or
        // otherwise.
        hideKeyboard(mViewBinding.etProfile)
    }

    override fun initBaseView() {
        super.initBaseView()
        mViewBinding.titleBar.getRightView()
            .setTextColor(ResourceUtil.getColorStateList(this, R.color.selector_send_comment_text_color))
        // Starting counter text, which the watcher replaces once updateCounter fills in a saved
        // profile.
        mViewBinding.tvCount.setText(String.format(Locale.CHINA, "0/%d", MAX_LENGTH))
        mViewBinding.titleBar.getRightView()
            .setOnClickListener { submitProfile() }
        mViewBinding.etProfile.addTextChangedListener(
            object : SimpleTextWatcher() {
                override fun afterTextChanged(editable: Editable?) {
                    // Kept on every edit, so submitProfile sends whatever the field currently
                    // holds.
                    mProfile = editable.toString()
                    mViewBinding.titleBar.getRightView()
                        .setEnabled(!(editable == null || editable.length == 0))
                    if (editable == null || editable.length == 0) {
                        mViewBinding.tvCount
                            .setText(String.format(Locale.CHINA, "0/%d", MAX_LENGTH))
                    } else {
                        mViewBinding.tvCount.setText(
                            String.format(
                                Locale.CHINA,
                                "%d/%d",
                                editable.length,
                                MAX_LENGTH
                            )
                        )
                    }
                }
            }
        )
        // Runs after the watcher is attached, so putting the saved text into the field also
        // updates mProfile, the counter and the button.
        updateCounter()
    }

    private fun updateCounter() {
        val profile: String? = SingleManager.getUserInfo().profile
        if (profile == null || profile.isEmpty()) {
            val rightView: TextView? = mViewBinding.titleBar.getRightView()
            // With no saved profile, the button starts disabled until the user types.
            rightView?.isEnabled = false
        } else {
            mViewBinding.tvCount.setText(String.format(Locale.CHINA, "%d/%d", profile.length, MAX_LENGTH))
            mViewBinding.etProfile.setText(profile)
            // Puts the caret at the end of the text, capped at 30, so a 40-character saved profile
            // places it at position 30.
            mViewBinding.etProfile.setSelection(if (profile.length > MAX_LENGTH) MAX_LENGTH else profile.length)
        }
        // Focus goes to the field whether or not it was filled.
        mViewBinding.etProfile.requestFocus()
    }

    private val userLoader: UserLoader
        get() = userLoaderLazy.value
    private val requestBody: UpdateBaseUserInfoRequestBody
        get() = requestBodyLazy.value
    private var mProfile: String? = null
    private val userLoaderLazy = lazy { UserLoader() }
    /**
     * Built once and reused, so each submit sends the same body object with only its profile
     * replaced.
     */
    private val requestBodyLazy = lazy { UpdateBaseUserInfoRequestBody() }
    private fun submitProfile() {
        requestBody.profile = mProfile
        userLoader
            .updateBaseUserInfo(requestBody)
            .compose(bindToLifecycle<BaseResponse<*>>())
            .compose(WithLoading(this))
            .subscribe(object : ResponseObserver<BaseResponse<*>>() {
                override fun onNext(result: BaseResponse<*>) {
                    super.onNext(result)
                    // A failed response leaves the screen open, shows result.msg and allows
                    // another try; thrown errors are only logged here.
                    if (result.isSuccess) {
                        Tip.showErrorToast(getString(R.string.save_success))
                        setResult(Activity.RESULT_OK)
                        finish()
                    } else {
                        Tip.showErrorToast(result.msg)
                    }
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    YXLog.e(TAG, "修改简介错误", e)
                }
            })
    }
}

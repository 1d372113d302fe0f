/*
 * A lock screen that starts authentication through SecureManager once it is laid out. It reports
 * the result through three optional callbacks: onSuccess, onFail with the message, and
 * onVerifyByPassword for the password route. The auth button re-runs the check, and the failure
 * code chooses between turning the lock off, an enroll prompt and a toast.
 */
package com.fentalor.stock.module.trade.views

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity

import com.fentalor.stock.R
import com.fentalor.stock.common.secure.SecureManager
import com.fentalor.stock.databinding.LayoutLockBinding
import com.fentalor.stock.utils.tip.Tip

class LockLayout : ConstraintLayout {

    private val binding by lazy { LayoutLockBinding.inflate(LayoutInflater.from(context), this, true) }

    var onSuccess: (()->Unit)? = null

    var onFail: ((String)-> Unit)? = null

    var onVerifyByPassword: (()-> Unit)? = null

    constructor(context: Context) : super(context)
    /**
     * Listeners and the automatic start are set up only in this constructor, the one used when the
     * view is inflated from XML.
     */
    constructor(context: Context, set: AttributeSet?) : super(context, set){
        binding.authBtn.setOnClickListener {
            // When this flag is set, the button shows the enroll prompt instead of starting
            // authentication.
            if (SecureManager.isNoneEnrolledAllowed){
                showNeedEnrollMessage()
            }else{
                showAuth()
            }
        }
        binding.passwordBtn.setOnClickListener {
            onVerifyByPassword?.invoke()
        }

        // Start the biometric check as soon as the view is attached
        binding.authBtn.post {
            binding.authBtn.performClick()
        }
    }

    private fun showAuth(){
        (context as? FragmentActivity)?.run {
            SecureManager.authenticateIfAvailable(this, 4, 1,{
                onSuccess?.invoke()
            },{ code, msg->
                when(code){
                    -12 -> {
                        SecureManager.setLockEnabled(false)
                        showChangedMessage()
                    }
                    11 -> showNeedEnrollMessage()
                    else -> {
                        Tip.showToastText(msg)
                        onFail?.invoke(msg)
                    }
                }
            })
        }
    }

    fun setName(name: String){
        binding.nameTv.text = name
    }

    private fun showChangedMessage(){
        if (context !is Activity){
            return
        }
        Tip.showConfirmDialog(context as Activity
            , context.getString(R.string.tips_title)
            , context.getString(R.string.face_touch_id_have_change_tips_2)){
            onVerifyByPassword?.invoke()
        }
    }

    private fun showNeedEnrollMessage(){
        (context as? Activity)?.run {
            Tip.showConfirmDialog(this
                , getString(R.string.failed_to_open)
                , getString(R.string.can_not_find_any_biometric_tip)){
            }
        }
    }
}

/*
 * Base class for login fragments that connects phone and account input views to a LoginVM shared
 * across the activity, and offers a dropdown of stored login users. Each bind extension loads its
 * stored users on the IO dispatcher and continues on the fragment's lifecycle scope. Only when
 * more than one user exists does it turn the input's end view into an arrow that opens the popup.
 * Choosing an item fills the field. Removing the last item closes the popup and drops the arrow.
 * Both binds use the same single popup instance.
 */
package com.fentalor.stock.module.user.login

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.fentalor.stock.R
import com.fentalor.stock.utils.ResUtils
import com.fentalor.stock.utils.tip.Tip
import com.fentalor.stock.views.AuthInputView
import com.fentalor.stock.views.PhoneInputView
import com.yx.basic.base.BaseActivity
import com.yx.basic.base.BaseFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

open class BaseLoginFragment : BaseFragment() {

    /**
     * Created on first use. It needs the fragment attached to a BaseActivity, because
     * requireBaseActivity casts the host and throws otherwise.
     */
    private val popupWindow by lazy { LoginUserSelectPopupWindow(requireBaseActivity()) }
    /**
     * Scoped to the activity rather than the fragment, so every login fragment in that activity
     * reads and writes the same LoginVM.
     */
    protected val viewModel by lazy {
        ViewModelProvider(requireActivity())[LoginVM::class.java]
    }

    /**
     * Subclasses override this to react to typing. It runs after each phone text change, once the
     * view model already holds the new phone.
     */
    protected open fun onInputChanged() {}

    protected fun PhoneInputView.bindPhoneInput() {
        setAfterTextChangeListener { editable ->
            viewModel.setPhone(editable?.toString())
            onInputChanged()
        }
        setAreaCodeChangedListener { _, areaNum ->
            viewModel.setAreaCode(areaNum?.toString())
        }
        lifecycleScope.launch {
            val loginUsers = withContext(Dispatchers.IO) {
                LoginHelper.phoneNumberLoginUsers
            }
            // With zero or one stored user there is nothing to choose between, so the end view is
            // switched off and no popup listeners are installed.
            if (loginUsers.size <= 1) {
                this@bindPhoneInput.setClearEndView(false)
                return@launch
            }
            this@bindPhoneInput.setClearEndView(true, R.drawable.more_down)
            popupWindow.setItems(loginUsers)
            popupWindow.setOnItemClickListener { _, item ->
                this@bindPhoneInput.areaCode = item.areaCode
                this@bindPhoneInput.editText.setText(item.phone)
                popupWindow.dismiss()
            }
            popupWindow.setOnItemRemoveListener { _, _ ->
                if (popupWindow.getItems().isEmpty()) {
                    popupWindow.dismiss()
                    this@bindPhoneInput.setClearEndView(false)
                }
            }
            popupWindow.setOnDismissListener {
                // Any dismissal, whether by picking, removing or tapping outside, puts the arrow
                // back to pointing down.
                this@bindPhoneInput.setClearEndView(R.drawable.more_down)
            }
            this@bindPhoneInput.clearEndView.setOnClickListener {
                this@bindPhoneInput.setClearEndView(R.drawable.more_up)
                // Opening goes through showAreaCodeList, which re-reads the stored users each time
                // rather than reusing the list from binding.
                showAreaCodeList(this@bindPhoneInput)
            }
        }
    }

    private fun showAreaCodeList(phoneInput: PhoneInputView) {
        lifecycleScope.launch {
            val loginUsers = withContext(Dispatchers.IO) {
                LoginHelper.phoneNumberLoginUsers
            }
            popupWindow.setItems(loginUsers)
            // Matching the input's width keeps the dropdown aligned under the field.
            popupWindow.width = phoneInput.width
            popupWindow.showAsDropDown(phoneInput)
        }
    }

    protected fun AuthInputView.bindAuthInput() {
        lifecycleScope.launch {
            val loginUsers = withContext(Dispatchers.IO) {
                LoginHelper.accountLoginUsers
            }
            if (loginUsers.size <= 1) {
                this@bindAuthInput.setClearEndView(false)
                return@launch
            }
            this@bindAuthInput.setClearEndView(true, R.drawable.more_down)
            popupWindow.setItems(loginUsers)
            popupWindow.setOnItemClickListener { _, item ->
                this@bindAuthInput.editText.setText(item.account)
                popupWindow.dismiss()
            }
            popupWindow.setOnItemRemoveListener { _, _ ->
                if (popupWindow.getItems().isEmpty()) {
                    popupWindow.dismiss()
                    this@bindAuthInput.setClearEndView(false)
                }
            }
            popupWindow.setOnDismissListener {
                this@bindAuthInput.setClearEndView(R.drawable.more_down)
            }
            this@bindAuthInput.clearEndView.setOnClickListener {
                this@bindAuthInput.setClearEndView(R.drawable.more_up)
                popupWindow.width = this@bindAuthInput.width
                popupWindow.showAsDropDown(this@bindAuthInput)
            }
        }

    }

    protected fun requireBaseActivity(): BaseActivity {
        // Throws if the fragment is detached or the host is not a BaseActivity. Use
        // baseActivityOrNull below where either may happen.
        return requireActivity() as BaseActivity
    }

    protected fun baseActivityOrNull(): BaseActivity? {
        return activity as? BaseActivity
    }

    protected fun showPolicyTips(okAction: Tip.ActionListener) {
        val title = ResUtils.getStringFromTop(R.string.tips_title)
        val content = ResUtils.getStringFromTop(R.string.policy_tips_dialog)
        val yes = ResUtils.getStringFromTop(R.string.confirm)
        val no = ResUtils.getStringFromTop(R.string.cancel)
        val tvContent = Tip.showBasicDialog(requireBaseActivity(), title, content, yes, okAction, no, null, false)
            .content
        // Link setup needs the dialog's content view. The non-null assertion throws if the dialog
        // returns none.
        viewModel.setupAgreementLinks(tvContent!!)
    }

}

/*
 * Runs the phone-and-password login screen. A login tap first passes the policy checkbox, ticking
 * it after the tips dialog if needed, then asks CheckPhonePresenter to classify the number. Either
 * callback sets isOrg and calls loginWithPassword, which sends the RSA-encrypted password through
 * phonePwdLogin and maps failure codes to dialogs or toasts. Those dialogs can open the captcha or
 * reset-password pages, whose results may finish the host activity. The phone, area code and
 * policy state live in viewModel, and checkPhoneTask must be built in initViews before any tap can
 * reach it.
 */
package com.fentalor.stock.module.user.login

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.fentalor.stock.R
import com.fentalor.stock.databinding.FragmentLoginPhonePwdBinding
import com.fentalor.stock.databinding.LayoutPolicyBinding
import com.fentalor.stock.module.user.CaptchaActivity
import com.fentalor.stock.module.user.LoginActivity
import com.fentalor.stock.module.user.ResetPasswordPhoneActivity
import com.fentalor.stock.module.user.login.LoginHelper.phonePwdLogin
import com.fentalor.stock.utils.RsaUtil
import com.fentalor.stock.utils.UserUtil
import com.fentalor.stock.utils.tip.Tip
import com.yx.basic.DomainManager
import com.yx.basic.common.rx.NextObserver
import com.yx.basic.model.http.api.user.response.CheckPhoneResp
import com.yx.basic.model.http.engine.base.BaseResponse
import com.yx.basic.model.setting.GlobalSettingManager
import java.util.concurrent.TimeUnit
import binding.ViewClicks

/**
 * 用户密码登录Fragment
 */
class LoginForPhonePwdFragment : BaseLoginFragment() {
    /**
     * Assigned in onCreateView; onStart, onResume and every click handler read it, so none of them
     * may run before the view is inflated.
     */
    private lateinit var viewBinding: FragmentLoginPhonePwdBinding

    /**
     * Returns the base class's mActivity, so it can be null; it is only used as the Intent context
     * for the reset page.
     */
    private val hostActivity: Activity?
        get() = mActivity

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        viewBinding = FragmentLoginPhonePwdBinding.inflate(inflater, container, false)
        return viewBinding.root
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the phone field is refilled from viewModel, which holds the
        // phone typed on either phone tab.
        restoreInputs()
    }

    /**
     * Starts at 0, so on the first onStart the elapsed time is huge and the empty password is
     * cleared anyway.
     */
    private var lastStopTime: Long = 0
    override fun onStart() {
        super.onStart()
        // Clear the password once the page has been left for more than two minutes
        if (System.currentTimeMillis() - lastStopTime > 2 * 60 * 1000) {
            viewBinding.etPassword.editText.setText("")
        }
    }

    override fun onStop() {
        super.onStop()
        // Recorded on every stop so the next onStart can measure how long the page was away.
        lastStopTime = System.currentTimeMillis()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews(viewBinding)
    }

    private fun restoreInputs() {
        viewBinding.etPhoneNumber.also {
            it.areaCode = viewModel.getAreaCode()
            it.editText.setText(viewModel.getPhone())
            // Puts the cursor after the last digit so typing resumes at the end.
            it.editText.setSelection(viewModel.getPhone().length)
        }
    }

    /**
     * Click paths call it with ?., so if it were still null a tap would silently do nothing.
     */
    private var checkPhoneTask: CheckPhonePresenter? = null
    private fun checkPhoneNumber() {
        // Both user-type callbacks lead to the same login; only isOrg differs, and it is sent with
        // the login request and the captcha extras.
        checkPhoneTask = CheckPhonePresenter(requireBaseActivity())
        checkPhoneTask!!.setCallback(object : CheckPhonePresenter.CheckPhoneCallback {
            override fun onPlatformUser(checkPhoneResp: CheckPhoneResp) {
                isOrg = true
                loginWithPassword()
            }

            override fun interceptResponse(response: BaseResponse<*>): Boolean {
                return false
            }

            override fun interceptBrokerSwitch(env: Int): Boolean {
                // The environment is switched globally before false is returned, so the switch
                // always happens whatever the presenter then does.
                GlobalSettingManager.get().switchEnvSetting(env)
                return false
            }

            override fun onClientUser(checkPhoneResp: CheckPhoneResp) {
                isOrg = false
                loginWithPassword()
            }

        })
    }

    private fun initViews(binding: FragmentLoginPhonePwdBinding) {
        // Runs first so checkPhoneTask exists before the login button observer is subscribed
        // below.
        checkPhoneNumber()
        binding.run {
            // Only password edits are hooked here to re-evaluate the login button's enabled state.
            etPassword.setAfterTextChangeListener {
                onInputChanged()
            }
            layoutPolicy.run {
                tvPolicy.also {
                    it.setText(R.string.login_privacy_tips)
                    it.setOnClickListener {
                        cbPolicy.toggle()
                    }
                    viewModel.setupAgreementLinks(it)
                }
                // The checkbox and the view model's loading live data stay in step both ways: a
                // null value counts as unchecked, user toggles write the live data, and the
                // observer writes back. CompoundButton only notifies when the state actually
                // changes, so this does not loop.
                cbPolicy.isChecked = viewModel.getLoadingLiveData().value ?: false
                cbPolicy.setOnCheckedChangeListener { _, isChecked ->
                    viewModel.setLoading(isChecked)
                }
                viewModel.getLoadingLiveData().observe(viewLifecycleOwner,
                    PolicyCheckFunction(this)::invoke)
            }
            tvForgetPassword.let { view ->
                ViewClicks.clicks(view).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(object : NextObserver<Unit>() {
                    override fun onNext(value: Unit) {
                        val intent = Intent(hostActivity, ResetPasswordPhoneActivity::class.java)
                        intent.putExtra("key_phone", getPhone())
                        intent.putExtra("key_area_code", getAreaCode())
                        getBaseActivityOrNull()?.startActivityForResult(intent) { activity, _, resultCode, _ ->
                            if (resultCode == -100 || resultCode == Activity.RESULT_OK) {
                                activity.setResult(resultCode)
                                activity.finish()
                            }
                        }
                    }
                })
            }
            // Throttled the same way, so a quick double tap cannot start two phone checks.
            ViewClicks.clicks(btnLogin).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(LoginClickObserver(binding, this@LoginForPhonePwdFragment))
            viewBinding.etPhoneNumber.also {
                it.bindPhoneInput()
            }
            tvDomainSwitch.also {
                // Sets the initial visibility; DomainSwitchFunction re-applies the same rule each
                // time configLoaded emits.
                it.visibility = if (!DomainManager.switch) View.GONE else View.VISIBLE
                it.setOnClickListener {
                    Tip.showDomainSwitchDialog(requireBaseActivity())
                }
            }
            (activity as? LoginActivity)?.also {
                it.configLoaded?.observe(viewLifecycleOwner, DomainSwitchFunction(binding)::invoke)
            }
        }
    }

    /**
     * With the box unchecked, the tips dialog's callback ticks it, which fires the checked
     * listener and stores true in the view model, and then runs the phone check.
     */
    private inner class LoginClickObserver(
        val binding: FragmentLoginPhonePwdBinding, val fragment: LoginForPhonePwdFragment
    ) : NextObserver<Unit>() {
        override fun onNext(value: Unit) {
            if (!binding.layoutPolicy.cbPolicy.isChecked) {
                fragment.showPolicyTips {
                    checkPolicyAndSubmit(binding, fragment)
                }
            } else {
                fragment.checkPhoneTask?.checkPhone(fragment.getAreaCode(), fragment.getPhone())
            }
        }

        private fun checkPolicyAndSubmit(
            binding: FragmentLoginPhonePwdBinding, fragment: LoginForPhonePwdFragment
        ) {
            binding.layoutPolicy.cbPolicy.isChecked = true
            fragment.checkPhoneTask?.checkPhone(fragment.getAreaCode(), fragment.getPhone())
        }

    }

    /**
     * Observer target that mirrors the live data value onto the checkbox.
     */
    private inner class PolicyCheckFunction(private val binding: LayoutPolicyBinding) {
        fun invoke(checked: Boolean) {
            binding.cbPolicy.isChecked = checked
        }

    }

    private inner class DomainSwitchFunction(private val binding: FragmentLoginPhonePwdBinding){
        /**
         * Ignores the emitted value and reads DomainManager.switch again each time.
         */
        fun invoke(value: Unit) {
            binding.tvDomainSwitch.also {
                it.visibility = if(DomainManager.switch) View.VISIBLE else View.GONE
            }
        }

    }

    /**
     * Enabled only when both fields are non-empty; with a phone filled and an empty password the
     * button stays disabled.
     */
    override fun onInputChanged() {
        getPhone().also { phone ->
            getPassword().also { password ->
                viewBinding.btnLogin.isEnabled = phone.isNotEmpty() && password.isNotEmpty()
            }
        }
    }

    private fun getPassword(): String {
        return viewBinding.etPassword.inputString
    }

    private fun getPhone(): String {
        return viewBinding.etPhoneNumber.inputString
    }

    private fun getAreaCode(): String {
        return viewBinding.etPhoneNumber.areaCode
    }

    /**
     * Default false, rewritten by the phone-check callback before each login, and reused by the
     * captcha pages that follow.
     */
    private var isOrg = false
    /**
     * Reads the fields at call time, not at tap time, and returns without sending anything if no
     * base activity is attached.
     */
    private fun loginWithPassword() {
        val areaCode = getAreaCode()
        val phone = getPhone()
        val password = getPassword()
        getBaseActivityOrNull()?.also { activity ->
            activity.phonePwdLogin(
                areaCode,
                phone,
                RsaUtil.encrypt(password),
                isOrg
            ) { code, msg ->
                if (code == 300701) {//未注册
                    // Cancel has no action; confirm opens the captcha page in register mode for
                    // the current number.
                    Tip.showTopDialog(requireBaseActivity(),
                        getString(R.string.phone_number_no_register),
                        getString(R.string.go_to_register),
                        ::startCaptcha,
                        getString(R.string.cancel),
                        null
                    )
                } else if (code == 300702) {
                    // Shows the server message and offers the reset-password page, whose result
                    // goes to onResetPasswordResult.
                    Tip.showTopDialog(requireBaseActivity(),
                        msg,
                        getString(R.string.find_password),
                        ::startResetPassword,
                        getString(R.string.close),
                        null
                    )
                } else if (code ==300102) {
                    // Only an acknowledgement button; nothing is launched.
                    Tip.showDialogWithButton(requireBaseActivity(),msg,null, getString(R.string.i_know))
                } else if (code == 300705) {//未设置登录密码
                    showNoLoginPwdDialog(msg)
                } else if (code == 300706 || code == 300707) {
                    // Both codes lead to the captcha page through the same dialog as the
                    // unregistered case.
                    Tip.showBasicDialog(
                        requireBaseActivity(),
                        getString(R.string.warm_prompt),
                        getString(R.string.captcha_login_to_activate),
                        getString(R.string.to_activate),
                        ::startCaptcha,
                        getString(R.string.cancel),
                        null,
                        false
                    )
                } else if (code == 108000
                    || code == 108007
                    || code == 108008
                    || code == 108009
                    || code == 108010
                    || code == 108011
                    || code == 108014
                    || code == 108015
                ) {
                    // For this group of codes a fixed retry message replaces the server text.
                    Tip.showCopiedToast(R.string.network_error_try_again)
                } else {
                    // Any other code falls through to the server message as an error toast.
                    Tip.showErrorToast(msg)
                }
            }

        }
    }

    /**
     * If Tip.createYXDialog returns null the whole block is skipped and nothing is shown.
     */
    private fun showNoLoginPwdDialog(msg: String?) {
        getBaseActivityOrNull()?.also { activity ->
            val dialog = Tip.createYXDialog(activity, R.layout.no_login_pwd_dialog, false) ?: return@also
            val textView = dialog.getView(R.id.content_tv) as TextView
            textView.text = msg
            dialog.getView<View>(R.id.tv_cancel).setOnClickListener {
                dialog.dismiss()
            }
            val tvConfirm = dialog.getView<View>(R.id.tv_confirm)
            (tvConfirm as TextView).setText(R.string.captcha_login)
            tvConfirm.setOnClickListener {
                dialog.dismiss()
                val intent = Intent(activity, CaptchaActivity::class.java)
                // Service type 3 is the same value startCaptcha sends, but here KEY_IS_REGISTER is
                // not set.
                intent.putExtra("key_service_type", 3)
                intent.putExtra("key_area_code", getAreaCode())
                intent.putExtra(
                    "key_phone", getPhone()
                )
                intent.putExtra(
                    "key_is_org", isOrg
                )
                activity.startActivityForResult(intent) { activity, _, resultCode, _ ->
                    if (resultCode == Activity.RESULT_OK) {
                        activity.setResult(resultCode)
                        activity.finish()
                        // The user info sync starts only after a successful captcha login, right
                        // after the login activity is told to finish.
                        UserUtil.syncUserInfo()
                    }
                }
            }
        }

    }

    /**
     * Pre-fills the reset page with the current inputs; its result is handled by
     * onResetPasswordResult, which casts the activity to LoginActivity.
     */
    private fun startResetPassword(){
        getBaseActivityOrNull()?.also {
            it.startActivityForResult(
                Intent(it, ResetPasswordPhoneActivity::class.java)
                    .also {
                        it.putExtra("key_area_code", getAreaCode())
                        it.putExtra("key_phone", getPhone())
                    }) { activity, requestCode, resultCode, data ->
                onResetPasswordResult(activity as LoginActivity, requestCode, resultCode, data)
            }

        }

    }

    /**
     * Shared by the unregistered and activation dialogs; besides service type 3, area code, phone
     * and isOrg, it marks the request as a registration.
     */
    private fun startCaptcha() {
        getBaseActivityOrNull()?.also {
            it.startActivityForResult(
                Intent(it, CaptchaActivity::class.java).also {
                    it.putExtra(
                        "key_service_type", 3
                    )
                    it.putExtra(
                        "KEY_IS_REGISTER", true
                    )
                    it.putExtra("key_area_code", getAreaCode())
                    it.putExtra(
                        "key_phone", getPhone()
                    )
                    it.putExtra(
                        "key_is_org", isOrg
                    )
                }
            ) { activity, _, resultCode, _ ->
                if (resultCode == Activity.RESULT_OK) {
                    activity.setResult(resultCode)
                    activity.finish()
                    UserUtil.syncUserInfo()
                }
            }
        }

    }

    /**
     * -100 or RESULT_OK finish the login activity with that code; 401 only refills the phone
     * inputs, and all other codes are ignored.
     */
    @Suppress("UNUSED_PARAMETER")
    private fun onResetPasswordResult(
        activity: LoginActivity, requestCode: Int, resultCode: Int, data: Intent
    ) {
        if (resultCode == -100 || resultCode == Activity.RESULT_OK) {
            activity.also {
                it.setResult(resultCode)
                it.finish()
            }
        } else if (resultCode == 401){
            // Fill in the area code and phone number handed back by the reset page
            data.also {
                val areaCode = it.getStringExtra("key_area_code")
                // An empty or missing area code keeps the current one rather than blanking it.
                if(!areaCode.isNullOrEmpty()){
                    viewBinding.etPhoneNumber.setAreaCode(areaCode)
                }
                // A missing phone becomes the empty string, which clears the field and puts the
                // cursor at 0.
                val phone = it.getStringExtra("key_phone") ?: ""
                viewBinding.etPhoneNumber.also {
                    it.editText.setText(phone)
                    it.editText.setSelection(phone.length)
                }
            }
        }
    }
}

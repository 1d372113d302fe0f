/*
 * Runs the fund-account and password login screen. A text watcher on each input re-checks the
 * login button after every edit, while the app type and feature switches decide which hints and
 * links show. A login tap passes through the policy checkbox and then onLoginAction, which
 * encrypts the password, calls LoginHelper's fundAccountLogin and branches on the returned code.
 * viewBinding is assigned in onCreateView and read by every other method, so none of them may run
 * before the view is created.
 */
package com.fentalor.stock.module.user.login

import com.yx.basic.BuildConfig
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import app.biometric.BiometricLoginManager
import binding.ViewClicks
import com.fentalor.stock.R
import com.fentalor.stock.databinding.FragmentLoginAccountPwdBinding
import com.fentalor.stock.module.user.FundAccountForgetPasswordActivity
import com.fentalor.stock.module.user.LoginActivity
import com.fentalor.stock.module.user.LoginBindPhoneActivity
import com.fentalor.stock.utils.SecurityUtil
import com.fentalor.stock.utils.UserUtil
import com.fentalor.stock.utils.tip.Tip
import com.yx.basic.DomainManager
import com.yx.basic.Organization
import com.yx.basic.common.feature.Feature
import com.yx.basic.common.rx.NextObserver
import feature.FeatureSwitch
import java.util.concurrent.TimeUnit
import router.AppRouter

class LoginForAccountPwdFragment : BaseLoginFragment() {

    /**
     * Accessing this before onCreateView throws UninitializedPropertyAccessException.
     */
    private lateinit var viewBinding: FragmentLoginAccountPwdBinding
    /**
     * Both getters read the field text on each access instead of caching it, so click handlers and
     * callbacks always see the current input.
     */
    private val fundAccount get() = viewBinding.etFundAccount.getInputString()
    private val password get() = viewBinding.etPassword.getInputString()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        viewBinding = FragmentLoginAccountPwdBinding.inflate(inflater, container, false)
        return viewBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews(viewBinding)
    }

    /**
     * For example, account "123" with an empty password leaves the button disabled; it turns on
     * only once both fields hold text.
     */
    override fun onInputChanged() {
        val account = fundAccount
        val pwd = password
        viewBinding.btnLogin.isEnabled = account.isNotEmpty() && pwd.isNotEmpty()
    }

    private fun initViews(binding: FragmentLoginAccountPwdBinding) {
        // Both inputs share the same watcher logic, so an edit in either field re-evaluates the
        // button through onInputChanged.
        val inputs = arrayOf(binding.etFundAccount.getEditText(), binding.etPassword.getEditText())
        inputs.forEach {
            it.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    onInputChanged()
                }
            })
        }

        // setText fires the watcher, but the password is still empty, so the button stays
        // disabled. setSelection puts the cursor after the prefilled text.
        val rememberedAccount = viewModel.getAccount()
        if (rememberedAccount.isNotEmpty()) {
            binding.etFundAccount.getEditText().setText(rememberedAccount)
            binding.etFundAccount.getEditText().setSelection(rememberedAccount.length)
        }

        // One app-type check drives three things: the digits-only hint, the example label and the
        // open-account link.
        if (Organization.SHIFU.appType == BuildConfig.APP_TYPE) {
            binding.etFundAccount.setHintText(R.string.please_enter_your_security_account_with_numbers)
        }
        binding.tvAccountInputEg.isVisible = Organization.SHIFU.appType == BuildConfig.APP_TYPE
        binding.tvOpenAccount.isVisible = Organization.SHIFU.appType == BuildConfig.APP_TYPE

        // 开户
        binding.tvOpenAccount.setOnClickListener {
            AppRouter.open(it.context, "fentaLor-goto://main_trade")
        }

        // 切换线路
        binding.tvDomainSwitch.setOnClickListener {
            Tip.showDomainSwitchDialog(requireBaseActivity())
        }
        // This runs once now and again on each configLoaded emission. If the host is not a
        // LoginActivity, the safe cast yields null and only this first call happens. It must run
        // after tvOpenAccount's visibility is set, because it reads that visibility.
        updateVisibility()
        (activity as? LoginActivity)?.configLoaded?.observe(viewLifecycleOwner) {
            updateVisibility()
        }

        // DIRECT_LOGIN 未开启时才显示忘记密码
        binding.tvForgetPassword.isVisible = !FeatureSwitch.isEnabled(Feature.DIRECT_LOGIN)
        // 忘记密码
        ViewClicks.clicks(binding.tvForgetPassword)
            .throttleFirst(500, TimeUnit.MILLISECONDS)
            .subscribe(object : NextObserver<Unit>() {
                override fun onNext(unit: Unit) {
                    // If either 2FA feature is on, the password is cleared and the reset screen
                    // opens with whatever account is currently typed. Otherwise a dialog offers
                    // customer service, and its cancel button has no action.
                    if (FeatureSwitch.isAnyEnabled(
                            Feature.SETTING_LOGIN2FA_SMS_VERIFICATION,
                            Feature.SETTING_LOGIN2FA_MAIL_VERIFICATION
                        )
                    ) {
                        binding.etPassword.getEditText().setText("") // 清空密码
                        FundAccountForgetPasswordActivity.launch(requireBaseActivity(), fundAccount)
                    } else {
                        Tip.showTopDialog(
                            mActivity,
                            getString(R.string.contact_us_to_find_pwd_tips),
                            getString(R.string.customer_service),
                            {
                                callCustomerService()
                            },
                            getString(R.string.cancel),
                            null
                        )
                    }
                }
            })

        val layoutPolicy = binding.layoutPolicy
        layoutPolicy.tvPolicy.setText(R.string.login_privacy_tips)
        // Toggling the box here fires the checked-change listener below, just as a direct tap on
        // the box would.
        layoutPolicy.tvPolicy.setOnClickListener {
            layoutPolicy.cbPolicy.isChecked = !layoutPolicy.cbPolicy.isChecked
        }
        viewModel.setupAgreementLinks(layoutPolicy.tvPolicy)
        // The box is set from the LiveData before the listener is attached, so this first value is
        // not written back. After that, the listener and the observer keep the box and
        // viewModel.loading in step.
        layoutPolicy.cbPolicy.isChecked = viewModel.getLoadingLiveData().value == true
        layoutPolicy.cbPolicy.setOnCheckedChangeListener { _, isChecked ->
            viewModel.setLoading(isChecked)
        }
        viewModel.getLoadingLiveData().observe(viewLifecycleOwner) { isChecked ->
            layoutPolicy.cbPolicy.isChecked = isChecked
        }

        // The button stays disabled until onInputChanged sees both fields filled.
        binding.btnLogin.isEnabled = false
        // 登录
        ViewClicks.clicks(binding.btnLogin)
            .throttleFirst(500, TimeUnit.MILLISECONDS)
            .subscribe {
                // An unchecked policy box shows the tips first. Confirming checks the box, which
                // also updates viewModel.loading, and then logs in. Taps within 500 ms of an
                // accepted tap are dropped.
                if (!binding.layoutPolicy.cbPolicy.isChecked) {
                    showPolicyTips {
                        binding.layoutPolicy.cbPolicy.isChecked = true
                        onLoginAction()
                    }
                } else {
                    onLoginAction()
                }
            }

        // 绑定认证过程
        binding.etFundAccount.bindAuthInput()
    }

    private fun onLoginAction() {
        // If no base activity is attached, the call returns silently. If encrypt returns null, the
        // non-null assertion throws a NullPointerException.
        val activity = getBaseActivityOrNull() ?: return
        val account = fundAccount
        val encryptedPwd = SecurityUtil.encrypt(password)!!

        with(LoginHelper) { activity.fundAccountLogin(account, encryptedPwd, null) { code, msg ->
            when (code) {
                // For this code the password field is cleared and no toast is shown.
                600040 -> {
                    // 清空密码框
                    viewBinding.etPassword.getEditText().setText("")
                }

                // Only with DIRECT_LOGIN on does this code open the phone-binding screen, passing
                // the account. Any result other than RESULT_OK does nothing.
                300122 -> {
                    if (FeatureSwitch.isEnabled(Feature.DIRECT_LOGIN)) {
                        val intent = Intent(activity, LoginBindPhoneActivity::class.java)
                        intent.putExtra("key_service_type", 6)
                        intent.putExtra("key_account", account)
                        activity.startActivityForResult(intent) { _, _, resultCode, _ ->
                            if (resultCode == Activity.RESULT_OK) {
                                // The password is saved already encrypted, the same value sent to
                                // fundAccountLogin. The host finishes with RESULT_OK only if the
                                // biometric login succeeds.
                                BiometricLoginManager.saveFundPassword(account, encryptedPwd)
                                BiometricLoginManager.tryBiometricLogin(activity, onSuccess = {
                                    activity.setResult(Activity.RESULT_OK)
                                    activity.finish()
                                })
                            }
                        }
                    } else {
                        Tip.showErrorToast(msg)
                    }
                }

                else -> Tip.showErrorToast(msg)
            }
        } }
    }

    /**
     * The divider shows only when both links are visible, and the extra row shows when at least
     * one is. For example, with the open-account link hidden and domain switching on, the divider
     * is hidden and layoutExtra is shown.
     */
    private fun updateVisibility() {
        viewBinding.tvDomainSwitch.isVisible = DomainManager.switch
        viewBinding.divider.isVisible = viewBinding.tvOpenAccount.isVisible && viewBinding.tvDomainSwitch.isVisible
        viewBinding.layoutExtra.isVisible = viewBinding.tvOpenAccount.isVisible || viewBinding.tvDomainSwitch.isVisible
    }

    /**
     * Delegates to UserUtil with the base activity, which requireBaseActivity demands is present.
     */
    private fun callCustomerService() {
        UserUtil.showSupportTip(requireBaseActivity())
    }
}

/*
 * Collects an area code and phone number, runs a phone check through CheckPhonePresenter once the
 * policy box is ticked, then opens CaptchaActivity with extras chosen from the matched account
 * entry. On RESULT_OK it saves biometric credentials, forwards any pending intents of the host
 * activity, sets the result and finishes. The binding is inflated in onCreateView before
 * onViewCreated and onResume use it. The presenter is built in initViews before any login click
 * can reach it. The policy checkbox state lives in the view model's loading LiveData.
 */
package com.fentalor.stock.module.user.login

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.biometric.BiometricLoginManager
import com.fentalor.stock.R
import com.fentalor.stock.bean.MapBean
import com.fentalor.stock.databinding.FragmentLoginPhoneSmsBinding
import com.fentalor.stock.module.user.CaptchaActivity
import com.fentalor.stock.module.user.LoginActivity
import com.fentalor.stock.utils.UserUtil
import com.fentalor.stock.utils.tip.Tip
import com.yx.basic.DomainManager
import com.yx.basic.common.rx.NextObserver
import com.yx.basic.model.http.api.user.response.CheckPhoneResp
import com.yx.basic.model.http.engine.base.BaseResponse
import com.yx.basic.model.setting.GlobalSettingManager
import com.yx.basic.utils.log.YXLog
import java.util.concurrent.TimeUnit
import binding.ViewClicks

/**
 * 手机验证码登录
 */
class LoginForPhoneSmsFragment : BaseLoginFragment() {

    /**
     * Set in onCreateView. The phone getters and restorePhoneInput throw if they run before it is
     * assigned.
     */
    private lateinit var binding: FragmentLoginPhoneSmsBinding
    /**
     * Built once, on first use in startCaptcha, and sent as the "key_privacy_code" extra with all
     * four flags set to 1.
     */
    private val loginParams by lazy {
        MapBean().apply {
            setMap(
                mapOf(
                    "phoneSet" to 1,
                    "smsSet" to 1,
                    "emailSet" to 1,
                    "mailSet" to 1,
                )
            )
        }
    }

    /**
     * These getters read the view on each access, so the captcha extras and the saved credentials
     * use the field contents at the moment each one runs.
     */
    private val phoneNumber: String get() = binding.etPhoneNumber.inputString
    private val areaCode: String get() = binding.etPhoneNumber.areaCode
    /**
     * Null until initViews runs, so the safe calls in the click handler do nothing before then.
     */
    private var checkPhoneRequester: CheckPhonePresenter? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentLoginPhoneSmsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the field is refilled from the view model and replaces whatever
        // it held.
        restorePhoneInput()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews(binding)
    }

    override fun onInputChanged() {
        // Only the number is checked, not the area code. An empty number disables the button and
        // any typed digit enables it.
        binding.btnLogin.isEnabled = !TextUtils.isEmpty(phoneNumber)
    }

    private fun initViews(binding: FragmentLoginPhoneSmsBinding) {
        initCheckPhoneRequester()

        // Policy checkbox — bind to ViewModel
        val policy = binding.layoutPolicy
        policy.tvPolicy.setText(R.string.login_privacy_tips)
        policy.tvPolicy.setOnClickListener { policy.cbPolicy.isChecked = !policy.cbPolicy.isChecked }
        viewModel.setupAgreementLinks(policy.tvPolicy)
        // A null LiveData value counts as unticked.
        policy.cbPolicy.isChecked = viewModel.getLoadingLiveData().value ?: false
        policy.cbPolicy.setOnCheckedChangeListener { _, isChecked ->
            viewModel.setLoading(isChecked)
        }
        viewModel.getLoadingLiveData().observe(viewLifecycleOwner) {
            policy.cbPolicy.isChecked = it
        }

        // Login button
        ViewClicks.clicks(binding.btnLogin).throttleFirst(500, TimeUnit.MILLISECONDS)
            .subscribe(object : NextObserver<Unit>() {
                // throttleFirst lets through only the first click in each 500 ms window, so a
                // double tap sends one check.
                override fun onNext(it: Unit) {
                    if (!binding.layoutPolicy.cbPolicy.isChecked) {
                        // The deferred block ticks the box and then runs the check. The return
                        // stops a check from going out before consent.
                        showPolicyTips {
                            binding.layoutPolicy.cbPolicy.isChecked = true
                            checkPhoneRequester?.checkPhone(areaCode, phoneNumber)
                        }
                        return
                    }
                    checkPhoneRequester?.checkPhone(areaCode, phoneNumber)
                }
            })

        binding.etPhoneNumber.bindPhoneInput()

        // Domain switch
        binding.tvDomainSwitch.visibility =
            if (DomainManager.switch) View.VISIBLE else View.GONE
        binding.tvDomainSwitch.setOnClickListener {
            Tip.showDomainSwitchDialog(requireBaseActivity())
        }
        // Refresh domain switch visibility when the host activity notifies
        (activity as? LoginActivity)?.configLoaded?.observe(viewLifecycleOwner) {
            binding.tvDomainSwitch.visibility =
                if (DomainManager.switch) View.VISIBLE else View.GONE
        }
    }

    private fun restorePhoneInput() {
        binding.etPhoneNumber.apply {
            setAreaCode(viewModel.getAreaCode())
            editText.setText(viewModel.getPhone())
            editText.setSelection(viewModel.getPhone().length)
        }
    }

    private fun initCheckPhoneRequester() {
        checkPhoneRequester = CheckPhonePresenter(requireBaseActivity()).apply {
            setCallback(object : CheckPhonePresenter.CheckPhoneCallback {
                override fun interceptResponse(baseResponse: BaseResponse<*>): Boolean = false

                override fun interceptBrokerSwitch(resp: Int): Boolean {
                    GlobalSettingManager.get().switchEnvSetting(resp)
                    return false
                }

                override fun onPlatformUser(response: CheckPhoneResp) {
                    startCaptcha(response, true)
                }

                override fun onClientUser(response: CheckPhoneResp) {
                    startCaptcha(response, false)
                }
            })
        }
    }

    private fun startCaptcha(response: CheckPhoneResp?, isPlatform: Boolean) {
        // Platform users match userType 1 and client users match userType 0. With no response, no
        // list or no match, info is null and both flags below default to false.
        val info = response?.list?.firstOrNull { bean ->
            if (isPlatform) bean.userType == 1 else bean.userType == 0
        }
        val isPwdSet = info?.isPasswordSet ?: false
        val isNewDevice = info?.isNewDevice ?: false

        val intent = Intent(mActivity, CaptchaActivity::class.java).apply {
            putExtra("key_service_type", 3)
            putExtra("key_area_code", areaCode)
            putExtra("key_phone", phoneNumber)
            putExtra("key_encrypt_phone", true)
            putExtra("key_privacy_code", loginParams)
            putExtra("key_is_org", isPlatform)
        }
        // Type 9 replaces 3 for any user whose password is set and whose device is new. Otherwise
        // only an unregistered client user gets KEY_IS_REGISTER. For example, a platform user with
        // isPasswordSet false keeps type 3 and no register flag.
        if (isPwdSet && isNewDevice) {
            intent.putExtra("key_service_type", 9)
        } else if (!isPlatform) {
            // Reads the entry matched by userType above.
            val isRegistered = info?.isRegistered ?: false
            if (!isRegistered) {
                intent.putExtra("KEY_IS_REGISTER", true)
            }
        }
        // If the fragment has no base activity, nothing is launched.
        val activity = baseActivityOrNull ?: return
        activity.startActivityForResult(intent) { _, _, resultCode, _ ->
            if (resultCode == Activity.RESULT_OK) {
                // The first argument is 1 for platform and 0 for client. The last argument is
                // always empty.
                BiometricLoginManager.saveCredentials(if (isPlatform) 1 else 0, areaCode, phoneNumber, "")
                completeLogin()
            }
        }
    }

    private fun completeLogin() {
        // Pending intents are started before the activity finishes, so the target launches from
        // this activity.
        forwardPendingIntents()
        UserUtil.openAccountIfNeeded(requireBaseActivity())
        activity?.setResult(Activity.RESULT_OK)
        activity?.finish()
    }

    // Starts the last pending intent of the host activity, passing on its extras and the remaining pending intents.
    private fun forwardPendingIntents() {
        val sourceActivity = activity ?: return
        val sourceIntent = sourceActivity.intent
        val pendingIntents = sourceIntent?.getParcelableArrayListExtra<Intent>("key_pending_intents")
        if (pendingIntents.isNullOrEmpty()) return

        // The last element is taken and the rest are handed on. For example, [A, B, C] starts C
        // and passes [A, B] in its extras.
        val targetIntent = pendingIntents.removeAt(pendingIntents.size - 1) ?: return
        val targetComponent = targetIntent.resolveActivity(sourceActivity.packageManager)
        // If the target cannot be resolved or belongs to another package, it is dropped and
        // nothing starts.
        if (targetComponent == null || targetComponent.packageName != sourceActivity.packageName) return
        // The source extras are copied without the pending list. The list is re-added only when
        // entries remain, so the final target in a chain gets none.
        val extras = sourceIntent.extras?.apply {
            remove("key_pending_intents")
            if (pendingIntents.isNotEmpty()) {
                YXLog.i(TAG, "addExtraForFallowIntent size ${pendingIntents.size}")
                putParcelableArrayList("key_pending_intents", pendingIntents)
            }
        }
        if (extras != null) {
            // The extras class loader is set so the Parcelable Intents in the copied bundle can be
            // unmarshalled by the target.
            targetIntent.setExtrasClassLoader(extras.classLoader)
            targetIntent.putExtras(extras)
        }
        targetIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(targetIntent)
    }
}

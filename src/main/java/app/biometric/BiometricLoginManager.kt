/*
 * Keeps biometric login state in shared preferences and drives the dialogs that enable and use it.
 * The stored state is an on/off switch tied to the uuid of the user who turned it on, a JSON
 * LoginConfig holding either phone credentials or a fund account, and a JSON LoginProfile. After a
 * login, tryBiometricLogin resets the switch if the owner uuid differs and may show the enable
 * tip. Confirming the tip checks device enrollment, runs SecureManager.authenticate and turns the
 * switch on. showPasswordDialog and verifyPassword check a typed password with the server and
 * store it encrypted, and loginWithStoredConfig later replays those stored credentials through
 * LoginHelper.
 */
package app.biometric

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.google.gson.Gson
import com.fentalor.stock.R
import com.fentalor.stock.common.secure.SecureManager
import com.fentalor.stock.module.user.ResetPasswordPhoneActivity
import com.fentalor.stock.module.user.login.LoginHelper
import com.fentalor.stock.utils.RsaUtil
import com.fentalor.stock.utils.ResUtils
import com.fentalor.stock.utils.tip.Tip
import com.fentalor.stock.views.DialogAuthInputView
import com.yx.basic.base.BaseActivity
import com.yx.basic.common.SingleManager
import com.yx.basic.common.feature.Feature
import com.yx.basic.common.rx.WithLoading
import com.yx.basic.model.http.api.user.UserLoader
import com.yx.basic.model.http.engine.base.BaseResponse
import com.yx.basic.utils.SharedPrefsUtils
import feature.FeatureSwitch
import java.util.Calendar
import java.util.Date

object BiometricLoginManager {
    /**
     * The Gson instance is built on first use and shared by every JSON read and write below.
     */
    private val gsonLazy = lazy { Gson() }
    private val gson: Gson by gsonLazy

    /**
     * The UserLoader is likewise created lazily, on first access of userLoader.
     */
    private val userLoaderLazy = lazy { UserLoader() }
    private val userLoader: UserLoader by userLoaderLazy

    /**
     * 记录上一次登录成功的配置
     */
    private const val KEY_BIOMETRIC_LOGIN_CONFIG_JSON = "KEY_BIOMETRIC_LOGIN_CONFIG_JSON"
    /**
     * Holds the LoginProfile as JSON. An empty string means no profile, since
     * setLoginProfile(null) writes "" and getLoginProfile maps "" to null.
     */
    private const val KEY_BIOMETRIC_LOGIN_PROFILE_JSON = "KEY_BIOMETRIC_LOGIN_PROFILE_JSON"

    /**
     * 是否开启生物识别登录开关
     */
    private const val KEY_BIOMETRIC_LOGIN_SWITCH = "KEY_BIOMETRIC_LOGIN_SWITCH"

    /**
     * 是否开启生物识别登录开关
     * 由用户所有者决定，其他用户登录后都自动置false
     */
    fun isLoginEnabled(): Boolean {
        // Both the stored switch and the remote feature flag must be true, so turning the feature
        // off disables biometric login without touching the stored switch.
        return SharedPrefsUtils.getTools().getBoolean(KEY_BIOMETRIC_LOGIN_SWITCH, false) && FeatureSwitch.isEnabled(Feature.SETTING_LOGIN_BIOMETRICLOGIN)
    }

    /**
     * 当前生物识别登录状态是哪个用户的
     */
    private const val KEY_BIOMETRIC_LOGIN_UUID = "KEY_BIOMETRIC_LOGIN_UUID"

    /**
     * 是否开启生物识别登录
     */
    fun setLoginEnabled(isLoginEnabled: Boolean) {
        // Turning the switch off leaves the stored owner uuid as it was; only turning it on
        // records the current user's uuid.
        SharedPrefsUtils.getTools().saveBoolean(KEY_BIOMETRIC_LOGIN_SWITCH, isLoginEnabled)
        //记录是谁开启
        if (isLoginEnabled) {
            setLoginUuid(SingleManager.getUserInfo().uuid)
        }
    }

    /**
     * 设置当前生物识别登录状态是哪个用户的
     */
    fun setLoginUuid(uuid: Long) {
        SharedPrefsUtils.getTools().saveLong(KEY_BIOMETRIC_LOGIN_UUID, uuid)
    }

    /**
     * 当前生物识别登录状态是哪个用户的
     */
    fun getLoginUuid(): Long {
        return SharedPrefsUtils.getTools().getLong(KEY_BIOMETRIC_LOGIN_UUID)
    }

    /**
     * 当前用户相关的登录信息
     */
    fun getLoginProfile(): LoginProfile? {
        // An empty string and JSON that fails to parse both give null, so a corrupted entry
        // behaves like no profile rather than throwing.
        val loginProfileJson = SharedPrefsUtils.getTools().getString(KEY_BIOMETRIC_LOGIN_PROFILE_JSON)
        return if (loginProfileJson.isNotEmpty()) {
            try {
                gson.fromJson(loginProfileJson, LoginProfile::class.java)
            } catch (e: Throwable) {
                null
            }
        } else {
            null
        }
    }

    fun setLoginProfile(loginProfile: LoginProfile?) {
        if (loginProfile == null) {
            // Clearing writes an empty string instead of removing the key, which matches the
            // emptiness check in getLoginProfile.
            SharedPrefsUtils.getTools().saveString(KEY_BIOMETRIC_LOGIN_PROFILE_JSON, "")
        } else {
            SharedPrefsUtils.getTools().saveString(KEY_BIOMETRIC_LOGIN_PROFILE_JSON, gson.toJson(loginProfile))
        }
    }

    /**
     * 最后一次打开生物识别提示弹框的时间
     */
    private const val KEY_BIOMETRIC_SHOW_TIP_TIME = "KEY_BIOMETRIC_SHOW_TIP_TIME"

    private fun getShowTipTime(): Long {
        // A default of 0 means the tip has never been marked as shown.
        return SharedPrefsUtils.getTools().getLong(KEY_BIOMETRIC_SHOW_TIP_TIME, 0)
    }

    private fun setShowTipTime(time: Long) {
        SharedPrefsUtils.getTools().saveLong(KEY_BIOMETRIC_SHOW_TIP_TIME, time)
    }

    /**
     * 满足条件时弹窗提示开启生物识别登录，提示结束或不需要提示时执行回调
     *
     */
    fun tryBiometricLogin(activity: BaseActivity, onSuccess: () -> Unit) {
        // If the current user is not the one who enabled biometric login, the switch is turned
        // off, so each user must enable it separately.
        val userLogin = SingleManager.getUserInfo().uuid
        val origin = getLoginUuid()
        if (userLogin != origin) {
            // 切单了，重置生物识别登录，每个需要单独打开
            setLoginEnabled(false)
        }

        // 每天只弹一次
        if (getDateField(Date(), Calendar.DAY_OF_YEAR) != getDateField(Date(getShowTipTime()), Calendar.DAY_OF_YEAR)
            && FeatureSwitch.isEnabled(Feature.SETTING_LOGIN_BIOMETRICLOGIN)
            // 用户未开启生物识别登录，弹窗提示打开
            && !isLoginEnabled()
            // 检测设备是否支持生物识别
            && SecureManager.isSupportedOrNoneEnrolledAllowed()
            ) {
            // 显示启用生物识别提示
            showEnableTip(activity, {
                // onSuccess runs on both the accept path and the decline path, so the caller
                // always continues after the tip. Only accepting turns the switch on and records
                // the uuid.
                setLoginEnabled(true)
                onSuccess.invoke()
            }) { onSuccess.invoke() }
        } else {
            // This branch covers a tip already marked today, the feature being off, the switch
            // already on, or an unsupported device; the caller continues at once.
            onSuccess.invoke()
        }
    }

    fun showPasswordDialog(
        activity: BaseActivity,
        successCallback: () -> Unit
    ) {
        val passwordDialog = Tip.createYXDialog(activity, R.layout.dialog_biometric_login_password, true)
        val titleTv = passwordDialog.findViewById<TextView>(R.id.title_tv)
        val passwordEt = passwordDialog.findViewById<DialogAuthInputView>(R.id.password_et)

        val wrongPasswordTv = passwordDialog.findViewById<TextView>(R.id.tv_wrong_password)
        val forgetPasswordTv = passwordDialog.findViewById<View>(R.id.tv_forget_password)

        passwordDialog.findViewById<View>(R.id.tv_cancel).setOnClickListener { view ->
            passwordDialog.dismiss()
        }
        // A non-empty stored fundAccount selects fund password mode. That mode swaps the title and
        // hint text and hides the forgot-password link.
        var fundAccount = getLoginConfig()?.fundAccount
        val isFundPassword = fundAccount.isNullOrEmpty().not()
        val text = if (isFundPassword) {
            ResUtils.getStringFromTop(R.string.fun_pwd_login_pwd_hint)
        } else {
            ResUtils.getStringFromTop(R.string.input_login_password)
        }
        titleTv.text = text
        passwordEt.editText.hint = text

        // 是不是资金密码登录
        if (isFundPassword) {
            forgetPasswordTv.visibility = View.GONE
        } else {
            forgetPasswordTv.visibility = View.VISIBLE
        }
        passwordEt.editText.addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                override fun afterTextChanged(s: Editable?) {
                    // Any edit clears the previous error, so a stale message never sits next to a
                    // corrected password.
                    wrongPasswordTv.text = ""
                    wrongPasswordTv.visibility = View.INVISIBLE
                }
            })
        // The forgot-password link opens the reset screen with the user's area code, encrypted
        // phone number and org flag, then closes this dialog.
        forgetPasswordTv.setOnClickListener { v: View? ->
            val intent = Intent(activity, ResetPasswordPhoneActivity::class.java)
            intent.putExtra("key_area_code", SingleManager.getUserInfo().getAreaCode())
            intent.putExtra("key_phone", SingleManager.getUserInfo().getEncryptPhoneNumber())
            intent.putExtra("key_is_org", SingleManager.getUserInfo().isOrg())
            activity.startActivity(intent)
            passwordDialog.dismiss()
        }
        // An empty password is ignored. On success the dialog closes and successCallback runs. A
        // failure only shows the message under the field, so the dialog stays open for another
        // try.
        passwordDialog.findViewById<View>(R.id.tv_confirm).setOnClickListener { view ->
            var password = passwordEt.editText.text.toString()
            // 密码为空不做处理
            if (password.isNotEmpty()) {
                // 校验密码成功后
                verifyPassword(password, activity, {
                    passwordDialog.dismiss()
                    successCallback.invoke()
                }){code, message ->
                    wrongPasswordTv.text = message
                    // The error view is shown only after a failed check; afterTextChanged hides it
                    // again on the next edit.
                    wrongPasswordTv.visibility = View.VISIBLE
                }
            }
        }

        // 当对话框显示时，编辑文本应该获取焦点并显示软键盘
        if (passwordEt.editText != null) {
            // 确保编辑文本可以接收焦点
            passwordEt.editText.isFocusable = true
            passwordEt.editText.isFocusableInTouchMode = true
            // Focus is requested before the delayed keyboard call below, because showSoftInput
            // acts on the view that holds focus.
            passwordEt.editText.requestFocus()
        }

        // 延迟显示软键盘以确保对话框已经完全显示
        passwordEt.editText.postDelayed({
            // 使用InputMethodManager显示软键盘
            val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(passwordEt.editText, InputMethodManager.SHOW_IMPLICIT)
        }, 100) // 延迟100ms
    }

    /**
     * 校验登录密码或交易密码
     *
     */
    private fun verifyPassword(
        password: String,
        context: BaseActivity,
        successFun: () -> Unit,
        errorFun: ((Int, String) -> Unit)? = null
    ) {
        // The phone route wins when both values are set. If neither a phone number nor a fund
        // account is stored, no request is sent and neither callback ever runs.
        val login = getLoginConfig()?.phoneNumber
        val fundAccount = getLoginConfig()?.fundAccount
        // The phone number and password are RSA-encrypted before they leave the device.
        var phone = RsaUtil.encrypt(login)
        val pwd = RsaUtil.encrypt(password)

        if (login.isNullOrEmpty().not()) {
            val areaCode = getLoginConfig()?.areaCode ?: ""
            UserLoader().verifyLoginPassword(areaCode, phone, pwd)
                .compose(context.bindToLifecycle())
                .compose(WithLoading(context))
                .subscribe({ response: BaseResponse<String?>? ->
                    if (response!!.isSuccess) {
                        // A successful check stores the password encrypted in the config so
                        // loginWithSavedConfig can replay it. It also re-records the uuid, so
                        // tryBiometricLogin will not reset the switch for this user.
                        val config = getLoginConfig()
                        config?.password = RsaUtil.encrypt(password)
                        setLoginConfig(config)
                        setLoginUuid(SingleManager.getUserInfo().getUuid())
                        successFun.invoke()
                    } else {
                        // A server rejection passes its own code and message. A thrown error
                        // instead reports -1 with the network-error string.
                        errorFun?.invoke(response.getCode(), response.getMsg())
                    }
                }) { throwable: Throwable? ->
                    errorFun?.invoke(-1, ResUtils.getStringFromTop(R.string.network_error))
                }
        } else if (fundAccount.isNullOrEmpty().not()) {
            // The trade password check sends only the encrypted password, and on success it stores
            // that as fundPassword.
            UserLoader().verifyTradePassword(pwd)
                .compose(context.bindToLifecycle())
                .compose(WithLoading(context))
                .subscribe({ response: BaseResponse<*>? ->
                    if (response!!.isSuccess) {
                        val config = getLoginConfig()
                        config?.fundPassword = RsaUtil.encrypt(password)
                        setLoginConfig(config)
                        setLoginUuid(SingleManager.getUserInfo().getUuid())
                        successFun.invoke()
                    } else {
                        errorFun?.invoke(response.getCode(), response.getMsg())
                    }
                }) { throwable: Throwable? ->
                    errorFun?.invoke(-1, ResUtils.getStringFromTop(R.string.network_error))
                }
        }
    }

    /**
     * The same priority as verifyPassword applies: the phone route first, then the fund route.
     * With neither stored, nothing runs and loginCall is not invoked.
     */
    fun loginWithStoredConfig(activity: BaseActivity, loginCall: ((Int, String) -> Unit)? = null) {
        val login = getLoginConfig()?.phoneNumber
        val fundAccount = getLoginConfig()?.fundAccount
        if (login.isNullOrEmpty().not()) {
            loginWithSavedConfig(activity, loginCall)
        } else if (fundAccount.isNullOrEmpty().not()) {
            loginWithFundPassword(activity, loginCall)
        }
    }


    /**
     * 使用手机号加密码登录
     */
    private fun loginWithSavedConfig(
        context: BaseActivity, loginCall: ((Int, String) -> Unit)? = null
    ) {
        val loginConfig = getLoginConfig()
        // Missing fields become empty strings. A stored type of 1 marks an SMS login, and any
        // other value or a missing config means a password login.
        val areaCode = loginConfig?.areaCode ?: ""
        val phone = loginConfig?.phoneNumber?:""
        // verifyPassword stores this password already encrypted, and it is passed on here
        // unchanged.
        val password = loginConfig?.password?:""
        val isSmsLogin = (loginConfig?.type ?: 0) == 1
        with(LoginHelper) { context.phonePwdLogin(
            areaCode, phone, password, isSmsLogin, null,
            RsaUtil.encrypt(System.currentTimeMillis().toString()), null
        ) { code, message ->
            when (code) {
                // Code 50002 is forwarded silently. Every other code is forwarded and also shown
                // as a toast.
                50002 -> {
                    //自动登录，不弹toast
                    loginCall?.invoke(code, message.orEmpty())
                }

                else -> {
                    loginCall?.invoke(code, message.orEmpty())
                    Tip.showToastText(message)

                }
            }

        } }
    }


    /**
     * 使用资金账号和资金密码登录
     */
    private fun loginWithFundPassword(
        context: BaseActivity, loginCall: ((Int, String) -> Unit)? = null
    ) {
        val loginConfig = getLoginConfig()
        val fundAccount = loginConfig?.fundAccount?:""
        val fundPassword = loginConfig?.fundPassword?:""
        with(LoginHelper) { context.fundAccountLogin(
            fundAccount, fundPassword,
            RsaUtil.encrypt(System.currentTimeMillis().toString())
        ) { code, message ->
            when (code) {
                // Code 600030 is forwarded without a toast, and code 600040 is dropped entirely,
                // so loginCall is not invoked for it.
                600030 -> {
                    loginCall?.invoke(code, message.orEmpty())
                    //只回调，不弹toast
                }

                600040 -> {
                    //忽略应答码600040
                }

                else -> {
                    loginCall?.invoke(code, message.orEmpty())
                    Tip.showToastText(message)
                }
            }
        } }
    }

    /**
     * 保存生物识别登录的用户凭证信息
     */
    fun saveCredentials(type: Int, areaCode: String, phoneNumber: String, password: String) {
        // An empty password keeps the one already stored. For example, a stored "abc" followed by
        // saveCredentials(0, area, phone, "") still saves "abc". With no earlier config, the saved
        // password is null.
        var pwd: String? = password
        if (password.length == 0) {
            // 没有密码时使用旧数据，否则会覆盖旧数据
            pwd = getLoginConfig()?.password
        }
        // The new config replaces the whole stored JSON, so any field not passed here takes the
        // LoginConfig constructor default.
        setLoginConfig(
            LoginConfig(
                type = type, areaCode = areaCode, phoneNumber = phoneNumber, password = pwd
            )
        )
    }

    /**
     * 上次生物识别登录的配置
     */
    fun getLoginConfig(): LoginConfig? {
        // This uses the same parsing rules as getLoginProfile: empty or unparsable JSON gives
        // null.
        val saveConfigJson = SharedPrefsUtils.getTools().getString(KEY_BIOMETRIC_LOGIN_CONFIG_JSON)
        return if (saveConfigJson.isNotEmpty()) {
            try {
                gson.fromJson(saveConfigJson, LoginConfig::class.java)
            } catch (e: Throwable) {
                null
            }
        } else {
            null
        }
    }

    /**
     * 保存登录配置
     */
    fun setLoginConfig(config: LoginConfig?) {
        if (config == null) {
            SharedPrefsUtils.getTools().saveString(KEY_BIOMETRIC_LOGIN_CONFIG_JSON, "")

        } else {
            SharedPrefsUtils.getTools().saveString(KEY_BIOMETRIC_LOGIN_CONFIG_JSON, gson.toJson(config))
        }
    }

    /**
     * The whole stored config is replaced with one built only from the fund account and password.
     */
    fun saveFundPassword(fundAccount: String, password: String) {
        setLoginConfig(
            LoginConfig(
                fundAccount = fundAccount, fundPassword = password
            )
        )
    }

    /**
     * The tip cannot be dismissed by back or outside touch, so it closes only through cancel, the
     * failed-auth path or the success notice.
     */
    private fun showEnableTip(context: FragmentActivity, successFun: () -> Unit, cancelFun: () -> Unit) {
        val dialog = Tip.createYXDialog(
            context, R.layout.dialog_biometric_login_tip, false
        )
        val noMoreTipBtn = dialog.findViewById<View>(R.id.iv_no_more_alert)
        val cancelBtn = dialog.findViewById<View>(R.id.tv_cancel)
        val confirmBtn = dialog.findViewById<View>(R.id.tv_confirm)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        // The tip time is written on dismissal only when "no more" is ticked, which suppresses the
        // tip until the day of year changes.
        dialog.setOnDismissListener { dialog1: DialogInterface? ->
            if (noMoreTipBtn.isSelected) {
                // 勾选不再提示
                setShowTipTime(System.currentTimeMillis())
            }
        }
        // The selected state serves as the checkbox value that the dismiss listener reads.
        noMoreTipBtn.setOnClickListener { v: View ->
            v.isSelected = !v.isSelected
        }
        cancelBtn.setOnClickListener { view ->
            cancelFun.invoke()
            dialog.dismiss()
        }
        confirmBtn.setOnClickListener { view ->
            ensureBiometricEnabled(context) {
                // Authentication runs only after ensureBiometricEnabled calls back, which happens
                // only when the device already has biometrics enrolled.
                SecureManager.authenticate(
                    context, 3, 0, {
                        val tipsDialog = Tip.showEmptyTitleDialog(context,
                            ResUtils.getStringFromTop(R.string.biometric_login_open_success_after_login_tip)
                            ) {
                            // 提示，退出再登录后生效
                                dialog.dismiss()
                                // The tip is closed and successFun runs only when the user
                                // acknowledges the non-cancelable success notice.
                                successFun.invoke()
                            }
                            tipsDialog.setCancelable(false)
                            tipsDialog.setCanceledOnTouchOutside(false)

                    }, { code, _ ->
                        // -11 is one failed try; the prompt stays open for another.
                        if (code != -11) {
                            // Any other failure code closes the tip and takes the decline path.
                            dialog.dismiss()
                            cancelFun()
                        }
                    }
                )
            }
        }
    }

    private fun ensureBiometricEnabled(context: FragmentActivity, successFun: () -> Unit) {
        // In this branch successFun is never called, so the enable tip stays open and the user
        // must tap confirm again after enrolling in settings.
        if (SecureManager.isNoneEnrolledAllowed) {
            // 未开启设备生物识别，提示跳转去开启
            val title = ResUtils.getStringFromTop(R.string.enable_biometric_setting_tip)
            val confirmText = ResUtils.getStringFromTop(R.string.go_to_set_biometric)
            val cancelText = ResUtils.getStringFromTop(R.string.cancel)
            Tip.showBasicDialog(context,
                "",
                title,
                confirmText,
                {
                    // Confirming opens the system biometric settings, and cancelling does nothing
                    // beyond closing this dialog.
                    SecureManager.openBiometricSettings(context)
                },
                cancelText,
                { },
                true)
        } else {
            // 设备支持生物识别，通知成功即可
            successFun.invoke()
        }
    }
}

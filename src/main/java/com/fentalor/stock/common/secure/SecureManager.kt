/*
 * Guards app entry, account funds and trading behind timed locks and device biometrics, with each
 * setting stored in shared preferences under a key suffixed by the user's xUid. As
 * ActivityLifecycleCallbacks, the object counts started Activities to detect backgrounding,
 * records elapsed times, and shows LockActivity when needsLock finds the idle window exceeded; the
 * callbacks act only once the object is registered with the Application. shouldLockAccount and
 * needsTradeLogin compare stored SystemClock.elapsedRealtime marks against configured windows, and
 * treat a mark later than the current clock as expired, since that clock restarts at boot.
 * Biometric prompts all go through authenticateInternal, where mode 0 creates an AndroidKeyStore
 * AES key and other modes bind a cipher from that key to the prompt.
 */
package com.fentalor.stock.common.secure

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.provider.Settings
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyPermanentlyInvalidatedException
import android.security.keystore.KeyProperties
import android.util.Log

import androidx.biometric.BiometricManager
import androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_STRONG
import androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_WEAK
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

import com.fentalor.stock.R
import com.fentalor.stock.enter.LauncherActivity
import com.fentalor.stock.enter.MainActivity
import com.fentalor.stock.module.user.LockActivity
import com.fentalor.stock.utils.UserUtil
import com.yx.basic.base.BaseApplication
import com.yx.basic.common.SingleManager
import com.yx.basic.common.feature.Feature
import com.yx.basic.utils.SharedPrefsUtils

import feature.FeatureSwitch

import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey

import java.security.KeyStore

/**
 *Description 账户生物密钥安全
 *
 */
object SecureManager : Application.ActivityLifecycleCallbacks {


    /**
     * Log tag for the key creation and cipher failure logs in authenticateInternal.
     */
    private val TAG: String = SecureManager::class.java.simpleName

    /**
     * 30 * 60 * 1000 = 1,800,000 ms, returned by getLockTime when the user has stored no value.
     */
    private const val defaultLockTime = 30 * 60 * 1000            //默认定时锁屏时间 30分钟

    /**
     * 60 * 60 * 1000 = 3,600,000 ms, the getAccountLockTime fallback compared with the foreground
     * minus background gap in shouldLockAccount.
     */
    private const val defaultAccountLockTime = 60 * 60 * 1000     //默认资金锁屏时间 1小时


    /**
     * Set in onActivityStopped when the app backgrounds from a screen other than the lock or
     * launcher screen; needsLock measures idle time from it. Memory only, so each process starts
     * at 0.
     */
    private var lastLeaveTime: Long = 0                           // 记录上次离开时间 多次锁定处理

    /**
     * Set by markTradeUnlocked and cleared to 0 by clearTradeUnlock; needsTradeLogin measures the
     * unlock window from it.
     */
    private var tradeUnlockTime: Long = 0                         // 交易解锁时间戳（ms）


    /**
     * Set when the last started Activity stops, then consumed and reset by the next
     * onActivityResumed.
     */
    private var wasInBackground = false                           // 记录应用是否在后台停留过

    /**
     * Reaching 0 or below in onActivityStopped means no Activity is visible.
     */
    private var activityStartedCount = 0                          // 已启动的 Activity 计数

    /**
     * Never reassigned in this object, so the unchecked prompt path, the Allowed queries and the
     * enrollment intent always use BIOMETRIC_WEAK.
     */
    private var allowedAuthenticators = BIOMETRIC_WEAK // 支持的认证方式


    // 创建 BiometricManager 实例
    private val biometricManagerLazy = lazy {
        // Built on first access from the application context, so it holds no Activity.
        BiometricManager.from(BaseApplication.get())
    }

    // ApplicationContext 的 BiometricManager
    private val biometricManager: BiometricManager
        get() = biometricManagerLazy.value

    // 判断生物认证是否可用
    fun isAvailable(type: Int): Boolean =
        biometricManager.canAuthenticate(type) == BiometricManager.BIOMETRIC_SUCCESS

    // 无已注册生物特征
    fun hasNoEnrolledBiometric(type: Int): Boolean =
        biometricManager.canAuthenticate(type) == BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED

    // 判断是否可用或未注册
    private fun isSupportedOrNoneEnrolled(type: Int): Boolean {
        // The status is read once so both comparisons see the same answer.
        val result = biometricManager.canAuthenticate(type)
        // True only for BIOMETRIC_SUCCESS or BIOMETRIC_ERROR_NONE_ENROLLED, so usable hardware
        // with nothing enrolled still counts as supported; every other status gives false.
        return result == BiometricManager.BIOMETRIC_SUCCESS ||
                (result != BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE &&
                        result == BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED)
    }

    // 强生物识别是否可用或未注册
    @JvmStatic
    fun isStrongBiometricSupported(): Boolean = isSupportedOrNoneEnrolled(BIOMETRIC_STRONG)

    // 强生物识别下无已注册生物特征
    @JvmStatic
    fun isStrongBiometricNoneEnrolled(): Boolean = hasNoEnrolledBiometric(BIOMETRIC_STRONG)

    // 支持的认证方式下无已注册生物特征
    @JvmStatic val isNoneEnrolledAllowed: Boolean
        get() = hasNoEnrolledBiometric(allowedAuthenticators)

    // 判断设备是否支持生物识别
    @JvmStatic fun isSupportedOrNoneEnrolledAllowed(): Boolean = isSupportedOrNoneEnrolled(allowedAuthenticators)

    /** mode 为 0 时创建密钥，否则使用加密 Cipher 进行认证
     */
    @JvmStatic
    fun authenticate(
        context: FragmentActivity,
        keyIndex: Int,
        mode: Int,
        successAction: () -> Unit,
        errorCallback: ((Int, String) -> Unit)? = null
    ): BiometricPrompt? {
        // Skips the availability gate and prompts with allowedAuthenticators; on this path
        // authenticateInternal never returns null.
        return authenticateInternal(
            checkAvailable = false,
            activity = context,
            keyIndex = keyIndex,
            mode = mode,
            successAction = successAction,
            errorCallback = errorCallback
        )
    }

    /**
     * Returns null without showing anything when strong biometrics are not ready; otherwise the
     * prompt allows only BIOMETRIC_STRONG.
     */
    @JvmStatic
    fun authenticateIfAvailable(
        context: FragmentActivity,
        keyIndex: Int,
        mode: Int,
        successAction: () -> Unit,
        errorCallback: ((Int, String) -> Unit)? = null
    ): BiometricPrompt? {
        return authenticateInternal(
            checkAvailable = true,
            activity = context,
            keyIndex = keyIndex,
            mode = mode,
            successAction = successAction,
            errorCallback = errorCallback
        )
    }

    /**
     * Same as authenticateIfAvailable with no error callback, so failures and cancellations never
     * reach the caller.
     */
    @JvmStatic
    fun authenticateIfAvailableDefault(
        context: FragmentActivity,
        keyIndex: Int,
        mode: Int,
        successAction: () -> Unit
    ): BiometricPrompt? {
        return authenticateIfAvailable(
            context, keyIndex, mode, successAction,
            errorCallback = null
        )
    }


    /** 合并生物验证逻辑   */
    @JvmStatic
    private fun authenticateInternal(
        checkAvailable: Boolean,
        activity: FragmentActivity,
        keyIndex: Int,
        mode: Int,
        successAction: () -> Unit,
        errorCallback: ((Int, String) -> Unit)?
    ): BiometricPrompt? {
        // Only the IfAvailable entry points pass true, and they end here when strong biometrics
        // are unusable.
        if (checkAvailable && !isAvailable(BIOMETRIC_STRONG)) return null

        // e.g. keyIndex 2 gives "keyAlias_2"; key creation in mode 0 and cipher setup in other
        // modes reach the same key only with the same index.
        val keyAlias = "keyAlias_$keyIndex"
        // 安全创建密钥
        if (mode == 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && isAvailable(BIOMETRIC_STRONG)) {
            try {
                // Runs on every mode 0 call with strong biometrics available, so a key under that
                // alias is generated again; failures are only logged and the prompt still shows.
                createKey(keyAlias)
            } catch (e: Exception) {
                Log.e(TAG, "createKey error: \n${e.stackTraceToString()}")
            }
        }

        // Callbacks arrive on the main thread, so successAction and errorCallback may touch UI
        // directly.
        val executor = ContextCompat.getMainExecutor(activity)

        val biometricPrompt = BiometricPrompt(
            activity,
            executor,
            object : BiometricPrompt.AuthenticationCallback() {
                override fun onAuthenticationError(
                    errorCode: Int,
                    errString: CharSequence
                ) {
                    super.onAuthenticationError(errorCode, errString)

                    // ERROR_CANCELED and ERROR_NEGATIVE_BUTTON both become -13, giving callers one
                    // code for a dismissal; any other code passes through unchanged.
                    val customCode = if (errorCode in arrayOf(
                            BiometricPrompt.ERROR_CANCELED,
                            BiometricPrompt.ERROR_NEGATIVE_BUTTON
                        )
                    ) -13
                    else errorCode
                    // Without an errorCallback the error is dropped silently.
                    errorCallback?.invoke(customCode, errString.toString())
                }

                override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                    super.onAuthenticationSucceeded(result)
                    // successAction takes no argument, so the authenticated CryptoObject is not
                    // passed on.
                    successAction()
                }

                override fun onAuthenticationFailed() {
                    super.onAuthenticationFailed()
                    // Fires for each rejected attempt while the prompt stays open, so -11 can
                    // arrive several times before a final error or success.
                    errorCallback?.invoke(
                        -11,
                        activity.getString(R.string.biometric_authentication_failed)
                    )
                }
            }
        )

        // Confirmation is off so a passive biometric such as face succeeds without an extra tap; a
        // negative button text is required because device credential is not an allowed
        // authenticator.
        val promptInfo = BiometricPrompt.PromptInfo.Builder()
            .setTitle(activity.getString(R.string.app_name))
            .setConfirmationRequired(false)
            .setAllowedAuthenticators(if (checkAvailable) BIOMETRIC_STRONG else allowedAuthenticators)
            .setNegativeButtonText(activity.getString(R.string.cancel_text))
            .build()

        // 进入认证流程，处理 mode 及异常（如面容/指纹 ID 变更）
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && mode != 0 && isAvailable(
                BIOMETRIC_STRONG
            )
        ) {
            // Only non-zero modes on API 23 and up with strong biometrics bind a cipher; all other
            // cases prompt without a CryptoObject.
            try {
                val cipher = initCipher(keyAlias)
                biometricPrompt.authenticate(
                    promptInfo,
                    BiometricPrompt.CryptoObject(cipher)
                )
            } catch (e: KeyPermanentlyInvalidatedException) {
                // A key invalidated by new enrollment yields -12 with an empty message and no
                // prompt is shown; a later mode 0 call generates a fresh key under the alias.
                errorCallback?.invoke(-12, "")
                Log.e(TAG, "面容/指纹ID已变更：\n${e.stackTraceToString()}")
            } catch (e: Exception) {
                // Any other setup failure falls back to a prompt without crypto, so successAction
                // can still run.
                biometricPrompt.authenticate(promptInfo)
                Log.e(TAG, e.stackTraceToString())
            }
        } else {
            biometricPrompt.authenticate(promptInfo)
        }

        // Returned so the caller can keep the prompt, for example to cancel it with
        // cancelAuthentication.
        return biometricPrompt
    }

    /** 设置交易密      */
    fun setTradePassword(value: String) {
        // Keyed per user through xUid, so another user reads a separate value; getTradePassword
        // returns an empty string when none is saved.
        SharedPrefsUtils.getTools().saveString("KEY_USER_TRADE_PASSWORD:${SingleManager.getUserInfo().xUid}", value)
    }

    /**  获取设置的交易密码   */
    fun getTradePassword(): String =
        SharedPrefsUtils.getTools().getString("KEY_USER_TRADE_PASSWORD:${SingleManager.getUserInfo().xUid}", "") ?: ""

    /**     开关 定时锁屏        */
    fun setLockEnabled(enabled: Boolean) {
        SharedPrefsUtils.getTools().saveBoolean(
            "KEY_USER_LOCK_SWITCH:${SingleManager.getUserInfo().xUid}",
            enabled
        )
    }

    /**      定时锁屏 是否开启        */
    fun isLockEnabled(): Boolean =
        SharedPrefsUtils.getTools().getBoolean("KEY_USER_LOCK_SWITCH:${SingleManager.getUserInfo().xUid}", false) ?: false


    /** 设置定时锁屏时间(毫秒) **/
    fun setLockTime(time: Int) {
        // Stored in milliseconds and compared directly with elapsed time in needsLock.
        SharedPrefsUtils.getTools().saveInteger(
            "KEY_USER_LOCK_TIME:${SingleManager.getUserInfo().xUid}", time
        )
    }

    /** 定时锁屏 获取锁定时间 默认30分钟 */
    fun getLockTime(): Int =
        SharedPrefsUtils.getTools().getInteger("KEY_USER_LOCK_TIME:${SingleManager.getUserInfo().xUid}", defaultLockTime) ?: defaultLockTime


    /** 设置资金锁屏时间(毫秒) **/
    fun setAccountLockTime(time: Int) {
        // Milliseconds; shouldLockAccount compares it with the stored foreground minus background
        // gap.
        SharedPrefsUtils.getTools().saveInteger("KEY_USER_ACCOUNT_LOCK_TIME:${SingleManager.getUserInfo().xUid}", time)
    }

    /** 资金锁屏 获取锁定时间 默认60分钟 */
    fun getAccountLockTime(): Int =
        SharedPrefsUtils.getTools().getInteger("KEY_USER_ACCOUNT_LOCK_TIME:${SingleManager.getUserInfo().xUid}", defaultAccountLockTime) ?: defaultAccountLockTime

    /** 设置资金锁开关 */
    fun setAccountLockEnabled(enabled: Boolean) {
        // The key embeds the SETTING_2FA flag state, e.g. "KEY_USER_ACCOUNT_LOCK_SWITCHtrue:" plus
        // the uid, so a value saved while the flag is on is not read while it is off.
        SharedPrefsUtils.getTools().saveBoolean("KEY_USER_ACCOUNT_LOCK_SWITCH${FeatureSwitch.isEnabled(Feature.SETTING_2FA)}:${SingleManager.getUserInfo().xUid}", enabled)
    }

    /** 获取资金锁开关 */
    fun isAccountLockEnabled(): Boolean =
        SharedPrefsUtils.getTools().getBoolean("KEY_USER_ACCOUNT_LOCK_SWITCH${FeatureSwitch.isEnabled(Feature.SETTING_2FA)}:${SingleManager.getUserInfo().xUid}", false) ?: false

    /** 设置交易密码 2FA */
    fun setTradePassword2fa(value: String) {
        SharedPrefsUtils.getTools().saveString("KEY_USER_TRADE_PASSWORD_2FA:${SingleManager.getUserInfo().xUid}", value)
    }

    /** 获取交易密码 2FA */
    fun getTradePassword2fa(): String =
        SharedPrefsUtils.getTools().getString("KEY_USER_TRADE_PASSWORD_2FA:${SingleManager.getUserInfo().xUid}", "") ?: ""

    /** 设置账户生物识别锁开关 */
    fun setAccountBiometricLockEnabled(enabled: Boolean) {
        // Shares the flag-dependent key shape of the account lock switch.
        SharedPrefsUtils.getTools().saveBoolean("KEY_USER_ACCOUNT_BIOMETRIC_LOCK_SWITCH${FeatureSwitch.isEnabled(Feature.SETTING_2FA)}:${SingleManager.getUserInfo().xUid}", enabled)
    }

    /** 获取账户生物识别锁开关 */
    fun isAccountBiometricLockEnabled(): Boolean =
        SharedPrefsUtils.getTools().getBoolean("KEY_USER_ACCOUNT_BIOMETRIC_LOCK_SWITCH${FeatureSwitch.isEnabled(Feature.SETTING_2FA)}:${SingleManager.getUserInfo().xUid}", false) ?: false

    /** 设置账户交易生物识别锁开关 */
    fun setAccountTradeBiometricLockEnabled(enabled: Boolean) {
        // Unlike the account biometric switch, this key does not change with the 2FA flag.
        SharedPrefsUtils.getTools().saveBoolean("KEY_USER_ACCOUNT_TRADE_BIOMETRIC_LOCK_SWITCH:${SingleManager.getUserInfo().xUid}", enabled)
    }

    /** 获取账户交易生物识别锁开关 */
    fun isAccountTradeBiometricLockEnabled(): Boolean =
        SharedPrefsUtils.getTools().getBoolean("KEY_USER_ACCOUNT_TRADE_BIOMETRIC_LOCK_SWITCH:${SingleManager.getUserInfo().xUid}", false) ?: false

    /** 设置后台退出时间 */
    private fun setBackgroundTime(value: Long) {
        // Holds elapsedRealtime at backgrounding, 0 after resetBackgroundTime, or -1 after
        // clearLockState.
        SharedPrefsUtils.getTools().saveLong("KEY_ON_ACCOUNT_BACKGROUND_TIME:${SingleManager.getUserInfo().xUid}", value)
    }

    /** 获取后台退出时间 */
    private fun getBackgroundTime(): Long =
        SharedPrefsUtils.getTools().getLong("KEY_ON_ACCOUNT_BACKGROUND_TIME:${SingleManager.getUserInfo().xUid}", 0L) ?: 0L

    /** 重置后台退出时间 */
    fun resetBackgroundTime() {
        // 0 differs from the -1 sentinel, so a foreground time of 5,000,000 minus 0 exceeds the
        // 3,600,000 default and the next shouldLockAccount locks.
        setBackgroundTime(0L)
    }

    /** 设置前台进入时间 */
    private fun setForegroundTime(value: Long) {
        SharedPrefsUtils.getTools().saveLong("KEY_ON_ACCOUNT_FOREGROUND_TIME:${SingleManager.getUserInfo().xUid}", value)
    }

    /** 获取前台进入时间 */
    private fun getForegroundTime(): Long =
        SharedPrefsUtils.getTools().getLong("KEY_ON_ACCOUNT_FOREGROUND_TIME:${SingleManager.getUserInfo().xUid}", 0L) ?: 0L

    /** 设置是否切换前台后锁定账户资金 */
    private fun setAccountLockBefore(value: Boolean) {
        // A latch: once a lock is decided it stays true until clearLockState, so repeated checks
        // keep locking.
        SharedPrefsUtils.getTools().saveBoolean("KEY_IS_ACCOUNT_LOCK_BEFORE:${SingleManager.getUserInfo().xUid}", value)
    }

    /** 获取是否切换前台后锁定账户资金*/
    private fun isAccountLockBefore(): Boolean =
        SharedPrefsUtils.getTools().getBoolean("KEY_IS_ACCOUNT_LOCK_BEFORE:${SingleManager.getUserInfo().xUid}", false) ?: false

    /** 判断是否需要锁定账户资金 */
    fun shouldLockAccount(): Boolean {
        //新设备二级密码
        if(FeatureSwitch.isEnabled(Feature.SETTING_NEW_DEVICE_FORCED_ACTIVATION) && (SharedPrefsUtils.getTools().getBoolean("KEY_IS_NEW_DEVICE:${SingleManager.getUserInfo().xUid}", true) ?: true)) return true
        // The new-device check above returns true while the stored flag is missing or true; only
        // clearLockState writes it false.
        val intervalTime = getAccountLockTime()

        // All these must hold before any timing is compared; a background time of -1 means the
        // account was unlocked and nothing has been recorded since.
        val initCheckStatus = SingleManager.getUserInfo().isLogin && UserUtil.needTwoFactorAuth() && FeatureSwitch.isEnabled(
            Feature.SETTING_ACCOUNT_FACEFINGERPRINT) && isAccountLockEnabled() && (getBackgroundTime() != -1L)

        // Example: background 1,000,000 ms, foreground 5,000,000 ms, interval 3,600,000: the gap
        // 4,000,000 exceeds it, so lock; a background mark above the current clock also locks.
        var intervalCheckStatus = initCheckStatus &&
                ((getForegroundTime() - getBackgroundTime() > intervalTime)  ||
                isAccountLockBefore() || (SystemClock.elapsedRealtime() < getBackgroundTime())) // 多次锁定账户资金

        // Latching keeps the decision until clearLockState even if later timings would pass.
        if(intervalCheckStatus)  setAccountLockBefore(true)
        return intervalCheckStatus
    }

    /** 清除账户锁定状态 */
    fun clearLockState() {
        setAccountLockBefore(false)
        // Writing -1 makes shouldLockAccount return false until onActivityStopped records a new
        // background time.
        setBackgroundTime(-1)
        //新设备二级密码
        SharedPrefsUtils.getTools().saveBoolean("KEY_IS_NEW_DEVICE:${SingleManager.getUserInfo().xUid}", false)
    }


    /** 设置解锁交易(分钟级) */
    fun setTradeUnlockMinutes(minutes: Int) {
        // Integer division by 60 then 1000, e.g. 1,800,000 becomes 30, which tradeUnlockMillis
        // multiplies back by 60,000.
        SingleManager.getUserInfo().tradeUnlockTime = minutes / 60 / 1000
    }

    /**  获取交易解锁时间(毫秒)     */
    val tradeUnlockMillis: Int
        get() {
            // e.g. 30 gives 1,800,000; a stored 0 makes any elapsed time exceed the window.
            return SingleManager.getUserInfo().tradeUnlockTime * 60 * 1000
        }


    /** 标记解锁时间    */
    fun markTradeUnlocked() {
        tradeUnlockTime = SystemClock.elapsedRealtime()
    }


    /** 清除交易解锁时间 */
    fun clearTradeUnlock() {
        // With 0 the whole time since boot counts as elapsed, so needsTradeLogin is true whenever
        // the window is shorter than that.
        tradeUnlockTime = 0
    }

    /** 是否需要交易锁定  */
    fun needsTradeLogin(): Boolean {

        // For a logged-in user needing 2FA, true when the window has passed, the clock reads
        // earlier than the mark, or trade login is off.
        return (SingleManager.getUserInfo().isLogin && UserUtil.needTwoFactorAuth()) && (
                (SystemClock.elapsedRealtime() - tradeUnlockTime) > tradeUnlockMillis
                        || SystemClock.elapsedRealtime() < tradeUnlockTime || !SingleManager.getUserInfo().isTradeLogin
                )
    }


    // 在 AndroidKeyStore 中生成 AES 密钥
    private fun createKey(keyName: String) {
        // The key can be used only after user authentication, so it works only through the
        // prompt's CryptoObject.
        val keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore")
        // GCM with no padding must match the transformation built in initCipher.
        val builder = KeyGenParameterSpec.Builder(keyName, KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
            .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
            .setUserAuthenticationRequired(true)
        // From API 24 a new biometric enrollment invalidates the key, which then surfaces as
        // KeyPermanentlyInvalidatedException in initCipher.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) builder.setInvalidatedByBiometricEnrollment(true)
        keyGenerator.init(builder.build())
        keyGenerator.generateKey()
    }

    private fun initCipher(keyName: String): Cipher {
        // load(null) must run before entries can be read from the AndroidKeyStore.
        val keyStore = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }

        // A missing alias or a non-secret entry gives null here.
        val key = keyStore.getKey(keyName, null) as? SecretKey
        val cipher = Cipher.getInstance("${KeyProperties.KEY_ALGORITHM_AES}/${KeyProperties.BLOCK_MODE_GCM}/${KeyProperties.ENCRYPTION_PADDING_NONE}")

        // No IV is passed, so the keystore supplies one; init runs before any prompt, which lets
        // authenticateInternal react to an invalidated key first.
        cipher.init(Cipher.ENCRYPT_MODE, key)
        return cipher
    }

    /**
     * Only the first MainActivity creation in a process checks the timed lock and records the
     * foreground time; recreations are ignored.
     */
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        if (activity is MainActivity) {
            if (firstLaunch && needsLock()) {
                LockActivity.show(activity)
            }
            if (firstLaunch) markForeground()
            firstLaunch = false
        }
    }

    /**
     * Cleared on the first MainActivity creation.
     */
    private var firstLaunch = true

    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {
        // Acts only on the first resume after backgrounding; the foreground time is recorded
        // before any lock check.
        if (wasInBackground) {
            markForeground()
            wasInBackground = false
            // Skips the launcher and the lock screen itself; wasInBackground is already cleared,
            // so the check does not repeat on the next resume.
            if (activity is LauncherActivity || activity is LockActivity)
                return
            if (needsLock()) {
                LockActivity.show(activity)
            }
        }

    }


    override fun onActivityStopped(activity: Activity) {
        // Only the stop that brings the count to 0 or below marks the app as backgrounded; other
        // stops return early.
        activityStartedCount--
        if (activityStartedCount <= 0)
            wasInBackground = true //退到后台
        else {
            return
        }
        // The background time is written only when no account lock is pending, so a pending lock
        // keeps the earlier time; this call can also set the latch.
        if (!shouldLockAccount()) {
            if(isAccountLockEnabled()) { // 记录后台退出时间
                setBackgroundTime(SystemClock.elapsedRealtime())
            }
        }
        // Leaving from the lock or launcher screen does not restart the idle window.
        if (activity is LockActivity || activity is LauncherActivity)
            return
        lastLeaveTime = SystemClock.elapsedRealtime()
    }

    override fun onActivityDestroyed(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityStarted(activity: Activity) {
        activityStartedCount++
    }

    // 已登录、开启定时锁屏且超过锁定时间时需要锁屏
    private fun needsLock(): Boolean {
        // Example: lock time 1,800,000 and lastLeaveTime 2,000,000; resuming at 3,900,000 gives
        // 1,900,000, which exceeds it, so lock. Direct or account login features turn this lock
        // off.
        val lockEnabled: Boolean = isLockEnabled()
        val defaultMillis: Int = getLockTime()    //预设时间 默认30分钟
        val faceEnabled: Boolean = FeatureSwitch.isEnabled(Feature.SETTING_LOGIN_FACEFINGERPRINT)
        val directLogin: Boolean = FeatureSwitch.isAnyEnabled(Feature.DIRECT_LOGIN, Feature.ACCOUNT_LOGIN)

        return SingleManager.getUserInfo().isLogin && lockEnabled && faceEnabled && !directLogin && (SystemClock.elapsedRealtime() - lastLeaveTime > defaultMillis || SystemClock.elapsedRealtime() < lastLeaveTime)
    }

    /** 记录前台进入时间        */
    fun markForeground() {
        // Read by shouldLockAccount as the end of the background gap.
        setForegroundTime(SystemClock.elapsedRealtime())
    }


    fun openBiometricSettings(activity: FragmentActivity) {
        val intent = when {
            // API 30 and up opens enrollment filtered to allowedAuthenticators, API 28 and 29
            // fingerprint enrollment, older devices the security settings.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ->
                Intent(Settings.ACTION_BIOMETRIC_ENROLL).apply {
                    putExtra(Settings.EXTRA_BIOMETRIC_AUTHENTICATORS_ALLOWED, allowedAuthenticators)
                }

            Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ->
                Intent(Settings.ACTION_FINGERPRINT_ENROLL)

            else ->
                Intent(Settings.ACTION_SECURITY_SETTINGS)
        }

        try {
            activity.startActivity(intent)
        } catch (e: Exception) {
            // Any exception from the first start falls back to the general security settings
            // screen.
            activity.startActivity(Intent(Settings.ACTION_SECURITY_SETTINGS))
        }
    }

}

package app.trade.token

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import com.fentalor.stock.R
import com.fentalor.stock.utils.WeixinOpener.openInExplorer
import com.yx.basic.BuildConfig
import com.yx.basic.Organization
import com.yx.basic.common.Global
import com.yx.basic.common.SingleManager
import com.yx.basic.common.feature.Feature
import com.yx.basic.utils.log.YXLog
import feature.FeatureSwitch
import java.net.URLDecoder
import java.net.URLEncoder

/**
 * Download link chosen by package id; any id not matched, including tokenAppID, falls through to
 * the last URL.
 */
private fun getDownloadUrl(): String {
    return when (getTokenAppId()) {
        tokenAppIDByOrg -> "https://appstore.broker.example:31003/app-and/apptoken/YOUR_DOWNLOAD_KEY/vendor-token-1.3.4.1887.apk"
        tokenAppIDDashengOrg -> "https://appstore.broker.example:31003/app-and/apptoken/YOUR_DOWNLOAD_KEY/partner-b-1.1.1.1931-release.apk"
        tokenAppIDYingqiuOrg -> "https://appstore.broker.example:31003/app-and/apptoken/YOUR_DOWNLOAD_KEY/partner-a-token-1.3.5.1865.apk"
        else -> "https://appstore.broker.example:31003/app-and/apptoken/YOUR_DOWNLOAD_KEY/broker-token-v1.0.0-release.apk"
    }
}

private const val tokenAppID = "com.fentalor.token"
private const val tokenAppIDByOrg = "hk.com.ayers.token.prod"
private const val tokenAppIDDashengOrg = "hk.com.ayers.everjoy.token"
private const val tokenAppIDYingqiuOrg = "hk.com.ayers.power.token1"

/**
 * Any failure, such as the package not being installed, returns false; the return inside
 * runCatching leaves the function directly.
 */
fun Context.isAppEnabled(appId: String): Boolean {
    val pm = applicationContext.packageManager
    runCatching {
        val info = pm.getApplicationInfo(appId, 0)
        return info.enabled
    }
    return false
}

fun isTokenAppInstalled(context: Context): Boolean {
    return context.isAppEnabled(getTokenAppId())
}

fun isOldTokenEnabled(): Boolean {
    return FeatureSwitch.isEnabled(Feature.SETTING_OLD_TOKEN)
}

/**
 * tokenAppId defaults to the current choice, and callers may pass another package.
 */
fun Context.launchTokenApp(clientUserCode: String, siteID: String, secret: String, tokenAppId: String = getTokenAppId()) {
    if (tokenAppId == tokenAppID) {
        val broker = getString(R.string.app_name)
        val user = SingleManager.getUserInfo().nickname
        try {
            // Each value goes through Uri.encode so special characters in the secret or nickname
            // keep the query intact; a failure to start the activity is logged, not thrown.
            val data = Uri.parse(String.format("hatoken://totp?broker=%s&secret=%s&name=%s", Uri.encode(broker), Uri.encode(secret), Uri.encode(user)))
            startActivity(Intent(Intent.ACTION_VIEW, data).setPackage(tokenAppId))
        } catch (e: Exception) {
            YXLog.e("TokenUtil", e)
        }
        return
    }

    // Returns silently when the package has no launch intent.
    val launchIntent = packageManager.getLaunchIntentForPackage(tokenAppId) ?: return
    // ReturnAction的值设置为app中实现应用间唤醒的Activity类的完整类名
    val currentTimeSecond: Long = System.currentTimeMillis() / 1000

    // Only the ReturnAction class name is URL-encoded; SiteID, UserCode and Time go in raw before
    // the whole string is encrypted with the secret.
    val parm = "SiteID=${siteID}&ReturnAction=${URLEncoder.encode("com.fentalor.stock.module.user.login.DoubleVerifyActivity", "UTF-8")}&UserCode=${clientUserCode}&Time=${currentTimeSecond}"
    val encrypted_para = encryptTokenPara(parm, secret)
    YXLog.d("TokenUtil", "Trading bic = $siteID, srcapp = ${"AYERS"}, encrypted_parameter = ${encrypted_para}")
    launchIntent.putExtra("bic", siteID)
    launchIntent.putExtra("srcapp", "AYERS")
    launchIntent.putExtra("para", encrypted_para)
    // FLAG_ACTIVITY_NEW_TASK lets a non-Activity Context start the app.
    launchIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
    startActivity(launchIntent)
}

/**
 * Inverse of encryptTokenPara: URL-decodes, then decrypts; any exception is logged and null
 * returned.
 */
fun decryptTokenPara(para: String?, secret: String?) : String? {
    try {
        return TokenCipher.decrypt(URLDecoder.decode(para, "UTF-8"), secret)
    } catch (e: Exception) {
        YXLog.e("TokenUtil", "解密：aesDecryptTokenPara error: para=$para, e=${e.stackTraceToString()}")
    }
    return null
}

/**
 * The cipher output is URL-encoded so it can travel in the intent extra.
 */
fun encryptTokenPara(para: String?, secret: String?): String? {
    try {
        return URLEncoder.encode(TokenCipher.encrypt(para, secret), "UTF-8")
    } catch (e: Exception) {
        YXLog.e("TokenUtil", "加密：aesEncryptTokenPara error: para=$para, e=${e.stackTraceToString()}")
    }
    return null
}

/**
 * Icon of the chosen token app, or null when it cannot be loaded.
 */
fun getAppIcon(context: Context): Drawable? {
    val pm = context.applicationContext.packageManager
    runCatching {
        val info = pm.getApplicationInfo(getTokenAppId(), 0)
        return info.loadIcon(pm)
    }
    return null
}

/**
 * The Google Play channel gets the store page for the package id; other channels get the direct
 * download link.
 */
fun Activity.openDownloadPage() {
    if (Global.getApkChannel() == "googleplay") {
        openInExplorer(this, "https://play.google.com/store/apps/details?id=${getTokenAppId()}")
    } else {
        openInExplorer(this, getDownloadUrl())
    }
}

/**
 * With the old-token switch on, the package depends on the organization; otherwise tokenAppID is
 * used.
 */
private fun getTokenAppId(): String {
    return if(isOldTokenEnabled()) getTokenAppIdByOrg() else tokenAppID
}

fun getTokenAppIdByOrg(): String {
    return when {
        // YINGKONG is checked first, so if both organizations match the app type the Yingqiu app wins.
        BuildConfig.APP_TYPE == Organization.YINGKONG.appType -> tokenAppIDYingqiuOrg
        BuildConfig.APP_TYPE == Organization.DASHENG.appType -> tokenAppIDDashengOrg
        else -> tokenAppIDByOrg
    }
}

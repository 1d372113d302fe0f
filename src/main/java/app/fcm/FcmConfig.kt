/*
 * Reads the encrypted Firebase configuration bundled in assets and picks the Firebase app id for
 * the current build. initFcmConfig loads, decrypts and parses the asset, and logs any failure
 * instead of throwing. getAppId resolves an organization app type, then looks it up in one of two
 * fixed maps chosen by build mode.
 */
package app.fcm

import android.content.Context
import com.google.gson.Gson
import com.fentalor.stock.module.push.api.bean.GoogleServiceConfig
import com.fentalor.stock.utils.ConfigRepository
import com.yx.basic.BuildConfig
import com.yx.basic.Organization
import com.yx.basic.common.Global
import com.yx.basic.model.setting.GlobalSettingManager
import com.yx.basic.utils.FileUtils
import com.yx.basic.utils.log.YXLog

object FcmConfig {

    /**
     * Keyed by Organization appType; getAppId uses this map outside release build mode.
     */
    private val testAppIds = mapOf(
        Organization.BETA.appType to "YOUR_BETA_TEST_APP_ID",
        Organization.SHIFU.appType to "YOUR_SHIFU_TEST_APP_ID",
        Organization.FUCHANG.appType to "YOUR_FUCHANG_TEST_APP_ID",
        Organization.FUCHANG_HS.appType to "YOUR_FUCHANG_HS_TEST_APP_ID",
        Organization.DIYISHANGHAI.appType to "YOUR_DIYISHANGHAI_TEST_APP_ID",
        Organization.ZHONGYUAN.appType to "YOUR_ZHONGYUAN_TEST_APP_ID",
    )

    private val releaseAppIds = mapOf(
        Organization.BETA.appType to "YOUR_BETA_RELEASE_APP_ID",
        Organization.SHIFU.appType to "YOUR_SHIFU_RELEASE_APP_ID",
        Organization.FUCHANG.appType to "YOUR_FUCHANG_RELEASE_APP_ID",
        Organization.FUCHANG_HS.appType to "YOUR_FUCHANG_HS_RELEASE_APP_ID",
        Organization.DIYISHANGHAI.appType to "YOUR_DIYISHANGHAI_RELEASE_APP_ID",
        Organization.ZHONGYUAN.appType to "YOUR_ZHONGYUAN_RELEASE_APP_ID",
    )

    @JvmStatic
    fun initFcmConfig(context: Context) {
        // Any exception from reading, decrypting or parsing is caught below, so a missing or
        // corrupt asset never reaches the caller.
        try {
            val config = FileUtils.readStringFromAssets("fcm/google-services.json",context)
            val str = ConfigRepository.decryptText(config)
            Gson().fromJson(str,GoogleServiceConfig::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
            YXLog.e("FCMConfig",e)
        }
    }

    fun getAppId(): String? {
        // default app type
        var appType = BuildConfig.APP_TYPE
        // A FUCHANG build switches to FUCHANG_HS only when the global env id equals FUCHANG_HS's
        // appType; every other type keeps BuildConfig.APP_TYPE.
        if (Organization.FUCHANG.appType == appType){
            if(GlobalSettingManager.getEnvId() == Organization.FUCHANG_HS.appType){
                appType = Organization.FUCHANG_HS.appType
            }
        }
        // Returns null when the resolved app type has no entry in the chosen map.
        return if(Global.isReleaseBuildMode()) releaseAppIds[appType] else testAppIds[appType]
    }

}

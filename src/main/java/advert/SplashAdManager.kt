/*
 * Fetches the splash advertisement through ConfigLoader, saves its image to one fixed file and its
 * data as JSON in shared preferences, and later answers whether that stored advertisement is
 * currently active. fetchSplashAd runs on the io scheduler and passes the first returned item to
 * cacheSplashAd. cacheSplashAd compares a field signature with the stored JSON, downloads the
 * image through GlideUtil only when something changed, and saves the JSON only after a successful
 * save. Per-day display tracking stores a yyyy-MM-dd string per config type, and subscribeBanner
 * forwards banner queries unchanged except for dropping failed responses.
 */
package advert

import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import com.fentalor.stock.module.config.api.ConfigLoader
import com.fentalor.stock.utils.GlideUtil
import com.yx.basic.common.SharedPrefsTools
import com.yx.basic.model.http.api.user.response.AdvertisementData.Data
import com.yx.basic.model.http.engine.base.BaseResponse
import com.yx.basic.utils.GsonUtils
import com.yx.basic.utils.SharedPrefsUtils
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import mod.DateFormatter

/**
 * Loads the splash advertisement, caches its image on disk and remembers
 * on which day an advertisement was last shown.
 */
object SplashAdManager {
    private val TAG = SplashAdManager::class.java.simpleName
    private val configLoaderLazy = lazy { ConfigLoader() }
    private val prefsLazy = lazy { SharedPrefsUtils.getTools() }

    @JvmStatic
    fun getSplashImageFile(context: Context): File {
        // Uses the internal files directory when external storage is unavailable, and the path is
        // always the same, so each new image overwrites the previous one.
        val baseDir = context.getExternalFilesDir(null)?.absolutePath ?: context.filesDir.absolutePath
        val normalizedDir = if (baseDir.endsWith(File.separator)) {
            baseDir
        } else {
            baseDir + File.separator
        }
        val file = File(normalizedDir + "fentalor" + File.separator, "splashAdImg.png")
        // The result of mkdirs is ignored, so a failure shows up only when FileOutputStream is
        // opened in saveBitmap.
        file.parentFile?.takeIf { !it.exists() }?.mkdirs()
        return file
    }

    @JvmStatic
    fun markAdShown(configType: Int) {
        // Only the calendar day is kept, so any later call on the same day counts as shown; e.g.
        // marked at 23:59, a check at 00:01 the next day returns false.
        val today = DateFormatter.formatDate(Date(), "yyyy-MM-dd")
        getPrefs().saveString("ADVERTISING_PRE_$configType", today)
    }

    @JvmStatic
    fun isAdShownToday(configType: Int): Boolean {
        val today = DateFormatter.formatDate(Date(), "yyyy-MM-dd")
        // A config type that was never marked has no stored date to match, so the result is false.
        return today == getPrefs().getString("ADVERTISING_PRE_$configType", "")
    }

    private fun saveBitmap(bitmap: Bitmap?, targetFile: File): Boolean {
        if (bitmap == null) return false
        return try {
            // use closes the stream even when compress throws, and compress reports failure
            // through its return value rather than an exception.
            val compressed = FileOutputStream(targetFile).use { fileOutputStream ->
                val written = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream)
                fileOutputStream.flush()
                written
            }
            if (!compressed) {
                Log.e(TAG, "Failed to save image: compression failed")
                // This return leaves saveBitmap directly with false, skipping the success log.
                return false
            }
            Log.d(TAG, "Image saved to: " + targetFile.absolutePath)
            true
        } catch (e: IOException) {
            e.printStackTrace()
            Log.e(TAG, "Failed to save image: " + e.stackTraceToString())
            false
        }
    }

    private fun saveSplashAd(data: Data?) {
        // A null item leaves any previously stored JSON unchanged.
        data ?: return
        val json = GsonUtils.getGson().toJson(data)
        if (!json.isNullOrEmpty()) {
            getPrefs().saveString("splashAdvertisementKey", json)
        }
    }

    // Identifies an advertisement by all fields that affect its display
    private fun buildAdSignature(data: Data?): String {
        // With null data every field renders as "null"; cacheSplashAd only gets here with a
        // non-empty imageUrl, so a missing cache never matches a fetched ad.
        return "${data?.id}_${data?.createTime}_${data?.effectiveStart}_${data?.effectiveEnd}_${data?.imageUrl}_${data?.jumpType}_${data?.jumpUrl}"
    }

    @JvmStatic
    fun isWithinEffectivePeriod(): Boolean {
        return try {
            // With no stored advertisement there is nothing to show, so the answer is false.
            val data = getCachedSplashAd() ?: return false
            val effectiveStart = data.effectiveStart
            val effectiveEnd = data.effectiveEnd
            val now = Date()
            val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
            if (!effectiveStart.isNullOrEmpty() && !effectiveEnd.isNullOrEmpty()) {
                val startDate = simpleDateFormat.parse(effectiveStart)
                val endDate = simpleDateFormat.parse(effectiveEnd)
                // Both bounds are exclusive: at exactly the start or the end time the ad counts as
                // inactive.
                now.after(startDate) && now.before(endDate)
            } else if (!effectiveStart.isNullOrEmpty()) {
                now.after(simpleDateFormat.parse(effectiveStart))
            } else if (!effectiveEnd.isNullOrEmpty()) {
                now.before(simpleDateFormat.parse(effectiveEnd))
            } else {
                true
            }
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    @JvmStatic
    fun fetchSplashAd(context: Context): Disposable {
        // Failed responses are filtered out and errors go to an empty handler, so in both cases
        // the stored ad and image stay as they were.
        return getConfigLoader().querySplashImg()
            .filter { it.isSuccess }
            .observeOn(Schedulers.io())
            .subscribeOn(Schedulers.io())
            .subscribe({
                // Only the first list entry is used; an empty or missing list clears the stored
                // JSON but leaves the image file on disk.
                val data = it.data?.list?.getOrNull(0)
                if (data == null) {
                    removeCachedSplash()
                } else {
                    cacheSplashAd(context, data)
                }
            }, {})
    }

    @JvmStatic
    fun isSplashShownToday(): Boolean {
        // Splash tracking reuses markAdShown/isAdShownToday with config type -99, i.e. the key
        // ADVERTISING_PRE_-99.
        return isAdShownToday(-99)
    }

    @JvmStatic
    fun markSplashShown() {
        markAdShown(-99)
    }

    @JvmStatic
    fun getCachedSplashAd(): Data? {
        val json = getPrefs().getString("splashAdvertisementKey")
        if (json.isNullOrEmpty()) {
            return null
        }
        return GsonUtils.getGson().fromJson(json, Data::class.java) as Data?
    }

    private fun cacheSplashAd(context: Context, data: Data): Boolean {
        val imageUrl = data.imageUrl
        if (imageUrl.isNullOrEmpty()) {
            return false
        }
        val targetFile = getSplashImageFile(context)
        val cachedData = getCachedSplashAd()
        val newSignature = buildAdSignature(data)
        val oldSignature = buildAdSignature(cachedData)
        // The download is skipped only when both the image file exists and the signature matches;
        // a deleted image file forces a download.
        if (targetFile.exists() && newSignature == oldSignature) {
            return false
        }
        val downloaded = downloadImageTo(context, imageUrl, targetFile)
        if (downloaded) {
            saveSplashAd(data)
        }
        // Returns true whenever a download was attempted, whether or not it succeeded.
        return true
    }

    private fun removeCachedSplash() {
        // Only the JSON is removed; the image file is left on disk.
        getPrefs().remove("splashAdvertisementKey")
    }

    private fun downloadImageTo(context: Context, imageUrl: String, targetFile: File): Boolean {
        val bitmap = GlideUtil.loadBitmap(context.applicationContext, imageUrl)
        return saveBitmap(bitmap, targetFile)
    }

    fun disposeQuietly(disposable: Disposable?) {
        if (disposable != null && !disposable.isDisposed) {
            disposable.dispose()
        }
    }

    fun subscribeBanner(
        configType: Int,
        onNext: Consumer<in BaseResponse<*>>,
        onError: Consumer<in Throwable>
    ): Disposable {
        // No scheduler is set here, so callbacks run wherever queryBanner emits; unsuccessful
        // responses never reach onNext.
        return getConfigLoader().queryBanner(configType)
            .filter {
                it.isSuccess
            }
            .subscribe(onNext, onError)
    }

    private fun getConfigLoader(): ConfigLoader {
        // Both lazies are created on first use, and Kotlin's default lazy mode synchronizes that
        // first initialization.
        return configLoaderLazy.value
    }

    private fun getPrefs(): SharedPrefsTools = prefsLazy.value
}

/*
 * Downloads an update APK into a fixed file in the update directory, checks that its package name
 * and signatures match the installed app, and then either hands the file to an attached
 * UpdateListener or, with none attached, drives a notification and starts the installer itself.
 * start() is the entry point: it reuses an APK already on disk when that APK matches the requested
 * version, and otherwise clears the directory and downloads again. The write and progress
 * reporting run on the io scheduler, while finish and failure are posted to the UI thread. The
 * listener, updateInfo and the lazily built notification builder are shared by all these paths, so
 * showDownloadingNotification must run before any callback that takes the notification path.
 */
package app.update

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.text.TextUtils
import androidx.core.app.NotificationCompat
import com.fentalor.stock.R
import com.fentalor.stock.base.HKApplication
import com.fentalor.stock.module.update.DownloadService
import com.fentalor.stock.module.update.api.CheckUpdateResponse
import com.fentalor.stock.utils.AppNotifier
import com.fentalor.stock.utils.ResUtils
import com.yx.basic.base.BaseApplication
import com.yx.basic.bean.NetStateChangedEvent
import com.yx.basic.common.Global
import com.yx.basic.common.SingleManager
import com.yx.basic.model.http.engine.https.ProgressResponseBody
import com.yx.basic.utils.FileUtils
import com.yx.basic.utils.log.YXLog
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.schedulers.Schedulers
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import okio.buffer
import okio.sink
import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import java.io.File
import java.text.DecimalFormat

class UpgradeDownloader(ctx: Context):Loader{
    /**
     * Read on the io thread during progress and on the main thread elsewhere. Each method copies
     * it into a local, so the null check and the call use the same reference.
     */
    @Volatile
    private var listener: UpdateListener? = null
    private val appContext: Context = ctx.applicationContext
    private val updateDirFile = File(UPDATE_DIR)
    private var downloadDisposable: Disposable?= null
    private var eventSubscription: Disposable? = null

    //升级文件信息
    private var updateInfo: CheckUpdateResponse? = null
    /**
     * Every download overwrites this single name, and the reuse check in start() reads the same
     * file.
     */
    private var apkFileName = "update.apk"
    private val logTag = "UpgradeDownLoader"
    /**
     * Assigned only by showDownloadingNotification. cancelNotification checks isInitialized, but
     * the other notification paths assume it has been assigned.
     */
    private lateinit var mNotificationUtil: AppNotifier
    private lateinit var mBuilder: NotificationCompat.Builder
    private var pendingIntent: PendingIntent?= null
    private val channelId = "app_update"
    /**
     * Progress, finish and failure all share this id, so each notification replaces the previous
     * one.
     */
    private val notificationId = 0x1234
    private val apkSuffix = ".apk"
    private val channelName = "更新升级"
    init {
        // When the network comes back, with no listener attached and an update still pending, the
        // download is restarted. onDownloadFinished clears updateInfo, so a finished update is not
        // fetched again.
        eventSubscription = SingleManager.getRxBus()
            .toObservable(NetStateChangedEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .filter{ event ->
                event.isAvailable && listener == null && updateInfo != null
            }.subscribe({
                startDownload()
            }, PrintErrorConsumer)
    }

    fun getUpdateInfo() : CheckUpdateResponse? {
        return updateInfo
    }

    /**
     * Runs on the io thread with the response body. If the write and the signature check both
     * pass, finish is scheduled. Otherwise the matching failure is posted to the UI thread.
     */
    private class WriteResultConsumer(private val absolutePath: String, private val apkName: String, private val downloader: UpgradeDownloader) :
        Consumer<ResponseBody> {
        override fun accept(t: ResponseBody) {
            val file = File(absolutePath, apkName)
            if (downloader.writeBody(t, file)) {
                if (downloader.hasInstalledAppSignature(file)) {
                    // The file path is rebuilt from the downloader's own fields. Because
                    // absolutePath and apkName were captured from those same fields, it names the
                    // file that was just written.
                    SingleManager.getHandlerTools()
                        .postDelayToUi(Runnable { downloader.onDownloadFinished(File(downloader.updateDirFile, downloader.apkFileName)) }, 1000)
                } else {
                    // The rejected file is removed, so a later start() cannot reuse it.
                    file.delete()
                    SingleManager.getHandlerTools()
                        .postToUi(Runnable { downloader.notifyFailure(downloader.getUpdateInfo()!!.filePath, null, "APK signature mismatch") })
                }
            } else {
                SingleManager.getHandlerTools()
                    .postToUi(Runnable { downloader.notifyFailure(downloader.getUpdateInfo()!!.filePath, null, "Write to disk error") })
            }
        }
    }

    /**
     * Handles errors from the network-event stream only, by printing the stack trace.
     */
    private object PrintErrorConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            t.printStackTrace()
        }
    }

    companion object {
        private val UPDATE_DIR = Global.APP_DIR + "/update"

        @JvmStatic
        fun getUpdateDirectoryPath(): String {
            return UPDATE_DIR
        }
    }

    //进行下载
    private fun startDownload() {
        // These are captured before the asynchronous write, which receives them through
        // WriteResultConsumer.
        val absolutePath = updateDirFile.absolutePath
        val apkName = apkFileName
        var filePath = updateInfo?.filePath
        if(filePath.isNullOrEmpty()){
            // With no path, only the failure is reported. No request is made and notifyStart is
            // not called.
            notifyFailure("" ,null, "File Path is Empty")
        }else{
            // Any earlier subscription is disposed first, so this instance runs at most one
            // download at a time.
            disposeDownload()
            val downloadService: DownloadService = Retrofit.Builder()
                .baseUrl("https://update.example")
                .client( OkHttpClient.Builder().build() )
                .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                .build().create(DownloadService::class.java)
            // The body is both fetched and consumed on io threads, so the disk write never runs on
            // the main thread.
            downloadDisposable = downloadService.downloadFile(updateInfo!!.filePath)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(WriteResultConsumer(absolutePath, apkName, this),
                    Consumer<Throwable> {
                        SingleManager.getHandlerTools().postToUi( Runnable { notifyFailure(getUpdateInfo()!!.filePath, it, it.message) })
                    })
            // This is called right after subscribing, before any bytes arrive. It only informs an
            // attached listener.
            notifyStart()
        }
    }

    /**
     * Returns true only when the archive can be parsed, has this app's package name, and has a
     * non-empty signature set equal to the installed app's set. An archive with no signatures
     * therefore fails, and any exception gives false.
     */
    private fun hasInstalledAppSignature(apkFile: File): Boolean {
        return try {
            val pm = appContext.packageManager
            val archive = pm.getPackageArchiveInfo(apkFile.absolutePath, PackageManager.GET_SIGNATURES) ?: return false
            if (archive.packageName != appContext.packageName) return false
            val installed = pm.getPackageInfo(appContext.packageName, PackageManager.GET_SIGNATURES)
            val archiveSignatures = archive.signatures?.toSet().orEmpty()
            val installedSignatures = installed.signatures?.toSet().orEmpty()
            archiveSignatures.isNotEmpty() && archiveSignatures == installedSignatures
        } catch (e: Exception) {
            YXLog.e(logTag, e)
            false
        }
    }

    private fun disposeDownload() {
        if (downloadDisposable != null) {
            downloadDisposable!!.dispose()
            downloadDisposable = null
        }
    }

    //写入文件
    private fun writeBody(body: ResponseBody, destination: File): Boolean {
        // Wraps the body so that updateProgress fires as bytes are copied. use closes the sink and
        // finally closes the body on every path. Returns true only after writeAll completes.
        try {
            val progressBody = ProgressResponseBody(body) { currentBytes, totalBytes, _ ->
                updateProgress(currentBytes, totalBytes)
            }
            destination.sink().buffer().use {
                it.writeAll(progressBody.source())
            }
            return true
        } catch (e: Exception) {
            YXLog.e(logTag, e)
        } finally {
            body.close()
        }
        return false
    }

    /**
     * With a listener attached, any visible notification is removed so that progress is shown only
     * through the listener.
     */
    private fun notifyStart() {
        val listener = listener
        if (listener != null) {
            cancelNotification()
            listener.onStart()
        }
    }

    private fun onDownloadFinished(destFile: File) {
        // Cleared before notifying, so the network-event filter stops restarting and the next
        // start() treats any version as new.
        updateInfo = null
        val listener = listener
        if (listener != null) {
            cancelNotification()
            listener.onFinished(destFile)
        } else {
            // FLAG_IMMUTABLE is added on Android S and later, because those versions require a
            // mutability flag.
            pendingIntent = PendingIntent.getActivity(
                appContext,
                1,
                createInstallIntent(),
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                else PendingIntent.FLAG_UPDATE_CURRENT
            )
            mNotificationUtil.showNotification(
                notificationId,
                mBuilder.setContentIntent(pendingIntent)
                    .setOngoing(false)
                    .setContentText(ResUtils.getStringFromTop(R.string.download_finish))
                    .setDefaults(NotificationCompat.DEFAULT_SOUND)
                    .build()
            )
            // Besides posting the tappable notification, the installer is opened straight away.
            launchInstall(true)

        }
    }

    /**
     * On the notification path, the message is appended in brackets, for example the fail text
     * followed by "[Write to disk error]". A null message shows as "[null]".
     */
    private fun notifyFailure(path: String, error: Throwable?, message: String?) {
        val listener = listener
        if (listener != null) {
            cancelNotification()
            listener.onError(path, error, message)
        } else {
            mNotificationUtil.showNotification(
                notificationId,
                mBuilder.setContentText(ResUtils.getStringFromTop(R.string.download_fail) + " [" + message + "]")
                    .setOngoing(false)
                    .setDefaults(NotificationCompat.DEFAULT_SOUND)
                    .build()
            )

        }
    }

    /**
     * Same construction as ApkInstaller.buildInstallIntent, but it always targets the fixed update
     * file. Errors are logged and null is returned.
     */
    private fun createInstallIntent(): Intent? {
        var installIntent: Intent? = null
        try {
            installIntent = Intent(Intent.ACTION_VIEW).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }
                setDataAndType(
                    FileUtils.getUriForFile(
                        File(updateDirFile, apkFileName),
                        BaseApplication.get()
                    ), "application/vnd.android.package-archive"
                )
            }
        } catch (throwable: Throwable) {
            YXLog.e(logTag, throwable)
        }
        return installIntent
    }

    private fun launchInstall(show: Boolean) {
        if (show) {
            // A null intent skips the launch.
            createInstallIntent()?.let { appContext.startActivity(it) }
        }
    }

    //显示下载的通知
    private fun showDownloadingNotification() {
        // Only the builder is configured here: the built notification is not kept or shown. The
        // first display comes from updateProgress, onDownloadFinished or notifyFailure. Tapping it
        // opens the app's launch intent, or an Intent to HKApplication when there is none.
        mNotificationUtil = AppNotifier(channelId, channelName)
        mBuilder = mNotificationUtil.createBuilder()
        var intentFlags = PendingIntent.FLAG_UPDATE_CURRENT
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            intentFlags = intentFlags or PendingIntent.FLAG_MUTABLE
        }
        val pendingIntent = PendingIntent.getActivity(
            BaseApplication.get(),
            1,
            BaseApplication.get().packageManager.getLaunchIntentForPackage(BaseApplication.get().packageName)
                ?: Intent(BaseApplication.get(), HKApplication::class.java),
            intentFlags
        )
        mBuilder.setSmallIcon(if (Global.isReleaseBuildMode()) R.mipmap.logo else R.mipmap.logo_debug)
            .setTicker("${ResUtils.getStringFromTop(R.string.downloading)}${ResUtils.getStringFromTop(R.string.app_name)}")
            .setContentTitle("${ResUtils.getStringFromTop(R.string.downloading)}${ResUtils.getStringFromTop(R.string.app_name)}")
            .setContentText("0MB (0%)")
            .setOngoing(true)
            .setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
            .setContentIntent(
                pendingIntent
            ).build()
    }

    /**
     * The guard covers the listener paths, which can run before any builder exists.
     */
    @Synchronized
    private fun cancelNotification() {
        if (::mNotificationUtil.isInitialized) {
            mNotificationUtil.cancelNotification(notificationId)
        }
    }


    override fun cancel() {
        disposeDownload()
        // Clearing the directory runs on a single-thread pool rather than on the caller's thread.
        SingleManager.getThreadPool().executeInSingle {
            FileUtils.clearDirectory(updateDirFile.absolutePath)
        }
        cancelNotification()
        DownloadGuard.release()
    }

    @Synchronized
    override fun detachListener() {
        // After this, progress and results go to the notification, and network events may restart
        // a pending download.
        listener = null
        DownloadGuard.release()
    }

    override fun start(response: CheckUpdateResponse?, updateListener: UpdateListener?) {
        // A null response is ignored entirely, and the listener stays unchanged.
        if (response != null) {
            listener = updateListener
                val oldVersion = updateInfo?.versionNo ?: ""
                // With no earlier update, oldVersion is "", so any real version differs. For
                // example, a held "1.2.0" and a new "1.2.0" take the else branch, which downloads
                // again without clearing the directory or rebuilding the notification.
                if(!TextUtils.equals(oldVersion, response.versionNo)){
                    //不是同一个版本，需要重新下载
                    updateInfo = response
                    //存在apk文件则校验是否是同一个版本
                    val apkFile = File(updateDirFile, apkFileName)
                    val info: PackageInfo? = FileUtils.getAPKInfo(apkFile.absolutePath, appContext)
                    //需要重新下载APK
                    var isDownloadLoadNewAPK = true
                    info?.let {
                        // The file on disk is reused only when its package name, versionName and
                        // signatures all match the request.
                        if (TextUtils.equals(
                                it.packageName,
                                BaseApplication.get().packageName
                            ) && TextUtils.equals(
                                it.versionName,
                                updateInfo!!.versionNo
                            ) && hasInstalledAppSignature(apkFile)
                        ) {
                            //不需要重新下载APK
                            isDownloadLoadNewAPK = false
                        }
                    }
                    if (isDownloadLoadNewAPK) {
                        disposeDownload()
                        // Unlike cancel(), the directory is cleared synchronously here, before the
                        // new download writes into it.
                        FileUtils.clearDirectory(updateDirFile.absolutePath)
                        showDownloadingNotification()
                        startDownload()
                    } else {
                        //已经下载好最新的APK
                        showDownloadingNotification()
                        onDownloadFinished(File(updateDirFile, apkFileName))
                    }
                }else{
                    //相同版本,重新下载并监听进度
                    startDownload()
                }
        }
    }

    private val kiloByte = 1024L
    private val megaByte = 1024L * 1024L
    private val gigaByte = 1024L * 1024L * 1024L

    /**
     * Integer division drops the fraction, so 1536 gives 1 and then "1.0KB", and 5,500,000 gives 5
     * and then "5.0MB". Below 1024, 512 gives "512.0B". Negative sizes and sizes of 1 GiB or more
     * give "".
     */
    fun formatSize(size: Long) = when(size){
        in 0 until kiloByte -> "${(size * 10.0f) /10.0 }B"
        in (kiloByte until megaByte) -> "${(size / kiloByte * 10.0f )/10.0 }KB"
        in (megaByte until gigaByte) -> {
            (((size / megaByte) * 10).toFloat()/ (10.0)).toString() + "MB"
        }
        else -> ""
    }

    private fun formatPercent(currentBytes: Long, totalBytes: Long) : String {
        // A zero total avoids dividing by zero and shows "0.0". For example, 512 of 2048 gives
        // "(25.0%)".
        val percentValue = if (totalBytes != 0L) (DecimalFormat("0.0")
            .format(currentBytes.toDouble() / totalBytes.toDouble()*100)) else "0.0"
        return "(${percentValue}%)"
    }

    private fun formatProgress(currentBytes: Long, totalBytes: Long): String {
        // For example, 1,048,576 of 4,194,304 bytes gives "1.0MB/4.0MB (25.0%)".
        return StringBuffer().append(formatSize(currentBytes)).append("/").append(formatSize(totalBytes)).append(" ").append(formatPercent(currentBytes, totalBytes)).toString()
    }


    //更新下载进度条、 百分比
    private fun updateProgress(currentBytes: Long, totalBytes: Long) {
        // Called on the io thread during writeAll. Without a listener, each call overwrites the
        // same notification with new text, which requires showDownloadingNotification to have run.
        val listener = listener
        if (listener != null) {
            cancelNotification()
            listener.onProgress(currentBytes, totalBytes)
        } else {
            mNotificationUtil.showNotification(
                notificationId,
                mBuilder.setContentText(
                    formatProgress(
                        currentBytes,
                        totalBytes
                    )
                ).build()
            )
        }
    }
}

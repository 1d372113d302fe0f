/*
 * Builds an Intent that opens the given APK in the package installer as a new task, logging the
 * error and returning null if building the Uri or the Intent throws.
 */
package app.update

import android.content.Intent
import android.os.Build
import com.yx.basic.base.BaseApplication
import com.yx.basic.utils.FileUtils
import com.yx.basic.utils.log.YXLog
import java.io.File

object ApkInstaller {
    fun buildInstallIntent(file: File): Intent? {
        return try {
            Intent(Intent.ACTION_VIEW).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // From Android N, this grant lets the activity that handles the intent read
                    // the file behind the Uri.
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }
                setDataAndType(
                    FileUtils.getUriForFile(file, BaseApplication.get()),
                    "application/vnd.android.package-archive"
                )
            }
        } catch (throwable: Throwable) {
            YXLog.e("getInstallIntent", throwable)
            null
        }
    }
}

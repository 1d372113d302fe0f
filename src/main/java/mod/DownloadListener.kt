/*
 * Reacts to COS download events for a protocol PDF. A loading dialog appears when the transfer
 * starts. On success, the result's eTag is checked against the downloaded file with
 * CosManager.checkMD5; a match opens the file in PdfActivity. A checksum mismatch or a transfer
 * failure dismisses the dialog, shows an error toast and deletes the file. All UI work is posted
 * through runOnUiThread on the given activity.
 */
package mod

import android.app.Activity
import com.fentalor.stock.R
import com.fentalor.stock.base.PdfActivity
import com.fentalor.stock.utils.ResUtils
import com.fentalor.stock.utils.tip.Tip
import com.tencent.cos.xml.exception.CosXmlClientException
import com.tencent.cos.xml.exception.CosXmlServiceException
import com.tencent.cos.xml.model.CosXmlResult
import com.tencent.cos.xml.transfer.COSXMLDownloadTask
import com.yx.basic.utils.cos.CosManager
import java.io.File

class DownloadListener(
    private val context: Activity,
    private val destFile: File,
    private val title: String,
) : CosManager.TransferListener {
    override fun onTransStart() {
        context.runOnUiThread {
            showLoading(context)
        }
    }

    /**
     * The cast assumes a COSXMLDownloadTaskResult; a null or other result throws here, so neither
     * branch runs and the loading dialog stays up.
     */
    override fun onTransSuccess(result: CosXmlResult?) {
        if (CosManager.checkMD5(
                (result as COSXMLDownloadTask.COSXMLDownloadTaskResult).eTag,
                destFile
            )
        ) {
            //校验无问题
            context.runOnUiThread {
                openPdf(context, title, destFile)
            }
        } else {
            context.runOnUiThread {
                handleChecksumError(destFile)
            }
        }
    }

    private fun showLoading(context: Activity) {
        Tip.createLoadingDialog(context, false)
    }

    override fun onTransFail(
        message: String?,
        clientException: CosXmlClientException?,
        serviceException: CosXmlServiceException?,
        extra: String?,
    ) {
        context.runOnUiThread {
            handleTransferFailure(destFile)
        }
    }

    /**
     * The file is deleted because ProtocolResponseConsumer opens any existing file at this path
     * directly, so a bad copy left here would be shown on the next request.
     */
    private fun handleChecksumError(destFile: File) {
        Tip.dismissLoading()
        Tip.showToastText(ResUtils.getStringFromTop(R.string.download_file_error_tip))
        if (destFile.exists()) {
            destFile.delete()
        }
    }

    private fun handleTransferFailure(destFile: File) {
        Tip.dismissLoading()
        Tip.showToastText(ResUtils.getStringFromTop(R.string.download_file_error_tip))
        if (destFile.exists()) {
            destFile.delete()
        }
    }

    /**
     * The dialog dismissed here is the one shown in onTransStart; the viewer receives the absolute
     * path of the verified file.
     */
    private fun openPdf(context: Activity, title: String, destFile: File) {
        Tip.dismissLoading()
        PdfActivity.start(context, title, destFile.absolutePath)
    }
}

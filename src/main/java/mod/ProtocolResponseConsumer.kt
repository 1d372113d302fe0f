/*
 * Handles a successful protocol-info response by decoding the protocol URL. Links that are not
 * PDFs open in a web view. For PDFs, a cached copy in the app's protocol directory is opened if it
 * exists, otherwise a download starts.
 */
package mod

import android.app.Activity
import com.fentalor.stock.base.PdfActivity
import com.fentalor.stock.module.config.bean.ProtocolResponse
import com.fentalor.stock.module.web.CommonWebViewActivity
import com.fentalor.stock.utils.md5
import com.yx.basic.common.Global
import com.yx.basic.model.http.engine.base.BaseResponse
import com.yx.basic.utils.cos.CosManager
import io.reactivex.rxjava3.functions.Consumer
import java.io.File
import java.net.URLDecoder
import java.nio.charset.StandardCharsets

internal class ProtocolResponseConsumer(private val activity: Activity) :
    Consumer<BaseResponse<*>> {
    override fun accept(it: BaseResponse<*>) {
        // Assumes the response data is a ProtocolResponse; the cast throws otherwise.
        val title = (it.data as ProtocolResponse).protocolName
        val url: String = URLDecoder.decode(
            (it.data as ProtocolResponse).protocolUrl,
            StandardCharsets.UTF_8.name()
        )
        // The check is on the decoded URL and needs no dot: anything not ending in "pdf" is shown
        // as a web page.
        if (!url.endsWith("pdf")) {
            // 非PDF，展示webview
            CommonWebViewActivity.start(activity, title, url)
        } else {
            // 获取cos链接对应的bucket和region
            val bucket = CosManager.getBucketFromUrl(url)
            // Bucket and region are asserted non-null at the download call, so a URL they cannot
            // be parsed from throws there.
            val region = CosManager.getRegionFromUrl(url)
            val dirPath = Global.APP_DIR + "protocol/"
            // Combining the title with the URL's md5 value means the same title and URL reuse the
            // cached file, while a changed URL gets a new name.
            val fileName = title + "-" + url.md5() + ".pdf"
            val destFile = File(dirPath, fileName)
            if (destFile.exists()) {
                //已下载，打开PDF界面
                PdfActivity.start(activity, title, destFile.absolutePath)
            } else {
                //开始下载
                ProtocolDownloader.download(url, bucket!!, region!!, dirPath, fileName, title, activity)
            }
        }
    }
}

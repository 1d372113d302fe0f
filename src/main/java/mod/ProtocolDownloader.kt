/*
 * Fetches and shows protocol documents. showProtocol picks a protocol code by market and requests
 * its info through ConfigLoader. Only successful responses pass SuccessPredicate and reach
 * ProtocolResponseConsumer. That consumer calls download for PDFs not yet cached, which streams
 * the file into dirPath/fileName with a DownloadListener driving the UI.
 */
package mod

import android.app.Activity
import com.fentalor.stock.module.config.api.ConfigLoader
import com.yx.basic.model.optstock.utils.StockUtils
import com.yx.basic.utils.cos.CosManager
import java.io.File

/**
 * 协议文件下载工具类
 */
object ProtocolDownloader {

    /**
     * 下载文件
     */
    fun download(
        url: String,
        bucket: String,
        region: String,
        dirPath: String,
        fileName: String,
        title: String,
        context: Activity,
    ) {
        downloadFile(url, bucket, region, dirPath, fileName, title, context)
    }

    private fun downloadFile(
        url: String,
        bucket: String,
        region: String,
        dirPath: String,
        fileName: String,
        title: String,
        context: Activity,
    ) {
        val cosManager = CosManager(bucket, region, "get")
        // This must name the same path that downloadFileWithToken writes to, since the listener
        // verifies, deletes or opens exactly this file.
        val destFile = File(dirPath, fileName)
        cosManager.downloadFileWithToken(
            context, url, dirPath, fileName,
            DownloadListener(context, destFile, title)
        )
    }

    /**
     * 显示协议
     */
    fun showProtocol(activity: Activity, market: String) {
        //根据code获取协议链接
        val protocolCode = if (StockUtils.isCryptosMarket(market)) {
            "CYP001"
        } else {
            "AGR003"
        }
        // Responses whose isSuccess is false are dropped by the filter, so the consumer only
        // handles successful ones.
        ConfigLoader().requestProtocolInfo(protocolCode)
            .filter(SuccessPredicate)
            .subscribe(ProtocolResponseConsumer(activity))
    }
}

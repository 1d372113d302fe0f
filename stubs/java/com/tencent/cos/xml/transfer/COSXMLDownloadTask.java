/*
 * Stand-in for Tencent COS (com.tencent.cos.xml, not served): downloads one object over HTTP(S) to
 * a local file on a background thread and reports the result with the object's ETag.
 */
package com.tencent.cos.xml.transfer;

import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class COSXMLDownloadTask {
    private final String url;
    private final File destFile;
    private final Map<String, String> headers;
    private volatile CosXmlResultListener listener;
    private volatile boolean canceled;

    /** headers: extra request headers (e.g. Authorization, x-cos-security-token), may be null. */
    public COSXMLDownloadTask(String url, String localSaveDirPath, String localSaveFileName, Map<String, String> headers) {
        this.url = url;
        this.destFile = new File(localSaveDirPath, localSaveFileName);
        this.headers = headers;
    }

    public void setCosXmlResultListener(CosXmlResultListener listener) {
        this.listener = listener;
    }

    public void start() {
        new Thread(this::run, "cos-download").start();
    }

    public void cancel() {
        canceled = true;
    }

    private void run() {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            if (headers != null) {
                for (Map.Entry<String, String> h : headers.entrySet()) {
                    conn.setRequestProperty(h.getKey(), h.getValue());
                }
            }
            int code = conn.getResponseCode();
            if (code / 100 != 2) {
                fail(null, new CosXmlServiceException(code, conn.getResponseMessage()));
                return;
            }
            File dir = destFile.getParentFile();
            if (dir != null && !dir.exists() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(destFile)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) != -1; ) {
                    if (canceled) {
                        throw new IOException("canceled");
                    }
                    out.write(buf, 0, n);
                }
            }
            COSXMLDownloadTaskResult result = new COSXMLDownloadTaskResult();
            result.httpCode = code;
            result.httpMessage = conn.getResponseMessage();
            result.accessUrl = url;
            result.eTag = conn.getHeaderField("ETag");
            CosXmlResultListener l = listener;
            if (l != null) {
                l.onSuccess(result);
            }
        } catch (IOException | RuntimeException e) {
            destFile.delete();
            fail(new CosXmlClientException(-1, e.getMessage(), e), null);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void fail(CosXmlClientException clientException, CosXmlServiceException serviceException) {
        CosXmlResultListener l = listener;
        if (l != null) {
            l.onFail(clientException, serviceException);
        }
    }

    public static class COSXMLDownloadTaskResult extends CosXmlResult {
        public String eTag;
    }
}

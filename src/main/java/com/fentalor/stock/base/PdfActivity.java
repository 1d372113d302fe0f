package com.fentalor.stock.base;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.fentalor.stock.module.web.CommonWebViewActivity;
import com.yx.basic.utils.log.YXLog;

import encoding.ByteEncoder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 存放支持PDF预览
 */
public class PdfActivity extends CommonWebViewActivity {

    /**
     * Starts this screen with the title and URL passed as the key_title and key_url extras.
     */
    public static void start(Context context, String title, String url) {
        Intent intent = new Intent(context, PdfActivity.class);
        intent.putExtra("key_title", title);
        intent.putExtra("key_url", url);
        context.startActivity(intent);
    }

    @Override
    public void initWebView() {
        super.initWebView();
        // File access and zoom are on for every page. The two cross-file flags are set again for
        // each load in loadUrl.
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setAllowFileAccessFromFileURLs(true);
        mWebView.getSettings().setAllowUniversalAccessFromFileURLs(true);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setDisplayZoomControls(true);
    }

    private String toPdfViewerUrl(String pdfUrl) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            // Above API 28, the PDF URL is URL-encoded into the viewer's file parameter. If UTF-8
            // encoding is unavailable, the URL is appended as is.
            try {
                return "file:///android_asset/pdfjs/web/viewer.html?file=" + URLEncoder.encode(pdfUrl, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                return "file:///android_asset/pdfjs/web/viewer.html?file=" + pdfUrl;
            }
        } else {
            //web使用legacy版本
            if (pdfUrl.toLowerCase().lastIndexOf(".pdf") != -1) {
                byte[] bytes = null;
                try {
                    bytes = pdfUrl.getBytes("UTF-8");
                } catch (UnsupportedEncodingException e) {
                    YXLog.e(TAG, e);
                }
                // The legacy viewer gets the URL encoded by ByteEncoder. If the UTF-8 bytes can't
                // be read, the raw URL is used.
                if (bytes != null) {
                    pdfUrl = new ByteEncoder().encode(bytes);
                }
                return "file:///android_asset/pdfjs-legacy/web/viewer.html?file=" + pdfUrl;
            }
        }
        // Reached only at or below API 28 when no ".pdf" is found, and the URL is returned
        // unchanged.
        return pdfUrl;
    }

    @Override
    public void loadUrl() {
        // With no URL, the screen closes instead of loading.
        if (TextUtils.isEmpty(url)) {
            finish();
        } else {
            // The match is case-insensitive and anywhere in the URL, so a query such as
            // ?name=a.PDF also counts.
            if (url.toLowerCase().lastIndexOf(".pdf") != -1) {
                url = toPdfViewerUrl(url);
            }
            // Cross-file access is on only when the final URL is one of the two viewer pages.
            setFileUrlAccess(url.startsWith("file:///android_asset/pdfjs/web/viewer.html?file=")
                    || url.startsWith("file:///android_asset/pdfjs-legacy/web/viewer.html?file="));
            mWebView.loadUrl(url);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The web view field is cleared and the window's views are removed after
        // super.onDestroy().
        mWebView = null;
        ((ViewGroup) getWindow().getDecorView()).removeAllViews();
    }

    @Override
    public void onReceivedTitle(String linkTitle) {
        // A title given at start wins, and the page title is used only when none was given.
        if (TextUtils.isEmpty(title)) {
            super.onReceivedTitle(linkTitle);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Any link leaves the viewer, so cross-file access is switched off before the link loads
        // in this same view.
        setFileUrlAccess(false);
        view.loadUrl(url);
        return true;
    }

    private void setFileUrlAccess(boolean allow) {
        mWebView.getSettings().setAllowFileAccessFromFileURLs(allow);
        mWebView.getSettings().setAllowUniversalAccessFromFileURLs(allow);
    }
}

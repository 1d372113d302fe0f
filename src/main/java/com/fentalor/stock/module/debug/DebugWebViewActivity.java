/*
 * Web view screen for debug H5 pages. start packs the title, the URL and the title-bar and
 * close-button flags into intent extras and launches the screen; init and initWebView add nothing
 * beyond the parent's behaviour.
 */
package com.fentalor.stock.module.debug;

import android.content.Context;
import android.content.Intent;

import com.fentalor.stock.module.web.CommonWebViewActivity;

public class DebugWebViewActivity extends CommonWebViewActivity {
    public static void start(Context context, String title, String url, boolean titleBarVisible, boolean showCloseBtnDefault) {
        Intent intent = new Intent(context, DebugWebViewActivity.class);
        intent.putExtra("key_title", title);
        intent.putExtra("key_url", url);
        intent.putExtra("key_titlebar_visible", titleBarVisible);
        intent.putExtra("key_close_btn_visible", showCloseBtnDefault);
        context.startActivity(intent);
    }

    @Override
    protected void init() {
        super.init();
    }

    @Override
    protected void initWebView() {
        super.initWebView();
    }
}

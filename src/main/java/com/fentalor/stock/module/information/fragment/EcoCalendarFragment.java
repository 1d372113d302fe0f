/*
 * Hosts the economic calendar web page without a title bar, and calls a JavaScript function on the
 * page each time the page is shown again.
 */
package com.fentalor.stock.module.information.fragment;

import com.fentalor.stock.module.web.CommonWebViewFragment;
import com.yx.basic.common.HttpDomainPath;
import com.yx.basic.common.webview.JSActionUtil;

public class EcoCalendarFragment extends CommonWebViewFragment {

    /**
     * Set after the first show and reset in onDestroyView, so a recreated view again skips the
     * call on its first show.
     */
    private boolean pageShown;

    @Override
    protected void init() {
        super.init();
        url = HttpDomainPath.buildWebUrl("/webapp/news/economic-calendar.html");
    }

    @Override
    protected void initWebView() {
        super.initWebView();
        setTitleBarVisible(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        pageShown = false;
    }

    // The page is only notified on repeated shows, not on the first one
    public void onPageShown() {
        if (pageShown) {
            JSActionUtil.invokeJSFunc(mWebView, "", "window.onPageStatusChange", null);
        }
        pageShown = true;
    }

    @Override
    protected boolean isImmersiveStatusBar() {
        return false;
    }
}

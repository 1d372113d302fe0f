/*
 * Shows the HK new-stock subscription records page with no title bar and no immersive status bar;
 * url is set after super.init, so it replaces whatever the base set.
 */
package com.fentalor.stock.module.web;

import com.yx.basic.common.HttpDomainPath;

/** The HK new-stock subscription records page. */
public class HkSubscribeRecordWebFragment extends CommonWebViewFragment {

    @Override
    protected void init() {
        super.init();
        url = HttpDomainPath.buildWebUrl("/acct/ecm/index.html#/subscription-record?exchangeType=0");
    }

    @Override
    protected void initView() {
        super.initView();
        setTitleBarVisible(false);
    }

    @Override
    protected boolean isImmersiveStatusBar() {
        return false;
    }
}

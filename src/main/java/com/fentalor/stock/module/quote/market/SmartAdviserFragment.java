/*
 * Web fragment that loads the recommend page, with a non-immersive status bar and the inherited
 * title bar hidden.
 */
package com.fentalor.stock.module.quote.market;

import android.view.View;

import com.fentalor.stock.module.web.CommonWebViewFragment;
import com.yx.basic.common.HttpDomainPath;

public final class SmartAdviserFragment extends CommonWebViewFragment {

    @Override
    protected boolean isImmersiveStatusBar() {
        return false;
    }


    @Override
    protected void init() {
        super.init();
        // Assigned after super.init(), so this address replaces any url the base init set.
        url = HttpDomainPath.buildWebUrl("/webapp/hz-stock/recommend.html#/");
    }


    @Override
    protected void initView() {
        super.initView();
        titleBar.setVisibility(View.GONE);
    }


}

/*
 * Web fragment that loads the index futures page from the app's web domain, hides its own title
 * bar and uses a non-immersive status bar.
 */
package com.fentalor.stock.module.quote.stockquote.port.fragment;

import com.fentalor.stock.module.web.CommonWebViewFragment;
import com.yx.basic.common.HttpDomainPath;

public final class FuturesFragment extends CommonWebViewFragment {
    @Override
    protected void init() {
        super.init();
        this.url = HttpDomainPath.buildWebUrl("/hqzx/smart/index-futures.html");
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

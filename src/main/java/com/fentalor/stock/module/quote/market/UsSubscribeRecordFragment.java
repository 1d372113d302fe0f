package com.fentalor.stock.module.quote.market;

import com.fentalor.stock.module.web.CommonWebViewFragment;
import com.yx.basic.common.HttpDomainPath;

/** The US new-stock subscription records page (the US tab of the subscription records). */
public class UsSubscribeRecordFragment extends CommonWebViewFragment {

    @Override
    protected void init() {
        super.init();
        url = HttpDomainPath.buildWebUrl("/acct/ecm/index.html#/subscription-record?exchangeType=5");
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

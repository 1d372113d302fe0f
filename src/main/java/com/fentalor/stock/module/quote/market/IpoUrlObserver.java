/*
 * Opens the IPO web page, built from the lower-cased exchange type, IPO id and stock code, when a
 * row in SubscribeFragment's list is clicked; the fragment subscribes it to the row's throttled
 * click stream.
 */
package com.fentalor.stock.module.quote.market;

import com.fentalor.stock.module.quote.api.bean.IPO;
import com.fentalor.stock.module.web.CommonWebViewActivity;
import com.yx.basic.common.rx.NextObserver;

import kotlin.Unit;
import weburl.StockWebUrlUtil;

class IpoUrlObserver extends NextObserver<Unit> {

    final IPO ipo;

    final SubscribeFragment fragment;


    IpoUrlObserver(SubscribeFragment fragment, IPO ipo) {
        this.fragment = fragment;
        this.ipo = ipo;
    }

    @Override
    public void onNext(Unit click) {
        super.onNext(click);
        // The exchange type must be non-null, or toLowerCase throws before any page opens.
        String url = StockWebUrlUtil.buildIpoUrl(ipo.getExchangeType().toLowerCase(), ipo.getIpoId(), ipo.getStockCode());
        CommonWebViewActivity.start(fragment.mActivity, "", url);
    }
}

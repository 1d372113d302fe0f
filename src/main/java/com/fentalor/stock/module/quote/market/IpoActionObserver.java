/*
 * Opens a web detail page when the action button on an IPO row is clicked;
 * SubscribeFragment.bindIpoItem subscribes it to that button's throttled click stream. For label
 * statuses 0 to 3 it picks a page by exchange type and then apply type. Any other status falls
 * back to the same IPO page that a whole-row click opens. The URL is built from the held IPO's
 * fields at click time, not at bind time.
 */
package com.fentalor.stock.module.quote.market;

import android.text.TextUtils;

import com.fentalor.stock.module.quote.api.bean.IPO;
import com.fentalor.stock.module.web.CommonWebViewActivity;
import com.yx.basic.common.HttpDomainPath;
import com.yx.basic.common.rx.NextObserver;

import kotlin.Unit;
import weburl.StockWebUrlUtil;

class IpoActionObserver extends NextObserver<Unit> {

    final IPO ipo;

    final SubscribeFragment fragment;


    IpoActionObserver(SubscribeFragment fragment, IPO ipo) {
        this.fragment = fragment;
        this.ipo = ipo;

    }

    @Override
    public void onNext(Unit click) {
        super.onNext(click);

        // Statuses 0 to 3 are the same set for which bindIpoItem shows the view-details text on
        // this button.
        switch (ipo.getLabelStatus()) {
            case 0, 1, 2, 3 -> {
                String applyType = ipo.getApplyType();

                String ipoId = ipo.getIpoId();

                String applyId = ipo.getApplyId();
                String stockCode = ipo.getStockCode();

                // Stays empty when a non-US IPO's apply type matches none of the four checked
                // types, and then no page is opened.
                String url = "";
                // US IPOs always use the apply id, whatever the apply type.
                if ("us".equalsIgnoreCase(ipo.getExchangeType())) {
                    url = HttpDomainPath.buildWebUrl(String.format("/acct/ecm/index.html#/us-detail/%s", applyId));
                } else {
                    if (IPO.CASH_TYPE.equals(applyType)) {
                        url = HttpDomainPath.buildWebUrl(String.format("/acct/ecm/index.html#/subscription-detail?ipoId=%s&stockCode=%s", ipoId, stockCode));
                    } else if (IPO.MARGIN_TYPE.equals(applyType)) {
                        url = HttpDomainPath.buildWebUrl(String.format("/acct/ecm/index.html#/public-detail?ipoId=%s&stockCode=%s", ipoId, stockCode));
                    }

                    // This is a separate if, not an else-if, so whenever it matches, its URL
                    // replaces any set just above.
                    if (IPO.NATION_CASH_TYPE.equals(applyType)
                            || IPO.NATION_MARGIN_TYPE.equals(applyType)) {
                        url = HttpDomainPath.buildWebUrl(String.format("/acct/ecm/index.html#/ecm-detail?applyId=%s", applyId));
                    }
                }
                if (!TextUtils.isEmpty(url)) {
                    CommonWebViewActivity.start(fragment.requireContext(), "", url);
                }
            }
            default -> {
                // The exchange type must be non-null here, or toLowerCase throws.
                String url = StockWebUrlUtil.buildIpoUrl(ipo.getExchangeType().toLowerCase(), ipo.getIpoId(), ipo.getStockCode());
                CommonWebViewActivity.start(fragment.mActivity, "", url);
            }
        }
    }
}

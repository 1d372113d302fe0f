package com.fentalor.stock.module.quote.api.response;

import androidx.annotation.Keep;
import com.fentalor.stock.module.quote.api.bean.AssetFinancial;
import com.fentalor.stock.module.quote.api.bean.AssetQuote;
import java.util.List;

/**
 * Derivative capital flow ranking: per product line (asset) its net inflow and the top underlying.
 * Paged: nextPageRef asks for the next page while hasMore.
 */
@Keep
public class FundFlowResponse {
    private List<FundFlowListBean> list;
    private int nextPageRef;
    private boolean hasMore;

    @Keep
    public static class FundFlowListBean {
        private AssetFinancial asset;
        private AssetQuote top;

        public AssetFinancial getAsset() {
            return asset;
        }

        public AssetQuote getTop() {
            return top;
        }
    }

    public List<FundFlowListBean> getList() {
        return list;
    }

    public int getNextPageRef() {
        return nextPageRef;
    }

    public boolean isHasMore() {
        return hasMore;
    }
}

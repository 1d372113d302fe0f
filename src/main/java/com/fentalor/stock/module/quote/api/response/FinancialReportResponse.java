/*
 * Each list entry groups one AssetFinancial with two AssetBase values, rise and fall. The outer
 * class exposes only the list, and every field is read through a getter, with no setters.
 */
package com.fentalor.stock.module.quote.api.response;

import androidx.annotation.Keep;
import com.fentalor.stock.module.quote.api.bean.AssetBase;
import com.fentalor.stock.module.quote.api.bean.AssetFinancial;
import java.util.List;

/**
 * Issuers' latest derivative reports: the product line, and its top rising and falling underlying.
 */
@Keep
public class FinancialReportResponse {
    private List<FinancialReportListBean> list;

    /**
     * Declared as a static nested class, so it can be built without an instance of the outer
     * response.
     */
    @Keep
    public static class FinancialReportListBean {
        private AssetFinancial finance;
        private AssetBase rise;
        private AssetBase fall;

        public AssetFinancial getFinance() {
            return finance;
        }

        public AssetBase getRise() {
            return rise;
        }

        public AssetBase getFall() {
            return fall;
        }
    }

    public List<FinancialReportListBean> getList() {
        return list;
    }
}

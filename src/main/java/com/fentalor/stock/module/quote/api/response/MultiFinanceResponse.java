/*
 * A public list of MultiassetBean columns, read directly with no getter; it is null until
 * something sets it.
 */
package com.fentalor.stock.module.quote.api.response;

import androidx.annotation.Keep;
import com.fentalor.stock.module.quote.api.bean.MultiassetBean;
import java.util.List;

/**
 * The search page's multi-asset columns.
 */
@Keep
public class MultiFinanceResponse {
    public List<MultiassetBean> multiasset;
}

/*
 * Wraps one list of AssetQuote entries; the getter returns the held list itself, null if nothing
 * set it.
 */
package com.fentalor.stock.module.quote.api.response;

import androidx.annotation.Keep;
import com.fentalor.stock.module.quote.api.bean.AssetQuote;
import java.util.List;

/**
 * Underlyings with derivatives, with their quotes.
 */
@Keep
public class AssetListResponse {
    private List<AssetQuote> list;

    public List<AssetQuote> getList() {
        return list;
    }
}

package com.fentalor.stock.module.quote.api.response;

import androidx.annotation.Keep;
import com.fentalor.stock.module.quote.api.bean.AssetBase;
import com.fentalor.stock.module.quote.api.bean.AssetQuote;

/**
 * An underlying's quote with the derivatives that rise and fall most with it.
 */
@Keep
public class AssetWarrantResponse {
    private AssetQuote asset;
    private AssetBase rise;
    private AssetBase fall;

    public AssetQuote getAsset() {
        return asset;
    }

    public AssetBase getRise() {
        return rise;
    }

    public AssetBase getFall() {
        return fall;
    }
}

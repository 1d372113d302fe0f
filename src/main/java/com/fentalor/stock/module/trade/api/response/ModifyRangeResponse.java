package com.fentalor.stock.module.trade.api.response;

import androidx.annotation.Keep;

/** The quantity of an open order and how far it may be lowered or raised; -1 when unknown. */
@Keep
public class ModifyRangeResponse {
    private long entrustQty;
    private long modifiedLowerQty;
    private long modifiedUpperQty;

    public long getEntrustQty() {
        return entrustQty;
    }

    public void setEntrustQty(long entrustQty) {
        this.entrustQty = entrustQty;
    }

    public long getModifiedLowerQty() {
        return modifiedLowerQty;
    }

    public void setModifiedLowerQty(long modifiedLowerQty) {
        this.modifiedLowerQty = modifiedLowerQty;
    }

    public long getModifiedUpperQty() {
        return modifiedUpperQty;
    }

    public void setModifiedUpperQty(long modifiedUpperQty) {
        this.modifiedUpperQty = modifiedUpperQty;
    }
}

package com.fentalor.stock.module.trade.api.response;

import androidx.annotation.Keep;

/** Whether the derivatives risk notice must be shown before trading. */
@Keep
public class QueryNeedShowTipsResp {
    private boolean showTips;

    public boolean getShowTips() {
        return showTips;
    }

    public void setShowTips(boolean showTips) {
        this.showTips = showTips;
    }
}

package com.fentalor.stock.module.trade.api.response;

import androidx.annotation.Keep;

/** The language statements are issued in (1 simplified Chinese, 2 traditional Chinese, 3 English). */
@Keep
public class EndOrderLanguageResp {
    private int languageStatement;

    public int getLanguageStatement() {
        return languageStatement;
    }

    public void setLanguageStatement(int languageStatement) {
        this.languageStatement = languageStatement;
    }
}

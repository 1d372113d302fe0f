package com.fentalor.stock.module.trade.api.response;

import androidx.annotation.Keep;

/** The language statements are issued in. */
@Keep
public class EndOrderLanguageResp {
    private String languageStatement;

    public String getLanguageStatement() {
        return languageStatement;
    }

    public void setLanguageStatement(String languageStatement) {
        this.languageStatement = languageStatement;
    }
}

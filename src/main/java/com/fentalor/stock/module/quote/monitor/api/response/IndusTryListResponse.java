package com.fentalor.stock.module.quote.monitor.api.response;

import com.fentalor.stock.module.quote.monitor.api.bean.IndustryLang;

/** The industry lists in simplified Chinese (cn), traditional Chinese (tc) and English (en). */
public class IndusTryListResponse {
    private IndustryLang cn;
    private IndustryLang tc;
    private IndustryLang en;

    public IndustryLang getCn() {
        return cn;
    }

    public IndustryLang getTc() {
        return tc;
    }

    public IndustryLang getEn() {
        return en;
    }

    /** Language type as Global.getAppLangType: 1 simplified Chinese, 2 traditional Chinese, 3 English. */
    public IndustryLang getIndustryLangByLangType(int langType) {
        switch (langType) {
            case 1:
                return cn;
            case 3:
                return en;
            default:
                return tc;
        }
    }
}

/*
 * Holds the server's list of currency items; each item carries a code and three names and picks
 * the name to show from the app's language type, falling back to the code.
 */
package com.fentalor.stock.module.trade.api.response;

import androidx.annotation.Keep;
import com.yx.basic.common.Global;
import java.util.List;

/** The currency names the server knows, in each language. */
@Keep
public class CurrencyEnumResp {
    private List<CurrencyItem> list;

    public List<CurrencyItem> getList() {
        return list;
    }

    public void setList(List<CurrencyItem> list) {
        this.list = list;
    }

    /** A currency code and its names. */
    @Keep
    public static class CurrencyItem {
        private String dictKey;
        private String nameGb;
        private String nameBig5;
        private String nameEng;

        public String getDictKey() {
            return dictKey;
        }

        public void setDictKey(String dictKey) {
            this.dictKey = dictKey;
        }

        public String getNameGb() {
            return nameGb;
        }

        public void setNameGb(String nameGb) {
            this.nameGb = nameGb;
        }

        public String getNameBig5() {
            return nameBig5;
        }

        public void setNameBig5(String nameBig5) {
            this.nameBig5 = nameBig5;
        }

        public String getNameEng() {
            return nameEng;
        }

        public void setNameEng(String nameEng) {
            this.nameEng = nameEng;
        }

        /** The name in the app's language. */
        public String getName() {
            int lang = Global.getAppLangType();
            // Language type 3 picks nameEng and 1 picks nameGb; any other value, such as 2, picks
            // nameBig5.
            String name = lang == 3 ? nameEng : lang == 1 ? nameGb : nameBig5;
            // A null name falls back to dictKey, so an item with only a code still shows
            // something; an empty name is returned as it is.
            return name == null ? dictKey : name;
        }
    }
}

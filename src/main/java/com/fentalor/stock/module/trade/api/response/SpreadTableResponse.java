/*
 * Holds a priceBase integer and a list of step tables, each keyed by an int stc code and holding
 * PriceGap ranges. Nothing here sorts the ranges or applies priceBase to them, so any scaling is
 * left to the code that reads the tables.
 */
package com.fentalor.stock.module.trade.api.response;

import androidx.annotation.Keep;
import com.fentalor.stock.module.trade.bean.PriceGap;
import java.util.List;

/** The price step tables; values are scaled by 10^priceBase. */
@Keep
public class SpreadTableResponse {
    private int priceBase;
    private List<SpreadTabe> spreadTabe;

    public int getPriceBase() {
        return priceBase;
    }

    public void setPriceBase(int priceBase) {
        this.priceBase = priceBase;
    }

    public List<SpreadTabe> getSpreadTabe() {
        return spreadTabe;
    }

    public void setSpreadTabe(List<SpreadTabe> spreadTabe) {
        this.spreadTabe = spreadTabe;
    }

    /** One table (stc code) of price ranges and their steps. */
    @Keep
    public static class SpreadTabe {
        private int stc;
        /**
         * Finding the table for a code means a linear scan that compares stc, since no map is
         * built; the ranges are kept in the order they arrived.
         */
        private List<PriceGap> data;

        public int getStc() {
            return stc;
        }

        public void setStc(int stc) {
            this.stc = stc;
        }

        public List<PriceGap> getData() {
            return data;
        }

        public void setData(List<PriceGap> data) {
            this.data = data;
        }
    }
}

package com.fentalor.stock.module.quote.warrant.api.bean;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.List;

/**
 * Where the CBBCs of an underlying are outstanding: bull and bear cells by call price range, the
 * bull and bear shares (percent), the close price and the bull/bear hedge ratio. Prices are scaled
 * by 10^priceBase.
 */
public class OutStandingResponse {
    public List<CellBean> bullCell;
    public List<CellBean> bearCell;
    public double bullRatio;
    public double bearRatio;
    public int priceBase;
    @SerializedName("close")
    public String close_2;
    public String bullAndBearRate;

    /** The cell with the most outstanding, over both sides; null without cells. */
    public CellBean getMaxCellBean() {
        CellBean max = null;
        for (List<CellBean> cells : new List[]{bullCell, bearCell}) {
            if (cells == null) continue;
            for (CellBean cell : cells) {
                if (max == null || cell.outstanding > max.outstanding) max = cell;
            }
        }
        return max;
    }

    /** A call price range prcLower..prcUpper and what is outstanding in it; callPutFlag 4 is bear. */
    public static class CellBean {
        public int callPutFlag;
        public long prcLower;
        public long prcUpper;
        public long outstanding;
        public double ratio;

        public String getPrcLowerStr(int priceBase) {
            return unscale(prcLower, priceBase);
        }

        public String getPrcUpperStr(int priceBase) {
            return unscale(prcUpper, priceBase);
        }

        private static String unscale(long value, int priceBase) {
            return BigDecimal.valueOf(value, priceBase).stripTrailingZeros().toPlainString();
        }
    }
}

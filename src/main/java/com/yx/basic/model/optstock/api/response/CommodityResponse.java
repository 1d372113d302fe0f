/*
 * Holds commodity categories, each with a code, a name, a background image that depends on the
 * skin, and its list of stocks. Category and image fields have only getters, so they are set only
 * when the response is read. Of each stock, only the quote fields price, roc, rorRatio and
 * priceBase can be changed afterwards, through setters. @Keep stops shrinking from renaming or
 * removing these classes, so their field names stay as written.
 */
package com.yx.basic.model.optstock.api.response;

import androidx.annotation.Keep;
import com.yx.basic.utils.SkinUtil;
import java.util.List;

/**
 * Commodity categories and their stocks.
 */
@Keep
public class CommodityResponse {
    /**
     * Stays null when the response has no list, so check it before iterating.
     */
    private List<CommodityCategory> list;

    public List<CommodityCategory> getList() {
        return list;
    }

    @Keep
    public static class CommodityCategory {
        private String code;
        private String name;
        private BgImage bgImage;
        private List<CommodityStock> stocks;

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        public BgImage getBgImage() {
            return bgImage;
        }

        public List<CommodityStock> getStocks() {
            return stocks;
        }
    }

    /**
     * Background image of a category, one for the light and one for the dark skin.
     */
    @Keep
    public static class BgImage {
        private String white;
        private String black;

        public String getWhite() {
            return white;
        }

        public String getBlack() {
            return black;
        }

        /**
         * Returns black only in night mode and only when black is non-empty. For example, night
         * mode with black "" falls back to white, and day mode always returns white, which may
         * itself be null.
         */
        public String getImageUrl() {
            return SkinUtil.isSkinNightMode() && black != null && !black.isEmpty() ? black : white;
        }
    }

    /**
     * A stock of a category; price, roc (change), rorRatio (change %) and priceBase are filled from its quote.
     */
    @Keep
    public static class CommodityStock {
        private String market;
        private String symbol;
        private String showName;
        /**
         * The quote values are boxed Doubles, so an unset value stays null and can be told apart
         * from a real zero. priceBase is an int and reads 0 until it is set.
         */
        private Double price;
        private Double roc;
        private Double rorRatio;
        private int priceBase;

        public String getMarket() {
            return market;
        }

        public String getSymbol() {
            return symbol;
        }

        public String getShowName() {
            return showName;
        }

        public Double getPrice() {
            return price;
        }

        public void setPrice(Double price) {
            this.price = price;
        }

        public Double getRoc() {
            return roc;
        }

        public void setRoc(Double roc) {
            this.roc = roc;
        }

        public Double getRorRatio() {
            return rorRatio;
        }

        public void setRorRatio(Double rorRatio) {
            this.rorRatio = rorRatio;
        }

        public int getPriceBase() {
            return priceBase;
        }

        public void setPriceBase(int priceBase) {
            this.priceBase = priceBase;
        }
    }
}

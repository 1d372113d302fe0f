package com.yx.basic.model.http.api.option.request;

import androidx.annotation.Keep;
import java.util.List;

/**
 * Profit and loss curves asked for an option: one request bean, or several.
 */
@Keep
public class OptionProfitLossRequest {
    private RequestBean requestBean;
    private List<RequestBean> requestBeans;

    public void setRequestBean(RequestBean requestBean) {
        this.requestBean = requestBean;
    }

    public void setRequestBeans(List<RequestBean> requestBeans) {
        this.requestBeans = requestBeans;
    }

    /**
     * One position: the option (market, code), price type, trading type (0 buy, 1 sell) and whether the stock is held with it.
     */
    @Keep
    public static class RequestBean {
        private String market;
        private String code;
        private int priceType;
        private int tradingType;
        private boolean overlayStock;

        public void setMarket(String market) {
            this.market = market;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public void setPriceType(int priceType) {
            this.priceType = priceType;
        }

        public void setTradingType(int tradingType) {
            this.tradingType = tradingType;
        }

        public void setOverlayStock(boolean overlayStock) {
            this.overlayStock = overlayStock;
        }
    }
}

/*
 * Holds the calculator's result: a fixed-point theoretical price plus delta, gamma, vega, theta
 * and rho.
 */
package com.yx.basic.model.http.api.option.response;

import androidx.annotation.Keep;

/**
 * An option's theoretical price (four implied decimals) and its greeks.
 */
@Keep
public class OptionCalculatorResp {
    /**
     * These are boxed types, so any value the response omits reads as null rather than 0. Unbox
     * only after a null check; for example, divide theoretical_price by 10000 to get the price.
     */
    private Long theoretical_price;
    private Double delta;
    private Double gamma;
    private Double vega;
    private Double theta;
    private Double rho;

    public Long getTheoretical_price() {
        return theoretical_price;
    }

    public Double getDelta() {
        return delta;
    }

    public Double getGamma() {
        return gamma;
    }

    public Double getVega() {
        return vega;
    }

    public Double getTheta() {
        return theta;
    }

    public Double getRho() {
        return rho;
    }
}

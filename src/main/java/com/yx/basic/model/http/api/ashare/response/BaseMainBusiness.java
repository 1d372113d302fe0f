package com.yx.basic.model.http.api.ashare.response;

import androidx.annotation.Keep;

/**
 * A line of a company's main business (by product or by area): its income and share of the total, in percent.
 */
@Keep
public class BaseMainBusiness {
    private String majorBusiness;
    private double businessIncome;
    private float proportion;

    public String getMajorBusiness() {
        return majorBusiness;
    }

    public void setMajorBusiness(String majorBusiness) {
        this.majorBusiness = majorBusiness;
    }

    public double getBusinessIncome() {
        return businessIncome;
    }

    public void setBusinessIncome(double businessIncome) {
        this.businessIncome = businessIncome;
    }

    public float getProportion() {
        return proportion;
    }

    public void setProportion(float proportion) {
        this.proportion = proportion;
    }
}

/*
 * Gson sets each double from the JSON key in its annotation, and a key the JSON leaves out keeps
 * its field at 0, so a missing figure reads as zero flow. The getters only return the stored
 * values.
 */
package com.yx.quote.domainmodel.model.quote.data;

import com.google.gson.annotations.SerializedName;

/** Money flow of the day: in, out and net by big (b), medium (m) and small (s) orders. */
public class CapFlowData {
    @SerializedName("in")
    private double in;
    @SerializedName("out")
    private double out;
    /**
     * Read as sent, not worked out from in and out here.
     */
    @SerializedName("netin")
    private double netin;
    @SerializedName("bin")
    private double bin;
    @SerializedName("bout")
    private double bout;
    @SerializedName("min")
    private double min;
    @SerializedName("mout")
    private double mout;
    @SerializedName("sin")
    private double sin;
    @SerializedName("sout")
    private double sout;

    public double getIn() {
        return in;
    }

    public double getOut() {
        return out;
    }

    public double getNetin() {
        return netin;
    }

    public double getBin() {
        return bin;
    }

    public double getBout() {
        return bout;
    }

    public double getMin() {
        return min;
    }

    public double getMout() {
        return mout;
    }

    public double getSin() {
        return sin;
    }

    public double getSout() {
        return sout;
    }
}

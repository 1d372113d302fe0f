/*
 * Identifies a security by market and code; equals, hashCode and toString all work on the joined
 * id, ignoring case, so instances serve as map keys.
 */
package com.yx.quote.domainmodel.model.secu;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

/** A security's market and code; its id is the two joined, e.g. "hk00700". */
public class SecuID {
    @SerializedName("market")
    protected String market;
    @SerializedName(value = "code", alternate = {"symbol"})
    protected String code;

    public SecuID() {
    }

    public SecuID(String market, String code) {
        this.market = market;
        this.code = code;
    }

    /**
     * Reads market first and then code, so whatever writes the parcel must write them in that
     * order.
     */
    protected SecuID(Parcel in) {
        market = in.readString();
        code = in.readString();
    }

    /**
     * A null part counts as empty: buildId("hk", null) gives "hk".
     */
    public static String buildId(String market, String code) {
        return (market == null ? "" : market) + (code == null ? "" : code);
    }

    public String getMarket() {
        return market;
    }

    public String getCode() {
        return code;
    }

    public String getId() {
        return buildId(market, code);
    }

    @Override
    public boolean equals(Object o) {
        // Only the joined string is compared, so ("hk0", "0700") equals ("hk", "00700").
        return o instanceof SecuID && getId().equalsIgnoreCase(((SecuID) o).getId());
    }

    @Override
    public int hashCode() {
        // Lower-casing here matches the case-insensitive equals, so "HK00700" and "hk00700" hash
        // alike.
        return getId().toLowerCase().hashCode();
    }

    @Override
    public String toString() {
        return getId();
    }
}

package com.yx.quote.domainmodel.model.constant;

/** Codes of the rank lists that hold a plate's or an ETF category's members. */
public class ConstCode {
    public static String getConceptStocksCode(String conceptCode) {
        return "CONCEPT_" + conceptCode;
    }

    public static String getEtfStocksCode(String etfCode) {
        return "ETF_" + etfCode;
    }

    /** The second-level categories under a first-level ETF category. */
    public static String getEtfSecondCode(String firstCode) {
        return "ETFSECOND_" + firstCode;
    }

    /** The ETFs of a first-level category. */
    public static String getEtfFirstConsCode(String firstCode) {
        return "ETFFIRSTCONS_" + firstCode;
    }

    /** The ETFs of a second-level category. */
    public static String getEtfSecondConsCode(String secondCode) {
        return "ETFSECONDCONS_" + secondCode;
    }
}

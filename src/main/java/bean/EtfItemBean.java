/*
 * Holds one ETF entry of the ETF list together with the category it sits under. The ETF's own name
 * and code are not stored but read through its quote each time they are asked for.
 */
package bean;

import com.yx.quote.domainmodel.model.quote.QuoteInfo;

/** An ETF category's second-level entry of the ETF list: its name and code, under its category. */
public class EtfItemBean {
    private final String etfCategoryName;
    private final String etfCategoryCode;
    /**
     * May be null; getEtfName and getEtfCode guard against that, while getQuoteInfo returns it as
     * it is.
     */
    private final QuoteInfo quoteInfo;

    public EtfItemBean(String etfCategoryName, String etfCategoryCode, QuoteInfo quoteInfo) {
        this.etfCategoryName = etfCategoryName;
        this.etfCategoryCode = etfCategoryCode;
        this.quoteInfo = quoteInfo;
    }

    public String getEtfCategoryName() {
        return etfCategoryName;
    }

    public String getEtfCategoryCode() {
        return etfCategoryCode;
    }

    /**
     * Gives an empty name when the quote or its stock is missing, so such a row reads blank
     * instead of failing; getEtfCode does the same.
     */
    public String getEtfName() {
        return quoteInfo == null || quoteInfo.getStock() == null ? "" : quoteInfo.getStock().getName();
    }

    public String getEtfCode() {
        return quoteInfo == null || quoteInfo.getStock() == null ? "" : quoteInfo.getStock().getCode();
    }

    public QuoteInfo getQuoteInfo() {
        return quoteInfo;
    }
}

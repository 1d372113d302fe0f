package weburl;

import com.yx.basic.common.HttpDomainPath;

/** Web pages about a stock, on the H5 domain. */
public final class StockWebUrlUtil {
    private StockWebUrlUtil() {
    }

    /** The IPO's introduction page. */
    public static String buildIpoUrl(String market, String ipoId, String stockCode) {
        return HttpDomainPath.buildWebUrl(String.format("/acct/ecm/index.html#/ipo-info?exchangeType=%s&ipoId=%s&stockCode=%s", market, ipoId, stockCode));
    }

    /** The company's published data (profile and filings). */
    public static String buildCompanyUrl(String market, String code) {
        return HttpDomainPath.buildWebUrl(String.format("/quote/company/index.html#/profile?market=%s&code=%s", market, code));
    }
}

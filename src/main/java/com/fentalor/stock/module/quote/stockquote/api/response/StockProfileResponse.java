package com.fentalor.stock.module.quote.stockquote.api.response;

import java.util.List;

/**
 * A company's profile (names, chairman, listing date, industry and its plate's change) and its top
 * ten shareholders.
 */
public class StockProfileResponse {
    private ProfileBean profile;
    private List<TopTenShareholdersBean> topTenShareholders;

    public ProfileBean getProfile() { return profile; }

    public List<TopTenShareholdersBean> getTopTenShareholders() { return topTenShareholders; }

    public static class ProfileBean {
        private String companyName;
        private String companyEngName;
        private String companyChairman;
        private String companyBrief;
        private String launchDate;
        private String industryName;
        /** Code of the industry plate (a stock of the same market). */
        private String platCode;
        /** The plate's change rate, in hundredths of a percent. */
        private double chg;
        private boolean subNew;

        public String getCompanyName() { return companyName; }

        public String getCompanyEngName() { return companyEngName; }

        public String getCompanyChairman() { return companyChairman; }

        public String getCompanyBrief() { return companyBrief; }

        public String getLaunchDate() { return launchDate; }

        public String getIndustryName() { return industryName; }

        public String getPlatCode() { return platCode; }

        public double getChg() { return chg; }

        /** Whether the stock is newly listed. */
        public boolean isSubNew() { return subNew; }
    }

    public static class TopTenShareholdersBean {
        private String investor;
        private double ownershipNumber;
        private double proportion;
        private double ownershipChange;
        private String holdTyeDesc;

        public String getInvestor() { return investor; }

        public double getOwnershipNumber() { return ownershipNumber; }

        public double getProportion() { return proportion; }

        public double getOwnershipChange() { return ownershipChange; }

        public String getHoldTyeDesc() { return holdTyeDesc; }
    }
}

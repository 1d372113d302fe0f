/*
 * Models the A-share profile payload as plain fields with getters only: one ProfileBean, a concept
 * list, two main-business lists and one HolderBean. No field has an initializer or setter, so any
 * object or list the payload omits comes back null from its getter, and primitive double fields
 * read 0.
 */
package com.yx.basic.model.http.api.ashare.response;

import androidx.annotation.Keep;
import java.util.List;

/**
 * An A-share company's profile, concepts, main business, and shareholders.
 */
@Keep
public class AshareProfileResponse {
    private ProfileBean profile;
    private List<ConceptionBean> conception;
    /**
     * These are two lists of the same row type, one for each split of the main business (by
     * product or by area, as BaseMainBusiness describes). Each row carries a name, an income and a
     * proportion in percent.
     */
    private List<MainBusinessBean> maincompbus;
    private List<MainBusinessBean> maincomparea;
    private HolderBean holder;

    public ProfileBean getProfile() {
        return profile;
    }

    public List<ConceptionBean> getConception() {
        return conception;
    }

    public List<MainBusinessBean> getMaincompbus() {
        return maincompbus;
    }

    public List<MainBusinessBean> getMaincomparea() {
        return maincomparea;
    }

    public HolderBean getHolder() {
        return holder;
    }

    @Keep
    public static class ProfileBean {
        /**
         * Dates such as listedDate stay strings, exactly as received.
         */
        private String compName;
        private String compBrief;
        private String chairman;
        private String listedDate;
        private String industryCode;
        private String industryName;
        /**
         * This is a primitive double, so a missing value cannot be told apart from a change of 0.
         */
        private double industryPctchng;
        private String platCode;

        public String getCompName() {
            return compName;
        }

        public String getCompBrief() {
            return compBrief;
        }

        public String getChairman() {
            return chairman;
        }

        public String getListedDate() {
            return listedDate;
        }

        public String getIndustryCode() {
            return industryCode;
        }

        public String getIndustryName() {
            return industryName;
        }

        public double getIndustryPctchng() {
            return industryPctchng;
        }

        public String getPlatCode() {
            return platCode;
        }
    }

    @Keep
    public static class ConceptionBean {
        private String conceptionCode;
        private String conceptionName;
        private double conceptionPctchng;
        private String platCode;

        public String getConceptionCode() {
            return conceptionCode;
        }

        public String getConceptionName() {
            return conceptionName;
        }

        public double getConceptionPctchng() {
            return conceptionPctchng;
        }

        public String getPlatCode() {
            return platCode;
        }
    }

    /**
     * Adds no members; every field and setter comes from BaseMainBusiness.
     */
    @Keep
    public static class MainBusinessBean extends BaseMainBusiness {
    }

    /**
     * Every numeric shareholder figure is a double, including counts such as holderNum and
     * pledgeNum. Only the top holder's name is a string.
     */
    @Keep
    public static class HolderBean {
        /**
         * Like every numeric field here, it reads 0.0 when the payload omits it.
         */
        private double holderNum;
        private double holdingEach;
        private String topShareHolderName;
        private double topShareHoldingRate;
        private double pledgeNum;
        private double shareHoldingRate;
        private double floatHoldingRate;
        private double organHoldingRate;

        public double getHolderNum() {
            return holderNum;
        }

        public double getHoldingEach() {
            return holdingEach;
        }

        public String getTopShareHolderName() {
            return topShareHolderName;
        }

        public double getTopShareHoldingRate() {
            return topShareHoldingRate;
        }

        public double getPledgeNum() {
            return pledgeNum;
        }

        public double getShareHoldingRate() {
            return shareHoldingRate;
        }

        public double getFloatHoldingRate() {
            return floatHoldingRate;
        }

        public double getOrganHoldingRate() {
            return organHoldingRate;
        }
    }
}

package com.fentalor.stock.utils;

import com.fentalor.stock.module.config.bean.OrganizationInfoResponseV2;

/** The broker organization's identity as the app shows it, from the kept organization info. */
public final class OrganizationInfoUtil {

    /** A read-only view of the organization info. */
    public static final class Info {
        private final OrganizationInfoResponseV2 response;

        Info(OrganizationInfoResponseV2 response) {
            this.response = response;
        }

        /** The organization's app name (its short name); empty when not known. */
        public String appName() {
            String name = response == null ? null : response.getShortName();
            return name == null ? "" : name;
        }
    }

    private OrganizationInfoUtil() {
    }

    public static Info getInfo() {
        return new Info(ConfigRepository.getOrganizationInfo());
    }
}

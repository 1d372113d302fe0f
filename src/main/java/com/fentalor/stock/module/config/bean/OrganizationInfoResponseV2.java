package com.fentalor.stock.module.config.bean;

import androidx.annotation.Keep;

import com.yx.basic.common.Global;

import java.util.List;

/**
 * The broker's organization info: names, contacts, service links and texts; the texts that
 * differ by language come in simplified Chinese, traditional Chinese and English.
 */
@Keep
public class OrganizationInfoResponseV2 {
    private String shortName;
    private String enFullName;
    private String centerNo;
    private boolean hs3Counter;
    private String onlineServiceUrl;
    private String imUserKey;
    private String csEmail;
    private String csTel;
    private List<String> csTelArr;
    private String officialSite;
    private String shareLink;
    private String copyright;
    private String desc;
    private String introduction;
    private String aboutNameCn;
    private String aboutNameHk;
    private String aboutNameEn;
    private String versionPrefixCn;
    private String versionPrefixHk;
    private String versionPrefixEn;
    private String modifyAccPasswordHintCn;
    private String modifyAccPasswordHintHk;
    private String modifyAccPasswordHintEn;

    /** The text for the app's language (1 simplified, 3 English, else traditional Chinese). */
    private static String forLang(String cn, String hk, String en) {
        switch (Global.getAppLangType()) {
            case 1:
                return cn;
            case 3:
                return en;
            default:
                return hk;
        }
    }

    public String getShortName() {
        return shortName;
    }

    public String getEnFullName() {
        return enFullName;
    }

    public String getCenterNo() {
        return centerNo;
    }

    /** Whether the broker's trade counter is the HS3 one. */
    public boolean isHs3Counter() {
        return hs3Counter;
    }

    public String getOnlineServiceUrl() {
        return onlineServiceUrl;
    }

    public String getImUserKey() {
        return imUserKey;
    }

    public String getCsEmail() {
        return csEmail;
    }

    public String getCsTel() {
        return csTel;
    }

    public List<String> getCsTelArr() {
        return csTelArr;
    }

    public String getOfficialSite() {
        return officialSite;
    }

    public String getShareLink() {
        return shareLink;
    }

    public String getCopyright() {
        return copyright;
    }

    public String getDesc() {
        return desc;
    }

    public String getIntroduction() {
        return introduction;
    }

    public String getAboutNameForLang() {
        return forLang(aboutNameCn, aboutNameHk, aboutNameEn);
    }

    public String getVersionPrefixForLang() {
        return forLang(versionPrefixCn, versionPrefixHk, versionPrefixEn);
    }

    /** The rule the fund account password must follow, shown as the input hint. */
    public String modifyAccPasswordHint() {
        return forLang(modifyAccPasswordHintCn, modifyAccPasswordHintHk, modifyAccPasswordHintEn);
    }
}

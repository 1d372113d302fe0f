/*
 * Maps each organization to a numeric app type. The constructor stores one int per constant, and
 * getAppType reads it back. getEntries returns a Kotlin entries list that is built once from
 * values(). The numbers have gaps and are not unique, so any lookup by app type must allow for
 * missing values and for a value that two constants share.
 */
package com.yx.basic;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum Organization {
    HAITRADE(999),
    HAITRADE_VA(998),
    /**
     * Shares 998 with HAITRADE_VA, so the app type alone cannot tell the two apart; a scan of the
     * entries in declaration order reaches HAITRADE_VA first.
     */
    TRAINING(998),
    RUIFENG(23),
    TUANJIE(24),
    QIHENG(25),
    FUCHANG(26),
    ROOFER(27),
    HENGHUA(28),
    FUCE(29),
    BETA(30),
    GANGGUTONG(31),
    MEIFENG(32),
    RUISEN(33),
    CAITONG(34),
    FUHUI(35),
    YUENMETA(36),
    HUAYING(37),
    HONGYE(38),
    SHIFU(39),
    KAIYIN(40),
    ZHONGLIANG(41),
    HUISHENG(42),
    YUANYU(43),
    GONGYIN(45),
    WEILAI(46),
    WANJI(47),
    HUAYI(48),
    YAJING(50),
    FUGUO(51),
    YINGKONG(52),
    BAIHUI(53),
    JIAMO(54),
    BEIFANG(55),
    HUAXIN(56),
    SHIDE(57),
    ZHONGHENG(58),
    YUESHANG(59),
    QINGKE(60),
    CHUANGSHENG(61),
    SHANZHENG(62),
    FAZHAN(63),
    TONGZHOU(64),
    DAOKOU(66),
    DASHENG(67),
    FUCHANG_HS(68),
    XINCHENG(69),
    DIYISHANGHAI(70),
    HONGYU(72),
    XIESHI(73),
    ZHONGYUAN(74),
    ZHONGYANG(75),
    JIAFUDA(76),
    FUQIAOXIN(77),
    KUNPENG(78),
    ZHONGCE(80),
    DAOXIN(81),
    HAIZE(82),
    XINFU(83),
    XINIU(84),
    ZHONGHUI(85),
    HUAFU(86),
    ZHESHANG(87),
    JINLIFENG(88),
    ZGSZ(89),
    XINHUO(90),
    FUQIANG(91),
    XINJIA(92),
    XINQUE(93),
    DIGUO(94),
    TIANZE(95),
    YAOJIA(96),
    DAXIANG(97),
    GAOGE(98),
    QINGSHI(99)
    ;


    private final int appType;

    Organization(int appType) {
        this.appType = appType;
    }

    /**
     * Built once when the class initializes. values() copies the array on every call, and this
     * shared list avoids making that copy for each lookup.
     */
    private static final EnumEntries<Organization> ENTRIES = EnumEntriesKt.<Organization>enumEntries(Organization.values());

    public final int getAppType() {
        return appType;
    }

    /**
     * Returns the same list on every call, in declaration order.
     */
    public static EnumEntries<Organization> getEntries() {
        return ENTRIES;
    }
}

package com.fentalor.stock.bean.market;

/** The IPO centre row of the HK market page. */
public class IpoCenterItem {
}

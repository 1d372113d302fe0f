package com.fentalor.stock.utils;

/** Resource access from the top Activity: the short name some screens use for ResourceUtil. */
public abstract class ResUtil extends ResourceUtil {
}

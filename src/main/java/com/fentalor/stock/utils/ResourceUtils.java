package com.fentalor.stock.utils;

/** Resource access from the top Activity: another name screens use for ResourceUtil. */
public abstract class ResourceUtils extends ResourceUtil {
}

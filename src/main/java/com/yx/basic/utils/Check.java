/*
 * Null-safe checks for texts, collections, maps and arrays. In every isEmpty, null counts as
 * empty, and each isNotEmpty is its exact negation.
 */
package com.yx.basic.utils;

import java.util.Collection;
import java.util.Map;
import java.util.Objects;

/**
 * Null-safe emptiness and equality checks.
 */
public final class Check {

    private Check() {
    }

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> m) {
        return m == null || m.isEmpty();
    }

    public static boolean isEmpty(Object[] a) {
        return a == null || a.length == 0;
    }

    public static boolean isNotEmpty(CharSequence s) {
        return !isEmpty(s);
    }

    public static boolean isNotEmpty(Collection<?> c) {
        return !isEmpty(c);
    }

    public static boolean isNotEmpty(Map<?, ?> m) {
        return !isEmpty(m);
    }

    public static boolean isNotEmpty(Object[] a) {
        return !isEmpty(a);
    }

    /**
     * Objects.equals: two nulls are equal; a null and a non-null are not.
     */
    public static boolean isEquals(Object a, Object b) {
        return Objects.equals(a, b);
    }
}

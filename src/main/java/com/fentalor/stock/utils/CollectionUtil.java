/*
 * Static list operations driven by java.util.function callbacks. filter and map each build a new
 * ArrayList, find stops at the first match, forEach only runs the action, and mapList hands its
 * work to map.
 */
package com.fentalor.stock.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

/** List helpers that treat a null list as empty. */
public final class CollectionUtil {
    private CollectionUtil() {
    }

    /**
     * Keeps the matching items in their original order. A null list gives an empty, mutable list,
     * and the predicate is never called.
     */
    public static <T> List<T> filter(List<T> list, Predicate<T> predicate) {
        List<T> result = new ArrayList<>();
        if (list != null) {
            for (T item : list) {
                if (predicate.test(item)) {
                    result.add(item);
                }
            }
        }
        return result;
    }

    /** The first item that matches, or null. */
    public static <T> T find(List<T> list, Predicate<T> predicate) {
        if (list != null) {
            for (T item : list) {
                if (predicate.test(item)) {
                    return item;
                }
            }
        }
        // Also reached when a null item matches, so a null result can mean either no match or a
        // matching null element.
        return null;
    }

    public static <T> void forEach(List<T> list, Consumer<T> action) {
        if (list != null) {
            for (T item : list) {
                action.accept(item);
            }
        }
    }

    /**
     * The result holds one element per input item, in input order; a null list gives an empty list
     * without calling mapper.
     */
    public static <T, R> ArrayList<R> map(List<T> list, Function<T, R> mapper) {
        ArrayList<R> result = new ArrayList<>();
        if (list != null) {
            for (T item : list) {
                result.add(mapper.apply(item));
            }
        }
        return result;
    }

    public static <T, R> ArrayList<R> mapList(List<T> list, Function<T, R> mapper) {
        return map(list, mapper);
    }
}

/*
 * A predicate over any object; matches tells whether an object passes.
 */
package com.fentalor.stock.utils;

public interface ObjectFilter {
    boolean matches(Object o);
}

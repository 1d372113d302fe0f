/*
 * Declares an empty abstract type with no members or behavior.
 */
package com.fentalor.stock.views.svscroll;

public abstract class ScrollBase {
}

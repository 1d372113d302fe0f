/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.fentalor.stock.views;

public abstract class AbstractPlaceholder {
}

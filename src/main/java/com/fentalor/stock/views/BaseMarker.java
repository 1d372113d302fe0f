/*
 * Declares an abstract class whose body is empty, with no members.
 */
package com.fentalor.stock.views;

public abstract class BaseMarker {
}

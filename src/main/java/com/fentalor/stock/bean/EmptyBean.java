/*
 * Final class with no fields or methods; it cannot be subclassed.
 */
package com.fentalor.stock.bean;

public final class EmptyBean {
}

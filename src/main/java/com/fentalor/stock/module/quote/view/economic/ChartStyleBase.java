/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.fentalor.stock.module.quote.view.economic;

public abstract class ChartStyleBase {
}

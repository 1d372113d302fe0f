/*
 * Declares no members; being abstract, it can only serve as a supertype.
 */
package com.fentalor.stock.cryptos;

public abstract class KLineCursorHelper {
}

package com.fentalor.stock.cryptos;

/**
 * A market's K-line info panel; PankouUpdater takes it to know whose rows it fills.
 */
public interface IKInfoStrategy {
}

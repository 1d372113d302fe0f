package com.fentalor.stock.cryptos;

/**
 * Keys of the K-line info rows shown for the selected candle; the CRYPTOS_* keys are the crypto
 * panel's rows for the same values.
 */
public interface IKInfoKey {
    int OPEN = 1;
    int CLOSE = 2;
    int HIGH = 3;
    int LOW = 4;
    int CHANGE = 5;
    int CHANGE_RATE = 6;
    int VOL_TRADE = 7;
    int SUM_TRADE = 8;
    int POST_AMOUNT = 9;
    int POST_VOLUME = 10;
    int CRYPTOS_OPEN = 11;
    int CRYPTOS_HIGH = 12;
    int CRYPTOS_LOW = 13;
    int CRYPTOS_VOLUME = 14;
    int CRYPTOS_AMOUNT = 15;
}

/*
 * Collects distinct "code:name" strings under the instance lock. An empty code is ignored, an
 * empty name becomes "undefined", and the whole set is emptied once an add brings it to 30
 * entries, so at most 29 remain after add returns.
 */
package com.fentalor.stock.utils;

import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

public class PendingPairBuffer {

    private Set pairs = new HashSet();

    public synchronized void add(String stockCode, String stockName) {
        if (TextUtils.isEmpty(stockCode)) {
            return;
        }
        if (TextUtils.isEmpty(stockName)) {
            pairs.add(stockCode + ":" + "undefined");
        } else {
            pairs.add(stockCode + ":" + stockName);
        }

        if (pairs.size() >= 30) {
            clear();
        }
    }

    public synchronized void clear() {
        if (pairs.isEmpty()) {
            return;
        }
        pairs.clear();
    }
}

package com.fentalor.stock.cryptos;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.fentalor.stock.module.quote.stockquote.land.StockQuoteLandActivity;

/** The landscape chart of a crypto coin, opened with the coin's detail extras (a one-entry stock list). */
public class StockDetailLandActivity extends StockQuoteLandActivity {

    public static void startActivity(Context context, Bundle bundle, boolean quotePort, boolean openDraw) {
        Intent intent = new Intent(context, StockDetailLandActivity.class);
        intent.putExtras(bundle);
        intent.putExtra("KEY_QUOTE_PORT", quotePort);
        intent.putExtra("key_open_draw", openDraw);
        context.startActivity(intent);
    }
}

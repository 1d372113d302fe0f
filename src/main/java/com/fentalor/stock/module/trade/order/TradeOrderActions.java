/*
 * Declares what a trade order screen offers: selecting a stock and refreshing that selection,
 * submitting, modifying and entrust-submitting orders, formatting a stock code, computing
 * quantities, showing or closing dialogs and clearing input. The modify and entrust calls take a
 * YXDialog together with the request.
 */
package com.fentalor.stock.module.trade.order;

import com.fentalor.stock.module.trade.api.request.EntrustOrderRequest;
import com.fentalor.stock.module.trade.api.request.ModifyConditionOrderRequest;
import com.fentalor.stock.module.trade.api.request.ModifyOrderRequest;
import com.fentalor.stock.views.dialog.YXDialog;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;

public interface TradeOrderActions {

    void onStockSelected(Stock stock);

    void updateStockSelection(Stock stock, boolean refreshQuote);

    void submitOrder(Stock security, String transId, long orderId, double amount, boolean isSingle);

    void modifyOrder(long accountId, Stock security, ModifyOrderRequest modifyRequest, YXDialog localDialog);

    void modifyConditionOrder(long accountId, Stock security, ModifyConditionOrderRequest modifyRequest, YXDialog localDialog);

    void submitEntrustOrder(String transId, long orderId, EntrustOrderRequest entrustRequest, YXDialog localDialog);

    String formatStockCode(Stock security);

    /**
     * The length and meaning of the returned array are fixed by the implementer.
     */
    double[] calculateQuantities(double amount, int conditionType, String userName, Stock security);

    void showConfirmDialog(String message, String description, Stock stock, QuoteInfo quoteInfo);

    void dismissDialog();

    void clearInput();

    String buildHintText(int hour, String userName);
}

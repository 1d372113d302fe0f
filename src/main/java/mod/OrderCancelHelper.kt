/*
 * Cancels four kinds of orders: a batch of ids, a condition order, an order on a given market, and
 * a smart order. Each cancel function sends its TradeLoader request through WithLoading(activity)
 * and subscribes its own ResponseObserver subclass. On success, the observer shows a toast, asks
 * the activity to refresh its orders if it is a TradeOrderHost, and then runs the caller's
 * callback. On response code 100058 it opens the trade password dialog with a retry callback,
 * which calls the same cancel function again with the same arguments. Any other failure shows the
 * response message.
 */
package mod

import android.app.Activity
import com.fentalor.stock.R
import com.fentalor.stock.module.trade.api.TradeLoader
import com.fentalor.stock.module.trade.order.TradeOrderHost
import com.fentalor.stock.utils.UserUtil
import com.fentalor.stock.utils.tip.Tip
import com.yx.basic.common.rx.WithLoading
import com.yx.basic.model.http.engine.base.BaseResponse
import observer.ResponseObserver

/**
 * Holds no state. All entry points live on the companion object CancelApi, which Kotlin callers
 * reach as OrderCancelHelper.cancelX.
 */
abstract class OrderCancelHelper {
    companion object CancelApi {
        @JvmStatic
        fun cancelOrderBatch(activity: Activity, cancelId: Long,
                                    orderIds: List<String>, callback: () -> Unit) {
            // All ids go out in one request, so a single response decides the toast, refresh and
            // callback for the whole list.
            TradeLoader.get().orderBatchCancel(orderIds)
                .compose(WithLoading(activity))
                .subscribe(BatchCancelSubscriber(activity,callback,cancelId,orderIds))
        }

        /**
         * Keeps the activity and the original arguments until the response arrives, because the
         * authentication branch needs them to build a retry.
         */
        class BatchCancelSubscriber(val activity: Activity, val callback: () -> Unit,
                                    val cancelId: Long, val orderIds: List<String>): ResponseObserver<BaseResponse<*>>() {
            override fun onNext(response: BaseResponse<*>) {
                // The base ResponseObserver handling runs on every response before this class
                // branches on the result.
                super.onNext(response)
                if (response.isSuccess) {
                    Tip.showCopiedToast(R.string.revoke_success)
                    // Only activities that implement TradeOrderHost get a refresh. Any other
                    // caller relies on the callback alone.
                    if (activity is TradeOrderHost) activity.refreshOrders()
                    callback.invoke()
                } else if (response.code == 100058) {
                    // Trade authentication required; the cancel is retried once it succeeds
                    UserUtil.showTradePasswordDialog(activity, BatchCancelRetryCallback(activity,cancelId,orderIds,callback))
                } else {
                    Tip.showErrorToast(response.msg)
                }
            }

            /**
             * Each successful trade login goes back through cancelOrderBatch. This creates a fresh
             * loading indicator and subscriber, so another 100058 reply opens the dialog again.
             */
            class BatchCancelRetryCallback(val activity: Activity, val cancelId: Long, val orderIds: List<String>, val callback: () -> Unit): UserUtil.TradePwdCallback {
                override fun onTradeLoginSuccess() {
                    OrderCancelHelper.cancelOrderBatch(activity,cancelId,orderIds,callback)
                }
            }
        }

        fun cancelConditionOrder2(activity: Activity, cancelId: Long, orderId: String, callback: () -> Unit) {
            // The request carries only the order id, with no market.
            TradeLoader.get().cancelConditionOrder(orderId)
                .compose(WithLoading(activity))
                .subscribe(ConditionOrderCancelSubscriber(activity,callback,cancelId,orderId))
        }

        class ConditionOrderCancelSubscriber(val activity: Activity, val callback: () -> Unit,
                                             val cancelId: Long, val orderId: String) : ResponseObserver<BaseResponse<*>>() {
            override fun onNext(response: BaseResponse<*>) {
                super.onNext(response)
                if (response.isSuccess) {
                    Tip.showCopiedToast(R.string.revoke_success)
                    if (activity is TradeOrderHost) activity.refreshOrders()
                    callback.invoke()
                } else if (response.code == 100058) {
                    // This follows the same authentication-and-retry path as the batch cancel, but
                    // the retry goes to cancelConditionOrder2.
                    UserUtil.showTradePasswordDialog(activity, ConditionOrderRetryCallback(activity,cancelId,orderId,callback))
                } else {
                    Tip.showErrorToast(response.msg)
                }
            }

            class ConditionOrderRetryCallback(val activity: Activity, val cancelId: Long, val orderId: String, val callback: () -> Unit): UserUtil.TradePwdCallback {
                override fun onTradeLoginSuccess() {
                    // The retry reuses the same orderId and callback, so the caller's callback
                    // runs only once a later attempt succeeds.
                    OrderCancelHelper.cancelConditionOrder2(activity,cancelId,orderId,callback)
                }
            }
        }

        @JvmStatic
        fun cancelOrder2(activity: Activity, cancelId: Long, market: String,
                              orderId: String, callback: () -> Unit) {
            // The market and order id are sent together, and both are kept so that a retry resends
            // the same pair.
            TradeLoader.get().cancelOrder(market, orderId)
                .compose(WithLoading(activity))
                .subscribe(MarketOrderCancelSubscriber(activity,callback,cancelId,market,orderId))
        }

        class MarketOrderCancelSubscriber(val activity: Activity, val callback: () -> Unit,
                                          val cancelId: Long, val market: String, val orderId: String): ResponseObserver<BaseResponse<*>>() {
            override fun onNext(response: BaseResponse<*>) {
                super.onNext(response)
                if (response.isSuccess) {
                    Tip.showCopiedToast(R.string.revoke_success)
                    if (activity is TradeOrderHost) activity.refreshOrders()
                    callback.invoke()
                } else if (response.code == 100058) {
                    // The retry callback captures the market as well as the order id, since
                    // cancelOrder2 needs both.
                    UserUtil.showTradePasswordDialog(activity, MarketOrderRetryCallback(activity,cancelId,market,orderId,callback))
                } else {
                    Tip.showErrorToast(response.msg)
                }
            }

            class MarketOrderRetryCallback(val activity: Activity, val cancelId: Long, val market: String, val orderId: String, val callback: () -> Unit): UserUtil.TradePwdCallback {
                override fun onTradeLoginSuccess() {
                    // This re-enters through the @JvmStatic entry point, so the retry path matches
                    // a fresh call made from Java or Kotlin.
                    OrderCancelHelper.cancelOrder2(activity,cancelId,market,orderId,callback)
                }
            }
        }

        fun cancelSmartOrder2(activity: Activity, cancelId: Long, orderId: String, callback: () -> Unit) {
            // The smart-order cancel takes only the order id, like the condition-order cancel.
            TradeLoader.get().cancelSmartOrder(orderId)
                .compose(WithLoading(activity))
                .subscribe(SmartOrderCancelSubscriber(activity,callback,cancelId,orderId))
        }

        class SmartOrderCancelSubscriber(val activity: Activity, val callback: () -> Unit,
                                         val cancelId: Long, val orderId: String): ResponseObserver<BaseResponse<*>>() {
            override fun onNext(response: BaseResponse<*>) {
                super.onNext(response)
                if (response.isSuccess) {
                    Tip.showCopiedToast(R.string.revoke_success)
                    if (activity is TradeOrderHost) activity.refreshOrders()
                    callback.invoke()
                } else if (response.code == 100058) {
                    // A response code of 100058 opens the password dialog, whose retry goes back
                    // to cancelSmartOrder2.
                    UserUtil.showTradePasswordDialog(activity, SmartOrderRetryCallback(activity,cancelId,orderId,callback))
                } else {
                    Tip.showErrorToast(response.msg)
                }
            }

            class SmartOrderRetryCallback(val activity: Activity, val cancelId: Long, val orderId: String, val callback: () -> Unit): UserUtil.TradePwdCallback {
                override fun onTradeLoginSuccess() {
                    // The callback passed in is the caller's original one, so it runs after the
                    // first attempt that succeeds.
                    OrderCancelHelper.cancelSmartOrder2(activity,cancelId,orderId,callback)
                }
            }
        }
    }
}

/*
 * Handles the server reply to a modify-order request. Success shows a toast and reports true to
 * the callback. Reply code 100058 asks the user for biometrics or the trade password and hands
 * this subscriber's stored request data to a ReloginCallback. Any other failure shows the server
 * message and reports false.
 */
package com.fentalor.stock.module.trade.api.response;

import androidx.fragment.app.FragmentActivity;

import com.fentalor.stock.R;
import com.fentalor.stock.utils.ResourceUtil;
import com.fentalor.stock.utils.UserUtil;
import com.fentalor.stock.utils.tip.Tip;
import com.yx.basic.model.http.engine.base.BaseResponse;

import kotlin.jvm.functions.Function1;

import placeholder.OrderItem;

import observer.ResponseObserver;

class ModifyOrderSubscriber extends ResponseObserver<BaseResponse> {

    /**
     * Kept so a ReloginCallback can rebuild the same modify request after the user
     * re-authenticates.
     */
    final TodayOrderListBean order;
    final Function1 callback;
    final FragmentActivity activity;
    final OrderItem item;
    final String price;

    ModifyOrderSubscriber(TodayOrderListBean order, Function1 callback,
                          FragmentActivity activity, OrderItem item, String price) {
        this.order = order;
        this.callback = callback;
        this.activity = activity;
        this.item = item;
        this.price = price;
    }

    @Override
    public void onNext(BaseResponse o) {
        super.onNext(o);
        if (o.isSuccess()) {
            Tip.showToastText(ResourceUtil.getStringFromTop(R.string.commit_success));
            callback.invoke(true);
        } else {
            if (o.getCode() == 100058) {
                // The callback is not invoked here. ReloginCallback reports the outcome after the
                // prompt, either false on failure or through a repeated request.
                UserUtil.showBiometricOrTradePwd(activity, new ReloginCallback(this));
            } else {
                Tip.showToastText(o.getMsg());
                callback.invoke(false);
            }
        }
    }
}

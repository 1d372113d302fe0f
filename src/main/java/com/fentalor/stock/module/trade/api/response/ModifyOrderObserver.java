/*
 * Handles the server reply to an order-modify request. On success it shows a commit-success toast
 * and passes true to the result callback. On code 100058 it asks for biometric or trade-password
 * login, and ModifyOrderReloginCallback then re-sends the same modification. Any other reply shows
 * the server message and passes false.
 */
package com.fentalor.stock.module.trade.api.response;

import androidx.fragment.app.FragmentActivity;

import com.fentalor.stock.R;
import com.fentalor.stock.utils.ResourceUtil;
import com.fentalor.stock.utils.UserUtil;
import com.fentalor.stock.utils.tip.Tip;
import com.yx.basic.model.http.engine.base.BaseResponse;

import kotlin.jvm.functions.Function1;

import observer.ResponseObserver;

import placeholder.OrderItem;

class ModifyOrderObserver extends ResponseObserver<BaseResponse> {
    /**
     * These fields keep every input of the original request, so ModifyOrderReloginCallback can
     * replay it unchanged.
     */
    final TradeOrderResponse.ListBean bean;
    final Function1 result;
    final FragmentActivity activity;
    final OrderItem item;
    final String value;

    ModifyOrderObserver(TradeOrderResponse.ListBean bean, Function1 result, FragmentActivity activity, OrderItem item, String value) {
        this.bean = bean;
        this.result = result;
        this.activity = activity;
        this.item = item;
        this.value = value;
    }

    @Override
    public void onNext(BaseResponse baseResponse) {
        super.onNext(baseResponse);
        if (baseResponse.isSuccess()) {
            Tip.showToastText(ResourceUtil.getStringFromTop(R.string.commit_success));
            result.invoke(true);
        } else if (baseResponse.getCode() == 100058) {
            UserUtil.showBiometricOrTradePwd(activity, new ModifyOrderReloginCallback(this));
        } else {
            Tip.showToastText(baseResponse.getMsg());
            result.invoke(false);
        }
    }
}

/*
 * Handles the reply to the identify-type request: a success opens TradePwdIdentifyActivity with
 * the returned identify type, and any other reply shows the server message as a toast. A RESULT_OK
 * from that screen is passed on and closes the calling activity.
 */
package com.fentalor.stock.module.user;

import android.app.Activity;
import android.content.Intent;

import com.fentalor.stock.utils.tip.Tip;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.model.http.api.user.response.IdentifyTypeResponse;
import com.yx.basic.model.http.engine.base.BaseResponse;

import observer.ResponseObserver;

class IdentifyTypeObserver extends ResponseObserver<BaseResponse> {
    final ModifyTradePwdActivity activity;

    IdentifyTypeObserver(ModifyTradePwdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNext(BaseResponse response) {
        if (response.isSuccess()) {
            Intent intent = new Intent(activity, TradePwdIdentifyActivity.class);
            intent.putExtra("key_identify_type", ((IdentifyTypeResponse) response.getData()).getIdentifyType());
            activity.startActivityForResult(intent, IdentifyTypeObserver::onIdentifyResult);
        } else {
            Tip.showErrorToast(response.getMsg());
        }
    }

    /**
     * Static, so it keeps no observer state; it acts on the activity it is given, and any result
     * other than RESULT_OK leaves that activity open.
     */
    private static void onIdentifyResult(BaseActivity activity, int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            activity.setResult(resultCode);
            activity.finish();
        }
    }
}

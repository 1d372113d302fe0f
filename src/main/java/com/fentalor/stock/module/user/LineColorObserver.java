/*
 * Applies a quote colour change once the server accepts it. On success it stores lineColor,
 * refreshes the activity's colour label and posts the new value on the Rx bus. On failure it shows
 * the server message and leaves the stored value as it was.
 */
package com.fentalor.stock.module.user;

import com.fentalor.stock.utils.tip.Tip;
import com.yx.basic.common.SingleManager;
import com.yx.basic.model.http.engine.base.BaseResponse;

import observer.ResponseObserver;

import app.ui.event.IntHolder;

class LineColorObserver extends ResponseObserver<BaseResponse> {
    /**
     * The screen whose colour label is refreshed once a request succeeds.
     */
    final InitSettingActivity activity;
    final int lineColor;

    LineColorObserver(InitSettingActivity activity, int lineColor) {
        this.activity = activity;
        this.lineColor = lineColor;
    }
    @Override
    public void onNext(BaseResponse response) {
        if (response.isSuccess()) {
            SingleManager.getUserInfo().setLineColorHk(lineColor);
            activity.updateColorText();
            // Posts the value read back from user info, the same event the offline path in
            // onColorSelected sends.
            SingleManager.getRxBus().post(new IntHolder(SingleManager.getUserInfo().getLineColorHk()));
        } else {
            Tip.showErrorToast(response.getMsg());
        }
    }
}

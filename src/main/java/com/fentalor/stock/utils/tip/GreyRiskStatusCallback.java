/*
 * Handles the server reply to the grey market risk acceptance request. On success it updates the
 * cached user's extend status, closes the risk dialog and then runs the caller's callback. On
 * failure it toasts the server message and leaves the dialog open.
 */
package com.fentalor.stock.utils.tip;

import com.fentalor.stock.views.dialog.YXDialog;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.UserInfo;
import com.yx.basic.model.http.engine.base.BaseResponse;

import kotlin.jvm.functions.Function0;
import observer.ResponseObserver;

class GreyRiskStatusCallback extends ResponseObserver<BaseResponse> {

  private final YXDialog dialog;
  private final Function0 callback;

  public GreyRiskStatusCallback(YXDialog dialog, Function0 callback) {
    this.dialog = dialog;
    this.callback = callback;
  }

  @Override
  public void onNext(BaseResponse baseResponse) {
    if (baseResponse.isSuccess()) {
      UserInfo userInfo = SingleManager.getUserInfo();
      // Mark the grey market risk disclosure as accepted
      userInfo.setExtendStatus(userInfo.getExtendStatus() | 0x20);
      dialog.dismiss();
      callback.invoke();
    } else {
      Tip.showErrorToast(baseResponse.getMsg());
    }
  }
}

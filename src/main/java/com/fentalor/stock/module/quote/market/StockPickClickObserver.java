/*
 * Handles throttled taps on the stock pick entry, which bindEntranceCard shows only when the
 * screener features are supported.
 */
package com.fentalor.stock.module.quote.market;

import com.fentalor.stock.module.user.LoginActivity;
import com.fentalor.stock.utils.UserUtil;
import com.fentalor.stock.utils.StockUtils2;
import com.yx.basic.base.BaseFragment;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.rx.NextObserver;
import com.yx.basic.model.http.api.user.response.UserUIConfigResponse;

import router.AppRouter;

import kotlin.Unit;

class StockPickClickObserver extends NextObserver<Unit> {
    final HSMarketFragment fragment;

    StockPickClickObserver(HSMarketFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onNext(Unit click) {
        super.onNext(click);
        // There are three outcomes. A logged-out user gets the login screen. A logged-in user for
        // whom needTwoFactorAuth is false is routed to the main trade route. Otherwise handleJump
        // opens the stock screener route for the "hs" market.
        if (!SingleManager.getUserInfo().isLogin()) {
            ((BaseFragment) this.fragment).mActivity.startActivity(LoginActivity.createIntent(((BaseFragment) this.fragment).mActivity));
        } else if (!UserUtil.needTwoFactorAuth()) {
            AppRouter.open(((BaseFragment) this.fragment).mActivity, "fentaLor-goto://main_trade");
        } else {
            StockUtils2.handleJump(((BaseFragment) this.fragment).mActivity, UserUIConfigResponse.JUMP_APP, "fentaLor-goto://stock_screener?market=hs", false);
        }
    }
}

/*
 * Loads the constituent list by watching a multiple-rank quote stream for the stock's plate, sort
 * order and page window. requestData cancels any running subscription, builds the stream from the
 * base class's fields and the user's quote permission, and delivers results on the main thread to
 * onRankStream, which fills quoteList and total and sets the state view. Failures go to
 * onRequestError.
 */
package com.fentalor.stock.module.quote.stockquote.port.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.market.StockRankListLandActivity;
import com.fentalor.stock.utils.tip.Tip;
import com.yx.basic.common.SingleManager;
import com.yx.basic.model.quote.QuoteModelHelper;
import com.yx.basic.model.setting.GlobalSettingManager;
import com.yx.basic.utils.NetUtil;
import com.yx.basic.utils.log.YXLog;
import com.yx.quote.domainmodel.manager.QuoteManager;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.stream.MultipleRankStream;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;

import java.util.concurrent.TimeUnit;

public class ConstituentFragment extends BaseConsituentFragment {

  private String buildPlateCode(Stock stock) {
    // US stocks use an IndexComp_ prefix and other markets an _ALL suffix; a non-US code X gives
    // X_ALL.
    return stock.isUSStock() ? "IndexComp_" + stock.getCode() : stock.getCode() + "_ALL";
  }

  private void onRequestError(Throwable t) {
    // Rows already loaded stay visible on failure; only an empty list switches to the error or
    // no-network view, and the toast is shown in every case.
    if (quoteList.size() > 0) {
      stateHelper.showContent();
    } else if (NetUtil.isNetWorkConnected(getContext())) {
      stateHelper.showError();
    } else {
      stateHelper.showNoNetwork();
    }
    Tip.showToast(R.string.network_error);
    YXLog.e(TAG, t.getLocalizedMessage());
  }

  private void onLandClick(View view) {
    Intent intent = new Intent(mActivity, StockRankListLandActivity.class);
    intent.putExtra("market", viewModel.stock.getMarket());
    intent.putExtra("platecode", buildPlateCode(viewModel.stock));
    intent.putExtra("from_consituent", true);
    startActivity(intent);
  }

  private void onRankStream(MultipleRankStream stream) {
    if (stream.isSuccessed() && stream.getSingleRankInfo() != null) {
      // A response whose start row no longer equals offset, such as one sent before a scroll, is
      // dropped so it cannot overwrite the current window.
      if (stream.getSingleRank().getFrom() == offset) {
        quoteList.clear();
        quoteList.addAll(stream.getSingleRankInfo());
        // Without the server total the adapter is told at least pageSize rows; 12 loaded rows give
        // a total of 20.
        total = useServerTotal ? stream.getSingleRank().getTotal() : Math.max(pageSize, quoteList.size());
        refreshAdapter();
      }
    }
    if (quoteList.size() == 0) {
      if (stream.isSuccessed()) {
        stateHelper.showEmpty();
      } else {
        stateHelper.showError();
      }
    } else {
      stateHelper.showContent();
    }
  }

  @Override
  protected void requestData() {
    YXLog.e(TAG, "request > " + offset);
    boolean clear = false;
    // If an earlier subscription was still active, the new one is delayed 300 ms below, so in a
    // burst of calls under 300 ms apart only the last one subscribes.
    if (requestDisposable != null && !requestDisposable.isDisposed()) {
      clear = true;
      requestDisposable.dispose();
    }

    int userLv = SingleManager.getUserInfo().getQuotePermission(viewModel.stock.getMarket());
    int poll = GlobalSettingManager.get().getRankPallFreq();
    // Permission level 1 or lower marks rows as delayed and passes a poll value of 0 instead of
    // the global rank poll setting.
    if (userLv <= 1) {
      adapter.setShowDelay(true);
      poll = 0;
    }
    MultipleRankStream stream =
        QuoteManager.buildMultipleRankStream(
            viewModel.stock.getMarket(),
            buildPlateCode(viewModel.stock),
            sortType,
            !sortAscending ? 1 : 0,
            offset,
            pageSize,
            0,
            userLv);
    Observable source = QuoteModelHelper.getQuoteManager().beginWatchStream(stream, poll);
    if (clear) {
      source = source.delaySubscription(300, TimeUnit.MILLISECONDS);
    }
    requestDisposable =
        source
            .compose(bindToLifecycle())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                    (token) -> {
                      onRankStream((MultipleRankStream) token);
                    }, (error) -> {
                      onRequestError((Throwable) error);
                    });
  }

  /**
   * Runs after the base setup, so this listener replaces the base one on the landscape button and
   * adds the from_consituent flag and the US-aware plate code.
   */
  @Override
  protected void initBaseView(View view) {
    super.initBaseView(view);
    view.findViewById(R.id.iv_toland).setOnClickListener(this::onLandClick);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return super.onCreateView(inflater, container, savedInstanceState);
  }
}

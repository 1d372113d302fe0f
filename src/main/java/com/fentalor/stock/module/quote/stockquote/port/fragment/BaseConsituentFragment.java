/*
 * Shows a sortable, paged list of an index's constituent quotes inside a stock detail screen,
 * leaving the actual fetch to subclasses through requestData. initBaseView finds the enclosing
 * StockDetailFragment to share its StockDetailViewModel, wires the state layout, list, sort
 * headers and landscape button, then attaches a scroll listener. Sort clicks, scrolling near the
 * loaded window's edges, becoming visible and refreshData all update the shared sortType,
 * sortAscending and offset fields and then call requestData. The subclass fills quoteList and
 * total and calls refreshAdapter to redraw, and hiding the fragment disposes requestDisposable.
 */
package com.fentalor.stock.module.quote.stockquote.port.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.market.StockRankListLandActivity;
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity;
import com.fentalor.stock.module.quote.stockquote.StockDetailFragment;
import com.fentalor.stock.module.quote.stockquote.StockDetailViewModel;
import com.fentalor.stock.module.quote.stockquote.adapter.IndexRandAdapter;
import com.fentalor.stock.utils.StateLayoutHelper;
import com.fentalor.stock.views.state.StateLayout;
import com.yx.basic.base.BaseFragment;
import com.yx.basic.utils.log.YXLog;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;

import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseConsituentFragment extends BaseFragment implements Refreshable {

  /**
   * Shared with the nearest StockDetailFragment ancestor when there is one; its stock supplies the
   * market and code used by the adapter, the landscape screen and requests.
   */
  protected StockDetailViewModel viewModel;
  protected StateLayoutHelper stateHelper;
  protected RecyclerView recyclerView;
  private TextView priceView;
  private TextView changeView;
  /**
   * Row count the adapter is told to show; while it is no more than pageSize the scroll listener
   * never moves the window.
   */
  protected int total;
  protected IndexRandAdapter adapter;
  /**
   * Holds the page of rows starting at offset, not the whole list.
   */
  protected List quoteList = new ArrayList();
  protected Disposable requestDisposable;
  protected final int pageSize = 20;
  protected int sortType = 1; // 1-涨跌幅排序，2-价格排序
  protected boolean sortAscending = false; // true 升序 false 降序
  /**
   * Index of the first row of the loaded window; the scroll listener moves it in steps of 5 and
   * refreshData resets it to 0.
   */
  protected volatile int offset = 0; // 分页结果起始位置
  protected boolean useServerTotal = true; // true 使用服务端返回的总数

  @Override
  protected int getLayoutId() {
    return R.layout.fragment_constituent_stock;
  }

  @Override
  protected void initBaseView(View view) {
    super.initBaseView(view);

    Fragment fragment = this;

    // Starts from the direct parent, so this fragment itself is not checked; if no
    // StockDetailFragment ancestor exists the loop ends with fragment null and the ViewModel falls
    // back to this fragment's own scope.
    while (fragment != null) {
      fragment = fragment.getParentFragment();
      if (fragment instanceof StockDetailFragment) {
        break;
      }
    }

    viewModel =
        new ViewModelProvider(fragment != null ? fragment : this).get(StockDetailViewModel.class);

    StateLayout stateLayout = view.findViewById(R.id.state_view);

    stateLayout.setEmptySrc(R.drawable.ic_empty_stock_dark);
    stateLayout.setEmptyText(R.string.has_no_constituents);
    stateLayout.setOnReloadListener(this::reload);
    stateHelper = StateLayoutHelper.create(stateLayout);
    recyclerView = view.findViewById(R.id.recycler_view);
    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    view.findViewById(R.id.iv_toland).setOnClickListener(this::onToLandClick);
    priceView = view.findViewById(R.id.tv_price);
    priceView
        .setOnClickListener(
            this::onPriceClick);
    changeView = view.findViewById(R.id.tv_chg);
    changeView
        .setOnClickListener(
            this::onChgClick);
    adapter =
        new IndexRandAdapter(
            getContext(),
            viewModel.stock.getMarket(),
            quoteList);
    adapter
        .setOnItemClickListener(
            (position, item) -> BaseConsituentFragment.this.onItemClick(position, (QuoteInfo) item));
    recyclerView.setAdapter(adapter);
    attachScrollListener();
  }

  private void reload() {
    // Retry from the state layout shows loading, then refetches with the current offset and sort.
    stateHelper.showLoading();
    requestData();
  }

  private void onPriceClick(View view) {
    // Switching from change sort to price sort always starts descending and resets the change
    // arrow; a repeat click on price only flips direction, and offset is kept, so the new order is
    // fetched for the current window.
    if (sortType != 2) {
      sortType = 2;
      sortAscending = false;
      changeView.setCompoundDrawablesRelativeWithIntrinsicBounds(
          null, null,
          ContextCompat.getDrawable(
                  getContext(),
                  R.drawable.ic_sort_none),
          null);
      priceView.setCompoundDrawablesRelativeWithIntrinsicBounds(
          null,
          null,
          ContextCompat.getDrawable(
              getContext(), R.drawable.ic_sort_desc),
          null);
    } else {
      sortAscending = !sortAscending;
      if (sortAscending) {
        priceView.setCompoundDrawablesRelativeWithIntrinsicBounds(
            null,
            null,
            ContextCompat.getDrawable(
                getContext(),
                R.drawable.ic_sort_asc),
            null);
      } else {
        priceView.setCompoundDrawablesRelativeWithIntrinsicBounds(
            null,
            null,
            ContextCompat.getDrawable(
                getContext(),
                R.drawable.ic_sort_desc),
            null);
      }
    }
    requestData();
  }

  private void onToLandClick(View view) {
    Intent intent = new Intent(mActivity, StockRankListLandActivity.class);
    intent.putExtra("market", viewModel.stock.getMarket());
    intent.putExtra("platecode", viewModel.stock.getCode() + "_ALL");
    startActivity(intent);
  }

  private void attachScrollListener() {
    recyclerView.addOnScrollListener(scrollListener);
  }

  // 滚动接近当前分页边界时移动起始位置并重新请求
  public RecyclerView.OnScrollListener scrollListener =
      new RecyclerView.OnScrollListener()  {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
          LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
          if (total <= pageSize) {
            return;
          }

          // The window spans offset to offset+pageSize; scrolling up within 5 rows of its top, or
          // down within 5 rows of its bottom, shifts it by 5. Example: offset 0, last visible 16,
          // dy > 0 gives 20-16=4, so offset becomes 5 and rows 5 to 24 are requested.
          int first = offset;
          int last = offset + pageSize;
          int dispFirst = manager.findFirstVisibleItemPosition();
          int dispLast = manager.findLastVisibleItemPosition();
          if (first > 0 && dispFirst - first <= 5 && dy < 0) {
            first -= 5;
          } else if (last - dispLast <= 5 && dy > 0) {
            first += 5;
          }
          // Only a real change of offset triggers a request, so scrolls inside the window send
          // nothing.
          if (offset != first) {
            offset = first;
            YXLog.e(TAG, "first = " + offset + " 、dispFirst = " + dispFirst + " 、dispLast = " + dispLast);
            requestData();
          }
        }
      };

  private void onItemClick(int position, QuoteInfo info) {
    // Only rows of view type 0 open a detail page.
    if (adapter.getItemViewType(position) != 0) {
      return;
    }
    // Passes the ids of every loaded row with the clicked position; if nothing is loaded it falls
    // back to the clicked item's own market and code.
    ArrayList<String> stockIdList = new ArrayList<>();
    for (Object o : quoteList) {
      QuoteInfo item = (QuoteInfo) o;
      stockIdList.add(item.getStockId());
    }
    if (!stockIdList.isEmpty()) {
      StockDetailActivity.startActivity(mActivity, stockIdList, position);
    } else {
      if (info != null) {
        StockDetailActivity.startActivity(
            mActivity, info.getStock().getMarket(), info.getStock().getCode());
      } else {
        YXLog.e(TAG, "点击的position数据为空");
      }
    }
  }

  private void onChgClick(View view) {
    if (sortType != 1) {
      sortType = 1;
      sortAscending = false;
      priceView.setCompoundDrawablesRelativeWithIntrinsicBounds(
          null, null,
          ContextCompat.getDrawable(
                  getContext(),
                  R.drawable.ic_sort_none),
          null);
      changeView.setCompoundDrawablesRelativeWithIntrinsicBounds(
          null, null,
          ContextCompat.getDrawable(
                  getContext(),
                  R.drawable.ic_sort_desc),
          null);
    } else {
      sortAscending = !sortAscending;
      if (sortAscending) {
        changeView.setCompoundDrawablesRelativeWithIntrinsicBounds(
            null, null,
            ContextCompat.getDrawable(
                    getContext(),
                    R.drawable.ic_sort_asc),
            null);
      } else {
        changeView.setCompoundDrawablesRelativeWithIntrinsicBounds(
            null, null,
            ContextCompat.getDrawable(
                    getContext(),
                    R.drawable.ic_sort_desc),
            null);
      }
    }
    requestData();
  }


  /**
   * ConstituentFragment's implementation builds its request from sortType, sortAscending, offset
   * and pageSize, then fills quoteList and total and calls refreshAdapter.
   */
  protected abstract void requestData();

  protected void refreshAdapter() {
    // Tells the adapter where the page sits and how many rows exist, then redraws only the page's
    // positions; offset 5 with 20 rows refreshes positions 5 to 24 with payload 0.
    adapter.setOffset(offset);
    adapter.setDataCount(total);
    adapter.notifyItemRangeChanged(offset, quoteList.size(), 0);
  }

  @Override
  protected void onVisibleChange(boolean visible) {

    super.onVisibleChange(visible);
    if (visible) {
      requestData();
    } else {
      // Hiding stops the running subscription; becoming visible again starts a fresh one.
      if (requestDisposable != null && !requestDisposable.isDisposed()) {
        requestDisposable.dispose();
      }
    }
  }

  @Override
  public void refreshData() {
    offset = 0;
    requestData();
  }
}

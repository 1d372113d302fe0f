/*
 * Shows a two-column grid of hot stocks from OptionalStockLoader, one page at a time. onCreate
 * creates the loader. onCreateView builds the views once and starts the first load. Each tap on
 * the switch text advances pageIndex and loads again. loadHotStocks keeps only the latest
 * subscription in disposable, so an older page's response cannot overwrite a newer one, and
 * onDestroy cancels whatever is still pending.
 */
package com.fentalor.stock.module.quote.optional;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.api.OptionalStockLoader;
import com.fentalor.stock.module.quote.api.response.HotStockResponse;
import com.fentalor.stock.module.quote.optional.adapter.StockCommendAdapter;
import com.fentalor.stock.module.quote.optional.views.StockCommendDecoration;
import com.fentalor.stock.utils.tip.Tip;
import com.yx.basic.base.BaseFragment;
import com.yx.basic.common.rx.NextObserver;
import com.yx.basic.model.http.engine.base.BaseResponse;

import io.reactivex.rxjava3.disposables.Disposable;

public class StockCommendFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private View rootView;
    private Button addButton;
    private TextView switchView;
    private StockCommendAdapter adapter;
    private OptionalStockLoader stockLoader;
    /**
     * Page passed to queryHotStock; it starts at 0 and only grows, by one for each tap on the
     * switch view.
     */
    private int pageIndex = 0;
    /**
     * Handle of the request in flight, stored in onSubscribe; it is replaced on every load and
     * disposed in onDestroy.
     */
    private Disposable disposable;

    private void onSwitchClick(View view) {
        pageIndex++;
        loadHotStocks();
    }

    private void onAddClick() {
    }

    private void loadHotStocks() {
        // Cancels the previous request first, so rapid taps on the switch view leave only the
        // newest page able to update the adapter.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        stockLoader.queryHotStock(pageIndex)
                .subscribe(new NextObserver() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        Tip.showToastText(e.getMessage());
                    }

                    @Override
                    public void onNext(Object o) {
                        // Values arrive as Object; they are cast to BaseResponse and forwarded to
                        // the typed overload below.
                        onNext((BaseResponse) o);
                    }

                    public void onNext(BaseResponse response) {
                        super.onNext(response);
                        // On success the payload is cast to HotStockResponse and its list replaces
                        // the adapter's data. On failure the server message is shown instead, and
                        // the grid keeps its previous items.
                        if (response.isSuccess()) {
                            adapter.setData(((HotStockResponse) response.getData()).list);
                        } else {
                            Tip.showToastText(response.getMsg());
                        }
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        // Keeps the handle so the next load or onDestroy can cancel this request.
                        disposable = d;
                    }
                });

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, before onCreateView, because initViews fires the first query through this
        // loader.
        stockLoader = new OptionalStockLoader();
    }

    @Override
    public void onDestroy() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        super.onDestroy();
    }

    private void bindListeners() {
        addButton.setOnClickListener(this::onAddButtonClick);
        switchView.setOnClickListener(this::onSwitchClick);
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated tree is cached in rootView. When the fragment's view is recreated, the same
        // tree is returned and no new first-page request is made.
        if (rootView == null) {
            initViews(inflater);
        }
        return rootView;
    }

    private void initViews(LayoutInflater inflater) {
        rootView = inflater.inflate(R.layout.fragment_stock_commend, null);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        addButton = rootView.findViewById(R.id.btn_add);
        switchView = rootView.findViewById(R.id.tv_switch_new);
        recyclerView.addItemDecoration(new StockCommendDecoration(0.0F));
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2, RecyclerView.VERTICAL, false));
        adapter = new StockCommendAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        bindListeners();
        // Loads the first page only after the adapter exists, since the response handler writes
        // straight into it.
        loadHotStocks();
    }

    private void onAddButtonClick(View view) {
        onAddClick();
    }
}

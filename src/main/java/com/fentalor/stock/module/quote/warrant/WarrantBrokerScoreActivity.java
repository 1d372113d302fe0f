/*
 * Loads the issuer scores of market hk through WarrantLoader into one list, which a RecyclerView
 * adapter reads by position. A StateLayout is moved through loading, empty, content and error
 * states. load runs once at start and again from the state layout's reload action, and each
 * response replaces the whole list. The request is bound to the activity's DESTROY event, so
 * results stop reaching the screen once it is destroyed.
 */
package com.fentalor.stock.module.quote.warrant;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.warrant.api.WarrantLoader;
import com.fentalor.stock.module.quote.warrant.api.bean.BrokerScoreResponse;
import com.fentalor.stock.views.state.StateLayout;
import com.trello.rxlifecycle4.android.ActivityEvent;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import observer.ResponseObserver;

/** The HK warrant issuers ranked by score, with the liquidity and spread parts of each score. */
public class WarrantBrokerScoreActivity extends BaseActivity {
    private final WarrantLoader loader = new WarrantLoader();
    /**
     * Shared by load and the adapter. It is refilled in place so that the adapter keeps reading
     * the same list.
     */
    private final List<BrokerScoreResponse.BrokerScore> scores = new ArrayList<>();
    private StateLayout stateLayout;
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_warrant_broker_score;
    }

    @Override
    protected void initBaseView() {
        super.initBaseView();
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        stateLayout = findViewById(R.id.state_layout);
        stateLayout.setOnReloadListener(this::load);
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_warrant_broker_score, parent, false);
                // The holder caches no views; each bind looks its text views up by id.
                return new RecyclerView.ViewHolder(view) { };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                // The rank is position + 1, so it follows the order the server returns; the list
                // is not sorted here.
                BrokerScoreResponse.BrokerScore item = scores.get(position);
                View v = holder.itemView;
                ((TextView) v.findViewById(R.id.tv_rank)).setText(String.valueOf(position + 1));
                ((TextView) v.findViewById(R.id.tv_name)).setText(item.name);
                ((TextView) v.findViewById(R.id.tv_score)).setText(Utils.reBuildNum(1, item.score));
                ((TextView) v.findViewById(R.id.tv_liquidity)).setText(Utils.reBuildNum(1, item.liquidityScore));
                ((TextView) v.findViewById(R.id.tv_spread)).setText(Utils.reBuildNum(1, item.spreadScore));
            }

            @Override
            public int getItemCount() {
                return scores.size();
            }
        };
        recyclerView.setAdapter(adapter);
        // load itself sets no loading state; only the first load gets one, here.
        stateLayout.showLoadingView();
        load();
    }

    private void load() {
        loader.getBrokerScores("hk")
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new ResponseObserver<BaseResponse<BrokerScoreResponse>>() {
                    @Override
                    public void onNext(BaseResponse<BrokerScoreResponse> response) {
                        // The list is cleared before the checks, so a failed or empty response
                        // empties the rows and shows the empty view instead of keeping old rows.
                        scores.clear();
                        if (response.isSuccess() && response.getData() != null && response.getData().list != null) {
                            scores.addAll(response.getData().list);
                        }
                        adapter.notifyDataSetChanged();
                        if (scores.isEmpty()) {
                            stateLayout.showEmptyView();
                        } else {
                            stateLayout.showSuccessView();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On error the old rows stay in the list and the adapter; only the state
                        // view changes.
                        stateLayout.showErrorView();
                    }
                });
    }
}

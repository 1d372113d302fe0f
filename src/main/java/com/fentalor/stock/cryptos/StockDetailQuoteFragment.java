package com.fentalor.stock.cryptos;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.fentalor.stock.R;
import com.fentalor.stock.databinding.LayoutDetailLabelsBinding;
import com.yx.basic.base.BaseFragment;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.UserInfo;

import java.util.concurrent.TimeUnit;

import binding.ViewClicks;

/**
 * Quote part of a detail page: the page's labels (closable) and, for a user who is not logged in,
 * has not confirmed the quote statement or has no account, the no-permission prompt.
 */
public class StockDetailQuoteFragment extends BaseFragment {

    private LayoutDetailLabelsBinding labelsBinding;
    private DetailLabelsAdapter labelsAdapter;
    private View noPermissionView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_stock_detail_quote;
    }

    @Override
    protected void initBaseView(View view) {
        labelsBinding = LayoutDetailLabelsBinding.bind(view.findViewById(R.id.layout_labels));
        labelsAdapter = new DetailLabelsAdapter();
        labelsBinding.rvLabels.setLayoutManager(new LinearLayoutManager(view.getContext()));
        labelsBinding.rvLabels.addItemDecoration(new LabelDecoration());
        labelsBinding.rvLabels.setAdapter(labelsAdapter);
        ViewClicks.clicks(labelsBinding.ivClose).compose(bindToLifecycle())
                .subscribe(new LabelsVisibilityConsumer(this));
        noPermissionView = view.findViewById(R.id.no_permission_layout);
        ViewClicks.clicks(noPermissionView.findViewById(R.id.btn_tv))
                .throttleFirst(500L, TimeUnit.MILLISECONDS)
                .compose(bindToLifecycle())
                .subscribe(new NoPermissionObserver(this));
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LabelsAdapterUpdater updater = new LabelsAdapterUpdater(this);
        new ViewModelProvider(requireActivity()).get(BaseDetailViewModel.class).getLabels()
                .observe(getViewLifecycleOwner(), list -> {
                    // The labels block shows once there are labels; until then (none set yet) it stays hidden.
                    if (list != null && !list.isEmpty()) labelsBinding.getRoot().setVisibility(View.VISIBLE);
                    updater.invoke(list);
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        updateNoPermissionLayout();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        labelsBinding = null;
        labelsAdapter = null;
        noPermissionView = null;
    }

    public LayoutDetailLabelsBinding getLabelsBinding() {
        return labelsBinding;
    }

    public DetailLabelsAdapter getLabelsAdapter() {
        return labelsAdapter;
    }

    /** Shows the prompt until the user is logged in, has confirmed the statement and has an account. */
    public void updateNoPermissionLayout() {
        if (noPermissionView == null) {
            return;
        }
        UserInfo user = SingleManager.getUserInfo();
        boolean granted = user.isLogin() && user.isConfirmQuoteStatement() && user.isOpenedAccount();
        noPermissionView.setVisibility(granted ? View.GONE : View.VISIBLE);
        // The prompt names the first unmet requirement, the one its button leads to (NoPermissionObserver).
        ((TextView) noPermissionView.findViewById(R.id.tips_tv)).setText(!user.isLogin() ? R.string.crypto_quote_login_tip
                : !user.isConfirmQuoteStatement() ? R.string.crypto_quote_statement_tip : R.string.hk_guide_open_account);
        ((TextView) noPermissionView.findViewById(R.id.btn_tv)).setText(!user.isLogin() ? R.string.login
                : !user.isConfirmQuoteStatement() ? R.string.oc_statement : R.string.open_account);
    }
}

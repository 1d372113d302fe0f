/*
 * Displays a warrant's profile tab from three LiveData streams on a StockDetailViewModel, shared
 * with the nearest enclosing StockDetailFragment when there is one. initBaseView finds that
 * ViewModel and binds the views, and the observers are attached in onResume and detached in
 * onPause. Quote updates fill the name, trading unit, strike, ratio and dates, and a related quote
 * fills the change rate and its color. A StockWarrant fills the code, name, issuer, type,
 * settlement mode, listing date, days remaining and issue volume. The recovery-price row is shown
 * and filled only when the current quote's stock reports isHKCbbc, and tapping the related name
 * opens that stock's detail page.
 */
package com.fentalor.stock.module.quote.stockquote.port.fragment;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity;
import com.fentalor.stock.module.quote.stockquote.StockDetailFragment;
import com.fentalor.stock.module.quote.stockquote.StockDetailViewModel;
import com.fentalor.stock.module.quote.stockquote.api.bean.StockWarrant;
import com.fentalor.stock.utils.ResourceUtil;
import com.yx.basic.utils.Utils;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;
import com.yx.quote.domainmodel.model.secu.SecuID;

import format.QuoteFormatter;
import quote.actions.StockPageModel;

/**
 * Description: 认购证概述
 */
public class WarrantProfileFragment extends BaseStockTabFragment {

    /**
     * Filled by bindViews during initBaseView; the update methods use these references without
     * null checks.
     */
    private TextView stockCodeView;
    private TextView stockNameView;
    private TextView nameControlView;
    private TextView issuerView;
    private TextView stockPropertyView;
    private TextView cleanFormView;
    private TextView changeControlView;
    private TextView countPerHandView;
    private TextView priceRulerView;
    private TextView rateExchangeView;
    private TextView publishNumView;
    private TextView comeDateView;
    private TextView lastDateView;
    private TextView deadlineView;
    private TextView subplusView;

    /**
     * Its visibility is set only in initBaseView, to VISIBLE for isHKCbbc stocks; otherwise it
     * keeps whatever the layout defines.
     */
    private View recoverPriceLayout;
    private TextView recoveryPriceView;

    /**
     * Scoped to the enclosing StockDetailFragment when one is found, so this tab reads the same
     * LiveData as its parent page; otherwise scoped to this fragment.
     */
    private StockDetailViewModel viewModel;

    /**
     * Last quote passed to updateQuoteInfo; openStockDetail reads it to find the related stock,
     * and it stays null until the first quote arrives.
     */
    private QuoteInfo quoteInfo;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_warrant_profile;
    }

    /**
     * Held in a field so the same instance passed to observe can be removed in onPause.
     */
    private Observer<QuoteInfo> quoteObserver = this::updateQuoteInfo;

    /**
     * Caches the quote for later click handling, then fills the six views derived from it through
     * QuoteFormatter.
     */
    public void updateQuoteInfo(QuoteInfo quoteInfo) {
        this.quoteInfo = quoteInfo;
        nameControlView.setText(QuoteFormatter.getRelativeStockName(quoteInfo));
        countPerHandView.setText(QuoteFormatter.formatTradingUnit(quoteInfo));
        priceRulerView.setText(QuoteFormatter.formatStrikePrice(quoteInfo));
        rateExchangeView.setText(QuoteFormatter.formatConversionRatio(quoteInfo));
        lastDateView.setText(QuoteFormatter.formatLastTradingDate(quoteInfo));
        deadlineView.setText(QuoteFormatter.formatExpiryDate(quoteInfo));

    }

    @Override
    protected void initBaseView(View contentView) {
        super.initBaseView(contentView);


        // Walks the parent chain starting at this fragment's parent and stops at the first
        // StockDetailFragment. If none exists the loop ends with fragment null, and the ViewModel
        // falls back to this fragment's own scope. For example, this -> host fragment ->
        // StockDetailFragment stops at the second parent.
        Fragment fragment = this;
        while (fragment != null) {
            fragment = fragment.getParentFragment();
            if (fragment instanceof StockDetailFragment){
                break;
            }
        }
        viewModel = new ViewModelProvider(fragment == null ? this : fragment).get(StockDetailViewModel.class);

        // bindViews must come first, because bindListeners attaches the click handler to
        // nameControlView.
        bindViews(contentView);
        bindListeners();

        // Reads the value cached at view creation only; if no quote is loaded yet, nothing later
        // changes the row's visibility.
        QuoteInfo quoteInfo = viewModel.getQuoteInfoLiveData().getValue();
        if (quoteInfo != null && quoteInfo.getStock() != null && quoteInfo.getStock().isHKCbbc()) {
            recoverPriceLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Detaches all three observers so no updates arrive while paused; onResume re-attaches them,
     * and LiveData then redelivers the latest value to each.
     */
    @Override
    public void onPause() {
        super.onPause();
        viewModel.getQuoteInfoLiveData().removeObserver(quoteObserver);
        viewModel.getRelatedQuoteLiveData().removeObserver(relatedQuoteObserver);
        viewModel.getWarrantLiveData().removeObserver(warrantObserver);
    }

    @Override
    public void onResume() {
        super.onResume();
        viewModel.getQuoteInfoLiveData().observe(this, quoteObserver);
        viewModel.getRelatedQuoteLiveData().observe(this, relatedQuoteObserver);
        viewModel.getWarrantLiveData().observe(this, warrantObserver);
    }

    /**
     * Sets the content layout's divider drawable, then caches every view reference the update
     * methods write to.
     */
    private void bindViews(View containerView){
        LinearLayout layout = containerView.findViewById(R.id.content_layout);
        Drawable drawable = ResourceUtil.getTopDrawable(R.drawable.divider);
        layout.setDividerDrawable(drawable);

        stockCodeView = containerView.findViewById(R.id.profile_stock_code);
        stockNameView = containerView.findViewById(R.id.profile_stock_name);
        nameControlView = containerView.findViewById(R.id.tv_name_control);
        issuerView = containerView.findViewById(R.id.profile_issuer);
        stockPropertyView = containerView.findViewById(R.id.profile_stock_property);
        cleanFormView = containerView.findViewById(R.id.profile_clean_form);
        changeControlView = containerView.findViewById(R.id.tv_change_control);
        countPerHandView = containerView.findViewById(R.id.tv_count_perhand);
        priceRulerView = containerView.findViewById(R.id.tv_price_ruler);
        rateExchangeView = containerView.findViewById(R.id.tv_rate_exchange);
        publishNumView = containerView.findViewById(R.id.tv_num_publish);
        comeDateView = containerView.findViewById(R.id.tv_date_come);
        lastDateView = containerView.findViewById(R.id.tv_date_last);
        deadlineView = containerView.findViewById(R.id.tv_deadline);
        subplusView = containerView.findViewById(R.id.tv_subplus);

        recoverPriceLayout = containerView.findViewById(R.id.view_profile_recover_price);
        recoveryPriceView = containerView.findViewById(R.id.profile_recovery_price);
    }

    private void bindListeners() {
        nameControlView.setOnClickListener(this::openStockDetail);
    }

    /**
     * Does nothing when no related stock can be derived from the cached quote; otherwise opens its
     * detail page by market and code.
     */
    private void openStockDetail(View view) {
        SecuID secuID = QuoteFormatter.getRelativeStock(quoteInfo);
        if (secuID == null) {
            return;
        }
        StockDetailActivity.startActivity(getContext(), secuID.getMarket(), secuID.getCode());
    }

    @Override
    public int getPageType() {
        return StockPageModel.TAB_WARRANT_PROFILE;
    }

    /**
     * Receives the related stock's quote, not this warrant's own, and drives only the change-rate
     * view.
     */
    private Observer<QuoteInfo> relatedQuoteObserver = (quoteInfo) -> {
        updateChangeControl(quoteInfo);
    };

    private void updateChangeControl(QuoteInfo quoteInfo){
        // Text is the formatted rate of change; the color is chosen by QuoteFormatter from the
        // same quote.
        changeControlView.setText(String.format("%s", QuoteFormatter.formatRoc(quoteInfo)));
        changeControlView.setTextColor(QuoteFormatter.getRocColor(quoteInfo));
    }

    /**
     * Held in a field so onPause can remove the same instance.
     */
    private Observer<StockWarrant> warrantObserver = (warrant) -> {
        updateWarrant(warrant);
    };

    /**
     * Ignores a null warrant; otherwise fills the warrant-specific fields, mapping the character
     * and settlement codes to labels.
     */
    public void updateWarrant(StockWarrant stockWarrant) {
        if (stockWarrant == null) {
            return;
        }
        stockCodeView.setText(stockWarrant.getSecu_code());
        stockNameView.setText(stockWarrant.getSecu_name());
        issuerView.setText(stockWarrant.getIssuer());
        stockPropertyView.setText(getWarrantCharacterText(stockWarrant.getWarrant_character()));
        cleanFormView.setText(getSettlementModeText(stockWarrant.getSettlement_mode()));
        comeDateView.setText(QuoteFormatter.formatListedDate(stockWarrant));
        subplusView.setText(QuoteFormatter.formatDaysRemain(stockWarrant));
        publishNumView.setText(QuoteFormatter.formatIssueVolume(stockWarrant));

        // Reads the live quote rather than the cached field, and writes the recovery price only
        // for isHKCbbc stocks, the same test that makes the row visible in initBaseView.
        QuoteInfo quoteInfo = viewModel.getQuoteInfoLiveData().getValue();
        if (quoteInfo != null && quoteInfo.getStock() != null && quoteInfo.getStock().isHKCbbc()) {
            recoveryPriceView.setText(Utils.reBuildNum(quoteInfo.getPrice_base(), stockWarrant.getRecovery_price()));
        }
    }


    /**
     * 认购证类别转为显示文字
     */
    private String getWarrantCharacterText(int character) {
        // Codes 1 to 4 map to labels; any other value, including 0, shows "--".
        switch (character) {
            case 1:
                return ResourceUtil.getStringFromTop(R.string.stock_detail_call_warrant);
            case 2:
                return ResourceUtil.getStringFromTop(R.string.warrant_type_three);
            case 3:
                return ResourceUtil.getStringFromTop(R.string.ibbc_bull);
            case 4:
                return ResourceUtil.getStringFromTop(R.string.ibbc_bear);
        }
        return "--";
    }


    /**
     * 结算方式 1：现金 2：股票 99：其它
     */
    private String getSettlementModeText(int settlement_mode) {
        // Only 1, 2 and 99 map to labels; any other value shows "--".
        switch (settlement_mode) {
            case 1:
                return ResourceUtil.getStringFromTop(R.string.stock_detail_cash_settlement);
            case 2:
                return ResourceUtil.getStringFromTop(R.string.stock_detail_stock_settlement);
            case 99:
                return ResourceUtil.getStringFromTop(R.string.stock_other);
        }
        return "--";
    }
}

/*
 * Shows a warrant-style profile: quote fields, the related stock's change, and warrant terms, fed
 * by three LiveData streams of a StockDetailViewModel that is shared with the enclosing
 * StockDetailFragment when one is found. initBaseView gets the view model and binds the views.
 * onResume attaches the three observers and onPause removes them, so the views are only updated
 * while the fragment is resumed. The ceiling and floor prices need both the quote and the warrant,
 * so whichever stream fires reads the other's current value and redraws both. Tapping the name
 * opens the related stock's detail page.
 */
package com.fentalor.stock.module.quote.stockquote.port.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity;
import com.fentalor.stock.module.quote.stockquote.StockDetailFragment;
import com.fentalor.stock.module.quote.stockquote.StockDetailViewModel;
import com.fentalor.stock.module.quote.stockquote.api.bean.StockWarrant;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;
import com.yx.quote.domainmodel.model.secu.SecuID;

import format.QuoteFormatter;
import quote.actions.StockPageModel;

public class InlineProfileFragment extends BaseStockTabFragment {
    private TextView nameView;
    private TextView changeView;
    private TextView rateView;
    private TextView publishNumView;
    private TextView dateView;
    private TextView deadlineView;
    private TextView subplusView;
    private TextView codeView;
    private TextView stockNameView;
    private TextView issuerView;
    private TextView priceCeilView;
    private TextView priceFloorView;
    private StockDetailViewModel viewModel;

    /**
     * The observers are built once here so that onPause removes the very instances that onResume
     * added; removeObserver matches by instance, and a fresh method reference would not match.
     */
    public InlineProfileFragment() {
        quoteObserver = this::updateQuote;
        relatedQuoteObserver = this::updateChange;
        warrantObserver = this::updateWarrant;
    }

    private void bindViews(View itemView) {
        nameView = itemView.findViewById(R.id.tv_name_control);
        changeView = itemView.findViewById(R.id.tv_change_control);

        rateView = itemView.findViewById(R.id.tv_rate_exchange);
        publishNumView = itemView.findViewById(R.id.tv_num_publish);
        dateView = itemView.findViewById(R.id.tv_date_come);
        deadlineView = itemView.findViewById(R.id.tv_deadline);
        subplusView = itemView.findViewById(R.id.tv_subplus);

        codeView = itemView.findViewById(R.id.tv_stock_code);
        stockNameView = itemView.findViewById(R.id.tv_stock_name);

        issuerView = itemView.findViewById(R.id.tv_issuer);
        priceCeilView = itemView.findViewById(R.id.tv_price_ceil);
        priceFloorView = itemView.findViewById(R.id.tv_price_floor);
    }

    /**
     * Last quote received, kept for onNameClick; it stays null until the first quote arrives.
     */
    private QuoteInfo quoteInfo;
    private Observer<QuoteInfo> relatedQuoteObserver;
    private Observer<QuoteInfo> quoteObserver;
    private Observer<StockWarrant> warrantObserver;

    private void updateQuote(QuoteInfo quoteInfo) {
        this.quoteInfo = quoteInfo;
        nameView.setText(QuoteFormatter.getRelativeStockName(quoteInfo));
        codeView.setText(QuoteFormatter.formatStockCode(quoteInfo));
        stockNameView.setText(QuoteFormatter.getStockName(quoteInfo));
        deadlineView.setText(QuoteFormatter.formatExpiryDate(quoteInfo));
        // The warrant may not have arrived yet, so this can be null; updateWarrant redraws the
        // ceiling and floor once it does.
        StockWarrant currentWarrant = viewModel.getWarrantLiveData().getValue();
        priceCeilView.setText(QuoteFormatter.formatWarrantCeilingPrice(quoteInfo, currentWarrant));
        priceFloorView.setText(QuoteFormatter.formatWarrantFloorPrice(quoteInfo, currentWarrant));
    }

    /**
     * Opens the detail page of the related stock, if there is one.
     */
    private void onNameClick(View view) {
        SecuID relativeStock = QuoteFormatter.getRelativeStock(quoteInfo);
        // No related stock means the tap does nothing.
        if (relativeStock == null)
            return;
        StockDetailActivity.startActivity(mActivity, relativeStock.getMarket(), relativeStock.getCode());
    }

    private void updateWarrant(StockWarrant stockWarrant) {
        issuerView.setText(QuoteFormatter.formatIssuer(stockWarrant));
        // This may be null if no quote has been posted yet; updateQuote redraws the ceiling and
        // floor when the quote arrives or changes.
        QuoteInfo currentQuote = viewModel.getQuoteInfoLiveData().getValue();
        priceCeilView.setText(QuoteFormatter.formatWarrantCeilingPrice(currentQuote, stockWarrant));
        priceFloorView.setText(QuoteFormatter.formatWarrantFloorPrice(currentQuote, stockWarrant));
        rateView.setText(QuoteFormatter.formatEntRatio(stockWarrant));
        publishNumView.setText(QuoteFormatter.formatIssueVolume(stockWarrant));
        dateView.setText(QuoteFormatter.formatListedDate(stockWarrant));
        subplusView.setText(QuoteFormatter.formatDaysRemain(stockWarrant));
    }

    private void updateChange(QuoteInfo relatedQuote) {
        changeView.setText(String.format("%s", QuoteFormatter.formatRoc(relatedQuote)));
        // The colour comes from the same related quote as the rate of change, so text and colour
        // always describe one value.
        changeView.setTextColor(QuoteFormatter.getRocColor(relatedQuote));
    }

    private void bindClickListeners() {
        nameView.setOnClickListener(this::onNameClick);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_inline_profile;
    }

    @Override
    protected void initBaseView(View rootView) {
        super.initBaseView(rootView);
        // Share the view model of the enclosing StockDetailFragment when there is one
        Fragment parentFragment = this;
        // Walks up from the direct parent and stops at the first StockDetailFragment. If the chain
        // ends without one, the loop runs on to null, so the fallback below is this fragment and
        // not the nearest parent. For example, in this → X → StockDetailFragment, X is checked,
        // then StockDetailFragment, and the loop breaks there.
        while (parentFragment != null) {
            parentFragment = parentFragment.getParentFragment();
            if (parentFragment instanceof StockDetailFragment)
                break;
        }
        // Using the parent as the store owner gives every sibling tab the same
        // StockDetailViewModel instance, and so the same quote and warrant data.
        viewModel = new ViewModelProvider(parentFragment == null ? this : parentFragment).get(StockDetailViewModel.class);

        bindViews(rootView);
        // Must follow bindViews, because it reads nameView.
        bindClickListeners();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Detaching on pause stops updates to views that are not visible. Re-observing in onResume
        // makes LiveData deliver each stream's latest value again, which refreshes the views.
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

    @Override
    public int getPageType() {
        // Tab identifier used by the stock page model.
        return StockPageModel.TAB_INLINE_PROFILE;
    }
}

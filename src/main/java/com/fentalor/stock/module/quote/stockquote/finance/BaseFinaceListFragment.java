/*
 * Base for the stock finance list screen that fills three cards (income, balance sheet and cash
 * flow), each with a state layout, a row that opens a web detail page, and value and year-on-year
 * text views. getBundleData must run before initBaseView, because every bind method reads stock to
 * build its detail URL. initBaseView binds all views, wires a fragment-scoped and an
 * activity-scoped view model, observes the latest-quarter data and then asks for it to load. Each
 * response, and each refreshData call with null, goes to the subclass's renderLatestQuarter, which
 * can use setPercentText and setNumberText to print values or "--".
 */
package com.fentalor.stock.module.quote.stockquote.finance;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.stockquote.api.response.FinanceLatestQuarterResponse;
import com.fentalor.stock.module.quote.stockquote.port.fragment.Refreshable;
import com.fentalor.stock.module.web.CommonWebViewActivity;
import com.fentalor.stock.utils.ResUtils;
import com.fentalor.stock.views.state.StateLayout;
import com.yx.basic.base.BaseFragment;
import com.yx.basic.common.HttpDomainPath;
import com.yx.basic.common.rx.NextObserver;
import com.yx.basic.utils.Utils;
import com.yx.quote.domainmodel.model.Stock;

import java.util.concurrent.TimeUnit;

import format.NumberValidator;
import format.QuoteFormatter;

import binding.ViewClicks;

import kotlin.Unit;

/**
 * 财务数据基础Fragment
 */
public abstract    class BaseFinaceListFragment extends BaseFragment implements Refreshable {
    /**
     * Never null after getBundleData, which falls back to a default index when no stock is passed
     * in.
     */
    protected Stock stock;
    /**
     * Scoped to this fragment; here it only receives the stock.
     */
    protected StockFinanceViewModel financeViewModel;
    /**
     * Scoped to the host activity, so fragments of the same activity share one instance and its
     * quarter data.
     */
    protected StockFinanceSubViewModel financeSubViewModel;

    /**
     * Each card's state layout gets its empty-state text when that card's views are bound.
     */
    protected StateLayout cashStateLayout;
    protected StateLayout liabilityStateLayout;
    protected StateLayout profitStateLayout;
    /**
     * Views of the cash card; cashYear and cashSelect are bound here but not written in this
     * class.
     */
    protected TextView cashCurrencyType, cashYear, cashFromOperationsYoy, cashFromOperations, cashFromInvestingYoy,
            cashFromInvesting, cashFromFinancingYoy, cashFromFinancing, netCashChangeYoy, netCashChange, cashSelect;
    protected TextView liabilitySelect, liabilityCurrencyType, liabilityYear, totalCurrentAssetsYoy, totalCurrentAssets,
            totalCurrentLiabilitiesYoy, totalCurrentLiabilities, currentRatioYoy, currentRatio, totalAssetsYoy, totalAssets,
            totalLiabilitiesYoy, totalLiabilities, liabilitiesRatioYoy, liabilitiesRatio, totalEquityYoy, totalEquity;
    protected TextView profitSelect, profitCurrencyType, profitYear, totalRevenuesYoy, totalRevenues, grossProfitYoy, grossProfit,
            grossMarginYoy, grossMargin, netIncomeYoy, netIncome, netIncomeMarginYoy, netIncomeMargin, roaYoy, roa, roeYoy, roe,
            epsYoy, eps;

    /**
     * Reads the stock from the "KEY_STOCK" argument. With no arguments, or no stock under that
     * key, it uses the hk HSI stock, so later stock.getId() calls have a value.
     */
    @Override
    protected void getBundleData() {
        super.getBundleData();
        if (getArguments() != null)
            stock = getArguments().getParcelable("KEY_STOCK");
        if (stock == null)
            stock = Stock.newStock("hk", "HSI");
    }

    /**
     * Order matters: the bind methods use stock and create the views that renderLatestQuarter
     * fills, so they run before the observer that can call it.
     */
    @Override
    protected void initBaseView(View view) {
        super.initBaseView(view);
        bindProfitViews(view);
        bindLiabilityViews(view);
        bindCashViews(view);
        financeViewModel = new ViewModelProvider(this).get(StockFinanceViewModel.class);
        financeViewModel.stock = stock;
        // requireActivity() throws if the fragment is not attached, and the stock set here is seen
        // by every user of the same shared instance.
        financeSubViewModel = new ViewModelProvider(requireActivity()).get(StockFinanceSubViewModel.class);
        financeSubViewModel.setStock(stock);
        // Tied to the view lifecycle, so updates stop when the view is destroyed and a recreated
        // view does not get a second observer.
        financeSubViewModel.getQuarterData().observe(getViewLifecycleOwner(), this::handleLatestQuarter);
        // Called after the observer is registered so the loaded quarter reaches
        // renderLatestQuarter.
        financeSubViewModel.loadLatestQuarter();
    }

    private void handleLatestQuarter(FinanceLatestQuarterResponse response) {
        renderLatestQuarter(response);
    }

    /**
     * Also receives null from refreshData, so implementations must handle a null response.
     */
    protected abstract void renderLatestQuarter(FinanceLatestQuarterResponse response);

    /**
     * Binds the income card: its empty text, a throttled row click to the type=income detail page,
     * and its value views.
     */
    protected void bindProfitViews(View view) {
        profitStateLayout = view.findViewById(R.id.state_profit_layout);
        profitStateLayout.setEmptyText(R.string.has_no_profit);
        // Built once at bind time from stock's id, so a later change to stock does not change this
        // link.
        String url = HttpDomainPath.buildWebUrl("/webapp/market/finance.html?symbol=" + stock.getId() + "&type=income");
        // throttleFirst lets only the first tap in each 500 ms window through, so a quick double
        // tap opens one page.
        ViewClicks.clicks(view.findViewById(R.id.ll_profit))
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new NextObserver<Unit>() {
                    @Override
                    public void onNext(Unit clickEvent) {
                        super.onNext(clickEvent);
                        CommonWebViewActivity.launch(getContext(), getString(R.string.financial_detail), url);
                    }
                });
        profitCurrencyType = view.findViewById(R.id.tv_profit_current_type);
        // Fills the unit line from the unit_str template with stock_value_default before any data
        // arrives.
        profitCurrencyType.setText(ResUtils.formatStringFromTop(R.string.unit_str,
                ResUtils.getStringFromTop(R.string.stock_value_default)));
        profitYear = view.findViewById(R.id.tv_profit_year);
        totalRevenuesYoy = view.findViewById(R.id.tv_total_revenues_yoy);
        totalRevenues = view.findViewById(R.id.tv_total_revenues);
        grossProfitYoy = view.findViewById(R.id.tv_gross_profit_yoy);
        grossProfit = view.findViewById(R.id.tv_gross_profit);
        grossMarginYoy = view.findViewById(R.id.tv_gross_margin_yoy);
        grossMargin = view.findViewById(R.id.tv_gross_margin);
        netIncomeYoy = view.findViewById(R.id.tv_net_income_yoy);
        netIncome = view.findViewById(R.id.tv_net_income);
        netIncomeMarginYoy = view.findViewById(R.id.tv_net_income_margin_yoy);
        netIncomeMargin = view.findViewById(R.id.tv_net_income_margin);
        roaYoy = view.findViewById(R.id.tv_roa_yoy);
        roa = view.findViewById(R.id.tv_roa);
        roeYoy = view.findViewById(R.id.tv_roe_yoy);
        roe = view.findViewById(R.id.tv_roe);
        epsYoy = view.findViewById(R.id.tv_eps_yoy);
        eps = view.findViewById(R.id.tv_eps);
        profitSelect = view.findViewById(R.id.tv_profit_select);
    }

    /**
     * Same steps as bindProfitViews for the balance card, linking to the type=balance detail page.
     */
    protected void bindLiabilityViews(View view) {
        liabilityStateLayout = view.findViewById(R.id.state_liability_layout);
        liabilityStateLayout.setEmptyText(R.string.has_no_liability);
        String url = HttpDomainPath.buildWebUrl("/webapp/market/finance.html?symbol=" + stock.getId() + "&type=balance");
        ViewClicks.clicks(view.findViewById(R.id.ll_liability))
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new NextObserver<Unit>() {
                    @Override
                    public void onNext(Unit clickEvent) {
                        super.onNext(clickEvent);
                        CommonWebViewActivity.launch(getContext(), getString(R.string.financial_detail), url);
                    }
                });

        liabilityCurrencyType = view.findViewById(R.id.tv_liability_current_ype);
        liabilityCurrencyType.setText(ResUtils.formatStringFromTop(R.string.unit_str,
                ResUtils.getStringFromTop(R.string.stock_value_default)));
        liabilityYear = view.findViewById(R.id.tv_liability_year);
        totalCurrentAssetsYoy = view.findViewById(R.id.tv_total_current_assets_yoy);
        totalCurrentAssets = view.findViewById(R.id.total_current_assets);
        totalCurrentLiabilitiesYoy = view.findViewById(R.id.tv_total_current_liabilities_yoy);
        totalCurrentLiabilities = view.findViewById(R.id.tv_total_current_liabilities);
        currentRatioYoy = view.findViewById(R.id.tv_current_ratio_yoy);
        currentRatio = view.findViewById(R.id.tv_current_ratio);
        totalAssetsYoy = view.findViewById(R.id.tv_total_assets_yoy);
        totalAssets = view.findViewById(R.id.tv_total_assets);
        totalLiabilitiesYoy = view.findViewById(R.id.tv_total_liabilities_yoy);
        totalLiabilities = view.findViewById(R.id.tv_total_liabilities);
        liabilitiesRatioYoy = view.findViewById(R.id.tv_liabilities_ratio_yoy);
        liabilitiesRatio = view.findViewById(R.id.tv_liabilities_ratio);
        totalEquityYoy = view.findViewById(R.id.tv_total_equity_yoy);
        totalEquity = view.findViewById(R.id.tv_total_equity);
        liabilitySelect = view.findViewById(R.id.tv_liability_select);
    }

    /**
     * Same steps for the cash card, linking to the type=cashflow detail page.
     */
    protected void bindCashViews(View view) {
        cashStateLayout = view.findViewById(R.id.state_cash_layout);
        cashStateLayout.setEmptyText(R.string.has_no_cash);
        String url = HttpDomainPath.buildWebUrl("/webapp/market/finance.html?symbol=" + stock.getId() + "&type=cashflow");
        ViewClicks.clicks(view.findViewById(R.id.ll_cash))
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new NextObserver<Unit>() {
                    @Override
                    public void onNext(Unit clickEvent) {
                        super.onNext(clickEvent);
                        CommonWebViewActivity.launch(getContext(), getString(R.string.financial_detail), url);
                    }
                });
        cashCurrencyType = view.findViewById(R.id.tv_cash_current_ype);
        cashCurrencyType.setText(ResUtils.formatStringFromTop(R.string.unit_str,
                ResUtils.getStringFromTop(R.string.stock_value_default)));
        cashYear = view.findViewById(R.id.tv_cash_year);
        cashFromOperationsYoy = view.findViewById(R.id.tv_cash_from_operations_yoy);
        cashFromOperations = view.findViewById(R.id.tv_cash_from_operations);
        cashFromInvestingYoy = view.findViewById(R.id.tv_cash_from_investing_yoy);
        cashFromInvesting = view.findViewById(R.id.tv_cash_from_investing);
        cashFromFinancingYoy = view.findViewById(R.id.tv_cash_from_financing_yoy);
        cashFromFinancing = view.findViewById(R.id.tv_cash_from_financing);
        netCashChangeYoy = view.findViewById(R.id.tv_net_change_in_cash_yoy);
        netCashChange = view.findViewById(R.id.tv_net_change_in_cash);
        cashSelect = view.findViewById(R.id.tv_cash_select);
    }

    /* *****************************************************************
     * 开始数据绑定
     * ***************************************************************** */
    public void setPercentText(double val, TextView textView) {
        // Prints "--" for a missing value; otherwise val goes through Utils.reBuildNum(2, val) and
        // "%" is appended to the result.
        if (isMissingValue(val)) {
            textView.setText("--");
        } else {
            textView.setText(Utils.reBuildNum(2, val) + "%");
        }
    }

    /**
     * Same missing-value rule as setPercentText, but valid amounts go through
     * QuoteFormatter.formatLargeAmount with no suffix.
     */
    public void setNumberText(double val, TextView textView) {
        if (isMissingValue(val)) {
            textView.setText("--");
        } else {
            textView.setText(QuoteFormatter.formatLargeAmount(val));
        }
    }

    /**
     * A value is missing when NumberValidator rejects it; both text setters share this one rule.
     */
    public boolean isMissingValue(double val) {
        return !NumberValidator.isValidNumber(val);
    }

    /**
     * Only entering gets the left_in_right animation; on exit it returns null, so no custom exit
     * animation is set.
     */
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        if (enter) {
            return AnimationUtils.loadAnimation(mActivity, R.anim.left_in_right);
        } else {
            return null;
        }
    }

    /**
     * Re-renders with a null response rather than loading again; loadLatestQuarter is called only
     * from initBaseView.
     */
    @Override
    public void refreshData() {
        renderLatestQuarter(null);
    }
}

/*
 * Shows three financial statement sections of a stock (income, liability and cash), each with its
 * own selected period and report type, loaded independently through NewsHttpLoader.
 * renderLatestQuarter seeds all three periods from the latest fiscal quarter and then triggers the
 * three loads. After that, one shared QuarterPopup lets the user change a single section,
 * identified by the select type passed to show. Each load result passes through a static dispatch
 * method into its update method. The update method fills the section's views and switches its
 * state layout between success, empty, error and timeout views, using views bound by the base
 * class's bind methods.
 */
package com.fentalor.stock.module.quote.stockquote.finance;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.stockquote.api.NewsHttpLoader;
import com.fentalor.stock.module.quote.stockquote.api.bean.CurrencyType2;
import com.fentalor.stock.module.quote.stockquote.api.response.BaseFinance;
import com.fentalor.stock.module.quote.stockquote.api.response.FinanceCashTextResponse;
import com.fentalor.stock.module.quote.stockquote.api.response.FinanceIncomeTextResponse;
import com.fentalor.stock.module.quote.stockquote.api.response.FinanceLatestQuarterResponse;
import com.fentalor.stock.module.quote.stockquote.api.response.FinanceLiabilityTextResponse;
import com.fentalor.stock.module.quote.stockquote.views.QuarterPopup;
import com.fentalor.stock.utils.ResUtils;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.utils.DateUtil;
import com.yx.basic.utils.NetUtil;

import java.util.Objects;

public class FinanceListFragment extends BaseFinaceListFragment {

    /**
     * EBITDA views bound in bindProfitViews and filled only by updateIncomeView.
     */
    private TextView ebitdaYoyView;
    private TextView ebitdaView;
    private TextView ebitdaMarginYoyView;
    private TextView ebitdaMarginView;
    /**
     * Selected period value per section, each starting at "4" and always paired with the report
     * type of the same section below.
     */
    private String incomePeriod = "4";
    private String liabilityPeriod = "4";
    private String cashPeriod = "4";
    /**
     * Report type sent with each request, derived from the section's period: "4" gives "1", "2"
     * gives "10", and any other value gives "2". The defaults of "1" match the default period "4".
     */
    private String incomeReportType = "1";
    private String liabilityReportType = "1";
    private String cashReportType = "1";
    /**
     * Single popup shared by all three sections; the select type passed to show records which
     * section opened it.
     */
    private QuarterPopup sortPopup;
    private NewsHttpLoader newsLoader;


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_finance_list;
    }

    @Override
    protected void renderLatestQuarter(FinanceLatestQuarterResponse data) {
        if (data != null) {
            String fiscal = data.getFiscal_quarter();
            // Example: a fiscal quarter of "2" sets every period to "2" and every report type to
            // "10". A value such as "1" or "3" falls to the else branch and gives "2".
            incomePeriod = liabilityPeriod = cashPeriod = fiscal;
            if (TextUtils.equals(incomePeriod, "4")) {
                incomeReportType = "1";
                liabilityReportType = "1";
                cashReportType = "1";
            } else if (TextUtils.equals(incomePeriod, "2")) {
                incomeReportType = "10";
                liabilityReportType = "10";
                cashReportType = "10";
            } else {
                incomeReportType = "2";
                liabilityReportType = "2";
                cashReportType = "2";
            }

            // the period labels are only updated when the popup knows the fiscal quarter
            for (Object item : sortPopup.getData()) {
                // Items are cast to QuarterItem, so the popup's data must hold only that type.
                QuarterPopup.QuarterItem quarterItem = (QuarterPopup.QuarterItem) item;
                if (Objects.equals(quarterItem.getValue(), fiscal)) {
                    String fisDateStr = quarterItem.getLabel();
                    profitSelect.setText(fisDateStr);
                    liabilitySelect.setText(fisDateStr);
                    cashSelect.setText(fisDateStr);
                    break;
                }
            }
        }

        // Each load returns at once while no stock or stock id is set, leaving its state layout
        // unchanged.
        loadIncome();
        loadLiability();
        loadCash();

    }


    @Override
    protected void initBaseView(View view) {
        // Assigned first because every load method dereferences newsLoader.
        newsLoader = new NewsHttpLoader();
        super.initBaseView(view);
        // renderLatestQuarter and the select listeners read sortPopup, so this setup must run
        // before the latest quarter is rendered or a selector is clicked.
        sortPopup =
                new QuarterPopup(mActivity, 0, ((position, item) -> onSortSelected(position, (QuarterPopup.QuarterItem) item)));
        sortPopup.setAlphaBack(true);
    }

    @Override
    protected void bindCashViews(View view) {
        super.bindCashViews(view);
        cashStateLayout.setOnReloadListener(this::reloadCash);
        cashSelect.setOnClickListener(v -> showCashPeriodPopup(v));
    }

    @Override
    public void refreshData() {
        renderLatestQuarter(null);
    }

    @Override
    protected void bindProfitViews(View view) {
        super.bindProfitViews(view);
        profitStateLayout.setOnReloadListener(this::reloadIncome);
        ebitdaYoyView = view.findViewById(R.id.tv_ebitda_yoy);
        ebitdaView = view.findViewById(R.id.tv_ebitda);
        ebitdaMarginYoyView = view.findViewById(R.id.tv_ebitda_margin_yoy);
        ebitdaMarginView = view.findViewById(R.id.tv_ebitda_margin);
        profitSelect.setOnClickListener(v -> showIncomePeriodPopup(v));
    }

    @Override
    protected void bindLiabilityViews(View view) {
        super.bindLiabilityViews(view);
        liabilityStateLayout.setOnReloadListener(this::reloadLiability);
        liabilitySelect.setOnClickListener(v -> showLiabilityPeriodPopup(v));
    }

    private void showIncomePeriodPopup(View v) {
        // Type 0 marks the income section and is read back through getSelectType in
        // onSortSelected; the current period is passed along with it.
        sortPopup.show(incomePeriod, 0);
        sortPopup.showAsDropDown(profitSelect);
    }


    private void showLiabilityPeriodPopup(View v) {
        // Type 1 marks the liability section.
        sortPopup.show(liabilityPeriod, 1);
        sortPopup.showAsDropDown(liabilitySelect);
    }

    private void showCashPeriodPopup(View v) {
        // Type 2 marks the cash section; onSortSelected's else branch handles it.
        sortPopup.show(cashPeriod, 2);
        sortPopup.showAsDropDown(cashSelect);
    }

    private void onSortSelected(int pos, QuarterPopup.QuarterItem item) {
        // Branches on the type recorded by the last show call: 0 is income, 1 is liability, and
        // anything else is cash. Only the chosen section's period, label and report type change,
        // and only that section reloads.
        if (sortPopup.getSelectType() == 0) {
            incomePeriod = item.getValue();
            profitSelect.setText(item.getLabel());
            if (TextUtils.equals(incomePeriod, "4")) {
                incomeReportType = "1";
            } else if (TextUtils.equals(incomePeriod, "2")) {
                incomeReportType = "10";
            } else {
                incomeReportType = "2";
            }
            loadIncome();
        } else if (sortPopup.getSelectType() == 1) {
            liabilityPeriod = item.getValue();
            liabilitySelect.setText(item.getLabel());
            if (TextUtils.equals(liabilityPeriod, "4")) {
                liabilityReportType = "1";
            } else if (TextUtils.equals(liabilityPeriod, "2")) {
                liabilityReportType = "10";
            } else {
                liabilityReportType = "2";
            }
            loadLiability();
        } else {
            cashPeriod = item.getValue();
            cashSelect.setText(item.getLabel());
            if (TextUtils.equals(cashPeriod, "4")) {
                cashReportType = "1";
            } else if (TextUtils.equals(cashPeriod, "2")) {
                cashReportType = "10";
            } else {
                cashReportType = "2";
            }
            loadCash();
        }
    }

    private void reloadIncome() {
        // The loading view is shown here because loadIncome itself leaves the state layout alone
        // until a response or error arrives.
        profitStateLayout.showLoadingView();
        loadIncome();
    }

    private void loadIncome() {
        if (stock == null || TextUtils.isEmpty(stock.getId())) return;
        // retry(3) resubscribes up to three more times on error, so up to four requests are made
        // before onError runs. bindToLifecycle ties the subscription to the fragment's lifecycle.
        newsLoader
                .getFinanceIncome(stock.getId(), incomePeriod, incomeReportType)
                .compose(bindToLifecycle())
                .retry(3)
                .subscribe(
                        new FinanceObservers.ResponseObserver<BaseResponse<FinanceIncomeTextResponse>>() {
                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                // When an error comes in, a connected device gets the error view
                                // and an offline one gets the timeout view.
                                if (NetUtil.isNetWorkConnected(getContext())) {
                                    profitStateLayout.showErrorView();
                                } else {
                                    profitStateLayout.showTimeoutView();
                                }
                            }

                            @Override
                            public void onNext(BaseResponse<FinanceIncomeTextResponse> o) {
                                super.onNext(o);
                                // Routed through the static dispatcher, which calls the private
                                // updater on this fragment.
                                dispatchIncome(FinanceListFragment.this, o);
                            }
                        });
    }

    private void updateIncomeView(BaseResponse<FinanceIncomeTextResponse> o) {
        // A failed response, or one without data, shows the empty view. Otherwise the success view
        // is shown even when both the statement bean and the year-on-year bean are null, in which
        // case no values change.
        if (o.isSuccess()) {
            FinanceIncomeTextResponse response = o.getData();
            if (response != null) {
                FinanceIncomeTextResponse.IncomeBean data = response.getIncomeBean();
                FinanceIncomeTextResponse.YearOnYear listData = response.getYearOnYear();
                if (data != null) {

                    String currencyName = data.getCurrencyName();
                    // An empty currency name falls back to a lookup by currency type. If that also
                    // gives null, the unit label keeps its previous text.
                    if (TextUtils.isEmpty(currencyName)){
                        currencyName = CurrencyType2.getCurrencyName(data.getCurrencyType());
                    }
                    if (currencyName != null) {
                        profitCurrencyType.setText(
                                ResUtils.formatStringFromTop(R.string.unit_str, currencyName));
                    }

                    showEndDate(data, profitYear);
                    // setNumberText and setPercentText come from the base class: amounts and EPS
                    // go through the number form, while margins and returns go through the percent
                    // form.
                    setNumberText(data.getTotalRevenues(), totalRevenues);
                    setNumberText(data.getGrossProfit(), grossProfit);
                    setPercentText(data.getGrossMargin(), grossMargin);
                    setNumberText(data.getEbitda(), ebitdaView);
                    setPercentText(data.getEbitdaMargin(), ebitdaMarginView);
                    setNumberText(data.getNetIncome(), netIncome);
                    setPercentText(data.getNetIncomeMargin(), netIncomeMargin);
                    setPercentText(data.getRoa(), roa);
                    setPercentText(data.getRoe(), roe);
                    setNumberText(data.getEps(), eps);
                }
                if (listData != null) {
                    // Every year-on-year value, including the EPS change, is shown in percent
                    // form.
                    setPercentText(listData.getTotalRevenuesYoy(), totalRevenuesYoy);
                    setPercentText(listData.getGrossProfitYoy(), grossProfitYoy);
                    setPercentText(listData.getGrossMarginYoy(), grossMarginYoy);
                    setPercentText(listData.getEbitdaYoy(), ebitdaYoyView);
                    setPercentText(listData.getEbitdaMarginYoy(), ebitdaMarginYoyView);
                    setPercentText(listData.getNetIncomeYoy(), netIncomeYoy);
                    setPercentText(listData.getNetIncomeMarginYoy(), netIncomeMarginYoy);
                    setPercentText(listData.getRoaYoy(), roaYoy);
                    setPercentText(listData.getRoeYoy(), roeYoy);
                    setPercentText(listData.getEpsYoy(), epsYoy);
                }
                profitStateLayout.showSuccessView();
            } else {
                profitStateLayout.showEmptyView();
            }
        } else {
            profitStateLayout.showEmptyView();
        }
    }

    private void reloadLiability() {
        liabilityStateLayout.showLoadingView();
        loadLiability();
    }

    private void loadLiability() {
        // Same stock guard, lifecycle binding, three retries and error-versus-timeout choice as
        // loadIncome.
        if (stock == null || TextUtils.isEmpty(stock.getId())) return;

        newsLoader
                .getFinanceLiability(stock.getId(), liabilityPeriod, liabilityReportType)
                .compose(bindToLifecycle())               .retry(3)
                .subscribe(
                        new FinanceObservers.ResponseObserver<BaseResponse<FinanceLiabilityTextResponse>>() {
                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                if (NetUtil.isNetWorkConnected(getContext())) {
                                    liabilityStateLayout.showErrorView();
                                } else {
                                    liabilityStateLayout.showTimeoutView();
                                }
                            }

                            @Override
                            public void onNext(BaseResponse<FinanceLiabilityTextResponse> o) {
                                super.onNext(o);
                                dispatchLiability(FinanceListFragment.this, o);
                            }
                        });
    }

    private void updateLiabilityView(BaseResponse<FinanceLiabilityTextResponse> o) {
        // Same success, empty and currency-name rules as updateIncomeView, applied to the
        // liability section's views.
        if (o.isSuccess()) {
            FinanceLiabilityTextResponse response = o.getData();
            if (response != null) {
                FinanceLiabilityTextResponse.LiabilityBean data = response.getLiabilityBean();
                FinanceLiabilityTextResponse.YearOnYear listData = response.getYearOnYear();
                if (data != null) {
                    String currencyName = data.getCurrencyName();
                    if (TextUtils.isEmpty(currencyName)){
                        currencyName = CurrencyType2.getCurrencyName(data.getCurrencyType());
                    }
                    if (currencyName != null) {
                        liabilityCurrencyType.setText(
                                ResUtils.formatStringFromTop(R.string.unit_str, currencyName));
                    }
                    showEndDate(data, liabilityYear);
                    setNumberText(data.getTotalCurrentAssets(), totalCurrentAssets);
                    setNumberText(data.getTotalCurrentLiabilities(), totalCurrentLiabilities);
                    // The current ratio and the liabilities ratio use the percent form, while the
                    // totals use the number form.
                    setPercentText(data.getCurrentRatio(), currentRatio);
                    setNumberText(data.getTotalAssets(), totalAssets);
                    setNumberText(data.getTotalLiabilities(), totalLiabilities);
                    setPercentText(data.getTotalLiabilitiesRatio(), liabilitiesRatio);
                    setNumberText(data.getTotalEquity(), totalEquity);
                }
                if (listData != null) {
                    setPercentText(
                            listData.getTotalCurrentAssetsYoy(), totalCurrentAssetsYoy);
                    setPercentText(listData.getTotalCurrentLiabilitiesYoy(),
                            totalCurrentLiabilitiesYoy);
                    setPercentText(listData.getCurrentRatioYoy(), currentRatioYoy);
                    setPercentText(listData.getTotalAssetsYoy(), totalAssetsYoy);
                    setPercentText(listData.getTotalLiabilitiesYoy(), totalLiabilitiesYoy);
                    setPercentText(
                            listData.getTotalLiabilitiesRatioYoy(), liabilitiesRatioYoy);
                    setPercentText(listData.getTotalEquityYoy(), totalEquityYoy);
                }

                liabilityStateLayout.showSuccessView();
            } else {
                liabilityStateLayout.showEmptyView();
            }
        } else {
            liabilityStateLayout.showEmptyView();
        }
    }

    /**
     * Returns silently when either argument is null. The end date is converted from the
     * "yyyy-MM-dd HH:mm:ss" form to "yyyy-MM-dd", dropping the time, and shown wrapped in
     * parentheses.
     */
    private void showEndDate(BaseFinance bean, TextView tvView) {
        if (bean == null || tvView == null) return;
        String showTime = DateUtil.changeDateFormat(bean.getEndDate(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
        tvView.setText(String.format("(%s)", showTime));
    }

    private void reloadCash() {
        cashStateLayout.showLoadingView();
        loadCash();
    }

    private void loadCash() {
        // Same stock guard, lifecycle binding, three retries and error-versus-timeout choice as
        // loadIncome.
        if (stock == null || TextUtils.isEmpty(stock.getId())) return;
        newsLoader
                .getFinanceCash(stock.getId(), cashPeriod, cashReportType)
                .compose(bindToLifecycle())
                .retry(3)
                .subscribe(
                        new FinanceObservers.ResponseObserver<BaseResponse<FinanceCashTextResponse>>() {
                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                if (NetUtil.isNetWorkConnected(getContext())) {
                                    cashStateLayout.showErrorView();
                                } else {
                                    cashStateLayout.showTimeoutView();
                                }
                            }

                            @Override
                            public void onNext(BaseResponse<FinanceCashTextResponse> o) {
                                super.onNext(o);
                                dispatchCash(FinanceListFragment.this, o);
                            }
                        });
    }

    private void updateCashView(BaseResponse<FinanceCashTextResponse> o) {
        // Same success, empty and currency-name rules as updateIncomeView, applied to the four
        // cash-flow figures and their year-on-year changes.
        if (o.isSuccess()) {
            FinanceCashTextResponse response = o.getData();
            if (response != null) {
                FinanceCashTextResponse.CashBean data = response.getCashBean();
                FinanceCashTextResponse.YearOnYear listData = response.getYearOnYear();
                if (data != null) {

                    String currencyName = data.getCurrencyName();
                    if (TextUtils.isEmpty(currencyName)){
                        currencyName = CurrencyType2.getCurrencyName(data.getCurrencyType());
                    }
                    if (currencyName != null) {
                        cashCurrencyType.setText(
                                ResUtils.formatStringFromTop(R.string.unit_str, currencyName));
                    }
                    showEndDate(data, cashYear);
                    setNumberText(data.getCashFromOperations(), cashFromOperations);
                    setNumberText(data.getCashFromInvesting(), cashFromInvesting);
                    setNumberText(data.getCashFromFinancing(), cashFromFinancing);
                    setNumberText(data.getNetChangeInCash(), netCashChange);
                }
                if (listData != null) {
                    setPercentText(
                            listData.getCashFromOperationsYoy(), cashFromOperationsYoy);
                    setPercentText(listData.getCashFromInvestingYoy(), cashFromInvestingYoy);
                    setPercentText(listData.getCashFromFinancingYoy(), cashFromFinancingYoy);
                    setPercentText(listData.getNetChangeInCashYoy(), netCashChangeYoy);
                }

                cashStateLayout.showSuccessView();
            } else {
                cashStateLayout.showEmptyView();
            }
        } else {
            cashStateLayout.showEmptyView();
        }
    }

    /**
     * Static entry points take the fragment explicitly and forward to its private updaters. Being
     * package-private, they let classes in this package feed a response into a fragment the same
     * way.
     */
    static void dispatchIncome(FinanceListFragment top, BaseResponse<FinanceIncomeTextResponse> o) {
        top.updateIncomeView(o);
    }

    static void dispatchLiability(
            FinanceListFragment top, BaseResponse<FinanceLiabilityTextResponse> o) {
        top.updateLiabilityView(o);
    }

    static void dispatchCash(FinanceListFragment top, BaseResponse<FinanceCashTextResponse> o) {
        top.updateCashView(o);
    }
}

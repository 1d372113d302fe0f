/*
 * Builds the company-profile tab of a stock detail screen: profile facts, top shareholders,
 * dividends, buybacks and share splits or joins, each in its own section. initBaseView first finds
 * the shared StockDetailViewModel, then wires the views, then starts two requests on newsLoader.
 * The stock-profile request fills the profile block and the shareholder list. The profile-detail
 * request fills the other three sections in one go. US stocks fold each list to a short preview
 * with a more/shrink toggle, while other markets show a header arrow that opens a web page for
 * that section.
 */
package com.fentalor.stock.module.quote.stockquote.port.fragment;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity;
import com.fentalor.stock.module.quote.stockquote.StockDetailFragment;
import com.fentalor.stock.module.quote.stockquote.StockDetailViewModel;
import com.fentalor.stock.module.quote.stockquote.adapter.BaseProfileAdapter;
import com.fentalor.stock.module.quote.stockquote.adapter.DividendAdapter;
import com.fentalor.stock.module.quote.stockquote.adapter.RepurchaseAdapter;
import com.fentalor.stock.module.quote.stockquote.adapter.SplitJoinAdapter;
import com.fentalor.stock.module.quote.stockquote.adapter.StockLegalAdapter;
import com.fentalor.stock.module.quote.stockquote.api.NewsHttpLoader;
import com.fentalor.stock.module.quote.stockquote.api.bean.CurrencyType2;
import com.fentalor.stock.module.quote.stockquote.api.response.ProfileDetailResponse;
import com.fentalor.stock.module.quote.stockquote.api.response.StockProfileResponse;
import com.fentalor.stock.module.web.CommonWebViewActivity;
import com.fentalor.stock.utils.ResUtils;
import com.fentalor.stock.utils.StockUtils2;
import com.fentalor.stock.views.ExpandableTextView;
import com.fentalor.stock.views.state.StateLayout;
import com.yx.basic.common.HttpDomainPath;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.feature.Feature;
import com.yx.basic.common.rx.NextObserver;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.utils.DateUtil;
import com.yx.basic.utils.NetUtil;
import com.yx.basic.utils.UIUtil;
import com.yx.basic.utils.Utils;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.secu.SecuID;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;

import observer.ResponseObserver;

import binding.ViewClicks;

import weburl.StockWebUrlUtil;
import quote.actions.StockPageModel;

/**
 * @description:  股票详情-公司简介
 */

public class ProfileFragment extends BaseStockTabFragment {
    private TextView industryNameTv;
    private TextView changeRateTv;
    private TextView companyNameTv;
    private TextView launchDateTv;
    private TextView chairmanTv;
    private ExpandableTextView majorBusinessTv;
    /**
     * Only shown for sub-new listings when an HK IPO feature is enabled; bindProfile decides this
     * once profile data arrives.
     */
    private View publishDataView;

    /**
     * Toggle label under the shareholder list. It starts visible only for US stocks, and showLegal
     * hides it when the list is too short to fold.
     */
    private TextView shareholdersMoreTv;
    private StateLayout shareholderState;
    private StockLegalAdapter legalAdapter;
    private TextView dividendMoreTv;

    private LinearLayout dividendLayout;
    private StateLayout dividendState;
    private DividendAdapter dividendAdapter;

    private LinearLayout repurchaseLayout;
    private StateLayout repurchaseState;
    private TextView repurchaseCurrencyTv;
    private TextView repurchaseMoreTv;
    private RepurchaseAdapter repurchaseAdapter;

    private LinearLayout splitJoinLayout;
    private StateLayout splitJoinState;
    private TextView splitJoinMoreTv;
    private SplitJoinAdapter splitJoinAdapter;

    /**
     * Scoped to the enclosing StockDetailFragment when one exists, so this tab reads the same
     * stock as its sibling tabs. Every view setup and request reads viewModel.stock, so this must
     * be assigned before anything else in initBaseView.
     */
    private StockDetailViewModel viewModel;

    /**
     * Number of rows passed to every adapter as its preview size. It is also the list length at or
     * below which the more label is hidden. initBaseView overwrites it before any adapter is
     * built.
     */
    private int previewCount = 3;

    /**
     * Source of both profile requests; created in initBaseView before loadStockProfile and
     * loadProfileDetail use it.
     */
    private NewsHttpLoader newsLoader;
    public ProfileFragment() {
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_stock_profile;
    }

    @Override
    protected void initBaseView(View parent) {
        super.initBaseView(parent);

        // Walks up the parent chain until a StockDetailFragment is found. If none exists, the loop
        // ends with parentFragment null and the ViewModel falls back to this fragment's own scope.
        Fragment parentFragment = this;
        while (null != parentFragment) {
            parentFragment = parentFragment.getParentFragment();
            if (parentFragment instanceof StockDetailFragment) {
                break;
            }
        }

        Fragment owner = parentFragment == null ? ProfileFragment.this : parentFragment;
        viewModel = new ViewModelProvider(owner).get(StockDetailViewModel.class);
        newsLoader = new NewsHttpLoader();
        // US stocks preview 3 rows and other markets 5. This must run before the init methods,
        // because the adapters copy previewCount when they are constructed.
        previewCount = viewModel.stock.isUSStock() ? 3 : 5;
        initProfileViews(parent);
        initShareholderViews(parent);
        initDividendViews(parent);
        // The two loads run in parallel and update separate sections, so neither waits for the
        // other.
        loadStockProfile();
        loadProfileDetail();
    }

    private void initProfileViews(View parent) {
        industryNameTv = parent.findViewById(R.id.industry_name_tv);
        changeRateTv = parent.findViewById(R.id.profile_roc);

        companyNameTv = parent.findViewById(R.id.company_name_tv);
        launchDateTv = parent.findViewById(R.id.launch_date_tv);
        chairmanTv = parent.findViewById(R.id.company_chairman_tv);
        majorBusinessTv = parent.findViewById(R.id.major_business_tv);
        publishDataView = parent.findViewById(R.id.tv_publish_data);
        publishDataView.setOnClickListener(view -> {
            openPublishData(view);
        });

        TextView companyProfileTv = parent.findViewById(R.id.tv_company_profile);

        // For non-US stocks the company header gets a right arrow and opens the web detail page.
        // For US stocks the drawable is null and openCompanyDetail returns early, so the header is
        // inert.
        boolean isUS = viewModel.stock.isUSStock();
        Drawable arrow = isUS ? null : ResUtils.getTopDrawable(R.drawable.arrow);
        ResUtils.setRightDrawable(mActivity, companyProfileTv, arrow, UIUtil.dip2px(14.0F), UIUtil.dip2px(14.0F));
        companyProfileTv.setOnClickListener(v -> {
            openCompanyDetail(v);
        });
    }

    /**
     * The market code is upper-cased before it goes to StockWebUrlUtil along with the stock code.
     * The page title passed is empty.
     */
    private void openPublishData(View v) {
        String url = StockWebUrlUtil.buildCompanyUrl(viewModel.stock.getMarket().toUpperCase(),
                viewModel.stock.getCode());
        CommonWebViewActivity.start(getContext(), "", url);
    }


    private void initShareholderViews(View parent) {
        Stock stock = viewModel.stock;
        shareholdersMoreTv = parent.findViewById(R.id.shareholders_more_tv);
        // Only US stocks use the inline more/shrink toggle; other markets reach the full list
        // through the header's web page instead.
        shareholdersMoreTv.setVisibility(stock.isUSStock() ? View.VISIBLE : View.GONE);
        shareholderState = parent.findViewById(R.id.state_share_layout);
        shareholderState.setOnReloadListener(this::reloadShareholders);

        TextView tvLegendTitle = parent.findViewById(R.id.tv_legend_title);
        TextView tvLegendLabel = parent.findViewById(R.id.tv_legend_label4);
        // HK stocks label the section as major shareholders with an interests column. Other
        // markets use the holder title and a changes-in-holdings column.
        tvLegendTitle.setText(stock.isHKStock() ? R.string.stock_detail_major_shareholder : R.string.stock_holder);
        Drawable arrow = stock.isUSStock() ? null : ResUtils.getTopDrawable(R.drawable.arrow);
        ResUtils.setRightDrawable(mActivity, tvLegendTitle, arrow, UIUtil.dip2px(14.0F), UIUtil.dip2px(14.0F));
        tvLegendTitle.setOnClickListener(view -> {
            openShareholderPage(stock, view);
        });
        // INVISIBLE rather than GONE keeps the arrow's space, so the header layout does not shift
        // for US stocks.
        parent.findViewById(R.id.tv_legend_title_arrow).setVisibility(stock.isUSStock() ? View.INVISIBLE : View.VISIBLE);
        tvLegendLabel.setText(stock.isHKStock() ? R.string.stock_detail_interests : R.string.changes_piles_held);

        shareholderState.setEmptySrc(R.drawable.ic_empty_news_light);
        shareholderState.setEmptyText(R.string.empty_default);
        shareholdersMoreTv.setOnClickListener(this::toggleLegalExpand);
        RecyclerView legalRecyclerView = parent.findViewById(R.id.legal_recycler_view);
        legalRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        legalRecyclerView.setAdapter(legalAdapter = new StockLegalAdapter(mActivity, previewCount, stock));
        // Tapping any row forwards to the more label, so a row tap and a label tap flip the same
        // expand state.
        legalAdapter.setOnItemClickListener((integer, data) -> {
            clickShareholdersMore(integer, data);
        });
    }

    /**
     * performClick calls the label's click listener, toggleLegalExpand, and Android runs it
     * whatever the label's visibility is. The row position and data are ignored.
     */
    private void clickShareholdersMore(int p, Object o) {
        shareholdersMoreTv.performClick();
    }

    /**
     * Non-US only: the stock id fills the %s slot of the shareholder page path, and the result
     * opens in the in-app web view.
     */
    private void openShareholderPage(Stock stock, View v) {
        if (stock.isUSStock()) {
            return;
        }
        String url = HttpDomainPath.buildWebUrl("/hqzx/news/company-brief.html#/shareholder/%s");
        CommonWebViewActivity.start(mActivity, "", String.format(url, viewModel.stock.getId()));
    }

    private void initDividendViews(View v) {
        Stock stock = viewModel.stock;
        dividendLayout = v.findViewById(R.id.dividend_layout);
        dividendState = v.findViewById(R.id.state_dividend_layout);
        dividendState.setOnReloadListener(this::reloadDividends);

        TextView tvBonusTransfer = v.findViewById(R.id.tv_bonus_transfer);
        Drawable arrow = stock.isUSStock() ?null: ResUtils.getTopDrawable(R.drawable.arrow);
        ResUtils.setRightDrawable(mActivity, tvBonusTransfer, arrow,
                UIUtil.dip2px(14.0F), UIUtil.dip2px(14.0F));
        tvBonusTransfer.setOnClickListener(view -> {
            openDividendsPage(stock, view);
        });
        v.findViewById(R.id.tv_bonus_transfer_arrow).setVisibility(stock.isUSStock() ?  View.INVISIBLE : View.VISIBLE);

        RecyclerView recyclerView = v.findViewById(R.id.dividend_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        // The anonymous subclass sends binding back to the adapter's own bindHolder through the
        // dividendAdapter field. This is fine because the field is assigned before the adapter is
        // attached, and rows bind only after data arrives.
        dividendAdapter = new DividendAdapter(mActivity, previewCount) {
            @Override
            protected void onBindView(RecyclerView.ViewHolder holder, int position) {
                dividendAdapter.bindHolder((DividendAdapter.ViewHolder) holder, position);
            }
        };
        dividendAdapter.setOnItemClickListener((integer, data) -> {
            clickDividendMore(integer, data);
        });
        recyclerView.setAdapter(dividendAdapter);
        dividendMoreTv = v.findViewById(R.id.dividend_more_tv);
        dividendMoreTv.setVisibility(stock.isUSStock() ? View.VISIBLE : View.GONE);
        dividendMoreTv.setOnClickListener(this::toggleDividendExpand);
        repurchaseLayout = v.findViewById(R.id.repurchase_layout);
        repurchaseState = v.findViewById(R.id.state_repurchase_layout);
        repurchaseState.setOnReloadListener(this::reloadRepurchases);
        repurchaseCurrencyTv = v.findViewById(R.id.tv_repurchase_currency);
        // Same arrow-or-nothing rule as the other section headers; the arrow drawable is requested
        // only for non-US stocks.
        ResUtils.setRightDrawable(mActivity, repurchaseCurrencyTv, stock.isUSStock() ? null :
                ResUtils.getTopDrawable(R.drawable.arrow), UIUtil.dip2px(14.0F), UIUtil.dip2px(14.0F));
        repurchaseCurrencyTv.setOnClickListener(view -> {
            openRepurchasePage(stock, view);
        });
        v.findViewById(R.id.tv_repurchase_currency_arrow).setVisibility(stock.isUSStock()? View.INVISIBLE:View.VISIBLE);

        RecyclerView repurchaseRv = v.findViewById(R.id.repurchase_recycler_view);
        repurchaseRv.setLayoutManager(new LinearLayoutManager(mActivity));
        repurchaseAdapter = new RepurchaseAdapter(mActivity, previewCount);
        repurchaseAdapter.setOnItemClickListener((integer, data) -> {
            clickRepurchaseMore(integer, data);
        });
        repurchaseRv.setAdapter(repurchaseAdapter);
        repurchaseMoreTv = v.findViewById(R.id.repurchase_more_tv);
        repurchaseMoreTv.setVisibility(stock.isUSStock() ? View.VISIBLE : View.GONE);
        repurchaseMoreTv.setOnClickListener(this::toggleRepurchaseExpand);
        splitJoinLayout = v.findViewById(R.id.split_join_layout);
        splitJoinState = v.findViewById(R.id.state_split_join_layout);
        splitJoinState.setOnReloadListener(this::reloadSplitJoins);

        TextView tvFoldJoinStock = v.findViewById(R.id.tv_fold_join_stock);

        ResUtils.setRightDrawable(mActivity, tvFoldJoinStock, stock.isUSStock() ?null:
                ResUtils.getTopDrawable(R.drawable.arrow), UIUtil.dip2px(14.0F), UIUtil.dip2px(14.0F));
        // Unlike the other header arrows, this one uses GONE for US stocks, so it gives up its
        // space instead of leaving a blank slot.
        v.findViewById(R.id.tv_fold_join_stock_arrow).setVisibility(stock.isUSStock() ?  View.GONE : View.VISIBLE);
        tvFoldJoinStock.setOnClickListener(view -> {
            openSplitJoinPage(stock, view);
        });

        // The exact, case-sensitive market string "us" hides the board-announcement column and
        // left-aligns the effective-date label. Every other market keeps the column and
        // right-aligns the label.
        v.findViewById(R.id.label_board_announcement).setVisibility(TextUtils.equals("us", stock.getMarket()) ? View.GONE : View.VISIBLE);
        ((TextView)v.findViewById(R.id.label_effective_date)).setGravity(TextUtils.equals("us", stock.getMarket()) ? Gravity.START : Gravity.END);
        RecyclerView splitJoinRecyclerView = v.findViewById(R.id.split_join_recycler_view);
        splitJoinRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        splitJoinAdapter = new SplitJoinAdapter(mActivity, previewCount);
        // The split/join adapter receives the market so its rows can follow the same per-market
        // column layout set just above.
        splitJoinAdapter.setMarket(stock.getMarket());
        splitJoinAdapter.setOnItemClickListener((integer, data) -> {
            clickSplitJoinMore(integer, data);
        });
        splitJoinRecyclerView.setAdapter(splitJoinAdapter);
        splitJoinMoreTv = v.findViewById(R.id.split_join_more_tv);
        splitJoinMoreTv.setVisibility(stock.isUSStock() ? View.VISIBLE : View.GONE);
        splitJoinMoreTv.setOnClickListener(this::toggleSplitJoinExpand);
    }

    /**
     * Each of the four section pages follows one pattern: return at once for US stocks, otherwise
     * put the stock id into a hash-route path and open it in the web view with an empty title.
     */
    private void openSplitJoinPage(Stock stock, View v) {
        if (stock.isUSStock()) {
            return;
        }
        String url = HttpDomainPath.buildWebUrl("/hqzx/news/company-brief.html#/stock-splitting/%s");
        CommonWebViewActivity.start(mActivity, "",
                String.format(url, viewModel.stock.getId()));
    }

    private void openRepurchasePage(Stock stock, View v) {
        if (stock.isUSStock()) {
            return;
        }
        String url = HttpDomainPath.buildWebUrl("/hqzx/news/company-brief.html#/repurchase/%s");
        CommonWebViewActivity.start(mActivity, "",
                String.format(url, viewModel.stock.getId()));
    }

    private void openDividendsPage(Stock stock, View v) {
        if (stock.isUSStock()) {
            return;
        }
        String url = HttpDomainPath.buildWebUrl("/hqzx/news/company-brief.html#/dividends/%s");
        CommonWebViewActivity.start(mActivity, "",
                String.format(url, viewModel.stock.getId()));
    }

    private void loadStockProfile() {
        SecuID stock = viewModel.stock;
        // retry(3) resubscribes up to three more times after a failure, so onError only fires once
        // all four attempts have failed. bindToLifecycle ties the subscription to this fragment's
        // lifecycle.
        newsLoader.getStockProfile(stock.getId()).compose(bindToLifecycle()).retry(3L)
                .subscribe(new ResponseObserver<BaseResponse>() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // With a connection, a failure shows the error view; without one, it shows
                        // the timeout view. Both states come from the StateLayout, whose reload
                        // listener calls reloadShareholders.
                        if (NetUtil.isNetWorkConnected(mActivity)) {
                            shareholderState.showErrorView();
                        } else {
                            shareholderState.showTimeoutView();
                        }
                    }

                    @Override
                    public void onNext(BaseResponse data) {
                        super.onNext(data);
                        // A successful response with null data shows the empty view, and an
                        // unsuccessful one shows the error view. Only the shareholder section's
                        // state is set in these branches.
                        if (data.isSuccess()) {
                            if (null != data.getData()) {
                                // bindProfile can show the empty view for a null profile, but
                                // showLegal runs after it. A non-empty shareholder list therefore
                                // switches the same StateLayout to success.
                                bindProfile(((StockProfileResponse) data.getData()).getProfile());
                                showLegal(sortAndTrimShareholders(((StockProfileResponse) data.getData()).getTopTenShareholders()));
                            } else {
                                shareholderState.showEmptyView();
                            }
                        } else {
                            shareholderState.showErrorView();
                        }

                    }
                });
    }

    private void loadProfileDetail() {
        SecuID stock = viewModel.stock;
        // One request feeds dividends, buybacks and splits, so its error handling updates all
        // three StateLayouts together.
        newsLoader.getProfileDetail(stock.getId()).compose(bindToLifecycle()).retry(3L)
                .subscribe(new ResponseObserver<BaseResponse>() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (NetUtil.isNetWorkConnected(mActivity)) {
                            dividendState.showErrorView();
                            repurchaseState.showErrorView();
                            splitJoinState.showErrorView();
                        } else {
                            dividendState.showTimeoutView();
                            repurchaseState.showTimeoutView();
                            splitJoinState.showTimeoutView();
                        }
                    }

                    @Override
                    public void onNext(BaseResponse data) {
                        super.onNext(data);
                        // Here a failed or empty response hides all three section layouts
                        // outright. Only a transport failure in onError shows the error or timeout
                        // views.
                        if (data.isSuccess() && null != data.getData()) {
                            showDividends(((ProfileDetailResponse) data.getData()).getDividendBeans());
                            showRepurchases(((ProfileDetailResponse) data.getData()).getBuybackBeans());
                            showSplitJoins(((ProfileDetailResponse) data.getData()).getSplitShareBeans());
                        } else {
                            dividendLayout.setVisibility(View.GONE);
                            repurchaseLayout.setVisibility(View.GONE);
                            splitJoinLayout.setVisibility(View.GONE);
                        }

                    }
                });
    }

    private void reloadShareholders() {
        shareholderState.showLoadingView();
        loadStockProfile();
    }

    /**
     * Each of the three detail reload handlers puts only its own section into loading, but it
     * re-runs the shared request, which refreshes all three sections.
     */
    private void reloadDividends() {
        dividendState.showLoadingView();
        loadProfileDetail();
    }

    private void reloadRepurchases() {
        repurchaseState.showLoadingView();
        loadProfileDetail();
    }

    private void reloadSplitJoins() {
        splitJoinState.showLoadingView();
        loadProfileDetail();
    }

    private void openCompanyDetail(View v) {
        Stock stock = viewModel.stock;
        if (stock.isUSStock()) {
            return;
        }
        String url = HttpDomainPath.buildWebUrl("/hqzx/news/company-brief.html#/detail/%s");
        CommonWebViewActivity.start(mActivity, "",
                String.format(url, viewModel.stock.getId()));
    }

    /**
     * A null profile only marks the shareholder section empty; the profile text views keep their
     * layout defaults. Empty string fields are also skipped, so a view is left unchanged rather
     * than blanked.
     */
    private void bindProfile(StockProfileResponse.ProfileBean profile) {

        if (null == profile) {
            shareholderState.showEmptyView();
            return;
        }
        Stock stock = this.viewModel.stock;
        // throttleFirst lets the first tap through and drops further taps for 500 ms. A tap opens
        // a new detail screen for the industry's plate code in the current stock's market, and
        // does nothing when platCode is empty.
        ViewClicks.clicks(industryNameTv).throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new NextObserver<Unit>() {
                    @Override
                    public void onNext(Unit event) {
                        super.onNext(event);
                        SecuID stock = viewModel.stock;
                        if (!TextUtils.isEmpty(profile.getPlatCode())) {
                            StockDetailActivity.startActivity(mActivity, Stock.newStock(stock.getMarket(), profile.getPlatCode()));
                        }
                    }
                });
        if (!TextUtils.isEmpty(profile.getIndustryName())) {
            industryNameTv.setText(profile.getIndustryName());
        }
        // The raw change is divided by 100, formatted to two decimals and given a literal percent
        // sign. For example, 250 becomes 2.5, which is formatted and followed by %. The colour
        // comes from the undivided value.
        String changePer = String.format("%s%%", Utils.reBuildNumWidthSign(2, profile.getChg() / 100.0));
        int color = StockUtils2.getPriceTextColor(profile.getChg());
        changeRateTv.setText(changePer);
        changeRateTv.setTextColor(color);
        // HK stocks show the local company name and US stocks the English name. For any other
        // market, or when the chosen field is empty, the layout's text stays.
        if (stock.isHKStock() && !TextUtils.isEmpty(profile.getCompanyName())) {
            companyNameTv.setText(profile.getCompanyName());
        } else if (stock.isUSStock() && !TextUtils.isEmpty(profile.getCompanyEngName())) {
            companyNameTv.setText(profile.getCompanyEngName());
        }
        if (!TextUtils.isEmpty(profile.getLaunchDate())) {
            launchDateTv.setText(DateUtil.formatDateStringYmd(profile.getLaunchDate()));
        }

        if (!TextUtils.isEmpty(profile.getCompanyChairman())) {
            chairmanTv.setText(profile.getCompanyChairman());
        }
        if (!TextUtils.isEmpty(profile.getCompanyBrief())) {
            majorBusinessTv.setText(profile.getCompanyBrief());
        }
        boolean supportIPO = SingleManager.getFeatureStrategy().isSupportFeaturesOr(Feature.IPO_HK_CASH, Feature.IPO_HK_MARGIN, Feature.IPO_HK_ECM);
        // The view is visible only when the listing is sub-new and at least one of the three HK
        // IPO features is supported; either condition failing hides it.
        publishDataView.setVisibility((!profile.isSubNew()||!supportIPO) ?View.GONE:View.VISIBLE );
    }

    /**
     * A null or empty list hides the whole section, header included, rather than showing an empty
     * state.
     */
    private void showDividends(List<ProfileDetailResponse.DividendsBean> list) {
        if (null == list || list.isEmpty()) {
            dividendLayout.setVisibility(View.GONE);
            return;
        }
        // This only ever hides the more label and never shows it again. For example, with
        // previewCount 3, a list of 3 hides it and a list of 4 leaves it as set in
        // initDividendViews.
        if (list.size() <= previewCount) {
            dividendMoreTv.setVisibility(View.GONE);
        }
        // At most 10 rows reach the adapter. For example, 14 dividends become indexes 0 to 9.
        // subList is a view backed by the response list.
        List<ProfileDetailResponse.DividendsBean> subList = list.subList(0, Math.min(10, list.size()));
        dividendAdapter.setDataList(subList);
        dividendState.showSuccessView();
    }

    private void showRepurchases(List<ProfileDetailResponse.BuybackBean> list) {
        if (null == list || list.isEmpty()) {
            repurchaseLayout.setVisibility(View.GONE);
            return;
        }
        // The currency label comes from the first buyback only. The response's description is used
        // first, then the CurrencyType2 lookup of the type code. If both give nothing, the label
        // keeps its previous text.
        String currency = list.get(0).getCurrencyTypeDesc();
        if (TextUtils.isEmpty(currency)) {
            currency = CurrencyType2.getCurrencyDesc(list.get(0).getCurrencyType());
        }
        if (null != currency) {
            repurchaseCurrencyTv.setText(getString(R.string.company_repurchase_curency, currency));
        }

        if (list.size() <= previewCount) {
            repurchaseMoreTv.setVisibility(View.GONE);
        }
        List<ProfileDetailResponse.BuybackBean> buybackBeans = list.subList(0, Math.min(10, list.size()));
        repurchaseAdapter.setDataList(buybackBeans);
        repurchaseState.showSuccessView();
    }

    /**
     * Same null/empty, more-label and ten-row rules as showDividends, applied to the raw
     * split/join list.
     */
    private void showSplitJoins(List list) {
        if (null == list || list.isEmpty()) {
            splitJoinLayout.setVisibility(View.GONE);
            return;
        }
        if (list.size() <= previewCount) {
            splitJoinMoreTv.setVisibility(View.GONE);
        }
        List splitShareBeans = list.subList(0, Math.min(10, list.size()));
        splitJoinAdapter.setDataList(splitShareBeans);
        splitJoinState.showSuccessView();
    }

    // Expand state: 2 = all items shown, 1 = folded to the preview count
    private void toggleLegalExpand(View v) {
        // Any state other than EXPANDED expands, so the first tap from the adapter's initial state
        // expands. The label then offers the opposite action.
        if (legalAdapter.getExpandState() == BaseProfileAdapter.EXPANDED) {
            legalAdapter.setExpandState(BaseProfileAdapter.COLLAPSED);
            shareholdersMoreTv.setText(R.string.show_more);
        } else {
            legalAdapter.setExpandState(BaseProfileAdapter.EXPANDED);
            shareholdersMoreTv.setText(R.string.to_shrink_hint);
        }
        // The number of visible rows changes with the state, so every row is rebound instead of
        // notifying single items.
        legalAdapter.notifyDataSetChanged();
    }

    private void toggleDividendExpand(View v) {
        if (dividendAdapter.getExpandState() == BaseProfileAdapter.EXPANDED) {
            dividendAdapter.setExpandState(BaseProfileAdapter.COLLAPSED);
            dividendMoreTv.setText(R.string.show_more);
        } else {
            dividendAdapter.setExpandState(BaseProfileAdapter.EXPANDED);
            dividendMoreTv.setText(R.string.to_shrink_hint);
        }
        dividendAdapter.notifyDataSetChanged();
    }

    /**
     * Same flip as the shareholder toggle, for the buyback adapter and its label.
     */
    private void toggleRepurchaseExpand(View v) {
        if (repurchaseAdapter.getExpandState() == BaseProfileAdapter.EXPANDED) {
            repurchaseAdapter.setExpandState(BaseProfileAdapter.COLLAPSED);
            repurchaseMoreTv.setText(R.string.show_more);
        } else {
            repurchaseAdapter.setExpandState(BaseProfileAdapter.EXPANDED);
            repurchaseMoreTv.setText(R.string.to_shrink_hint);
        }
        repurchaseAdapter.notifyDataSetChanged();
    }

    /**
     * Same flip again, for the split/join adapter and its label.
     */
    private void toggleSplitJoinExpand(View v) {
        if (splitJoinAdapter.getExpandState() == BaseProfileAdapter.EXPANDED) {
            splitJoinAdapter.setExpandState(BaseProfileAdapter.COLLAPSED);
            splitJoinMoreTv.setText(R.string.show_more);
        } else {
            splitJoinAdapter.setExpandState(BaseProfileAdapter.EXPANDED);
            splitJoinMoreTv.setText(R.string.to_shrink_hint);
        }
        splitJoinAdapter.notifyDataSetChanged();
    }



    /**
     * Like clickShareholdersMore: a row tap runs the dividend label's toggle, and position and
     * data are unused.
     */
    private void clickDividendMore(int p, Object o) {
        dividendMoreTv.performClick();
    }

    private void clickRepurchaseMore(int p, Object o) {
        repurchaseMoreTv.performClick();
    }

    private void clickSplitJoinMore(int p, Object o) {
        splitJoinMoreTv.performClick();
    }

    /**
     * A null list, which is what sortAndTrimShareholders returns for null input, or an empty list
     * shows the empty state. Otherwise the whole sorted list goes to the adapter.
     */
    private void showLegal(List<StockProfileResponse.TopTenShareholdersBean> list) {
        if (null == list || list.isEmpty()) {
            shareholderState.showEmptyView();
            return;
        }
        // This threshold is previewCount, as in the other sections.
        if (list.size() <= previewCount) {
            shareholdersMoreTv.setVisibility(View.GONE);
        }
        legalAdapter.setDataList(list);
        shareholderState.showSuccessView();
    }

    /**
     * Sorts the response's own list in place by ownership, largest first. For non-HK stocks it
     * then cuts the list to 10 by removing from the end. For example, 13 holders gives deleteCount
     * 3, so the three smallest holdings go. HK lists keep every entry.
     */
    private List<StockProfileResponse.TopTenShareholdersBean> sortAndTrimShareholders(
            List<StockProfileResponse.TopTenShareholdersBean> list) {
        Stock stock = viewModel.stock;
        if (null != list) {
            Collections.sort(list,
                    (o1, o2) -> compareShareholders(o1, o2));
            if (!stock.isHKStock()) {
                if (list.size() > 10) {
                    int deleteCount = list.size() - 10;
                    for (int i = 0; i < deleteCount; i++) {
                        list.remove(list.size() - 1);
                    }
                }
            }
        }
        return list;
    }

    /**
     * Sorts largest first by the sign of o2 minus o1: with o1 = 100 and o2 = 250 the difference is
     * 150, so 1 is returned and o1 goes after o2. Using the sign keeps fractional gaps such as
     * 0.4, which a cast to int would turn into 0. A NaN difference compares as equal.
     */
    private static int compareShareholders(StockProfileResponse.TopTenShareholdersBean o1, StockProfileResponse.TopTenShareholdersBean o2) {
        double difference = o2.getOwnershipNumber() - o1.getOwnershipNumber();
        if (difference > 0) {
            return 1;
        } else if (difference < 0) {
            return -1;
        } else {
            return 0;
        }
    }

    @Override
    public int getPageType() {
        return StockPageModel.TAB_PROFILE;
    }
}

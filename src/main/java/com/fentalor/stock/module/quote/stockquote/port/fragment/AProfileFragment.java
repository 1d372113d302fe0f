/*
 * Shows the A-share profile tab. Setup binds the views and then starts two independent requests
 * keyed by the stock id: one for the profile and one for dividends. The profile request fills the
 * industry row, company facts, concept grid, main business and area breakdowns and shareholder
 * figures. The dividend request fills a capped list. Each request drives its own StateLayout
 * through loading, error, timeout, empty and success, and that layout's reload listener starts the
 * request again. Fields hold the expand or collapse state of the concept grid and the dividend
 * list, and row clicks open web shareholder pages, stock detail screens or a rank list.
 */
package com.fentalor.stock.module.quote.stockquote.port.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.market.StockRankListActivity;
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity;
import com.fentalor.stock.module.quote.stockquote.StockDetailFragment;
import com.fentalor.stock.module.quote.stockquote.StockDetailViewModel;
import com.fentalor.stock.module.quote.stockquote.adapter.BaseProfileAdapter;
import com.fentalor.stock.module.quote.stockquote.adapter.DividendAdapter;
import com.fentalor.stock.module.quote.stockquote.api.NewsHttpLoader;
import com.fentalor.stock.module.quote.stockquote.views.HandicapView;
import com.fentalor.stock.module.web.CommonWebViewActivity;
import com.fentalor.stock.utils.StockUtils2;
import com.fentalor.stock.utils.ResourceUtil;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.ExpandableTextView;
import com.fentalor.stock.views.state.StateLayout;
import com.yx.basic.common.HttpDomainPath;
import com.yx.basic.common.rx.NextObserver;
import com.yx.basic.model.http.api.ashare.AshareHttpLoader;
import com.yx.basic.model.http.api.ashare.response.AshareDividendResponse;
import com.yx.basic.model.http.api.ashare.response.AshareProfileResponse;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.utils.Check;
import com.yx.basic.utils.DateUtil;
import com.yx.basic.utils.NetUtil;
import com.yx.basic.utils.Utils;
import com.yx.basic.utils.log.YXLog;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.constant.ConstCode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import format.QuoteFormatter;

import observer.ResponseObserver;

import kotlin.Unit;

import binding.ViewClicks;
import quote.actions.StockPageModel;

/**
 * A股简况
 */
public class AProfileFragment extends BaseStockTabFragment {

    private AppCompatTextView industryNameTv;
    private TextView profileRocTv;
    private TextView companyNameTv;
    private TextView launchDateTv;
    private TextView chairmanTv;
    private ExpandableTextView majorBusinessTv;
    private View industryView;
    private HandicapView conceptionLayout;
    private ImageView conceptionMoreIv;
    /**
     * Last non-empty concept list from the server, kept so the expand toggle can redraw it without
     * a new request.
     */
    private List<AshareProfileResponse.ConceptionBean> conceptionBeans;
    private List displayedConceptions;//显示的概念数据
    /**
     * Number of concepts shown while collapsed, and also the count the list must exceed before the
     * expand arrow appears.
     */
    private static final int MOR_NUM = 6;
    /**
     * Current cap on drawn concepts: MOR_NUM when collapsed, Integer.MAX_VALUE when expanded.
     */
    private int maxConceptionCount = 6;
    private View conceptionView;
    /**
     * Holds the sorted and filtered breakdown built by buildMainBusinessList from each profile
     * response; mainAreaList holds the matching area breakdown.
     */
    private List mainBusinessList;
    private List mainAreaList;
    private StateLayout shareStateLayout;
    private TextView holdsNumberTv;
    private TextView holdingEachTv;
    private TextView topHolderTv;
    private TextView pledgeNumTv;
    private LinearLayout dividendLayout;
    private StateLayout dividendStateLayout;
    private DividendAdapter dividendAdapter;
    private TextView moreTv;
    private TextView stockHolderTv;
    private TextView floatHoldsTv;
    private TextView organHoldsTv;
    /**
     * Supplies the stock whose id keys every request and every shareholder page URL.
     */
    private StockDetailViewModel viewModel;
    private AshareHttpLoader ashareLoader;
    private NewsHttpLoader newsLoader;

    /**
     * The view model and loaders are set and all views are bound before either load starts,
     * because both loads read viewModel.stock and their callbacks write to these views.
     */
    @Override
    protected void initBaseView(View view) {
        super.initBaseView(view);
        Fragment parentFragment = this;
        // Walks up the parent chain and stops at the first StockDetailFragment; if there is none,
        // the loop leaves parentFragment null.
        while ((parentFragment = parentFragment.getParentFragment()) != null) {
            if (parentFragment instanceof StockDetailFragment) {
                break;
            }
        }
        // Without a StockDetailFragment ancestor the ViewModel is scoped to this fragment alone
        // instead of being shared.
        parentFragment = parentFragment == null ? this : parentFragment;
        viewModel = new ViewModelProvider(parentFragment).get(StockDetailViewModel.class);
        ashareLoader = new AshareHttpLoader();
        newsLoader = new NewsHttpLoader();
        initProfileView(view);
        initHolderView(view);
        initDividendView(view);

        // No loading view is shown for this first load; only the reload paths call showLoadingView
        // first.
        loadProfile();
        loadDividends();
    }

    private void initProfileView(View view) {
        industryView = view.findViewById(R.id.view_industry);
        industryNameTv = view.findViewById(R.id.industry_name_tv);
        profileRocTv = view.findViewById(R.id.profile_roc);
        companyNameTv = view.findViewById(R.id.company_name_tv);
        launchDateTv = view.findViewById(R.id.launch_date_tv);
        chairmanTv = view.findViewById(R.id.company_chairman_tv);
        majorBusinessTv = view.findViewById(R.id.major_business_tv);
        conceptionView = view.findViewById(R.id.conception_view);
        conceptionLayout = view.findViewById(R.id.conception_layout);
        conceptionMoreIv = view.findViewById(R.id.conception_more_iv);

        // The whole concept layout forwards its clicks to this arrow (see
        // onConceptionLayoutClick), so tapping either one toggles the grid.
        conceptionMoreIv.setOnClickListener(v -> {
            onConceptionMoreClick(v);
        });
        conceptionLayout.setOnClickListener(v -> {
            onConceptionLayoutClick(v);
        });
    }

    private void initHolderView(View view) {
        shareStateLayout = view.findViewById(R.id.state_share_layout);
        // The holder figures arrive inside the profile response, so retrying this section fetches
        // the whole profile again.
        shareStateLayout.setOnReloadListener(() -> {
            reloadProfile();
        });
        holdsNumberTv = view.findViewById(R.id.holds_number_tv);
        holdingEachTv = view.findViewById(R.id.holding_each_tv);
        topHolderTv = view.findViewById(R.id.top_holder_tv);
        pledgeNumTv = view.findViewById(R.id.pledge_num_tv);
        stockHolderTv = view.findViewById(R.id.tv_stock_holder);
        floatHoldsTv = view.findViewById(R.id.tv_float_holds);
        organHoldsTv = view.findViewById(R.id.tv_organ_holds);
        view.findViewById(R.id.pledge_num_label_tv).setOnClickListener(v -> {
            showPledgeTips(v);
        });
        view.findViewById(R.id.view_stock_holder).setOnClickListener(v -> {
            openStockHolderPage(v);
        });
        view.findViewById(R.id.view_stock_float_holder).setOnClickListener(v -> {
            openFloatHolderPage(v);
        });
        view.findViewById(R.id.view_organ_holds).setOnClickListener(v -> {
            openOrganHolderPage(v);
        });
    }

    private void initDividendView(View view) {
        dividendLayout = view.findViewById(R.id.dividend_layout);
        dividendStateLayout = view.findViewById(R.id.state_dividend_layout);
        dividendStateLayout.setOnReloadListener(() -> {
            reloadDividends();
        });

        RecyclerView dividendRecyclerView = view.findViewById(R.id.dividend_recycler_view);
        dividendRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        // The anonymous subclass sends binding to the adapter's own bindItem through the
        // dividendAdapter field, which is already assigned by the time rows bind.
        dividendAdapter = new DividendAdapter(mActivity) {
            @Override
            protected void onBindView(RecyclerView.ViewHolder holder, int position) {
                dividendAdapter.bindItem((ViewHolder) holder, position);
            }
        };
        // Tapping any dividend row acts like tapping the more/shrink button, so it toggles the
        // list length.
        dividendAdapter.setOnItemClickListener((position, item) -> {
            onDividendItemClick(position, item);
        });
        dividendRecyclerView.setAdapter(dividendAdapter);

        moreTv = view.findViewById(R.id.dividend_more_tv);
        moreTv.setOnClickListener(v -> {
            onDividendMoreClick(v);
        });
    }

    /**
     * The part after '#' carries the stock id and a page index; index 3 is used here, 2 for float
     * holders and 1 for all holders.
     */
    private void openOrganHolderPage(View view) {
        String url = HttpDomainPath.buildWebUrl(String.format("/webapp/hz-stock/shareholders.html#/%s/%d",
                viewModel.stock.getId(),
                3));
        // The page opens with an empty title.
        CommonWebViewActivity.start(mActivity, "", url);
    }

    private void openFloatHolderPage(View view) {
        String url = HttpDomainPath.buildWebUrl(String.format("/webapp/hz-stock/shareholders.html#/%s/%d",
                viewModel.stock.getId(),
                2));
        CommonWebViewActivity.start(mActivity, "", url);
    }

    private void onDividendItemClick(int position, Object item) {
        moreTv.performClick();
    }

    /**
     * Switches the adapter limit between EXPANDED and COLLAPSED and relabels the button.
     * notifyDataSetChanged is needed because only the limit changes, not the data list, so nothing
     * else would redraw the rows.
     */
    private void onDividendMoreClick(View view) {
        if (dividendAdapter.getLimit() == BaseProfileAdapter.EXPANDED) {
            dividendAdapter.setLimit(BaseProfileAdapter.COLLAPSED);
            moreTv.setText(R.string.show_more);
        } else {
            dividendAdapter.setLimit(BaseProfileAdapter.EXPANDED);
            moreTv.setText(R.string.to_shrink_hint);
        }
        dividendAdapter.notifyDataSetChanged();
    }

    /**
     * Builds a one-button dialog: the empty negative text and null negative callback leave only
     * the confirm button, and the text is start-aligned.
     */
    private void showPledgeTips(View view) {
        //股权质押计算说明，显示弹窗
        String title = "";
        String content = ResourceUtil.getStringFromTop(R.string.ashare_pledge_tips);
        String positiveText = ResourceUtil.getStringFromTop(R.string.i_know);
        Tip.ConfirmCallback positiveRun = () -> {
            onTipDismissed();
        };
        String negativeText = "";
        Tip.CancelCallback negativeRun = null;
        int oftenType = 0;
        boolean isNotVerticalButton = false;
        int gravity = Gravity.START;

        Tip.showCustomDialog(mActivity,
                title,
                content,
                positiveText,
                positiveRun,
                negativeText,
                negativeRun,
                oftenType,
                isNotVerticalButton,
                gravity);
    }

    /**
     * Confirm callback with no action; the dialog only needs to close.
     */
    private static void onTipDismissed() {
    }

    /**
     * Shows the loading view first; the request callbacks later replace it with success, error or
     * timeout.
     */
    private void reloadDividends() {
        dividendStateLayout.showLoadingView();
        loadDividends();
    }

    private void reloadProfile() {
        shareStateLayout.showLoadingView();
        loadProfile();
    }

    private void openStockHolderPage(View view) {
        String url = HttpDomainPath.buildWebUrl(String.format("/webapp/hz-stock/shareholders.html#/%s/%d",
                viewModel.stock.getId(),
                1));
        CommonWebViewActivity.start(mActivity, "", url);
    }

    /**
     * Sorts the given list in place by income, highest first, so the caller's list is reordered.
     * It then keeps only entries with positive income, rewrites the first entry's share so the
     * rounded shares sum to 100, and folds a long tail into one "other" entry. A null input
     * returns null; an empty input returns an empty list.
     */
    private List buildMainBusinessList(List businessList) {
        if (businessList == null) {
            return null;
        }
        // After this descending sort, entries with positive income come first. The filtered list
        // is therefore a prefix of businessList, and index i names the same bean in both.
        Collections.sort(businessList, (AshareProfileResponse.MainBusinessBean first, AshareProfileResponse.MainBusinessBean second) -> compareBusinessIncome(first, second));
        List<AshareProfileResponse.MainBusinessBean> finalBusinessList = new ArrayList<>();
        for (int i = 0; i < businessList.size(); i++) {
            AshareProfileResponse.MainBusinessBean mainBusinessBean = (AshareProfileResponse.MainBusinessBean)businessList.get(i);
            if (mainBusinessBean.getBusinessIncome() > 0.0) {
                finalBusinessList.add(mainBusinessBean);
            }
        }
        //重置占比从第二条开始
        if (finalBusinessList.size() > 0) {
            // Example: kept shares 60.004, 30.126 and 9.87. The second and third round to 30.13
            // and 9.87, which sum to 40.0, so the first share is set to 100 - 40.0 = 60.0.
            double otherProportion = 0.0;
            for (int i = 1; i < finalBusinessList.size(); i++) {
                otherProportion += Utils.round(((AshareProfileResponse.MainBusinessBean)businessList.get(i)).getProportion(), 2);
            }
            ((AshareProfileResponse.MainBusinessBean)finalBusinessList.get(0)).setProportion((float)(100.0D - otherProportion));
        }
        // With more than 15 kept entries, everything from index 14 on is summed into one "other"
        // entry. The list is then cut back to its first 14 entries and that entry is appended.
        if (finalBusinessList.size() > 15) {
            // Example: with 20 kept entries, entries 14 to 19 are summed into the "other" entry,
            // removeNum is 6, and the result has 14 entries plus "other", 15 in all.
            AshareProfileResponse.MainBusinessBean otherItem = createOtherBusiness(finalBusinessList, 14);
            int removeNum = finalBusinessList.size() - 14;
            for (int i = 0; i < removeNum; i++) {
                finalBusinessList.remove(finalBusinessList.size() - 1);
            }
            finalBusinessList.add(otherItem);
            return finalBusinessList;
        }
        return finalBusinessList;
    }

    /**
     * Orders beans by income, highest first. It returns the sign of the difference instead of
     * casting it to int, so a gap such as 0.4 is not truncated to 0 and treated as equal.
     */
    private static int compareBusinessIncome(AshareProfileResponse.MainBusinessBean o1, AshareProfileResponse.MainBusinessBean o2) {
        double diff = (o2.getBusinessIncome() - o1.getBusinessIncome());
        if (diff > 0) {
            return 1;
        } else if (diff < 0) {
            return -1;
        }
        return 0;
    }

    /**
     * The start parameter doubles as the loop cursor. Shares are rounded to two places before
     * summing, while income is summed raw. A summed share above 100 is only logged; it is still
     * stored on the "other" entry.
     */
    private AshareProfileResponse.MainBusinessBean createOtherBusiness(List businessList, int start) {
        AshareProfileResponse.MainBusinessBean otherBusiness = new AshareProfileResponse.MainBusinessBean();
        otherBusiness.setMajorBusiness(getString(R.string.stock_other));
        float proportion = 0;
        float income = 0;
        for (; start < businessList.size(); start++) {
            AshareProfileResponse.MainBusinessBean item = (AshareProfileResponse.MainBusinessBean)businessList.get(start);
            proportion += Utils.round(item.getProportion(), 2);
            income += item.getBusinessIncome();
        }

        if (proportion > 100) {
            YXLog.i(TAG, "数据有问题");
        }
        otherBusiness.setProportion(proportion);
        otherBusiness.setBusinessIncome(income);
        return otherBusiness;
    }

    /**
     * retry(3) resubscribes after each error, so onError runs only after four failed attempts.
     * bindToLifecycle ties the subscription to this fragment's lifecycle.
     */
    private void loadProfile() {
        ashareLoader.getStockProfile(viewModel.stock.getId())
                .compose(bindToLifecycle())
                .retry(3)
                .subscribe(new ResponseObserver<BaseResponse<AshareProfileResponse>>() {

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // A failure while the network is connected shows the error view; with no
                        // connection it shows the timeout view.
                        if (NetUtil.isNetWorkConnected(mActivity)) {
                            shareStateLayout.showErrorView();
                        } else {
                            shareStateLayout.showTimeoutView();
                        }
                    }

                    @Override
                    public void onNext(BaseResponse<AshareProfileResponse> t) {
                        super.onNext(t);
                        // Success with data binds every section. Success with null data shows
                        // empty, and a failed response shows error.
                        if (t.isSuccess()) {
                            if (t.getData() != null) {
                                bindProfile(t.getData().getProfile());
                                updateConceptionView(t.getData().getConception());
                                mainBusinessList = buildMainBusinessList(t.getData().getMaincompbus());
                                mainAreaList = buildMainBusinessList(t.getData().getMaincomparea());

                                // Holder binding runs last, so its success or empty state is where
                                // shareStateLayout ends, even if bindProfile showed empty for a
                                // missing profile block.
                                bindHolderInfo(t.getData().getHolder());
                            } else {
                                shareStateLayout.showEmptyView();
                            }
                        } else {
                            shareStateLayout.showErrorView();
                        }
                    }
                });
    }

    /**
     * Uses the same retry and lifecycle binding as loadProfile. A failed response or missing data
     * hides the whole dividend section instead of showing an error view.
     */
    private void loadDividends() {
        ashareLoader.getStockDividend(viewModel.stock.getId())
                .compose(bindToLifecycle())
                .retry(3)
                .subscribe(new ResponseObserver<BaseResponse<AshareDividendResponse>>() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (NetUtil.isNetWorkConnected(mActivity)) {
                            dividendStateLayout.showErrorView();
                        } else {
                            dividendStateLayout.showTimeoutView();
                        }
                    }

                    @Override
                    public void onNext(BaseResponse<AshareDividendResponse> t) {
                        super.onNext(t);
                        if (t.isSuccess() && t.getData() != null) {
                            showDividends(t.getData().getList());
                        } else {
                            dividendLayout.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Every rate is written with two decimals and a percent sign. This is the only place the
     * profile's state layout is set to success.
     */
    private void bindHolderInfo(AshareProfileResponse.HolderBean data) {
        if (data != null) {
            holdsNumberTv.setText(getString(R.string.prefix_holders, QuoteFormatter.formatLargeAmount(data.getHolderNum())));
            holdingEachTv.setText(getString(R.string.stock_unit_str, QuoteFormatter.formatLargeAmount(data.getHoldingEach())));
            // Shows the top holder's name followed by its holding rate in parentheses.
            topHolderTv.setText(data.getTopShareHolderName() + "(" + Utils.reBuildNum(2, data.getTopShareHoldingRate()) + "%)");
            pledgeNumTv.setText(Utils.reBuildNum(2, data.getPledgeNum()) + "%");
            stockHolderTv.setText(Utils.reBuildNum(2, data.getShareHoldingRate())+ "%");
            floatHoldsTv.setText(Utils.reBuildNum(2, data.getFloatHoldingRate()) + "%");
            organHoldsTv.setText(Utils.reBuildNum(2, data.getOrganHoldingRate()) + "%");
            shareStateLayout.showSuccessView();
        } else {
            shareStateLayout.showEmptyView();
        }
    }

    /**
     * At most the first ten rows reach the adapter. For example, 25 rows give a ten-row subList
     * view of the same list.
     */
    private void showDividends(List list) {
        if (list != null && list.size() > 0) {
            if (list.size() <= 3) {
                // With three rows or fewer the more button is hidden; otherwise its visibility is
                // left unchanged.
                moreTv.setVisibility(View.GONE);
            }
            dividendAdapter.setDataList(list.subList(0, Math.min(10, list.size())));
            dividendStateLayout.showSuccessView();
        } else {
            dividendLayout.setVisibility(View.GONE);
        }
    }

    private void onConceptionLayoutClick(View v) {
        conceptionMoreIv.performClick();
    }

    /**
     * Hides the whole concept block on null or empty input. Otherwise the arrow appears only when
     * there are more than MOR_NUM entries, for example 7 or more, and the list is stored for the
     * toggle.
     */
    private void updateConceptionView(List<AshareProfileResponse.ConceptionBean> conceptionBeans) {
        if (Check.isEmpty(conceptionBeans)) {
            conceptionView.setVisibility(View.GONE);
        } else {
            conceptionView.setVisibility(View.VISIBLE);
            if (conceptionBeans.size() > MOR_NUM) {
                conceptionMoreIv.setVisibility(View.VISIBLE);
            } else {
                conceptionMoreIv.setVisibility(View.GONE);
            }
            this.conceptionBeans = conceptionBeans;
            showConceptions(conceptionBeans);
        }
    }

    /**
     * A cap at or below MOR_NUM means the grid is collapsed, so the cap is lifted to
     * Integer.MAX_VALUE and the arrow points up. Any larger cap means expanded, so the cap returns
     * to MOR_NUM and the arrow points down.
     */
    private void onConceptionMoreClick(View v) {
        if (maxConceptionCount <= MOR_NUM) {
            maxConceptionCount = Integer.MAX_VALUE;
            conceptionMoreIv.setImageResource(R.drawable.ic_up_arrow);
        } else {
            maxConceptionCount = MOR_NUM;
            conceptionMoreIv.setImageResource(R.drawable.ic_down_arrow);
        }
        showConceptions(conceptionBeans);
    }

    /**
     * Lays concepts out in two columns and stops once maxConceptionCount items are drawn. An empty
     * or null list returns before touching the layout.
     */
    private void showConceptions(List conceptionBeans) {
        if (Check.isEmpty(conceptionBeans)) {
            return;
        }
        displayedConceptions = conceptionBeans;
        conceptionLayout.setColumnCount(2);
        for (int i = 0; i < conceptionBeans.size(); i++) {
            if (i >= maxConceptionCount) {
                break;
            }
            AshareProfileResponse.ConceptionBean item = (AshareProfileResponse.ConceptionBean)conceptionBeans.get(i);
            // The loop index addresses the value cell of the item just added, so setItemValue
            // updates that item.
            final int conceptionIndex = i;
            conceptionLayout.addItemView(item.getConceptionName(), true, v -> {
                onConceptionClick(item, v);
            });
            // The raw change is divided by 100 before signed two-decimal formatting; for example,
            // 123 becomes 1.23 and then gets a percent sign. The text color follows the sign of
            // the raw value.
            String value = Utils.reBuildNumWidthSign(2, item.getConceptionPctchng() / 100.0) + "%";
            conceptionLayout.setItemValue(conceptionIndex, value, StockUtils2.getPriceTextColor(item.getConceptionPctchng()));
        }
    }

    /**
     * A plate code takes precedence and opens a detail screen for an "sh" stock. Failing that, a
     * concept code opens the rank list with market, plate code, title and industry extras. With
     * neither code, the tap does nothing.
     */
    private void onConceptionClick(AshareProfileResponse.ConceptionBean item, View view) {
        if (!TextUtils.isEmpty(item.getPlatCode())) {
            StockDetailActivity.startActivity(mActivity, Stock.newStock("sh", item.getPlatCode()));
        } else if (!TextUtils.isEmpty(item.getConceptionCode())) {
            Intent intent = new Intent(mActivity, StockRankListActivity.class);
            intent.putExtra("market", viewModel.stock.getMarket());
            intent.putExtra("platecode", ConstCode.getConceptStocksCode(item.getConceptionCode()));
            intent.putExtra("title", item.getConceptionName());
            intent.putExtra("industry", item.getConceptionName());
            startActivity(intent);
        }
    }

    /**
     * A null profile shows the empty view and returns early. Each text field is overwritten only
     * when its value is non-empty, so blank values leave the layout's existing text in place.
     */
    private void bindProfile(AshareProfileResponse.ProfileBean data) {
        if (data == null) {
            shareStateLayout.showEmptyView();
            return;
        }
        // throttleFirst drops repeat taps within 500 ms of the first. A new subscription is made
        // each time a profile is bound.
        ViewClicks.clicks(industryView)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new NextObserver<Unit>() {
                    @Override
                    public void onNext(Unit clickEvent) {
                        super.onNext(clickEvent);
                        if (!TextUtils.isEmpty(data.getIndustryCode())) {
                            StockDetailActivity.startActivity(mActivity, Stock.newStock("sh", data.getPlatCode()));
                        }
                    }
                });
        if (!TextUtils.isEmpty(data.getIndustryName())) {
            industryNameTv.setText(data.getIndustryName());
        }
        // The percent value is divided by 100 before formatting, and "%%" in the format string
        // yields a literal percent sign.
        String profileRocStr = String.format("%s%%", Utils.reBuildNumWidthSign(2, data.getIndustryPctchng() / 100f));
        int textColor = StockUtils2.getPriceTextColor(data.getIndustryPctchng());
        profileRocTv.setText(profileRocStr);
        profileRocTv.setTextColor(textColor);
        if (!TextUtils.isEmpty(data.getCompName())) {
            companyNameTv.setText(data.getCompName());
        }
        if (!TextUtils.isEmpty(data.getListedDate())) {
            // Converts the compact eight-digit listing date into the dashed year-month-day form.
            launchDateTv.setText(DateUtil.changeDateFormat(data.getListedDate(), "yyyyMMdd", "yyyy-MM-dd"));
        }
        if (!TextUtils.isEmpty(data.getChairman())) {
            chairmanTv.setText(data.getChairman());
        }
        if (!TextUtils.isEmpty(data.getCompBrief())) {
            majorBusinessTv.setText(data.getCompBrief());
        }
    }

    /**
     * Inflates the A-share profile layout, which provides every view id looked up in the init
     * methods.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_astock_profile;
    }

    /**
     * Identifies this tab to the page model as the A-share profile tab.
     */
    @Override
    public int getPageType() {
        return StockPageModel.TAB_A_PROFILE;
    }
}

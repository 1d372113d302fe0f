/*
 * Shows the IPO list for the market in marketCode, with the comments adapter's items after it
 * through a ConcatAdapter. The list adapter is built once, the first time the fragment becomes
 * visible. After that, each visibility change to visible, each reload and each refreshData call
 * runs loadIpoList. A successful response replaces ipoList when page is 1 and appends to it
 * otherwise. The state layout then switches between success, empty, error and timeout views, and a
 * host activity that is a ListLoadHost is told whether the load succeeded. Each row bind wires two
 * throttled click streams to IpoUrlObserver and IpoActionObserver, which reach back into this
 * fragment for a context.
 */
package com.fentalor.stock.module.quote.market;

import android.content.res.ColorStateList;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.h6ah4i.android.widget.advrecyclerview.decoration.SimpleListDividerDecorator;
import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.api.IPOLoader;
import com.fentalor.stock.module.quote.api.bean.IPO;
import com.fentalor.stock.module.quote.api.bean.IpoTag;
import com.fentalor.stock.module.quote.api.request.IPOListRequest;
import com.fentalor.stock.module.quote.market.adapter.IPOCenterCommentsAdapter;
import com.fentalor.stock.module.quote.market.viewmodel.IPOCenterViewModel;
import com.fentalor.stock.module.quote.stockquote.port.fragment.Refreshable;
import com.fentalor.stock.module.web.CommonWebViewActivity;
import com.fentalor.stock.utils.ResUtils;
import com.fentalor.stock.views.recycler.SlimAdapter;
import com.fentalor.stock.views.recycler.inject.IViewInjector;
import com.fentalor.stock.views.state.StateLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.yx.basic.base.BaseFragment;
import com.yx.basic.common.feature.Feature;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.utils.NetUtil;
import com.yx.basic.utils.UIUtil;
import com.yx.basic.utils.Utils;

import kotlin.Unit;
import feature.FeatureSwitch;
import format.SecuIdChecker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.TimeUnit;

import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import observer.ResponseObserver;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import binding.ViewClicks;

public class SubscribeFragment extends BaseFragment implements OnLoadMoreListener, Refreshable, View.OnClickListener, StateLayout.ReloadListener {

    /**
     * The same list object is given to slimAdapter.updateData. onNext then mutates it in place and
     * calls notifyDataSetChanged. It is a raw type, so response data is added without a type
     * check.
     */
    private List ipoList = new ArrayList<IPO>();

    private RecyclerView recyclerView;
    private StateLayout stateLayout;
    private SmartRefreshLayout refreshLayout;
    /**
     * When this is 1, the next successful load clears the list before adding. refreshData resets
     * it to 1.
     */
    private int page = 1;
    private String sortField = "latest_endtime";
    private int listType = 2;
    /**
     * Passed to IPOListRequest on every load.
     */
    private String marketCode = "hk";

    private SlimAdapter slimAdapter;

    /**
     * Created eagerly; its click listener is attached only when the list adapter is first built in
     * onVisibleChange.
     */
    private IPOCenterCommentsAdapter commentsAdapter = new IPOCenterCommentsAdapter();

    /**
     * Tries days, then hours, then minutes, and keeps the first unit the value reaches; the unit
     * sizes imply remainTime is in seconds. Example: 90000 is at least 86400, so it shows 1 day.
     * 3599 is below 3600 but at least 60, so it shows 59 minutes. Anything under 60, including
     * zero and negatives, gives the ended text.
     */
    private SpannableString buildRemainingText(int remainTime) {
        SpannableString ss = buildRemainingSpan(remainTime, 60 * 60 * 24, ResUtils.getStringFromTop(R.string.remain_day));
        if (ss != null) return ss;
        ss = buildRemainingSpan(remainTime, 60 * 60, ResUtils.getStringFromTop(R.string.remain_hour));
        if (ss != null) return ss;
        ss = buildRemainingSpan(remainTime, 60, ResUtils.getStringFromTop(R.string.remain_minute));
        if (ss != null) return ss;
        return new SpannableString(ResUtils.getStringFromTop(R.string.ended));
    }

    /**
     * Returns null below one unit so the caller can try a smaller one. Integer division truncates,
     * so 7199 seconds at unit 3600 is 1 hour. The warning colour is put on the first place the
     * count's digits appear in the formatted text.
     */
    private SpannableString buildRemainingSpan(int remainTime, int unit, String fmt) {
        if (remainTime < unit) return null;
        String count = String.valueOf(remainTime / unit);
        String full = String.format(fmt, count);
        SpannableString ss = new SpannableString(full);
        int start = full.indexOf(count);
        ss.setSpan(new ForegroundColorSpan(ResUtils.getColorFromTop(R.color.textColorWarring)), start, start + count.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    /**
     * The request always carries marketCode and 0. The list is only cleared when page is 1, so
     * calling this while page is above 1 appends.
     */
    private void loadIpoList() {
        new IPOLoader().getIPOList(new IPOListRequest(marketCode, 0)).compose(bindToLifecycle())
                .subscribe(new ResponseObserver<BaseResponse>() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // A failure while connected shows the error view. Without a connection it
                        // shows the timeout view instead.
                        if (NetUtil.isNetWorkConnected(getContext())) {
                            stateLayout.showErrorView();
                        } else {
                            stateLayout.showTimeoutView();
                        }
                        // Called on the error path as well as the success path, so the refresh
                        // layout's loading state always ends.
                        refreshLayout.finishLoadMore();
                        if (mActivity instanceof ListLoadHost) {
                            ((ListLoadHost) mActivity).showLoadFailed();
                        }
                    }

                    @Override
                    public void onNext(BaseResponse bean) {
                        super.onNext(bean);
                        if (bean.isSuccess()) {
                            // Page 1 means a fresh load that replaces the rows. Any other page
                            // appends after the existing rows.
                            if (page == 1) {
                                ipoList.clear();
                            }
                            // Data is cast to Collection without a check; anything else throws
                            // ClassCastException here.
                            ipoList.addAll((Collection) bean.getData());
                            slimAdapter.notifyDataSetChanged();
                            // Judged on the whole list after the merge, so an empty response on a
                            // later page still shows the rows already loaded.
                            if (!ipoList.isEmpty()) stateLayout.showSuccessView();
                            else {
                                stateLayout.showEmptyView();
                            }
                            // The tab title counts only this response's items, not the merged
                            // list. An empty response leaves whatever title was set before.
                            int ipoSize = ((List) bean.getData()).size();
                            if (ipoSize > 0 && mActivity instanceof NewStockCenterActivity) {
                                ((NewStockCenterActivity) mActivity).updateTabTitle(1, ResUtils.getStringFromTop(R.string.subscribing) + "(" + ipoSize + ")");
                            }

                        } else {
                            // A non-success response leaves the current rows in ipoList untouched
                            // and only switches the view.
                            stateLayout.showErrorView();
                        }
                        refreshLayout.finishLoadMore();
                        if (mActivity instanceof ListLoadHost) {
                            if (bean.isSuccess()) {
                                ((ListLoadHost) mActivity).showLoadSucceeded();
                            } else {
                                ((ListLoadHost) mActivity).showLoadFailed();
                            }
                        }
                    }
                });

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_subscribe;
    }

    @Override
    protected void initBaseView(View rootView) {
        super.initBaseView(rootView);

        recyclerView = rootView.findViewById(R.id.recycler_view);
        // Recycler setup happens here, before onVisibleChange can attach an adapter to it.
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity, RecyclerView.VERTICAL, false));
        recyclerView.addItemDecoration(new SimpleListDividerDecorator(ResUtils.getDrawable(mActivity, R.drawable.line_divider), true));
        stateLayout = rootView.findViewById(R.id.state_layout);
        refreshLayout = rootView.findViewById(R.id.m_refreshLayout);
        // Load-more and pull-to-refresh gestures are both off. Loads come from visibility changes,
        // reload and refreshData instead.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableRefresh(false);
        // The state layout's reload action routes through onReload to refreshData.
        stateLayout.setOnReloadListener(this);
        stateLayout.setEmptySrc(R.drawable.ic_empty);
        stateLayout.setEmptyText(getResources().getString(R.string.empty_subscribe_stock));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // Reloads with the current page value, which is not changed here.
        loadIpoList();
    }

    @Override
    protected void onVisibleChange(boolean isVisible) {
        super.onVisibleChange(isVisible);
        if (isVisible) {
            // The adapter is built only once. Later visibility changes reuse it and only reload
            // data.
            if (slimAdapter == null) {
                slimAdapter = SlimAdapter.create()
                        .register(R.layout.item_new_stock, IPO.class, (data, injector) -> bindIpoItem(data, injector));
                slimAdapter.updateData(ipoList);
                commentsAdapter.setOnItemClickListener(o -> onCommentClick(o));
                recyclerView.setAdapter(new ConcatAdapter(slimAdapter, commentsAdapter));
            }
        }
        if (isVisible) {
            // Runs on every change to visible, so returning to this fragment always fetches the
            // list again.
            loadIpoList();
        }
    }

    /**
     * Runs on every bind, including recycled rows. Every text, colour and visibility is therefore
     * set on each call rather than relying on a row's previous state.
     */
    private void bindIpoItem(IPO ipo, IViewInjector injector) {
        final TextView mStockNameTv = injector.findViewById(R.id.stock_name_tv);
        final TextView mStockCodeTv = injector.findViewById(R.id.stock_code_tv);
        final TextView mLeastAmountTv = injector.findViewById(R.id.new_stock_price_limited_tv);
        final TextView mTextIssuePrice = injector.findViewById(R.id.issue_price_tv);
        final TextView mHandAmountTv = injector.findViewById(R.id.hand_amount_tv);
        final TextView mLatestEndtime = injector.findViewById(R.id.new_stock_stop_time_tv);
        final TextView mRemainTimeTv = injector.findViewById(R.id.new_stock_time_limited_tv);
        ViewGroup llTagLayout = injector.findViewById(R.id.mTagLayout);
        TextView tvStatus = injector.findViewById(R.id.stock_subscribe_status_tv);
        LinearLayout ecmLimitedPriceLayout = injector.findViewById(R.id.ecm_limited_price_layout);
        LinearLayout publicLimitedPriceLayout = injector.findViewById(R.id.public_limited_price_layout);
        final TextView ecmPriceTv = injector.findViewById(R.id.ecm_price_limited_tv);
        TextView tv_ecm_least_money_title = injector.findViewById(R.id.tv_ecm_least_money_title);
        TextView tv_support_ecm = injector.findViewById(R.id.tvSupportECM);
        TextView marginTimesTv = injector.findViewById(R.id.margin_times_tv);
        final TextView mTvPaySubscribe = injector.findViewById(R.id.tv_action);

        View layoutMulti = injector.findViewById(R.id.layout_multi);
        layoutMulti.setVisibility(FeatureSwitch.isEnabled(Feature.IPO_JIELIDATA) ? View.VISIBLE : View.GONE);
        // A recycled row still holds tag views added for an earlier IPO, so they are removed
        // before adding this IPO's tags.
        if (llTagLayout.getChildCount() > 0) {
            llTagLayout.removeAllViews();
        }

        List<IpoTag> TagList = ipo.getTagList();
        if (TagList != null) {
            for (IpoTag tagM :
                    TagList) {
                // Blank tags are skipped. If every tag is blank, the child count stays 0 and the
                // tag scroll view is hidden below.
                if (TextUtils.isEmpty(tagM.getTagText())) continue;
                TextView tagTv = new TextView(mActivity);
                tagTv.setMaxLines(1);
                tagTv.getPaint().setTextSize(getResources().getDimension(R.dimen.sp_10));
                tagTv.setText(tagM.getTagText());
                tagTv.setPadding(UIUtil.dip2px(2), UIUtil.dip2px(1), UIUtil.dip2px(2),
                        UIUtil.dip2px(1));
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.setMarginEnd(UIUtil.dip2px(6));
                tagTv.setLayoutParams(lp);
                tagTv.setTextColor(getResources().getColor(R.color.colorAccent));
                tagTv.setBackgroundResource(R.drawable.bg_ipo_tag);
                llTagLayout.addView(tagTv);
            }
        }

        tvStatus.setText(ipo.getLabelStatusName());
        // Status -1 hides the label, 1 is orange and 2 uses the third text colour. Every other
        // value, including 0 and 3, uses the valuation colour.
        switch (ipo.getLabelStatus()) {
            case -1 -> tvStatus.setVisibility(View.GONE);
            case 1 -> {
                tvStatus.setVisibility(View.VISIBLE);
                tvStatus.setTextColor(ResUtils.getColor(mActivity, R.color.tagColorOrange));
                tvStatus.setBackgroundTintList(ColorStateList.valueOf(ResUtils.getColorWithAlpha(mActivity, R.color.tagColorOrange, 0.1f)));
            }
            case 2 -> {
                tvStatus.setVisibility(View.VISIBLE);
                tvStatus.setTextColor(ResUtils.getColor(mActivity, R.color.dark_third_text_color));
                tvStatus.setBackgroundTintList(ColorStateList.valueOf(ResUtils.getColorWithAlpha(mActivity, R.color.dark_third_text_color, 0.1f)));
            }
            default -> {
                tvStatus.setVisibility(View.VISIBLE);
                tvStatus.setTextColor(ResUtils.getColor(mActivity, R.color.company_valuation));
                tvStatus.setBackgroundTintList(ColorStateList.valueOf(ResUtils.getColorWithAlpha(mActivity, R.color.company_valuation, 0.1f)));
            }
        }

        // The same 0 to 3 set makes IpoActionObserver open a detail page; other statuses show the
        // subscribe style.
        if (ipo.getLabelStatus() == 0 || ipo.getLabelStatus() == 1 || ipo.getLabelStatus() == 2 || ipo.getLabelStatus() == 3) {
            mTvPaySubscribe.setText(getString(R.string.ipo_view_details));
            mTvPaySubscribe.setTextColor(ResUtils.getColorFromTop(R.color.colorPrimary));
            mTvPaySubscribe.setBackgroundResource(R.drawable.shape_stroke_1dp_radius_max);
        } else {
            mTvPaySubscribe.setText(getString(R.string.ipo_subscribe));
            mTvPaySubscribe.setTextColor(ResUtils.getColorFromTop(R.color.white));
            mTvPaySubscribe.setBackgroundResource(R.drawable.shape_fill_radius_max);
        }


        // 判断是否隐藏tagScrollview
        View scrollView = injector.findViewById(R.id.tag_scrollview);
        scrollView.setVisibility(llTagLayout.getChildCount() == 0 ? View.GONE : View.VISIBLE);

        // For example, code 00700 with exchange hk gives "00700.HK". US rows then append the
        // listing exchanges after a space when present. The exchange type must be non-null.
        String stockCodeStr = String.format("%s.%s", Utils.rebuildStringWithNoneEmpty(ipo.getStockCode()), ipo.getExchangeType().toUpperCase());
        if ("us".equalsIgnoreCase(ipo.getExchangeType())) {
            if (!TextUtils.isEmpty(ipo.getListExchanges())) {
                stockCodeStr += String.format(" %s", ipo.getListExchanges());
            }
            ecmLimitedPriceLayout.setVisibility(View.VISIBLE);
            publicLimitedPriceLayout.setVisibility(View.GONE);
            tv_ecm_least_money_title.setText(R.string.purchase_money);
            tv_support_ecm.setVisibility(View.GONE);
        } else {
            tv_ecm_least_money_title.setText(R.string.ipo_ecm_price_admission);
            // A non-US IPO that supports neither subscription type falls back to the public
            // layout, the same as public-only.
            if (ipo.isSupportPublicSubscribe() && ipo.isSupportEcmSubscribe()) {
                publicLimitedPriceLayout.setVisibility(View.VISIBLE);
                ecmLimitedPriceLayout.setVisibility(View.VISIBLE);
            } else if (ipo.isSupportPublicSubscribe()) {
                publicLimitedPriceLayout.setVisibility(View.VISIBLE);
                ecmLimitedPriceLayout.setVisibility(View.GONE);
            } else if (ipo.isSupportEcmSubscribe()) {
                publicLimitedPriceLayout.setVisibility(View.GONE);
                ecmLimitedPriceLayout.setVisibility(View.VISIBLE);
            } else {
                publicLimitedPriceLayout.setVisibility(View.VISIBLE);
                ecmLimitedPriceLayout.setVisibility(View.GONE);
            }

            tv_support_ecm.setVisibility(ipo.isSupportECM() ? View.VISIBLE : View.GONE);
        }
        mStockNameTv.setText(Utils.rebuildStringWithNoneEmpty(ipo.getStockName()));
        mStockCodeTv.setText(stockCodeStr);
        String marginTimeStr = ipo.getMarginTimes();
        // Null, empty, "-" and "--" all become "--", which is shown as is. Any other value, such
        // as "10", goes through the n_multiple string.
        if (TextUtils.isEmpty(marginTimeStr)
                || marginTimeStr.equals("-")
                || marginTimeStr.equals("--")) {
            marginTimeStr = "--";
        }
        if ("--".equals(marginTimeStr)) {
            marginTimesTv.setText(marginTimeStr);
        } else {
            marginTimesTv.setText(getString(R.string.n_multiple, marginTimeStr));
        }
        mHandAmountTv.setText(String.valueOf(ipo.getHandAmount()));
        // The remaining time goes through buildRemainingText to get its highlighted count.
        mRemainTimeTv.setText(buildRemainingText(ipo.getRemainingTime()));
        mLeastAmountTv.setText(Utils.addCommaForNumStr(2,ipo.getLeastAmount(),"--"));
        ecmPriceTv.setText(Utils.addCommaForNumStr(2,ipo.getEcmLeastAmount(),"--"));
        mTextIssuePrice.setText(formatPriceRange(ipo.getPriceMin(), ipo.getPriceMax()));
        // An empty status name shows "--" whatever the end time. Otherwise only the text before
        // the first space is shown. The catch covers a null end time and a string of only spaces,
        // whose split result is empty.
        if (TextUtils.isEmpty(ipo.getLabelStatusName())){
            mLatestEndtime.setText("--");
        }else {
            try {
                mLatestEndtime.setText(ipo.getLatestEndtime().split(" ")[0]);
            }catch (Exception e){
                mLatestEndtime.setText(Utils.rebuildStringWithNoneEmpty(ipo.getLatestEndtime()));
            }
        }

        // New subscriptions are made on each bind. throttleFirst keeps the first tap in any 500 ms
        // window and drops the rest. The whole row opens the IPO page, and the action button goes
        // to the status-based page.
        ViewClicks.clicks(injector.itemView()).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(new IpoUrlObserver(this, ipo));
        ViewClicks.clicks(mTvPaySubscribe).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(new IpoActionObserver(this, ipo));
    }

    // 评论点击事件处理
    private Unit onCommentClick(Object event) {
        // Only CenterUrlEvent items open a page; any other event is ignored.
        if (event instanceof IPOCenterViewModel.CenterUrlEvent) {
            CommonWebViewActivity.start(mActivity, "", ((IPOCenterViewModel.CenterUrlEvent) event).getUrl());
        }
        // The listener is a Kotlin function returning Unit, and the Java caller returns null for
        // it.
        return null;
    }

    /**
     * Both null gives "--", and one null gives just the other bound. Otherwise both are joined
     * with a hyphen, each passed to reBuildNum with 3.
     */
    private String formatPriceRange(Double priceMin, Double priceMax) {
        if (priceMax == null && priceMin == null) return "--";
        if (priceMax == null) {
            return Utils.reBuildNum(3, priceMin);
        } else if (priceMin == null) {
            return Utils.reBuildNum(3, priceMax);
        }
        return Utils.reBuildNum(3, priceMin) + "-" + Utils.reBuildNum(3, priceMax);
    }

    @Override
    public void refreshData() {
        // Before initBaseView sets refreshLayout this does nothing. That guard keeps the reset and
        // the load from touching views that do not exist yet.
        if (refreshLayout != null) {
            page = 1;
            // Resetting page to 1 makes the next success replace the list. setNoMoreData(false)
            // clears any no-more-data state left on the layout.
            refreshLayout.setNoMoreData(false);
            loadIpoList();
        }
    }

    @Override
    public void onReload() {
        // Reload from the state layout's error, timeout or empty view is the same as an external
        // refresh.
        refreshData();
    }
}

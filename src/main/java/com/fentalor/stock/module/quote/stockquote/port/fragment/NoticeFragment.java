/*
 * Shows a stock's notice tab as one paged list that mixes event rows, title rows and notice rows,
 * fed by a StockNoticeViewModel whose list LiveData drives a SlimAdapter. During view setup it
 * finds the nearest StockDetailFragment ancestor so it can share that fragment's
 * StockDetailViewModel, and it copies the stock into the notice model before observing list and
 * load-state data. onResume starts the first load only while no list exists, and each pull-up asks
 * the model for more. A filter popup in the notice title row sets the model's filterType and
 * refreshes the list. An item decoration groups event rows by the year prefix of their date.
 */
package com.fentalor.stock.module.quote.stockquote.port.fragment;

import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.base.PdfActivity;
import com.fentalor.stock.module.quote.stockquote.StockDetailFragment;
import com.fentalor.stock.module.quote.stockquote.StockDetailViewModel;
import com.fentalor.stock.module.quote.stockquote.StockNoticeViewModel;
import com.fentalor.stock.module.quote.stockquote.views.EventGroupDecoration;
import com.fentalor.stock.module.quote.stockquote.views.FilterPopup;
import com.fentalor.stock.module.web.CommonWebViewActivity;
import com.fentalor.stock.utils.ResUtils;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.ExpandableTextView;
import com.fentalor.stock.views.recycler.SlimAdapter;
import com.fentalor.stock.views.recycler.SlimInjector;
import com.fentalor.stock.views.recycler.inject.IViewInjector;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.yx.basic.common.Global;
import com.yx.basic.common.HttpDomainPath;
import com.yx.basic.common.rx.NextObserver;
import com.yx.basic.model.http.api.ashare.response.BaseNotice;
import com.yx.basic.model.http.api.event.response.EventNoticeResponse;
import com.yx.basic.utils.DateUtil;
import com.yx.basic.utils.UIUtil;

import quote.actions.EventTitleItem;
import quote.actions.NoticeTitleItem;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import kotlin.Unit;
import binding.ViewClicks;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import quote.actions.StockPageModel;

public class NoticeFragment extends BaseStockTabFragment {

    protected RecyclerView recyclerView;
    protected SmartRefreshLayout refreshLayout;
    /**
     * 股票资讯viewModel
     */
    private StockNoticeViewModel noticeViewModel;
    private StockDetailViewModel detailViewModel;
    private SlimAdapter adapter;
    /**
     * Rebuilt every time the notice title row is bound, so it always refers to the popup of the
     * row most recently bound.
     */
    private FilterPopup dropDownMenu;

    /**
     * Holds the first argument of the popup callback and is handed to each new FilterPopup, so a
     * rebound title row reopens with the last choice.
     */
    private int noticeType = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_stock_notice;
    }

    @Override
    protected void initBaseView(View view) {
        super.initBaseView(view);
        // Walks up the parent chain until it reaches a StockDetailFragment or runs out of parents.
        Fragment fragment = this;
        while (true) {
            fragment = fragment.getParentFragment();
            if (fragment instanceof StockDetailFragment || fragment == null) {
                break;
            }
        }
        // Scoping to the ancestor shares its StockDetailViewModel instance; with no such ancestor
        // the fragment falls back to its own scope.
        detailViewModel = new ViewModelProvider(fragment == null ? this : fragment).get(StockDetailViewModel.class);
        recyclerView = view.findViewById(R.id.recycler_view);
        refreshLayout = view.findViewById(R.id.refresh_layout);
        // Order matters: initViewModel reads detailViewModel.stock, and setupList's decoration and
        // injectors read noticeViewModel, so both must exist before the list is built.
        initViewModel();
        setupList();

        refreshLayout.setOnLoadMoreListener(refreshLayout -> {
            onLoadMore(refreshLayout);
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // A null value means nothing has been loaded yet. When the fragment resumes with a list
        // already present, it keeps that list and does not reload.
        if (noticeViewModel.getNoticeList().getValue() == null) {
            noticeViewModel.loadMore();
        }
    }

    @Override
    public int getPageType() {
        return StockPageModel.TAB_NOTICE;
    }

    private void initViewModel() {
        noticeViewModel = new ViewModelProvider(this).get(StockNoticeViewModel.class);
        noticeViewModel.stock = detailViewModel.stock;
        // Both observers are bound to this fragment's lifecycle, so adapter and refresh-layout
        // updates stop once it is destroyed.
        noticeViewModel.getNoticeList().observe(this, this::updateNoticeList);
        noticeViewModel.getLoadState().observe(this, this::onLoadMoreResult);
    }

    private void setupList() {
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        recyclerView.addItemDecoration(new EventGroupDecoration(mActivity, new EventGroupDecoration.GroupHeaderProvider() {
            @Override
            public long getGroupId(int position) {
                // Reads the current LiveData list at draw time, so a position outside the list
                // returns the fallback group instead of throwing.
                List list = noticeViewModel.getNoticeList().getValue();
                if (list != null && position >= 0 && position < list.size()) {
                    Object obj = list.get(position);
                    if (obj instanceof EventNoticeResponse.ListBean) {
                        EventNoticeResponse.ListBean bean = (EventNoticeResponse.ListBean) obj;
                        String eventDate = bean.getEventDate();
                        if (eventDate != null
                                && eventDate.length() >= 4) {
                            // Rows that share the first four characters of their event date get
                            // the same numeric id and therefore one group header. Non-event rows
                            // and short or null dates all return -1.
                            return Long.parseLong(eventDate.substring(0, 4));
                        }
                    }
                }
                return -1L;
            }

            @Override
            public String getGroupTitle(int position) {
                List list = noticeViewModel.getNoticeList().getValue();
                if (list != null && position >= 0 && position < list.size()) {
                    Object obj = list.get(position);
                    if (obj instanceof EventNoticeResponse.ListBean) {
                        EventNoticeResponse.ListBean bean = (EventNoticeResponse.ListBean) obj;
                        String eventDate = bean.getEventDate();
                        if (eventDate != null
                                && eventDate.length() >= 4) {
                            // The header text is the same four-character prefix followed by the
                            // localized year suffix. Rows with no group get an empty title.
                            return eventDate.substring(0, 4) + ResUtils.getStringFromTop(R.string.stock_finance_year);
                        }
                    }
                }

                return "";
            }
        }));
        adapter = SlimAdapter.create()
                .register(R.layout.item_event_notice, new SlimInjector<EventNoticeResponse.ListBean>() {
                    @Override
                    public void onInject(EventNoticeResponse.ListBean bean, IViewInjector injector) {
                        // Parses the full yyyy-MM-dd event date and shows only month and day,
                        // because the year is already shown in the group header.
                        Date date = DateUtil.generateDate(bean.getEventDate(), "yyyy-MM-dd");
                        String formatDate = DateUtil.formatDateToStr(date, "MM-dd");
                        injector.text(R.id.event_notice_date, formatDate);
                        injector.text(R.id.notice_event_title, bean.getEventTitle());

                        ExpandableTextView expandableTextView = injector.findViewById(R.id.event_notice_desc);
                        // Without a detail URL the text is plain: both hints are blank, the clip
                        // count is 0 and no span listener is set, so tapping does nothing.
                        if (TextUtils.isEmpty(bean.getDetailUrl())) {
                            expandableTextView.setToExpandHint("");
                            expandableTextView.setToShrinkHint("");
                            expandableTextView.setExpandClipCount(0);
                            expandableTextView.setText(bean.getEventContent());
                            expandableTextView.setSpanClickListener(null);
                        } else {
                            final String detailSpanText = String.format("[%s]", ResUtils.getStringFromTop(R.string.smart_detail));
                            final String content = String.format("%s %s", bean.getEventContent(), detailSpanText);
                            SpannableStringBuilder builder = new SpannableStringBuilder(content);
                            // Start is moved back one character so the span also covers the space
                            // joining the two parts. For example, content "abc [X]" has length 7
                            // and "[X]" has length 3, so start = 7 - 1 - 3 = 3, the space, and end
                            // = 7.
                            int start = content.length() - 1 - detailSpanText.length();
                            int end = content.length();
                            builder.setSpan(new ForegroundColorSpan(ResUtils.getColorFromTop(R.color.colorPrimary)), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                            builder.setSpan(expandableTextView.getTouchableSpan(), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                            expandableTextView.setToExpandHint(String.format(" [%s]", ResUtils.getStringFromTop(R.string.smart_detail)));
                            expandableTextView.setToShrinkHint(String.format(" [%s]", ResUtils.getStringFromTop(R.string.smart_detail)));
                            // The clip count equals the length of the bracketed link text, which
                            // is the number of characters appended after the content.
                            expandableTextView.setExpandClipCount(detailSpanText.length());
                            expandableTextView.setText(builder);
                            // Tapping the coloured span opens the event's detail URL in
                            // PdfActivity, titled with the event title.
                            expandableTextView.setSpanClickListener(view ->
                                    openEventPdf(bean, view));
                        }
                    }

                    private void openEventPdf(EventNoticeResponse.ListBean bean, View v) {
                        PdfActivity.start(mActivity, bean.getEventTitle(), bean.getDetailUrl());
                    }
                }).register(R.layout.item_event_notice_title, new SlimInjector<EventTitleItem>() {
                    @Override
                    public void onInject(EventTitleItem eventTitleItem, IViewInjector injector) {
                        injector.itemView().setOnClickListener(v -> openEventReminder(v));
                    }

                    private void openEventReminder(View v) {
                        // The query carries the stock id and an empty eventId, so the web page is
                        // opened for the stock as a whole.
                        String relativePath =
                                String.format("/hqzx/news/event-reminder.html?stock=%s&eventId=%s",
                                        detailViewModel.stock.getId(),
                                        "");
                        CommonWebViewActivity.start(mActivity, "",
                                HttpDomainPath.buildWebUrl(relativePath));
                    }
                }).register(R.layout.item_stock_notice_title, new SlimInjector<NoticeTitleItem>() {
                    @Override
                    public void onInject(NoticeTitleItem noticeTitleItem, IViewInjector injector) {
                        // The empty-state stub is shown only when the title item reports no
                        // notices. The drop-down is rewired on every bind of this row.
                        injector.visibility(R.id.view_stub_empty_notice, noticeTitleItem.isEmpty() ? View.VISIBLE : View.GONE);
                        setupDropDown(injector);
                    }
                }).register(R.layout.item_stock_notice, new SlimInjector<BaseNotice>() {
                    @Override
                    public void onInject(BaseNotice notice, IViewInjector injector) {
                        // A null item leaves the row's views as they were.
                        if (notice == null) {
                            return;
                        }
                        injector.text(R.id.notice_title_tv, notice.getTitle());
                        injector.text(R.id.notice_source_tv, notice.getSource());
                        // Reduces the publish time from full date-time to the date part only.
                        injector.text(R.id.notice_times_tv, DateUtil.changeDateFormat(notice.getPublishTime(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"));
                        // Taps are throttled to one per 500 ms so a double tap opens one PDF
                        // screen. A new click subscription is made on every bind of the row.
                        ViewClicks.clicks(injector.itemView())
                                .throttleFirst(500, TimeUnit.MILLISECONDS)
                                .subscribe(new NextObserver<Unit>() {
                                    @Override
                                    public void onNext(Unit clickEvent) {
                                        super.onNext(clickEvent);
                                        // Notices without a web URL ignore taps.
                                        if (TextUtils.isEmpty(notice.getWebUrl())) {
                                            return;
                                        }
                                        PdfActivity.start(mActivity, notice.getTitle(),
                                                notice.getWebUrl());
                                    }
                                });
                    }
                }).attachTo(recyclerView);
    }

    private void updateNoticeList(List list) {
        // The raw list is passed as-is; the adapter picks each row's layout by the item class
        // registered above.
        adapter.updateData(list);
    }

    private void onLoadMore(RefreshLayout refreshLayout) {
        noticeViewModel.loadMore();
    }

    private void onLoadMoreResult(Integer result) {
        // The load-more spinner is stopped before any check, so it also stops when the state is
        // null.
        refreshLayout.finishLoadMore();
        if (result == null) {
            return;
        }
        // Load state 4 shows a toast and blocks further pull-up loading until selectNoticeType
        // clears the flag.
        if (result == 4) {
            Tip.showCopiedToast(R.string.has_no_more);
            refreshLayout.finishLoadMoreWithNoMoreData();
        }
    }

    private void setupDropDown(IViewInjector injector) {
        // With no stock the popup is not built and the row gets no click listener.
        if (noticeViewModel.stock == null) {
            return;
        }
        final TextView view = injector.findViewById(R.id.tv_drop_down);
        dropDownMenu = new FilterPopup(mActivity, noticeType);
        dropDownMenu.setCallback((i, item) -> {
            selectNoticeType(view, i, (FilterPopup.FilterItem) item);
        });
        dropDownMenu.setOnDismissListener(() -> resetDropDownArrow(view));
        // The drop-down is visible only when the app language type is not 3 and the stock reports
        // isStandStock.
        final boolean isCn = Global.getAppLangType() != 3;
        if (isCn && noticeViewModel.stock.isStandStock()) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
        // Each market branch offers its own category set. The value of each FilterItem, not its
        // position, becomes filterType: "other" is 9 for US stocks and in the default branch, and
        // 6 for HS stocks.
        if (noticeViewModel.stock.isUSStock()) {
            dropDownMenu.setData(Arrays.asList(new FilterPopup.FilterItem(0, getString(R.string.stock_notice_title)),
                    new FilterPopup.FilterItem(1, getString(R.string.stock_prospectus_supplement)),
                    new FilterPopup.FilterItem(2, getString(R.string.stock_financial_report)),
                    new FilterPopup.FilterItem(3, getString(R.string.stock_important_event)),
                    new FilterPopup.FilterItem(4, getString(R.string.stock_interim_report)),
                    new FilterPopup.FilterItem(9, getString(R.string.stock_other))));
        } else if (noticeViewModel.stock.isHSStock()) {
            dropDownMenu.setData(Arrays.asList(new FilterPopup.FilterItem(0, getString(R.string.stock_notice_title)),
                    new FilterPopup.FilterItem(1, getString(R.string.stock_prospectus_supplement)),
                    new FilterPopup.FilterItem(2, getString(R.string.periodic_reports)),
                    new FilterPopup.FilterItem(3, getString(R.string.performance_report)),
                    new FilterPopup.FilterItem(4, getString(R.string.stock_holders_meeting)),
                    new FilterPopup.FilterItem(5, getString(R.string.deividend)),
                    new FilterPopup.FilterItem(6, getString(R.string.stock_other))));
        } else {
            dropDownMenu.setData(Arrays.asList(new FilterPopup.FilterItem(0, getString(R.string.stock_notice_title)),
                    new FilterPopup.FilterItem(1, getString(R.string.stock_prospectus_supplement)),
                    new FilterPopup.FilterItem(2, getString(R.string.stock_financial_report)),
                    new FilterPopup.FilterItem(3, getString(R.string.performance_report)),
                    new FilterPopup.FilterItem(4, getString(R.string.stock_holders_meeting)),
                    new FilterPopup.FilterItem(9, getString(R.string.stock_other))));
        }
        // The whole title row opens the popup, but showDropDown only acts while the drop-down text
        // is visible.
        injector.itemView().setOnClickListener(v -> showDropDown(view, v));
    }

    private void selectNoticeType(TextView view, int i, FilterPopup.FilterItem item) {
        noticeType = i;
        view.setText(item.getLabel());
        // The model's filterType is set before refresh so the reload uses the new category.
        noticeViewModel.filterType = item.getValue();
        noticeViewModel.refresh();
        // Clears a previous no-more-data state so pull-up loading works again for the new filter.
        refreshLayout.setNoMoreData(false);
    }

    private void showDropDown(TextView view, View v) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        dropDownMenu.showAsDropDown(view);
        // The arrow points up while the popup is open; the dismiss listener calls
        // resetDropDownArrow to point it down again with the same 8 dp padding.
        Drawable drawable = ContextCompat.getDrawable(mActivity, R.drawable.ic_arrow_drop_up);
        view.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        view.setCompoundDrawablePadding(UIUtil.dip2px(8));
    }

    private void resetDropDownArrow(TextView view) {
        Drawable drawable = ContextCompat.getDrawable(mActivity, R.drawable.ic_arrow_drop_down);
        view.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        view.setCompoundDrawablePadding(UIUtil.dip2px(8));
    }
}

/*
 * Keeps the notice tab's list in two backing lists, events and notices, and rebuilds the combined
 * list through publish whenever either one changes, so observers get the events (when there are
 * any), a notice header, then the notices. loadMore sends the notice request, and on page one with
 * no events yet it also sends the event request. Both results are handled on the main thread,
 * where all the mutable state is read and written. refresh resets paging and cancels pending
 * requests before loading again, and onCleared disposes of them for good.
 */
package com.fentalor.stock.module.quote.stockquote;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.fentalor.stock.module.quote.stockquote.api.NewsHttpLoader;
import com.fentalor.stock.module.quote.stockquote.api.response.NoticeListResponse;
import com.yx.basic.model.http.api.ashare.response.BaseNotice;
import com.yx.basic.model.http.api.event.response.EventNoticeResponse;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.quote.domainmodel.model.Stock;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import quote.actions.EventTitleItem;
import quote.actions.NoticeTitleItem;

/**
 * The notice tab's mixed list: the event header and the stock's events (first page only), then
 * the notice header and the notices of filterType, one page of PAGE_SIZE more per loadMore.
 */
public class StockNoticeViewModel extends ViewModel {
    /**
     * Values posted to loadState after each notice page: a full page, a failed request, or a short
     * page that marks the end.
     */
    public static final int LOAD_SUCCESS = 1;
    public static final int LOAD_FAILED = 2;
    public static final int LOAD_NO_MORE = 4;
    /**
     * Notices asked for per page; a page that returns fewer than this is taken as the last one.
     */
    private static final int PAGE_SIZE = 20;

    public Stock stock;
    /** The notice kind sent to the server, 0 for all. */
    public int filterType = 0;

    /**
     * Each publish sets a new List instance here instead of changing the one observers already
     * hold.
     */
    private final MutableLiveData<List<Object>> noticeList = new MutableLiveData<>();
    private final MutableLiveData<Integer> loadState = new MutableLiveData<>();
    private final NewsHttpLoader loader = new NewsHttpLoader();
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Holds the event header plus the event beans, or nothing when the server returned no events.
     * refresh does not clear it, so events are fetched only while it is empty.
     */
    private final List<Object> events = new ArrayList<>();
    private final List<BaseNotice> notices = new ArrayList<>();
    /**
     * Page number the next loadMore asks for. It advances only after a page succeeds, so a failed
     * page is asked for again.
     */
    private int nextPage = 1;
    /**
     * True while a notice request is in flight; loadMore returns early meanwhile, so repeated
     * scroll callbacks don't send a second request.
     */
    private boolean loading;

    public MutableLiveData<List<Object>> getNoticeList() {
        return noticeList;
    }

    public MutableLiveData<Integer> getLoadState() {
        return loadState;
    }

    /** Loads the next page of notices (with the events on the first page). */
    public void loadMore() {
        // Nothing loads until stock is set.
        if (stock == null || loading) return;
        loading = true;
        // page and type are captured so the result handler can tell whether filterType changed
        // while the request was running.
        final int page = nextPage;
        final int type = filterType;
        Observable<List<BaseNotice>> noticePage = loader.getNoticeList(stock.getId(), type, page, PAGE_SIZE)
                .map(r -> {
                    NoticeListResponse data = r.getData();
                    // A response that is unsuccessful or has no list becomes an empty page rather
                    // than an error, so it ends paging with LOAD_NO_MORE. Only a thrown error
                    // reaches the failure handler.
                    return r.isSuccess() && data != null && data.getList() != null ? data.getList() : new ArrayList<BaseNotice>();
                });
        if (page == 1 && events.isEmpty()) {
            disposables.add(loader.getEventList(stock.getId())
                    .map(r -> {
                        EventNoticeResponse data = r.getData();
                        return r.isSuccess() && data != null && data.getList() != null ? data.getList() : new ArrayList<EventNoticeResponse.ListBean>();
                    })
                    .onErrorReturnItem(new ArrayList<>())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(list -> {
                        // The list is rebuilt from this response alone, and a non-empty result
                        // gets the event header in front.
                        events.clear();
                        if (!list.isEmpty()) {
                            events.add(new EventTitleItem());
                            events.addAll(list);
                        }
                        publish();
                    }, e -> { }));
        }
        disposables.add(noticePage.observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> {
                    loading = false;
                    // A page for a filter that has since changed is dropped. loading has already
                    // been cleared, so the next load can still start.
                    if (type != filterType) return;
                    // Page one replaces the notices; later pages append to them.
                    if (page == 1) notices.clear();
                    notices.addAll(list);
                    nextPage = page + 1;
                    publish();
                    // For example, 12 notices on a page of 20 posts LOAD_NO_MORE, while exactly 20
                    // posts LOAD_SUCCESS and the next load asks for page + 1.
                    loadState.setValue(list.size() < PAGE_SIZE ? LOAD_NO_MORE : LOAD_SUCCESS);
                }, e -> {
                    loading = false;
                    // If nothing has been published yet, the headers are published alone so the
                    // list is not left unset when the failure state arrives.
                    if (noticeList.getValue() == null) publish();
                    loadState.setValue(LOAD_FAILED);
                }));
    }

    /** Reloads the notices from the first page, e.g. after filterType changed. */
    public void refresh() {
        // clear, not dispose, so the composite still accepts the new requests. Cancelling here
        // stops a late reply for the old filter from landing. It also cancels an event request in
        // flight, which loadMore then sends again because events is still empty.
        disposables.clear();
        // The cancelled request's handler will never run to clear the flag, so it is reset here.
        loading = false;
        nextPage = 1;
        notices.clear();
        loadMore();
    }

    private void publish() {
        // The list is rebuilt from the current events and notices, so either response can publish
        // without waiting for the other.
        List<Object> list = new ArrayList<>(events);
        list.add(new NoticeTitleItem(notices.isEmpty()));
        list.addAll(notices);
        noticeList.setValue(list);
    }

    @Override
    protected void onCleared() {
        // The ViewModel is finished, so the composite is disposed rather than cleared and takes no
        // more work.
        disposables.dispose();
        super.onCleared();
    }
}

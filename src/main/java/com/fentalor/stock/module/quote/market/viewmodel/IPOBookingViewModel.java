package com.fentalor.stock.module.quote.market.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.fentalor.stock.module.quote.api.IPOLoader;
import com.fentalor.stock.module.quote.api.bean.IPO;
import com.fentalor.stock.module.quote.api.request.IPOListRequest;

import java.util.Collections;
import java.util.List;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

/**
 * The IPO centre's booking tab: HK IPOs open for booking (pre-registration), loaded on creation
 * and on {@link #refresh()}; a failed load keeps the rows. The events are what a tap on a row asks
 * the page to do.
 */
public class IPOBookingViewModel extends ViewModel {
    private static final int STATUS_BOOKING = 2;

    private final MutableLiveData<List<IPO>> bookingItems = new MutableLiveData<>(Collections.emptyList());
    private final CompositeDisposable disposables = new CompositeDisposable();

    public IPOBookingViewModel() {
        refresh();
    }

    public LiveData<List<IPO>> getBookingItems() {
        return bookingItems;
    }

    public void refresh() {
        disposables.add(new IPOLoader().getIPOList(new IPOListRequest("hk", STATUS_BOOKING)).subscribe(response -> {
            if (response.isSuccess() && response.getData() != null) {
                bookingItems.setValue(response.getData());
            }
        }, Throwable::printStackTrace));
    }

    @Override
    protected void onCleared() {
        disposables.clear();
    }

    /** Open the booking page at url (none when the IPO has no booking page). */
    public static class BookingUrlEvent {
        private final String url;

        public BookingUrlEvent(String url) {
            this.url = url;
        }

        public String url() {
            return url;
        }
    }

    /** Open the IPO's introduction at url. */
    public static class BookingLinkEvent {
        private final String url;

        public BookingLinkEvent(String url) {
            this.url = url;
        }

        public String url() {
            return url;
        }
    }

    /** Tell the user why the IPO cannot be booked. */
    public static class BookingDialogEvent {
        private final String message;

        public BookingDialogEvent(String message) {
            this.message = message;
        }

        public String message() {
            return message;
        }
    }
}

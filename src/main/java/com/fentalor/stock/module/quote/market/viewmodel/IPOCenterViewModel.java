package com.fentalor.stock.module.quote.market.viewmodel;

import androidx.annotation.Keep;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.fentalor.stock.module.quote.api.IPOLoader;

import java.util.Collections;
import java.util.List;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

/**
 * The IPO centre's media comments, shared by the centre's pages: one row per stock, each a
 * {@link CenterUrlEvent} whose tap opens its url. They load when the model is created and on
 * {@link #refresh()}; a failed load leaves the rows as they were.
 */
public class IPOCenterViewModel extends ViewModel {
    private final MutableLiveData<List<CenterUrlEvent>> centerItems = new MutableLiveData<>(Collections.emptyList());
    private final CompositeDisposable disposables = new CompositeDisposable();

    public IPOCenterViewModel() {
        refresh();
    }

    public LiveData<List<CenterUrlEvent>> getCenterItems() {
        return centerItems;
    }

    public void refresh() {
        disposables.add(new IPOLoader().getMediaComments().subscribe(response -> {
            if (response.isSuccess() && response.getData() != null) {
                centerItems.setValue(response.getData());
            }
        }, Throwable::printStackTrace));
    }

    @Override
    protected void onCleared() {
        disposables.clear();
    }

    /** A stock's media comments; tapping it opens url. */
    @Keep
    public static class CenterUrlEvent {
        private String title;
        private String subtitle;
        private String summary;
        private List<String> comments;
        private String url;

        public String getTitle() {
            return title;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public String getSummary() {
            return summary;
        }

        public List<String> getComments() {
            return comments;
        }

        public String getUrl() {
            return url;
        }

        public String url() {
            return url;
        }
    }
}

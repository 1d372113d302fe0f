package com.fentalor.stock.cryptos;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.List;

/** Detail page state shared by its fragments: the labels shown above the quote. */
public class BaseDetailViewModel extends ViewModel {

    private final MutableLiveData<List<DetailLabelItem>> labels = new MutableLiveData<>();

    public MutableLiveData<List<DetailLabelItem>> getLabels() {
        return labels;
    }

    /** One label: its text and what a tap on it opens (null: the tap does nothing). */
    public static class DetailLabelItem {
        private final String text;
        private final Runnable jumpRunnable;

        public DetailLabelItem(String text, Runnable jumpRunnable) {
            this.text = text;
            this.jumpRunnable = jumpRunnable;
        }

        public String getText() {
            return text;
        }

        public Runnable getJumpRunnable() {
            return jumpRunnable;
        }
    }
}

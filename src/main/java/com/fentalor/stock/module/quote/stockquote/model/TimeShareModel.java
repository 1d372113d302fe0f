package com.fentalor.stock.module.quote.stockquote.model;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import quotemodel.TimeShareData;

/**
 * Shared by the stock detail screen and its quote tab: the day's time share the chart hands over
 * (shown in a pop-up view), the day the pop-up selects, and its dismissal. The quote tab reads the
 * same three values under its own names.
 */
public class TimeShareModel extends ViewModel {
    private final MutableLiveData<TimeShareData> timeShareData = new MutableLiveData<>();
    private final MutableLiveData<Integer> selectedIndex = new MutableLiveData<>();
    private final MutableLiveData<Object> dismissData = new MutableLiveData<>();

    public MutableLiveData<TimeShareData> getTimeShareData() { return timeShareData; }

    public MutableLiveData<TimeShareData> getTimeShareLiveData() { return timeShareData; }

    public MutableLiveData<Integer> getSelectedIndex() { return selectedIndex; }

    public MutableLiveData<Integer> getCrossIndexLiveData() { return selectedIndex; }

    public MutableLiveData<Object> getDismissData() { return dismissData; }

    public MutableLiveData<Object> getResetLiveData() { return dismissData; }
}

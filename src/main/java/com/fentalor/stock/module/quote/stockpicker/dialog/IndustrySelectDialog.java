/*
 * Lets the user tick industries of one market in a bottom-sheet dialog and returns the ticked ones
 * on confirm. onCreateView shows the cached industry list straight away, or else fetches it,
 * caches it and shows it when the reply arrives. show picks the list for the app language and the
 * KEY_MARKET argument, fills a multiple-choice ListView and pre-checks the industries passed as
 * KEY_INDUSTRY_CODE by matching codes. The industries field and the ListView rows share indexes,
 * which confirm relies on. The pending request is disposed when the view is destroyed.
 */
package com.fentalor.stock.module.quote.stockpicker.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.fentalor.stock.R;
import com.fentalor.stock.model.storage.sharedpreferences.NewsCache;
import com.fentalor.stock.module.quote.monitor.api.MonitorLoader;
import com.fentalor.stock.module.quote.monitor.api.bean.Industry;
import com.fentalor.stock.module.quote.monitor.api.bean.IndustryLang;
import com.fentalor.stock.module.quote.monitor.api.response.IndusTryListResponse;
import com.yx.basic.common.Global;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;

/**
 * Multi-choice list of the industries of a market (arguments KEY_MARKET, and KEY_INDUSTRY_CODE:
 * the industries chosen before, checked at start). Confirm hands the checked ones to the listener.
 * The list comes from the industry cache, or from the server when nothing is cached.
 */
public class IndustrySelectDialog extends DialogFragment {

    /**
     * Receives a fresh list on every confirm, empty when nothing is ticked.
     */
    public interface OnSelectedListener {
        void onSelected(List<Industry> industries);
    }

    private OnSelectedListener listener;
    /**
     * industries.get(i) is the industry shown in ListView row i; show fills both from the same
     * list so the indexes stay aligned.
     */
    private final List<Industry> industries = new ArrayList<>();
    private ListView listView;
    private Disposable disposable;

    public void setOnSelectedListener(OnSelectedListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_industry_select, container, false);
        listView = view.findViewById(R.id.lv_industry);
        // Multiple choice lets the ListView track the checked rows itself, which confirm reads
        // back with isItemChecked.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        view.findViewById(R.id.action_btn).setOnClickListener(v -> confirm());
        // A cached list is used without contacting the server, so it stays in use until the cache
        // is replaced.
        IndusTryListResponse cached = NewsCache.getIndustryTryList();
        if (cached != null) {
            show(cached);
        } else {
            disposable = new MonitorLoader().getIndusTryList(0, 0, 0)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(response -> {
                        // Only a successful reply with data is cached and shown; any other reply,
                        // and any error, leaves the list empty.
                        if (response.isSuccess() && response.getData() != null) {
                            NewsCache.saveIndustryTryList(response.getData());
                            show(response.getData());
                        }
                    }, e -> { });
        }
        return view;
    }

    /**
     * The window exists only once the dialog is shown, so its layout is set here: full width,
     * content height, pinned to the bottom.
     */
    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog() == null ? null : getDialog().getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.BOTTOM);
        }
    }

    @Override
    public void onDestroyView() {
        // Disposing stops a late reply from calling show after the view is gone.
        if (disposable != null) {
            disposable.dispose();
        }
        super.onDestroyView();
    }

    private void show(IndusTryListResponse response) {
        // The list depends on the app language, so switching language picks a different entry of
        // the same response.
        IndustryLang lang = response.getIndustryLangByLangType(Global.getAppLangType());
        Bundle args = getArguments();
        List<Industry> list = lang == null || args == null ? null : lang.getIndustriesByMarket(args.getString("KEY_MARKET"));
        // Returns quietly when the language, arguments, market list or view is missing; the rows
        // and industries stay as they were.
        if (list == null || listView == null) {
            return;
        }
        industries.clear();
        // Replaced rather than appended, so a second call does not duplicate rows.
        industries.addAll(list);
        List<String> names = new ArrayList<>();
        for (Industry industry : industries) {
            names.add(industry.getName());
        }
        listView.setAdapter(new ArrayAdapter<>(listView.getContext(), android.R.layout.simple_list_item_multiple_choice, names));
        // Expects a List of Industry objects despite the key name; elements of other types have a
        // null code and check nothing.
        Serializable chosen = args.getSerializable("KEY_INDUSTRY_CODE");
        if (chosen instanceof List) {
            for (Object item : (List<?>) chosen) {
                String code = item instanceof Industry ? ((Industry) item).getCode() : null;
                for (int i = 0; i < industries.size(); i++) {
                    if (code != null && code.equals(industries.get(i).getCode())) {
                        // Matching is by code, not by object identity, so industries passed back
                        // from an earlier selection still find their rows.
                        listView.setItemChecked(i, true);
                    }
                }
            }
        }
    }

    /**
     * Collects in list order, hands over even an empty list, and always dismisses, whether or not
     * a listener is set.
     */
    private void confirm() {
        List<Industry> checked = new ArrayList<>();
        for (int i = 0; i < industries.size(); i++) {
            if (listView.isItemChecked(i)) {
                checked.add(industries.get(i));
            }
        }
        if (listener != null) {
            listener.onSelected(checked);
        }
        dismiss();
    }
}

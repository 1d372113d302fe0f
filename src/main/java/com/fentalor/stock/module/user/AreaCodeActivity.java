/*
 * Lets the user pick a country or area calling code and returns it to the caller. The first
 * onResume loads the country list, sorts it by the pinyin of each index name and stores the result
 * in areas. filteredAreas is the visible subset. The adapter and the sticky-header decoration hold
 * that same list object, so filtering clears and refills it in place and then notifies the
 * adapter. Typing filters the list, a sidebar letter scrolls to its first matching row, and
 * tapping a row returns RESULT_OK with "key_area_code" and finishes. Taps outside the focused
 * search field hide the keyboard.
 */
package com.fentalor.stock.module.user;

import android.content.Intent;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.utils.DensityUtils;
import com.fentalor.stock.utils.UserUtil;
import com.fentalor.stock.views.AuthInputView;
import com.fentalor.stock.views.StickHeaderDecoration;
import com.fentalor.stock.views.TitleBar;
import com.fentalor.stock.views.recycler.SlimAdapter;
import com.fentalor.stock.views.recycler.SlimInjector;
import com.fentalor.stock.views.recycler.inject.IViewInjector;
import com.fentalor.stock.views.siderbar.WaveSideBarView;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.model.http.api.user.response.CountryAreaResponse.CountryArea;
import com.yx.basic.model.http.engine.base.RxSchedulers;
import com.yx.basic.utils.Check;
import com.yx.basic.utils.CountryAreaUtil;
import com.yx.basic.utils.PinyinUtils;
import com.yx.basic.utils.log.YXLog;

import io.reactivex.rxjava3.core.Observable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 区号Activity
 */
public class AreaCodeActivity extends BaseActivity {

    private AuthInputView searchInput;
    private RecyclerView recyclerView;
    private TextView emptyView;

    private WaveSideBarView sideBar;

    /**
     * The full sorted list, replaced as a whole by onAreasLoaded. It starts empty, which makes
     * onResume trigger the load.
     */
    private List areas = new ArrayList<>();
    /**
     * The adapter and StickHeaderDecoration keep this exact instance. It must be cleared and
     * refilled, never reassigned, or they would keep showing the old list.
     */
    private List filteredAreas = new ArrayList<>();

    /**
     * Last row the sidebar scrolled to, used so the phone vibrates only when the target changes.
     * It starts at 0, so a first jump to row 0 does not vibrate.
     */
    private int selectedIndex;
    private SlimAdapter adapter;

    /**
     * Focuses the field, moves the cursor to the end and asks the input method to show the
     * keyboard. If no input manager is returned, that last step is skipped.
     */
    private void showSearchKeyboard(View v) {
        EditText editText = searchInput.getEditText();
        editText.requestFocus();
        editText.setSelection(editText.getText().length());
        InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.showSoftInput(editText, 0);
        }
    }

    /**
     * Sorts a new list, so the list handed in keeps its order.
     */
    private static List sortAreas(List countryAreas) {
        List list = new ArrayList();
        list.addAll(countryAreas);
        Collections.sort(list, (Comparator<CountryArea>) AreaCodeActivity::compareByPinyin);

        return list;
    }

    private void loadAreas() {
        // Observable.just takes the list from CountryAreaUtil on the calling thread when the chain
        // is built. Only the sort and the delivery follow the schedulers set by io_main.
        Observable.just(CountryAreaUtil.getCountryArea().getOthersCountry())
                .map(AreaCodeActivity::sortAreas)
                .compose(RxSchedulers.io_main())
                .subscribe(this::onAreasLoaded, this::onLoadError);
    }

    /**
     * Compares the upper-cased full pinyin case-insensitively, so pinyin "AO…" sorts before "BA…".
     * If either entry is null the pair counts as equal.
     */
    private static int compareByPinyin(CountryArea ca1, CountryArea ca2) {
        if (ca1 != null && ca2 != null) {
            String pinyin1 = PinyinUtils.getPingYin(ca1.getIndexName()).toUpperCase();
            String pinyin2 = PinyinUtils.getPingYin(ca2.getIndexName()).toUpperCase();
            return pinyin1.compareToIgnoreCase(pinyin2);
        }
        return 0;
    }

    private void onLoadError(Throwable e) {
        YXLog.e(TAG, e);
    }

    /**
     * Copies the loaded list into filteredAreas in place. Text already typed in the search field
     * is not re-applied here.
     */
    private void onAreasLoaded(List areas) {
        this.areas = areas;
        filteredAreas.clear();
        filteredAreas.addAll(areas);
        adapter.notifyDataSetChanged();
    }

    /**
     * Scrolls to the first entry in filteredAreas whose pinyin head letter matches the sidebar letter.
     */
    private void scrollToSection(String s) {
        // Scans in display order and stops at the first row whose head letter equals the sidebar
        // letter. For example, with rows 0–2 under A and row 3 under B, choosing "B" puts row 3 at
        // the top.
        for (int i = 0; i < filteredAreas.size(); i++) {
            CountryArea area = (CountryArea) filteredAreas.get(i);
            String pinyin = PinyinUtils.getPinYinHeadChar(area.getIndexName());
            //獲取對應的首字母
            String letter = pinyin.substring(0, 1);
            if (letter.equalsIgnoreCase(s)) {
                LinearLayoutManager layoutManager =
                        (LinearLayoutManager) recyclerView.getLayoutManager();
                if (layoutManager != null) {
                    layoutManager.scrollToPositionWithOffset(i, 0);
                    if (selectedIndex != i) {
                        selectedIndex = i;
                        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        if (vibrator != null) {
                            // Cancelling first stops quick sweeps across the sidebar from stacking
                            // vibrations, and each target change gives one 30 ms pulse.
                            vibrator.cancel();
                            vibrator.vibrate(30);
                        }
                    }
                    return;
                }
            }
        }
    }

    /**
     * Empty text restores the full list and shows the search icon. Otherwise a row is kept if any
     * one of three tests passes: its area code contains the raw text (case-sensitive), its pinyin
     * contains the upper-cased text, or its upper-cased country name contains it. For example,
     * "86" matches codes containing 86, and "chi" matches names or pinyin containing CHI.
     */
    private void filterAreas(Editable s) {
        filteredAreas.clear();
        if (TextUtils.isEmpty(s)) {
            searchInput.getSearchView().setVisibility(View.VISIBLE);
            filteredAreas.addAll(areas);
        } else {
            searchInput.getSearchView().setVisibility(View.GONE);
            for (CountryArea item : (List<CountryArea>) areas) {
                String pinyin = PinyinUtils.getPingYin(item.getIndexName()).toUpperCase();
                if (item.getArea().contains(s.toString())
                        || pinyin.contains(s.toString().toUpperCase())
                        || item.getCountryName().toUpperCase().contains(s.toString().toUpperCase())) {
                    filteredAreas.add(item);
                }
            }
        }
        // The empty view shows whenever nothing is visible, including when the text is cleared
        // before the list has loaded.
        if (filteredAreas.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
        adapter.notifyDataSetChanged();
    }

    private void onServiceClicked(View v) {
        UserUtil.showSupportTip(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            // Acts only on ACTION_DOWN. A tap outside the focused field hides the keyboard and
            // clears focus before normal dispatch.
            if (ev.getAction() == MotionEvent.ACTION_DOWN && isHideKeyboardOnOutEdit()) {
                View view = getCurrentFocus();
                if (isShouldHideInput(view, ev)) {
                    hideKeyboard(view);
                    if (view != null) {
                        view.clearFocus();
                    }
                }
            }
            return super.dispatchTouchEvent(ev);
        } catch (Throwable e) {
            // Any throwable from dispatch is logged, and the event is then reported as not
            // handled.
            YXLog.e(TAG, e);
        }
        return false;
    }

    @Override
    protected boolean isHideKeyboardOnOutEdit() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_area_code;
    }

    @Override
    protected void initBaseView() {
        super.initBaseView();
        TitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setRightImg(R.drawable.ic_service_normal);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) titleBar.getRightView().getLayoutParams();
        params.rightMargin = DensityUtils.dp2px(10f);
        titleBar.getRightView().setOnClickListener(this::onServiceClicked);

        emptyView = findViewById(R.id.empty_tv);
        searchInput = findViewById(R.id.search_et);
        searchInput.getSearchView().setVisibility(View.VISIBLE);
        recyclerView = findViewById(R.id.recycler_view);
        sideBar = findViewById(R.id.side_bar);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new StickHeaderDecoration(this, filteredAreas));
        adapter = SlimAdapter.create()
                .register(R.layout.area_code_item, new SlimInjector<CountryArea>() {
                    @Override
                    public void onInject(CountryArea data, IViewInjector injector) {
                        injector.text(R.id.area_code_tv, data.getCountryName() + " " + data.getArea());
                        // A row click returns that row's area code to the caller and closes the
                        // screen.
                        injector.clicked(R.id.item_view, v -> {
                                    Intent intent = new Intent();
                                    intent.putExtra("key_area_code", data.getArea());
                                    setResult(RESULT_OK, intent);
                                    finish();
                                });
                    }
                })
                .attachTo(recyclerView)
                .updateData(filteredAreas);

        sideBar.setOnSelectIndexItemListener(this::scrollToSection);
        searchInput.setAfterTextChangeListener(this::filterAreas);
        searchInput.getSearchView().setOnClickListener(this::showSearchKeyboard);
    }

    @Override
    protected boolean isShouldHideInput(View v, MotionEvent event) {
        // Works in window coordinates. The right edge is widened by 30 dp, so taps just past the
        // field still count as inside. For example, a field at left 40 and 200 wide spans up to
        // 240 plus dp2px(30). The comparisons are strict, so a tap exactly on an edge counts as
        // outside.
        if (v instanceof EditText) {
            int[] location = new int[]{0, 0};
            v.getLocationInWindow(location);
            int left = location[0];
            int top = location[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth() + DensityUtils.dp2px(30);
            // 点击EditText的事件，忽略它。
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        // 如果焦点不是EditText则忽略
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loads only while the full list is empty, so coming back to this screen keeps the loaded
        // list and the current filter.
        if (Check.isEmpty(areas)) {
            loadAreas();
        }
    }
}

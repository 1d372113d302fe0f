/*
 * Hosts a stock's financial data screen and uses a radio group to switch between a chart fragment
 * and a text list fragment. The stock arrives as the "KEY_STOCK" intent extra and is kept in
 * StockFinanceViewModel; createFragment hands it on to the list fragment in a bundle. The chart
 * fragment is added at start-up, and the list fragment is created the first time its tab is
 * checked. After that, each tab change shows one fragment and hides the others.
 */
package com.fentalor.stock.module.quote.stockquote.finance;

import android.os.Bundle;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.fentalor.stock.R;
import com.fentalor.stock.views.TitleBar;
import com.fentalor.stock.views.TitleRadioGroup;
import com.yx.basic.base.BaseActivity;

import java.util.List;

public class StockFinanceActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
    public TitleRadioGroup tabGroup;
    private StockFinanceViewModel viewModel;
    private FragmentManager fragmentManager;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_stock_finance;
    }

    @Override
    protected void initBaseView() {
        super.initBaseView();
        // Any exception or error during setup closes the activity instead of leaving it half
        // built.
        try {
            TitleBar titleBar = findViewById(R.id.tv_titlebar);
            titleBar.setTitle(getString(R.string.stock_finance_title));

            viewModel =
                    new ViewModelProvider(this).get(StockFinanceViewModel.class);
            viewModel.stock = getIntent().getParcelableExtra("KEY_STOCK");
            tabGroup = findViewById(R.id.finance_radio_group);
            tabGroup.setOnCheckedChangeListener(this);
            fragmentManager = getSupportFragmentManager();
            initFragments();
        } catch (Throwable throwable) {
            finish();
        }

    }

    private void initFragments() {
        // A fragment tagged "CHART" is already present after the manager restores its fragments,
        // so it is not added a second time.
        if (fragmentManager.findFragmentByTag("CHART") != null) {
            return;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment fragment = new FinanceChartFragment();
        transaction.add(R.id.framelayout, fragment, "CHART").commit();
    }


    private void showFragment(String tag) {
        Fragment targetFragment = fragmentManager.findFragmentByTag(tag);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // A fragment missing from the manager is created and added in this same transaction.
        if (targetFragment == null) {
            Fragment fragment = createFragment(tag);
            transaction.add(R.id.framelayout, fragment, tag);
        }
        // getFragments lists only fragments already added, not the pending add above, and a newly
        // added fragment is visible by default. Every listed fragment is shown only if its tag
        // matches and is hidden otherwise, including untagged ones.
        List<Fragment> fragments = fragmentManager.getFragments();
        for (Fragment fragment : fragments) {
            String fragTag = fragment.getTag();
            if (fragTag != null && tag.equals(fragTag)) {
                transaction.show(fragment);
            } else {
                transaction.hide(fragment);
            }
        }
        transaction.commit();
    }


    private Fragment createFragment(String tag) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("KEY_STOCK", viewModel.stock);
        Fragment fragment;
        // Unknown tags fall through to the text list. An HS stock gets the A-share list and any
        // other stock the general one, so viewModel.stock must be set before the text tab is
        // chosen. The chart fragment is created without the bundle.
        switch (tag) {
            case "CHART":
                fragment = new FinanceChartFragment();
                break;
            case "TEXT":
            default:
                if (viewModel.stock.isHSStock()) {
                    fragment = new AshareFinanceListFragment().initialization(bundle);
                } else {
                    fragment = new FinanceListFragment().initialization(bundle);
                }
                break;
        }
        return fragment;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int id) {
        if (id == R.id.radio_charts) {
            showFragment("CHART");
        } else if (id == R.id.radio_list) {
            showFragment("TEXT");
        }
    }
}

/*
 * Builds the warrant screen from intent extras. launch packs the stock, market, tab, sort type,
 * flags and an optional order event into the intent. initBaseView reads them back into a
 * WarrantFragment and an OutStandingFragment, reusing any fragment the manager already holds under
 * the tags tab0 and tab1. A tab switch shows one fragment and hides the other in a single
 * transaction, adding a fragment the first time its tab opens. Any WarrantOrderEvent posted on the
 * app's Rx bus while the activity lives switches back to tab 0.
 */
package com.fentalor.stock.module.quote.warrant;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.fentalor.stock.R;
import com.fentalor.stock.views.TitleBar;
import com.trello.rxlifecycle4.android.ActivityEvent;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.common.SingleManager;
import com.yx.quote.domainmodel.model.Stock;

import app.ui.event.WarrantOrderEvent;

/**
 * The warrant screen: tab 0 lists the warrants and CBBCs of an underlying stock (all of a market
 * without one), tab 1 shows where the CBBCs of that stock are outstanding. An order event from the
 * outstanding tab switches to the list, which applies it.
 */
public class WarrantActivity extends BaseActivity {
    private static final String KEY_CODE = "key_code";
    private static final String KEY_MARKET = "key_market";
    private static final String KEY_TAB = "key_tab";
    private static final String KEY_ORDER_TYPE = "key_order_type";
    private static final String KEY_ORDER_LOW = "key_order_low";
    private static final String KEY_ORDER_HIGH = "key_order_high";

    private TextView[] tabViews;
    private Fragment[] fragments;
    private int currentTab = -1;

    /**
     * Same as the full launch with showCbAd false.
     */
    public static void launch(Activity activity, String code, String market, WarrantOrderEvent orderEvent,
                              int tab, int warrantType, boolean fromAll) {
        launch(activity, code, market, orderEvent, tab, warrantType, fromAll, false);
    }

    /**
     * Opens the screen on tab (0 list, 1 outstanding) for the stock code of market (no code: the
     * whole market); the list sorts by warrantType, and orderEvent, when given, filters it.
     */
    public static void launch(Activity activity, String code, String market, WarrantOrderEvent orderEvent,
                              int tab, int warrantType, boolean fromAll, boolean showCbAd) {
        Intent intent = new Intent(activity, WarrantActivity.class);
        intent.putExtra(KEY_CODE, code);
        intent.putExtra(KEY_MARKET, market);
        intent.putExtra(KEY_TAB, tab);
        // These three keys are read back in initBaseView and copied into the list fragment's
        // arguments under the same names, so both places must use the same strings.
        intent.putExtra("key_warrant_type", warrantType);
        intent.putExtra("is_from_all", fromAll);
        intent.putExtra("KEY_SHOW_CB_AD", showCbAd);
        // The order event is flattened into three extras, its type and call price bounds, and
        // rebuilt in initBaseView. Its presence is detected by KEY_ORDER_TYPE alone.
        if (orderEvent != null) {
            intent.putExtra(KEY_ORDER_TYPE, orderEvent.getWarrantType());
            intent.putExtra(KEY_ORDER_LOW, orderEvent.getCallPriceLow());
            intent.putExtra(KEY_ORDER_HIGH, orderEvent.getCallPriceHigh());
        }
        activity.startActivity(intent);
    }

    /**
     * Another name for the full launch.
     */
    public static void start(Activity activity, String code, String market, WarrantOrderEvent orderEvent,
                             int tab, int warrantType, boolean fromAll, boolean showCbAd) {
        launch(activity, code, market, orderEvent, tab, warrantType, fromAll, showCbAd);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_warrant;
    }

    @Override
    protected void initBaseView() {
        super.initBaseView();
        ((TitleBar) findViewById(R.id.title_bar)).setTitle(getString(R.string.warrant));
        Intent intent = getIntent();
        String code = intent.getStringExtra(KEY_CODE);
        String market = intent.getStringExtra(KEY_MARKET);
        // A missing or empty market falls back to "hk" for both fragments.
        if (TextUtils.isEmpty(market)) market = "hk";

        FragmentManager fm = getSupportFragmentManager();
        // After recreation the manager still holds the fragments under their tags, and reusing
        // them keeps their state. Only a newly made list fragment is given arguments.
        WarrantFragment warrantFragment = (WarrantFragment) fm.findFragmentByTag("tab0");
        if (warrantFragment == null) {
            warrantFragment = new WarrantFragment();
            Bundle args = new Bundle();
            args.putInt("key_warrant_type", intent.getIntExtra("key_warrant_type", 4));
            args.putBoolean("is_from_all", intent.getBooleanExtra("is_from_all", false));
            args.putBoolean("KEY_SHOW_CB_AD", intent.getBooleanExtra("KEY_SHOW_CB_AD", false));
            warrantFragment.setArguments(args);
        }
        // The stock and order event are set on every run, for a new or a reused fragment alike.
        warrantFragment.setStock(code, market);
        if (intent.hasExtra(KEY_ORDER_TYPE)) {
            warrantFragment.setOrderEvent(new WarrantOrderEvent(intent.getIntExtra(KEY_ORDER_TYPE, 0),
                    intent.getStringExtra(KEY_ORDER_LOW), intent.getStringExtra(KEY_ORDER_HIGH)));
        }
        OutStandingFragment outStandingFragment = (OutStandingFragment) fm.findFragmentByTag("tab1");
        if (outStandingFragment == null) {
            outStandingFragment = new OutStandingFragment();
        }
        // With no code, the outstanding tab gets a null stock.
        outStandingFragment.setStock(TextUtils.isEmpty(code) ? null : Stock.newStock(market, code));
        fragments = new Fragment[]{warrantFragment, outStandingFragment};

        tabViews = new TextView[]{findViewById(R.id.tv_tab_warrant), findViewById(R.id.tv_tab_outstanding)};
        for (int i = 0; i < tabViews.length; i++) {
            final int tab = i;
            tabViews[i].setOnClickListener(v -> selectTab(tab));
        }
        // The requested tab is clamped into 0..1: for example, 5 opens tab 1 and -2 opens tab 0.
        selectTab(Math.max(0, Math.min(intent.getIntExtra(KEY_TAB, 0), fragments.length - 1)));

        // The subscription ends with the activity's DESTROY event. The event's contents are not
        // read here; it only triggers the tab switch.
        SingleManager.getRxBus().toAutoLifecycleObservable(this, WarrantOrderEvent.class, ActivityEvent.DESTROY)
                .subscribe(event -> selectTab(0), Throwable::printStackTrace);
    }

    private void selectTab(int tab) {
        // currentTab starts at -1, so the first call always runs, and taps on the open tab do
        // nothing.
        if (tab == currentTab) return;
        currentTab = tab;
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            Fragment fragment = fragments[i];
            tabViews[i].setSelected(i == tab);
            if (i == tab) {
                // The tag "tab" + i is what initBaseView looks up after recreation.
                if (fragment.isAdded()) transaction.show(fragment);
                else transaction.add(R.id.warrant_container, fragment, "tab" + i);
            } else if (fragment.isAdded()) {
                transaction.hide(fragment);
            }
        }
        // Allowing state loss lets a switch commit even after state is saved, for example when an
        // order event arrives then. Such a switch may not survive recreation.
        transaction.commitAllowingStateLoss();
    }
}

/*
 * Backs the stock detail ViewPager. getItem turns each TabInfo's type into a fragment and
 * getPageTitle turns it into a title. The adapter also remembers the position and type of each
 * fragment it makes, so that getItemPosition can tell which pages to keep after the tab list
 * changes. instantiateItem records the pager before delegating, because getItem for the option
 * analysis tab needs the fragment that hosts the pager to reach its StockDetailViewModel.
 * Fragments named by class rather than referenced directly are made through the fragment manager's
 * factory, and destroyItem drops a page from both tracking collections.
 */
package com.fentalor.stock.module.quote.stockquote.adapter;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.lifecycle.ViewModelProvider;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.stockquote.StockDetailViewModel;
import com.fentalor.stock.module.quote.stockquote.port.fragment.ConstituentFragment;
import com.fentalor.stock.module.quote.stockquote.port.fragment.FinanceFragment;
import com.fentalor.stock.module.quote.stockquote.port.fragment.InlineProfileFragment;
import com.fentalor.stock.module.quote.stockquote.port.fragment.NewsFragment;
import com.fentalor.stock.module.quote.stockquote.port.fragment.NoticeFragment;
import com.fentalor.stock.module.quote.stockquote.port.fragment.OptionAnalyzeFragment;
import com.fentalor.stock.module.quote.stockquote.port.fragment.PlateConstituentFragment;
import com.fentalor.stock.module.quote.stockquote.port.fragment.ProfileFragment;
import com.fentalor.stock.module.quote.stockquote.port.fragment.QuoteContainer;
import com.fentalor.stock.module.quote.stockquote.port.fragment.WarrantProfileFragment;
import com.yx.basic.base.BaseApplication;
import com.yx.quote.domainmodel.model.Stock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import alrevan.TabInfo;
import quote.actions.StockPageModel;

/**
 * The stock detail page's tabs: one fragment per tab type (800 quote, 100 news, 200 notices, 300
 * finance, 400/401/503 profile, 500/501 warrant profile, 504 warrants, 600/601 constituents, 700
 * analysis, 900 option chain, 10001 option analysis). 801 and 802 are the quote tab of grey type 1
 * and 2.
 */
public class StockTabAdapter extends FragmentStatePagerAdapter {
    /**
     * The adapter's own copy of the tab list; its order is the page order.
     */
    private final List<TabInfo> fragments = new ArrayList<>();
    private final Stock stock;
    private final Bundle optionParams;
    /**
     * Fragments made and not yet destroyed, in the order they were created.
     */
    private final List<Fragment> created = new ArrayList<>();
    /** Each page made: its position and tab type when made. */
    private final Map<Object, int[]> placed = new HashMap<>();
    /** The pager whose pages are being made. */
    private ViewGroup pager;
    private final FragmentManager fm;

    /**
     * Package prefix for fragments that are made by class name.
     */
    private static final String PORT = "com.fentalor.stock.module.quote.stockquote.port.fragment.";

    public StockTabAdapter(FragmentManager fm, List<TabInfo> fragments, Stock stock, Bundle optionParams) {
        // Only the visible page is resumed; the other pages are held at STARTED.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.fm = fm;
        if (fragments != null) this.fragments.addAll(fragments);
        this.stock = stock;
        this.optionParams = optionParams;
    }

    public List<TabInfo> getFragments() {
        return fragments;
    }

    /**
     * Does not notify the pager. A later notifyDataSetChanged makes the pager call getItemPosition
     * for each page, and that decides which pages are rebuilt.
     */
    public void setFragments(List<TabInfo> tabs) {
        fragments.clear();
        if (tabs != null) fragments.addAll(tabs);
    }

    /** Position of the first tab of this type, or -1. */
    public int indexOfType(int type) {
        // Tabs are scanned in order, so a duplicated type gives its first position.
        for (int i = 0; i < fragments.size(); i++) {
            if (fragments.get(i).getType() == type) return i;
        }
        return -1;
    }

    /** The quote container created for the tab at this position, if that tab is a quote tab. */
    public QuoteContainer findQuoteContainerFragment(int position) {
        // The result comes from the created fragments alone: the first one, in creation order,
        // that is a QuoteContainer still added to its manager.
        for (Fragment f : created) {
            if (f instanceof QuoteContainer && f.isAdded()) return (QuoteContainer) f;
        }
        return null;
    }

    /**
     * Tab fragments are created directly, or (those still pending) by class name through the
     * fragment manager's factory, with the arguments their own newInstance methods put.
     */
    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Set before super.instantiateItem, which calls getItem when there is no saved fragment;
        // the option analysis case reads it there.
        pager = container;
        return super.instantiateItem(container, position);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        int type = fragments.get(position).getType();
        // 2 for a plate, 1 for an index and 0 otherwise; the value is passed to the quote
        // container.
        int constituent = stock.isPlate() ? 2 : stock.isIndexStock() ? 1 : 0;
        Bundle args = null;
        String name = null;
        Fragment direct = null;
        switch (type) {
            case StockPageModel.TAB_QUOTE: case 801: case 802:
                // Tab 802 gets grey type 2; TAB_QUOTE and 801 get 1.
                direct = com.fentalor.stock.module.quote.stockquote.port.fragment.StockQuoteContainerFragment.Companion.newInstance(type == 802 ? 2 : 1, constituent);
                break;
            case StockPageModel.TAB_NOTICE: direct = new NoticeFragment(); break;
            case StockPageModel.TAB_FINANCE: direct = new FinanceFragment(); break;
            case StockPageModel.TAB_PROFILE: case 503: direct = new ProfileFragment(); break;
            // name is set instead of direct, so this fragment is made by the factory below.
            case StockPageModel.TAB_A_PROFILE: name = PORT + "AProfileFragment"; break;
            case StockPageModel.TAB_WARRANT_PROFILE: direct = new WarrantProfileFragment(); break;
            case StockPageModel.TAB_INLINE_PROFILE: direct = new InlineProfileFragment(); break;
            case 504: name = "com.fentalor.stock.module.quote.warrant.WarrantFragment"; break;
            case StockPageModel.TAB_CONSTITUENT: direct = new ConstituentFragment(); break;
            case StockPageModel.TAB_PLATE_CONSTITUENT: direct = new PlateConstituentFragment(); break;
            case StockPageModel.TAB_ANALYZE: direct = new com.fentalor.stock.module.quote.stockquote.port.fragment.AnalyzeFragment(); break;
            case StockPageModel.TAB_OPTION_CHAIN:
                name = "com.fentalor.stock.module.option.fragment.OptionChainContainerFragment";
                // Keys missing from optionParams fall back to 0, 0L and false; with no
                // optionParams, only the mode and from_trade values are set.
                args = new Bundle();
                args.putBoolean("KEY_MODE_ACTIVITY", false);
                args.putInt("from_trade", 0);
                if (optionParams != null) {
                    args.putInt("option_type", optionParams.getInt("option_type", 0));
                    args.putLong("target_maturity_date", optionParams.getLong("target_maturity_date", 0L));
                    args.putBoolean("is_period", optionParams.getBoolean("is_period"));
                }
                break;
            case StockPageModel.TAB_OPTION_ANALYZE:
                // As the quote page gives it (StockQuoteFragment): the fragment builds its
                // calculator from the quote it holds when its view is made.
                OptionAnalyzeFragment analyze = new OptionAnalyzeFragment();
                // FragmentManager.findFragment walks up from the pager to the fragment hosting it,
                // so the analysis tab shares that fragment's StockDetailViewModel. The quote
                // passed is whatever the LiveData holds right now, which may be null.
                Fragment page = FragmentManager.findFragment(pager);
                analyze.setQuoteInfo(new ViewModelProvider(page).get(StockDetailViewModel.class).getQuoteLiveData().getValue());
                direct = analyze;
                break;
            // Any type not listed, news included, gets a news fragment.
            default: direct = new NewsFragment();
        }
        // Tabs whose fragment classes are still pending are made by class name.
        Fragment fragment = direct != null ? direct
                : fm.getFragmentFactory().instantiate(BaseApplication.get().getClassLoader(), name);
        // Only the option chain sets args; other fragments keep whatever arguments their
        // constructor or newInstance gave them.
        if (args != null) fragment.setArguments(args);
        created.add(fragment);
        // Records the position and type at creation, which getItemPosition compares later.
        placed.put(fragment, new int[]{position, type});
        return fragment;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Keeps tracking limited to live pages, so findQuoteContainerFragment never returns a
        // destroyed page.
        created.remove(object);
        placed.remove(object);
        super.destroyItem(container, position, object);
    }

    /** A tab keeps its page while the tab list still has its type at its position; else it is made again. */
    @Override
    public int getItemPosition(@NonNull Object object) {
        int[] at = placed.get(object);
        // For example, a page made at position 2 with type 300 stays if tab 2 is still 300. If tab
        // 2 becomes 400, or the list shrinks to two tabs, this returns POSITION_NONE and the pager
        // rebuilds the page; an object that was never tracked is rebuilt too.
        return at != null && at[0] < fragments.size() && fragments.get(at[0]).getType() == at[1] ? POSITION_UNCHANGED : POSITION_NONE;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        int res;
        // Titles follow the same type grouping as getItem, and all the profile variants share one
        // title.
        switch (fragments.get(position).getType()) {
            case StockPageModel.TAB_QUOTE: case 801: case 802: res = R.string.tab_quote; break;
            case StockPageModel.TAB_NOTICE: res = R.string.tab_notice; break;
            case StockPageModel.TAB_FINANCE: res = R.string.tab_finance; break;
            case StockPageModel.TAB_PROFILE: case StockPageModel.TAB_A_PROFILE: case StockPageModel.TAB_WARRANT_PROFILE: case StockPageModel.TAB_INLINE_PROFILE: case 503: res = R.string.tab_profile; break;
            case 504: res = R.string.tab_warrant; break;
            case StockPageModel.TAB_CONSTITUENT: case StockPageModel.TAB_PLATE_CONSTITUENT: res = R.string.tab_constituent; break;
            case StockPageModel.TAB_ANALYZE: res = R.string.tab_analyze; break;
            case StockPageModel.TAB_OPTION_CHAIN: res = R.string.tab_option_chain; break;
            case StockPageModel.TAB_OPTION_ANALYZE: res = R.string.tab_option_analyze; break;
            // Any type not listed is titled as news, matching getItem's default.
            default: res = R.string.tab_news;
        }
        return BaseApplication.get().getString(res);
    }
}

/*
 * Hosts the top-level market tabs in a ViewPager under a title bar with search and message
 * buttons. onCreate fills parallel page and title lists through initPages; initBaseView pads the
 * title bar for the transparent status bar, wires the click handlers, the message badge, the pager
 * and the AI view. The markets page always sits at index 0, which jumpTag depends on, and a second
 * page is added only when the feature strategy supports it. The badge attached to the message icon
 * is detached again in onDestroy.
 */
package com.fentalor.stock.module.quote.market;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.fentalor.stock.R;
import com.fentalor.stock.databinding.FragmentMarketContainerBinding;
import com.fentalor.stock.module.quote.search.SearchAllActivity;
import com.fentalor.stock.module.user.MessageCenterActivity;
import com.fentalor.stock.utils.ResUtils;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.base.BaseBindFragment;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.feature.Feature;
import com.yx.basic.utils.SafetyUtil;
import com.yx.basic.utils.UIUtil;
import com.yx.basic.utils.log.YXLog;

import app.fcm.MessageBadgeManager;
import kotlin.Unit;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import ai.AiViewHelper;
import theme.ThemeManager;
import binding.ViewClicks;

public class MarketContainerFragment extends BaseBindFragment<FragmentMarketContainerBinding> {
    /**
     * Pages and titles are kept in parallel: the entry at each index of titles names the page at
     * the same index here.
     */
    private final List fragments = new ArrayList();
    private final List titles = new ArrayList();

    private void onMessageClick(View view) {
        MessageCenterActivity.openMessageCenter((BaseActivity) this.mActivity);
    }

    private void onSearchClick(Unit clickEvent) {
        SearchAllActivity.launch(this.mActivity);
    }

    /**
     * The markets page gets this container's own arguments.
     */
    private void initPages() {
        this.titles.add(ResUtils.getStringFromTop(R.string.market));
        MarketsFragment marketsFragment = new MarketsFragment();
        marketsFragment.setArguments(getArguments());
        this.fragments.add(marketsFragment);
        if (SingleManager.getFeatureStrategy().isSupportFeature(Feature.SMARTPICKS_ICON)) {
            this.titles.add(ResUtils.getStringFromTop(R.string.stock_king));
            this.fragments.add(new SmartAdviserFragment());
        }
    }

    private void setupViewPager() {
        ((FragmentMarketContainerBinding) this.mViewBinding).viewPager.setAdapter(new MarketPagerAdapter(getChildFragmentManager()));
        ((FragmentMarketContainerBinding) this.mViewBinding).tabLayout.setTextBold(2);
        ((FragmentMarketContainerBinding) this.mViewBinding).tabLayout.setViewPager(((FragmentMarketContainerBinding) this.mViewBinding).viewPager);
        // With a single tab the selected title keeps the unselected color
        if (this.titles.size() == 1) {
            ((FragmentMarketContainerBinding) this.mViewBinding).tabLayout.setTextSelectColor(((FragmentMarketContainerBinding) this.mViewBinding).tabLayout.getTextUnselectColor());
        }
    }

    @Override
    protected void initBaseView(View view) {
        super.initBaseView(view);
        int statusBarHeight = UIUtil.getStatusBarHeight(this.mActivity);
        View titleBar = ((FragmentMarketContainerBinding) this.mViewBinding).titleBar;
        UIUtil.setStatusBarColor(this.mActivity, android.R.color.transparent);
        // Adds the status bar height to the existing top padding, so the title bar content sits
        // below the transparent status bar.
        titleBar.setPadding(titleBar.getPaddingLeft(), titleBar.getPaddingTop() + statusBarHeight, titleBar.getPaddingRight(), titleBar.getPaddingBottom());
        // Only the first search tap in any 500 ms span opens search.
        ViewClicks.clicks(view.findViewById(R.id.iv_search)).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(new Consumer() {

            @Override
            public final void accept(Object click) {
                MarketContainerFragment.this.onSearchClick((Unit) click);
            }
        });
        ((FragmentMarketContainerBinding) this.mViewBinding).ivMessage.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View view) {
                MarketContainerFragment.this.onMessageClick(view);
            }
        });
        MessageBadgeManager.getInstance().attach(((FragmentMarketContainerBinding) this.mViewBinding).ivMessage, 0, 2);
        // The pager needs the lists from initPages; onCreate fills them, and the framework calls
        // it before the fragment's view is created.
        setupViewPager();
        AiViewHelper.bindView(((FragmentMarketContainerBinding) this.mViewBinding).aiView);
    }

    /** A route's tag for the open tab goes on to the market pages, which show the page it names. */
    @Override
    public void jumpTag(String tag) {
        // The cast holds because initPages always puts a MarketsFragment first. The pager switches
        // to that page only for a non-empty tag, and only while the binding exists.
        MarketsFragment marketsFragment = (MarketsFragment) this.fragments.get(0);
        marketsFragment.jumpTag(tag);
        if (tag != null && !tag.isEmpty() && this.mViewBinding != null) {
            ((FragmentMarketContainerBinding) this.mViewBinding).viewPager.setCurrentItem(0);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        YXLog.v(this.TAG, SafetyUtil.rsaEncrypt(this.TAG));
        // Building the pages here fills the lists once for each fragment instance.
        initPages();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MessageBadgeManager.getInstance().detach(((FragmentMarketContainerBinding) this.mViewBinding).ivMessage);
    }

    @Override
    protected void onVisibleChange(boolean visible) {
        super.onVisibleChange(visible);
        if (visible) {
            if (ThemeManager.getInstance().isLightMode()) {
                UIUtil.lightMode(this.mActivity);
            } else {
                UIUtil.darkMode(this.mActivity);
            }
        }
    }

    private class MarketPagerAdapter extends FragmentPagerAdapter {
        public MarketPagerAdapter(FragmentManager fragmentManager) {
            // Behavior 1 is BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT: only the page on screen reaches
            // the resumed state.
            super(fragmentManager, 1);
        }

        @Override
        public int getCount() {
            return MarketContainerFragment.this.fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instances made in initPages rather than creating new ones.
            return (Fragment) MarketContainerFragment.this.fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return (CharSequence) MarketContainerFragment.this.titles.get(position);
        }
    }
}

/*
 * Full-screen editor for watchlist groups: a tab strip over a pager filled by OptStockEditAdapter.
 * The optional stock id and group id come from intent extras, and both are absent when the screen
 * is opened through startEdit.
 */
package com.fentalor.stock.module.quote.optional;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.optional.adapter.OptStockEditAdapter;
import com.fentalor.stock.views.skin.SkinSlidingTabLayout;
import com.yx.basic.base.BaseActivity;

public class OptStockEditActivity extends BaseActivity {

    private OptStockEditAdapter adapter;

    private SkinSlidingTabLayout tabLayout;
    private ViewPager viewPager;
    private TextView finishView;

    /**
     * Puts the extras that initBaseView reads; the caller's Activity starts the screen directly,
     * with no result expected.
     */
    public static void startWithStockAndGroup(Activity context, String stockId, String groupName, int groupId) {
        Intent intent = new Intent(context, OptStockEditActivity.class);
        intent.putExtra("stock_id", stockId);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_id", groupId);
        context.startActivity(intent);
    }

    @Override
    protected void initBaseView() {
        super.initBaseView();

        finishView = findViewById(R.id.finish_tv);

        tabLayout = findViewById(R.id.tab_layout);

        viewPager = findViewById(R.id.viewpager);

        finishView.setOnClickListener(this::onFinishClick);

        String stockId = getIntent().getStringExtra("stock_id");
        // Defaults to 0 when the extra is missing, as it is when the screen is opened with
        // startEdit.
        int groupId = getIntent().getIntExtra("group_id", 0);

        adapter = new OptStockEditAdapter(getSupportFragmentManager(), stockId, groupId);
        viewPager.setAdapter(adapter);
        // The limit equals the page count, so every page stays alive while the user switches
        // between them.
        viewPager.setOffscreenPageLimit(adapter.getCount());
        tabLayout.setViewPager(viewPager);
        // Selects the first page and tells the tab layout directly, so the first tab is
        // highlighted from the start.
        viewPager.setCurrentItem(0);
        tabLayout.onPageSelected(0);

    }

    private void onFinishClick(View view) {
        finish();
    }

    public static void startEdit(Activity context) {
        Intent intent = new Intent(context, OptStockEditActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_optional_stock_group_manage;
    }

}

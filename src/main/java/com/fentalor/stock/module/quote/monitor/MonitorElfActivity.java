/*
 * Hosts the stock monitoring screen. It reads the default tab and the option/holding sub-tab from
 * the launching intent and adds a MonitorMainFrag on first creation. Those values and a shared
 * MonitorBean are exposed through the ContactItem methods, which also let a caller set the stock
 * code. The title bar's right view opens the push settings screen, and its right image opens an
 * introduction web page.
 */
package com.fentalor.stock.module.quote.monitor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.monitor.api.bean.MonitorBean;
import com.fentalor.stock.module.quote.monitor.fragment.MonitorMainFrag;
import com.fentalor.stock.module.web.CommonWebViewActivity;
import com.fentalor.stock.views.TitleBar;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.common.HttpDomainPath;

import java.util.concurrent.TimeUnit;

import binding.ViewClicks;
import monitor.ContactItem;
import observer.ResponseObserver;

/**
 * 股票盯盘精灵
 */
public class MonitorElfActivity extends BaseActivity implements ContactItem {

    /**
     * Tab index read from the "default_tab" extra; it is 0 when the extra is absent.
     */
    private int defaultTab;
    private int defaultOptHoldSubTab;

    /**
     * Only "default_tab" is put, so an activity opened through this method always reads a sub-tab
     * of 0 in getBundleData.
     */
    public static void start(Context context, int tabPosition) {
        Intent intent = new Intent(context, MonitorElfActivity.class);
        intent.putExtra("default_tab", tabPosition);
        context.startActivity(intent);
    }

    /**
     * One bean per activity instance. setCode changes it in place, so anything holding the
     * reference from getMonitorBean sees the new code.
     */
    private MonitorBean monitorBean = new MonitorBean();
    private TitleBar titleBar;


    private void setupTitleBar() {
        titleBar = findViewById(R.id.title_bar);
        // throttleFirst keeps only the first click in each 500 ms window, so a double tap opens
        // the settings screen once.
        ViewClicks.clicks(titleBar.getRightView()).throttleFirst(500L, TimeUnit.MILLISECONDS).subscribe(new ResponseObserver() {
            @Override
            public void onNext(Object o) {
                super.onNext(o);
                startActivity(new Intent(MonitorElfActivity.this, MonitorPushSettingActivity.class));
            }
        });

        ImageView titleRightImageView = titleBar.getTitleRightImageView();
        titleRightImageView.setImageResource(R.drawable.ic_notice_dark);
        titleRightImageView.setOnClickListener(v -> {
            openIntroduction(v);
        });
    }

    private void openIntroduction(View t) {
        CommonWebViewActivity.open(this, "", HttpDomainPath.buildWebUrl("/smart/smart/introduction-page.html#/stare-trend"));
    }


    @Override
    protected void getBundleData() {
        super.getBundleData();
        defaultTab = getIntent().getIntExtra("default_tab", 0);
        defaultOptHoldSubTab = getIntent().getIntExtra("default_opt_hold_sub_tab", 0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_monitorelf_layout;
    }

    @Override
    public int getDefaultTab() {
        return defaultTab;
    }

    @Override
    public int getDefaultOptHoldSubTab() {
        return defaultOptHoldSubTab;
    }

    @Override
    public MonitorBean getMonitorBean() {
        return this.monitorBean;
    }

    @Override
    public void setCode(String code) {
        this.monitorBean.setCode(code);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupTitleBar();
        // On recreation the fragment manager restores the existing fragment, so adding one only
        // when there is no saved state avoids stacking a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, new MonitorMainFrag()).commitAllowingStateLoss();
        }
    }
}

/*
 * Settings screen for the main and sub K-line indicator lists. Each list is loaded from
 * KLineSettings.getKlineTech(), shown through a drag-drop wrapper for reordering, and opens
 * TechSettingsActivity when tapped. The title bar's right button offers to restore the default
 * lists. In finish, both adapters' lists are written back, and a SettingsChangedEvent is posted on
 * the rx bus when isChanged reports a change.
 */
package com.fentalor.stock.module.quote.stockquote;

import android.content.Context;
import android.os.Vibrator;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.h6ah4i.android.widget.advrecyclerview.decoration.SimpleListDividerDecorator;
import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.stockquote.adapter.TechAdapter;
import com.fentalor.stock.module.quote.view.kline_chart.settings.config.KlineTechConfig;
import com.fentalor.stock.utils.ResUtils;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.TitleBar;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.common.SingleManager;

import dragdrop.DragDropManager;

import event.SettingsChangedEvent;
import kline.settings.KLineSettings;

public class KLineSettingActivity extends BaseActivity {

    private TitleBar titleBar;
    /**
     * Obtained in initBaseView and read by the drag listeners through getVibrator.
     */
    private Vibrator vibrator;

    private TechAdapter mainAdapter;
    private TechAdapter subAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_kline_setting;
    }

    @Override
    protected void initBaseView() {
        super.initBaseView();

        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        titleBar = findViewById(R.id.title_bar);
        titleBar.setRightViewOnClickListener(this::onRestoreClick);

        initMainList();
        initSubList();
    }

    private void initMainList() {
        RecyclerView recyclerView = findViewById(R.id.main_recycler_view);
        mainAdapter = new TechAdapter(this);
        // Stable ids are turned on before the adapter is wrapped by the drag-drop manager.
        mainAdapter.setHasStableIds(true);
        mainAdapter.setOnItemClickListener(this::onMainItemClick);

        DragDropManager dragDropManager = new DragDropManager();
        dragDropManager.setScale(0.8f);
        dragDropManager.setDragEnabled(true);
        dragDropManager.setDragEventListener(new DefaultDragEventListener() {
            @Override
            public void onItemMove(int fromPosition, int toPosition) {
                super.onItemMove(fromPosition, toPosition);
                // Vibrates for 70 ms only when a move from position 0 to position 0 is reported.
                if(fromPosition == 0 && toPosition == 0){
                    getVibrator(KLineSettingActivity.this).vibrate(70);
                }
            }
        });

        // The order the user leaves in this list is what finish writes back to the settings.
        mainAdapter.setDataList(KLineSettings.getKlineTech().getMainTechList());

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The RecyclerView gets the wrapper, while mainAdapter is kept for reading and resetting
        // the data.
        recyclerView.setAdapter(dragDropManager.wrapAdapter(mainAdapter));
        recyclerView.addItemDecoration(new SimpleListDividerDecorator((ResUtils.getDrawable(this, R.drawable.line_divider)), true));

        dragDropManager.attachTo(recyclerView);
    }

    private void initSubList() {
        RecyclerView recyclerView = findViewById(R.id.sub_recycler_view);
        subAdapter = new TechAdapter(this);
        subAdapter.setHasStableIds(true);
        subAdapter.setOnItemClickListener(this::onSubItemClick);

        DragDropManager dragDropManager = new DragDropManager();
        dragDropManager.setScale(0.8f);
        dragDropManager.setDragEnabled(true);
        dragDropManager.setDragEventListener(new DefaultDragEventListener() {
            @Override
            public void onItemMove(int fromPosition, int toPosition) {
                super.onItemMove(fromPosition, toPosition);
                if(fromPosition == 0 && toPosition == 0){
                    getVibrator(KLineSettingActivity.this).vibrate(70);
                }
            }
        });

        // Same setup as the main list, but clicks go to onSubItemClick, which has no special case.
        subAdapter.setDataList(KLineSettings.getKlineTech().getSubTechList());

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(dragDropManager.wrapAdapter(subAdapter));
        recyclerView.addItemDecoration(new SimpleListDividerDecorator((ResUtils.getDrawable(this, R.drawable.line_divider)), true));

        dragDropManager.attachTo(recyclerView);
    }

    private void onRestoreClick(View view) {
        // Confirm runs reloadTechData and cancel runs the no-op doNothing.
        Tip.showBasicDialog(this, "", ResUtils.getStringFromTop(R.string.kline_setting_restore),
                ResUtils.getStringFromTop(R.string.confirm), this::reloadTechData,
                ResUtils.getStringFromTop(R.string.cancel), KLineSettingActivity::doNothing, false);
    }

    private static void doNothing() {
    }

    /**
     * Resets only what is on screen. The defaults reach the settings when finish writes the
     * adapters' lists back.
     */
    private void reloadTechData() {
        mainAdapter.setDataList(KLineSettings.getKlineTech().getDefaultMainList());
        mainAdapter.notifyDataSetChanged();
        subAdapter.setDataList(KLineSettings.getKlineTech().getDefaultSubList());
        subAdapter.notifyDataSetChanged();
    }

    private void onMainItemClick(int position, KlineTechConfig.TechItem data) {
        // This channel indicator has no settings page, so a toast is shown instead of opening one.
        if (R.string.zaldavex_channel_tech == data.getNameRes()) {
            Tip.showToastRes(R.string.zaldavex_channel_not_support_setting);
        } else {
            TechSettingsActivity.start(this, data.getTechId());
        }
    }

    private void onSubItemClick(int position, KlineTechConfig.TechItem data) {
        TechSettingsActivity.start(this, data.getTechId());
    }

    @Override
    public void finish() {
        // The lists are written back before isChanged is asked, so the check sees the order as the
        // user left it.
        KLineSettings.getKlineTech().setMainTechList(mainAdapter.getDataList());
        KLineSettings.getKlineTech().setSubTechList(subAdapter.getDataList());
        if (KLineSettings.getKlineTech().isChanged()) {
            SingleManager.getRxBus().post(new SettingsChangedEvent());
        }
        super.finish();
    }

    /**
     * Static accessor used by the anonymous drag listeners to reach this activity's vibrator.
     */
    static Vibrator getVibrator(KLineSettingActivity activity) {
        return activity.vibrator;
    }

    // drag listener with empty default callbacks
    public static abstract class DefaultDragEventListener implements DragDropManager.DragEventListener{

        @Override
        public void onItemDragStart(int position) {

        }

        @Override
        public void onItemMove(int fromPosition, int toPosition) {

        }

        @Override
        public void onItemSwapped(int oldPosition, int newPosition) {

        }

        @Override
        public void onItemDropped(int adapterPosition, int position, boolean result) {

        }
    }
}

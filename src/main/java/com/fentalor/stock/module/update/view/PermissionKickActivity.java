/*
 * Shows a message in a full-width, centered, transparent-backed window that back presses and
 * outside touches cannot dismiss. The static showKick only opens it when the user holds at least
 * one of the listed quote permissions. Either button calls refreshQuotePermission, which reloads
 * the user info aggregation through UserUtil and finishes the activity from the result callback.
 * The delay button also posts a QuotePermissionEvent on the RxBus first.
 */
package com.fentalor.stock.module.update.view;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.utils.UserUtil;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.base.BaseApplication;
import com.yx.basic.common.SingleManager;
import com.yx.basic.utils.log.YXLog;

import event.QuotePermissionEvent;

/**
 * @description: 踢用户出去
 */
public class PermissionKickActivity extends BaseActivity {
    /**
     * Intent extra key for the message text, written by showKick and read in initBaseView.
     */
    public static String msgExtraKey = "EXTRA_MSG";

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_permission_out;
    }

    @Override
    protected void initBaseView() {
        super.initBaseView();
        TextView tvMsg = findViewById(R.id.tv_msg);
        TextView btRealTime = findViewById(R.id.btn_real_time);
        TextView btDelay = findViewById(R.id.btn_delay);
        Intent intent = getIntent();
        tvMsg.setText(intent.getStringExtra(msgExtraKey));

        btRealTime.setOnClickListener(v -> {
            onRealTimeClick(v);
        });

        btDelay.setOnClickListener(v -> {
            onDelayClick(v);
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Throwable e) {
            YXLog.e(TAG, e);
        }
        configureWindow();
    }

    private void configureWindow() {
        // Together with the empty onBackPressed, this leaves the two buttons as the only way to
        // close the screen.
        setFinishOnTouchOutside(false);

        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);

        // Colour 0 is fully transparent, so only the inflated layout is visible around the
        // centered content.
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setGravity(Gravity.CENTER);
    }

    public static void showKick(Context context, final String msg) {
        // Returns without showing anything unless at least one holds: us at least 2, hk at least
        // 1, usoption exactly 2, or US index exactly 2. For example, us 1, hk 0, usoption 0 and
        // index 0 passes every check, so it returns. The permission check runs before the null
        // context check.
        if (SingleManager.getUserInfo().getHighestQuotePermission("us") < 2
            && SingleManager.getUserInfo().getHighestQuotePermission("hk") < 1
            && SingleManager.getUserInfo().getHighestQuotePermission("usoption") != 2
            && SingleManager.getUserInfo().getHighestUSIndexQuotePermission() != 2) {
            return;
        }
        try {
            if (context == null) {
                return;
            }
            Intent intent = new Intent(context, PermissionKickActivity.class);
            // NEW_TASK lets a non-activity context start it, and REORDER_TO_FRONT brings an
            // existing instance forward instead of stacking another one.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(msgExtraKey, msg);
            context.startActivity(intent);
        } catch (Exception e) {
            YXLog.e("PermissionKickActivity", e);
        }
    }

    public static void showFromTop(String msg) {
        // A null top activity reaches the context null check in showKick and nothing is shown.
        showKick(BaseApplication.getTopActivity(),msg);
    }

    private void onRealTimeClick(View view) {
        refreshQuotePermission(true);
    }

    private void onDelayClick(View view) {
        SingleManager.getRxBus().post(new QuotePermissionEvent());
        refreshQuotePermission(false);
    }

    private void onRefreshResult(Object bean) {
        finish();
    }

    /**
     * The flag passes straight to UserUtil: true from the real-time button, false from the delay
     * button. bindToLifecycle ties the request to this activity, and the callback closes the
     * screen whatever bean comes back.
     */
    private void refreshQuotePermission(boolean isChecked) {
        UserUtil.loadUserInfoAggregation(
                this,
                isChecked,
                this.bindToLifecycle(),
                (bean) -> {
                    onRefreshResult(bean);
                }
        );
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Left empty, so the back key does nothing.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}

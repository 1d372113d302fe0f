/*
 * Works like YxRefreshHeader but inflates yx_refresh_header_view_white, and its views and
 * initViews are private, so subclasses cannot reach or replace them. The refresh layout calls
 * onMoving during a drag to scrub the pull animation and onStateChanged to swap the visible
 * animation and the status text. It calls onStartAnimator to start the refreshing loop and
 * onFinish to pause it, and reaching None cancels the loop.
 */
package com.fentalor.stock.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;
import com.fentalor.stock.R;

import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

public class YxRefreshHeaderWhite extends FrameLayout implements RefreshHeader {
    private static final String TAG = "YxRefreshHeader";

    private LottieAnimationView mPullLottie;
    private LottieAnimationView mRefreshingLottie;

    private TextView mRefreshStatusTv;

    public YxRefreshHeaderWhite(@NonNull Context context) {
        this(context, null);
    }

    public YxRefreshHeaderWhite(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public YxRefreshHeaderWhite(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // initViews is private, so no subclass override can run here before its fields are ready;
        // the three views are found once and never replaced.
        initViews(context);
    }

    /**
     * Ignores the colours the refresh layout passes in, so this header keeps its inflated look.
     */
    @Override
    public void setPrimaryColors(int... colors) {

    }

    @NonNull
    @Override
    public View getView() {
        return this;
    }

    @NonNull
    @Override
    public SpinnerStyle getSpinnerStyle() {
        return SpinnerStyle.Translate;
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.yx_refresh_header_view_white, this, true);
        mPullLottie = findViewById(R.id.pull_lottie);
        mRefreshingLottie = findViewById(R.id.refreshing_lottie);
        // Loops the refreshing animation until onFinish pauses it or the None state cancels it.
        mRefreshingLottie.setRepeatCount(Integer.MAX_VALUE);
        mRefreshStatusTv = findViewById(R.id.refresh_status_tv);
    }

    @Override
    public void onHorizontalDrag(float percent, int offset, int extendHeight) {

    }

    @Override
    public boolean isSupportHorizontalDrag() {
        return false;
    }

    @Override
    public int onFinish(@NonNull RefreshLayout refreshLayout, boolean success) {
        // Pausing rather than cancelling freezes the current frame while the finished label shows;
        // the 500 returned is how many milliseconds the layout waits before closing the header.
        mRefreshingLottie.pauseAnimation();
        return 500;
    }

    @Override
    public void onInitialized(@NonNull RefreshKernel kernel, int height, int extendHeight) {
    }

    @Override
    public void onMoving(boolean isDragging, float percent, int offset,
                         int height, int extendHeight) {
        // Only dragging moves the pull animation. Above percent 0.6 the excess is doubled, so 0.85
        // gives 0.5 and 1.1 gives 1.0. At or below 0.6 it passes percent minus 0.6, so 0.4 gives
        // -0.2.
        if (isDragging) {
            //拖动时进度： 0 -> 1
            if (percent > 0.6) {
                mPullLottie.setProgress((percent - 0.6f) * 2);
            } else {
                mPullLottie.setProgress(percent - 0.6f);
            }
        }
    }

    @Override
    public void onReleased(@NonNull RefreshLayout refreshLayout, int height, int extendHeight) {

    }

    @Override
    public void onStartAnimator(@NonNull RefreshLayout refreshLayout, int height,
                                int extendHeight) {
        mRefreshingLottie.playAnimation();
    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout,
                               @NonNull RefreshState oldState, @NonNull RefreshState newState) {
        // ReleaseToRefresh and RefreshFinish change only the label, using the library's strings;
        // any state not listed falls to default and changes nothing.
        switch (newState) {
            case None:
                //未开始刷新时默认状态
                mRefreshingLottie.cancelAnimation();
                break;
            case PullDownToRefresh:
                //手指下拉滑动时
                mPullLottie.setVisibility(View.VISIBLE);
                mRefreshingLottie.setVisibility(View.INVISIBLE);
                mRefreshStatusTv.setText(com.scwang.smartrefresh.layout.R.string.srl_header_pulling);
                break;
            case ReleaseToRefresh:
                //下拉达到最大Y时，松手后即刷新状态
                mRefreshStatusTv.setText(com.scwang.smartrefresh.layout.R.string.srl_header_release);
                break;
            case Refreshing:
                //下拉完毕，刷新动画开始
                mRefreshingLottie.setVisibility(View.VISIBLE);
                mPullLottie.setVisibility(View.INVISIBLE);
                mRefreshStatusTv.setText(com.scwang.smartrefresh.layout.R.string.srl_header_refreshing);
                break;
            case RefreshFinish:
                //刷新完毕恢复状态
                mRefreshStatusTv.setText(com.scwang.smartrefresh.layout.R.string.srl_header_finish);
                break;
            default:
                break;
        }
    }
}

package com.yx.basic.base;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.trello.rxlifecycle4.android.FragmentEvent;
import com.trello.rxlifecycle4.components.support.RxFragment;
import com.yx.basic.base.feature.INetStateable;
import com.yx.basic.bean.NetStateChangedEvent;
import com.yx.basic.bean.SkinChangedEvent;
import com.yx.basic.common.SingleManager;
import com.yx.basic.utils.SkinUtil;
import com.yx.basic.utils.UIUtil;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

/**
 * Base of the app's fragments: RxLifecycle binding, a layout from {@link #getLayoutId()}, a
 * visibility callback, network and skin change callbacks.
 */
public abstract class BaseFragment extends RxFragment {

    protected final String TAG = getClass().getSimpleName();

    public BaseActivity mActivity;
    protected View mRootView;
    private boolean visible;
    /** Set when the server refused the page's data for good (e.g. code 107005); pages then stop reloading. */
    protected boolean mIsMRerror;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof BaseActivity) {
            mActivity = (BaseActivity) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getBundleData();
        if (this instanceof INetStateable) {
            SingleManager.getRxBus().toAutoLifecycleObservable(this, NetStateChangedEvent.class, FragmentEvent.DESTROY)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(e -> ((INetStateable) this).onNetStateChanged(e.isAvailable()));
        }
        SingleManager.getRxBus().toAutoLifecycleObservable(this, SkinChangedEvent.class, FragmentEvent.DESTROY)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(e -> onSkinChanged(SkinUtil.isSkinNightMode()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (keepContentView() && mRootView != null) {
            ViewGroup parent = (ViewGroup) mRootView.getParent();
            if (parent != null) {
                parent.removeView(mRootView);
            }
            return mRootView;
        }
        mRootView = initContentView(inflater, container);
        if (mRootView != null) {
            return mRootView;
        }
        mRootView = createContentView(inflater, container);
        if (mRootView != null) {
            initBaseView(mRootView);
        }
        return mRootView;
    }

    /** A view the page builds and sets up itself (initBaseView included), or null to use createContentView. */
    protected View initContentView(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    /** The fragment's view: the layout of getLayoutId(), or null when it is 0. */
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        int layoutId = getLayoutId();
        return layoutId == 0 ? null : inflater.inflate(layoutId, container, false);
    }

    protected int getLayoutId() {
        return 0;
    }

    /** Reads the arguments; runs in onCreate. */
    protected void getBundleData() {
    }

    protected void initBaseView(View view) {
    }

    /** Whether the page draws under a transparent status bar while shown. */
    protected boolean isImmersiveStatusBar() {
        return false;
    }

    /** Whether the view is kept and reused when the fragment's view is created again. */
    protected boolean keepContentView() {
        return false;
    }

    /** Called after the skin is switched; dark is true for the night skin. */
    protected void onSkinChanged(boolean dark) {
    }

    /** Called when the fragment is shown to or hidden from the user. */
    protected void onVisibleChange(boolean isVisible) {
    }

    /** The host activity when it is a BaseActivity, else null. */
    public BaseActivity getBaseActivityOrNull() {
        return getActivity() instanceof BaseActivity ? (BaseActivity) getActivity() : null;
    }

    /** Sets the arguments and gives this fragment back. */
    public BaseFragment initialization(Bundle args) {
        setArguments(args);
        return this;
    }

    /** Lets the page act on a jump tag when its tab is selected again. */
    public void jumpTag(String tag) {
    }

    private void updateVisible() {
        boolean now = isResumed() && !isHidden() && getUserVisibleHint();
        if (now != visible) {
            visible = now;
            if (now && isImmersiveStatusBar() && getActivity() != null) {
                UIUtil.setStatusBarColor(getActivity(), Color.TRANSPARENT);
            }
            onVisibleChange(now);
        }
    }

    /** Whether the fragment is shown to the user now. */
    public boolean isShowing() {
        return visible;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateVisible();
    }

    @Override
    public void onPause() {
        super.onPause();
        updateVisible();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        updateVisible();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        updateVisible();
    }
}

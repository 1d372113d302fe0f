/*
 * Sets up every screen in a fixed order in onCreate: a login check, the status bar, then
 * initContentView, initBaseData, initBaseView and getBundleData, followed by subscriptions to
 * network and skin events that end at DESTROY. An activity started through startActivityForResult
 * with a listener gets a generated request code, and that listener is called once when the result
 * arrives. Touches outside a focused EditText can hide the keyboard, and mRootContentView follows
 * each content change.
 */
package com.yx.basic.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.trello.rxlifecycle4.android.ActivityEvent;
import com.trello.rxlifecycle4.components.support.RxAppCompatActivity;
import com.yx.basic.base.feature.INeedUserAccountLogined;
import com.yx.basic.base.feature.INetStateable;
import com.yx.basic.bean.NetStateChangedEvent;
import com.yx.basic.bean.SkinChangedEvent;
import com.yx.basic.common.GotoNativeTools;
import com.yx.basic.common.SingleManager;
import com.yx.basic.utils.SkinUtil;
import com.yx.basic.utils.UIUtil;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

/**
 * Base of the app's activities: an AppCompat activity with RxLifecycle binding, a layout from
 * {@link #getLayoutId()}, results delivered to listeners, network and skin change callbacks.
 */
public abstract class BaseActivity extends RxAppCompatActivity {

    /**
     * Built from the runtime class, so each subclass logs under its own name.
     */
    protected final String TAG = getClass().getSimpleName();

    /** The root view of the content set with setContentView. */
    protected View mRootContentView;

    /**
     * Generated request codes run from 0x4000 up to 0xFFFF and then start over, so they stay
     * within 16 bits and a code below 0x4000 passed by a caller never matches a listener.
     */
    private static final int REQUEST_CODE_BASE = 0x4000;
    private final SparseArray<OnActivityResultListener<?>> resultListeners = new SparseArray<>();
    private int nextRequestCode = REQUEST_CODE_BASE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Screens marked INeedUserAccountLogined open the login page instead when no user is
        // logged in; finish and return skip all setup, so none of the init hooks or subscriptions
        // run.
        if (this instanceof INeedUserAccountLogined && !SingleManager.getUserInfo().isLogin()) {
            GotoNativeTools tools = SingleManager.getGotoNativeTools();
            if (tools != null) {
                tools.startActivity(this, tools.createUrl("user_login"));
            }
            finish();
            return;
        }
        if (isImmersiveStatusBar()) {
            UIUtil.setStatusBarColor(this, android.graphics.Color.TRANSPARENT);
        }
        initContentView();
        initBaseData();
        initBaseView();
        getBundleData();
        if (this instanceof INetStateable) {
            // Only INetStateable screens hear of network changes; the callback is moved to the
            // main thread and the subscription ends when the activity is destroyed.
            SingleManager.getRxBus().toAutoLifecycleObservable(this, NetStateChangedEvent.class, ActivityEvent.DESTROY)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(e -> ((INetStateable) this).onNetStateChanged(e.isAvailable()));
        }
        SingleManager.getRxBus().toAutoLifecycleObservable(this, SkinChangedEvent.class, ActivityEvent.DESTROY)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(e -> onSkinChanged(SkinUtil.isSkinNightMode()));
    }

    /** Sets the content view from getLayoutId(), when it gives one. */
    protected void initContentView() {
        int layoutId = getLayoutId();
        if (layoutId != 0) {
            setContentView(layoutId);
        }
    }

    /** Layout set as the content view; 0 when the subclass sets its own. */
    protected int getLayoutId() {
        return 0;
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // onContentChanged runs after each setContentView, so this keeps mRootContentView on the
        // first child of the content frame, or null when it has none.
        ViewGroup content = findViewById(android.R.id.content);
        mRootContentView = content != null && content.getChildCount() > 0 ? content.getChildAt(0) : null;
    }

    /** Applies the intent's data to the screen; runs after initBaseView has found the views. */
    protected void getBundleData() {
    }

    protected void initBaseView() {
    }

    protected void initBaseData() {
    }

    protected boolean isImmersiveStatusBar() {
        return false;
    }

    /** Whether this screen shows the app brand decoration; screens without it return false. */
    protected boolean showZaldaVex() {
        return true;
    }

    /** Called after the skin is switched; dark is true for the night skin. */
    protected void onSkinChanged(boolean dark) {
    }

    /** Whether a touch outside the focused EditText hides the keyboard. */
    protected boolean isHideKeyboardOnOutEdit() {
        return false;
    }

    protected boolean isShouldHideInput(View v, MotionEvent event) {
        if (v instanceof EditText) {
            Rect rect = new Rect();
            v.getGlobalVisibleRect(rect);
            // Compares the touch's raw coordinates with the view's visible rectangle; a null or
            // non-EditText view never asks for hiding.
            return !rect.contains((int) event.getRawX(), (int) event.getRawY());
        }
        return false;
    }

    public void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void showKeyboard(View view) {
        if (view == null) {
            return;
        }
        // Focus is requested first because the input method shows for the focused view.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN && isHideKeyboardOnOutEdit()) {
            // The current focus may be null, and isShouldHideInput then returns false. The event
            // is always passed on, so the tap still reaches its target.
            View view = getCurrentFocus();
            if (isShouldHideInput(view, ev)) {
                hideKeyboard(view);
                view.clearFocus();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /** Starts the activity and hands its result to the listener. */
    public void startActivityForResult(Intent intent, OnActivityResultListener<?> listener) {
        // Example: handing out 0xFFFF moves the counter to 0x10000, which resets it to 0x4000. A
        // null listener still starts the activity, but its result reaches no listener.
        int requestCode = nextRequestCode++;
        if (nextRequestCode > 0xFFFF) {
            nextRequestCode = REQUEST_CODE_BASE;
        }
        if (listener != null) {
            resultListeners.put(requestCode, listener);
        }
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        @SuppressWarnings({"unchecked", "rawtypes"})
        OnActivityResultListener<BaseActivity> listener = (OnActivityResultListener) resultListeners.get(requestCode);
        if (listener != null) {
            // Removed before the call, so each listener hears at most one result even if it starts
            // another activity from the callback.
            resultListeners.remove(requestCode);
            listener.onActivityResult(this, requestCode, resultCode, data);
        }
    }
}

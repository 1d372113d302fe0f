/*
 * Dims the host Activity while the popup shows and restores it on dismiss. Each dimming show
 * records that Activity in a weak reference. dismiss sets its alpha back to 1, falling back to the
 * constructor's context when the reference is empty or cleared.
 */
package com.fentalor.stock.views;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.yx.basic.utils.UIUtil;

import java.lang.ref.WeakReference;

public abstract class DimmingPopupWindow extends PopupWindow implements PopupWindow.OnDismissListener {
	protected Context context;
	protected boolean dimBackground = true;
	/**
	 * Set only by the four-argument showAsDropDown, after the popup is shown.
	 */
	public WeakReference anchorRef;
	private WeakReference<Activity> dimmedActivityRef;

	public DimmingPopupWindow(Context context) {
		this.context = context;
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		// Dimming needs an Activity context; otherwise the popup shows undimmed and no Activity is
		// recorded.
		if (dimBackground && parent.getContext() instanceof Activity) {
			UIUtil.setBackgroundAlpha((Activity) parent.getContext(), getDimAlpha());
			dimmedActivityRef = new WeakReference<>((Activity) parent.getContext());
		}
		super.showAtLocation(parent, gravity, x, y);
	}

	@Override
	public void showAsDropDown(View anchor, int xoff, int yoff) {
		super.showAsDropDown(anchor, xoff, yoff);
	}

	@Override
	public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
		if (dimBackground && anchor.getContext() instanceof Activity) {
			UIUtil.setBackgroundAlpha((Activity) anchor.getContext(), getDimAlpha());
			dimmedActivityRef = new WeakReference<>((Activity) anchor.getContext());
		}
		super.showAsDropDown(anchor, xoff, yoff, gravity);
		anchorRef = new WeakReference(anchor);
	}
	
	@Override
	public void dismiss() {
		Activity dimmed = dimmedActivityRef != null ? dimmedActivityRef.get() : null;
		// Cleared before restoring, so a recorded Activity is restored by one dismiss only.
		dimmedActivityRef = null;
		if (dimmed == null && dimBackground && context instanceof Activity) {
			dimmed = (Activity) context;
		}
		if (dimmed != null) {
			// This restores the Activity that showing dimmed, falling back to the constructor's context.
			UIUtil.setBackgroundAlpha(dimmed, 1f);
		}
		super.dismiss();
	}

	/**
	 * Empty hook; it runs on dismiss only after registerDismissListener, which this class never
	 * calls itself.
	 */
	@Override
	public void onDismiss() {
	}

	//--------------------------------------------------------
	// Internal Implementation
	//--------------------------------------------------------
	
	protected float getDimAlpha() {
		return 0.4f;
	}
		
	protected void registerDismissListener() {
		setOnDismissListener(this);
	}
	/**
	 * Not called in this class; a subclass calls it to get a full-width, content-high, focusable
	 * popup that can raise the soft keyboard and pans for it.
	 */
	protected void setupWindow() {
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setOutsideTouchable(true);
		setFocusable(true);
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
	}
}

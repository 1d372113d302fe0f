package com.yx.basic.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewbinding.ViewBinding;

/**
 * BaseFragment whose view is the view binding named by the type argument, in mViewBinding.
 */
public abstract class BaseBindFragment<VB extends ViewBinding> extends BaseFragment {

    protected VB mViewBinding;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        mViewBinding = BindingInflater.inflate(getClass(), inflater, container);
        return mViewBinding.getRoot();
    }
}

package com.yx.basic.base;

import androidx.viewbinding.ViewBinding;

/**
 * BaseActivity whose content is the view binding named by the type argument, in mViewBinding.
 */
public abstract class BaseBindActivity<VB extends ViewBinding> extends BaseActivity {

    protected VB mViewBinding;

    @Override
    protected void initContentView() {
        mViewBinding = BindingInflater.inflate(getClass(), getLayoutInflater(), null);
        setContentView(mViewBinding.getRoot());
    }
}

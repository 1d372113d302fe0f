package com.yx.basic.base.feature;

/**
 * A screen told when the network comes and goes (see BaseActivity, BaseFragment).
 */
public interface INetStateable {

    void onNetStateChanged(boolean isNetWorkConnected);
}

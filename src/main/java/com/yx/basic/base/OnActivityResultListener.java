package com.yx.basic.base;

import android.content.Intent;

/**
 * Result of an activity started with {@link BaseActivity#startActivityForResult(Intent, OnActivityResultListener)};
 * T is the starting activity.
 */
public interface OnActivityResultListener<T extends BaseActivity> {

    void onActivityResult(T activity, int requestCode, int resultCode, Intent data);
}

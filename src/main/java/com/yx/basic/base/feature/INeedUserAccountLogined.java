package com.yx.basic.base.feature;

/**
 * Marks a screen that needs a logged-in user; BaseActivity sends others to login.
 */
public interface INeedUserAccountLogined {
}

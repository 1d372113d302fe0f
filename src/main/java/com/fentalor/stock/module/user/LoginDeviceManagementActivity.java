package com.fentalor.stock.module.user;

import com.fentalor.stock.R;
import com.yx.basic.base.BaseActivity;

/** Hosts the list of devices logged in to the account (the fragment is named in the layout). */
public class LoginDeviceManagementActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_login_device_management;
    }
}

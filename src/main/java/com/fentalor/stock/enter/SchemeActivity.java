/*
 * Trampoline that picks which activity handles an incoming link, forwards the link's data URI and
 * extras, and finishes at once. Push-scheme links always go to LauncherActivity; other links go
 * straight to MainActivity when one exists, and otherwise to LauncherActivity for a cold start.
 */
package com.fentalor.stock.enter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.yx.basic.base.BaseActivity;
import com.yx.basic.utils.log.YXLog;

public class SchemeActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Intent startIntent = null;
        // Push links are routed to LauncherActivity even when the app is running, because that is
        // where the push parameters are read.
        if(null != intent
            && null != intent.getData()
                && TextUtils.equals(intent.getData().getScheme(), "yxpush")
                    && TextUtils.equals(intent.getData().getHost(), "yx.zaldavex.push")){
            startIntent = new Intent(this, LauncherActivity.class);
        }else if(MainActivity.getActivityCount() > 0){
            YXLog.i(TAG, "App已经启动了，直接启动MainActivity");
            startIntent = new Intent(this, MainActivity.class);
        }else{
            YXLog.i(TAG, "App还没有启动，启动LauncherActivity");
            startIntent = new Intent(this, LauncherActivity.class);
        }
        if(null != intent){
            startIntent.setData(intent.getData());
            Bundle bundle = intent.getExtras();
            if(null != bundle){
                startIntent.putExtras(bundle);
            }
        }
        startActivity(startIntent);
        finish();
    }

    @Override
    protected boolean isImmersiveStatusBar() {
        return false;
    }

}

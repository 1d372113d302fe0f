/*
 * Opens the web customer service page with a URL signed from the current user's id and a customer
 * id.
 */
package com.fentalor.stock.module.user;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.fentalor.stock.module.web.CommonWebViewActivity;
import com.fentalor.stock.utils.Sha1Util;
import com.yx.basic.common.Global;
import com.yx.basic.common.SingleManager;

/**
 * 在线客服
 */
public class OnlineServiceActivity extends CommonWebViewActivity {


    /**
     * Puts the title, the signed URL and the close-button flag into the intent. start passes an
     * empty title and hides the close button.
     */
    public static Intent createIntent(Context context, String title, String url, String customerId, boolean isCloseBtnCanVisible) {
        Intent intent = new Intent(context, OnlineServiceActivity.class);
        intent.putExtra("key_title", title);
        intent.putExtra("key_url", buildUrl(url, customerId));
        intent.putExtra("key_close_btn_visible", isCloseBtnCanVisible);
        return intent;
    }

    public static void start(Context context, String url, String customerId) {
        context.startActivity(createIntent(context, "", url, customerId, false));
    }

    /**
     * 拼接带签名参数的客服地址
     */
    private static String buildUrl(String url, String customerId) {
        long nonce = SingleManager.getSnowflakeIdTools().nextId();
        long timeStamp = System.currentTimeMillis();
        long webToken = SingleManager.getUserInfo().getXUid();
        String fundAccount = SingleManager.getUserInfo().getFundAccount();
        // The signed string ends with the raw customer id, which is not added to the URL itself.
        // For nonce 5, timestamp 1000, token 42 and id abc, it is
        // nonce=5&timestamp=1000&web_token=42&abc.
        String signOrigin = "nonce=" + nonce + "&timestamp=" + timeStamp + "&web_token=" + webToken + "&" + customerId;
        String sign = Sha1Util.sha1(signOrigin);
        // Every appended parameter starts with '&', so the query separator has to come from url
        // itself. The token is also sent a second time as c_cf_uuid.
        String finalUrl = url + getLanguageParam() + "&signature=" + sign + "&nonce=" + nonce + "&timestamp=" + timeStamp + "&web_token=" + webToken + "&c_cf_uuid=" + webToken;
        if (!TextUtils.isEmpty(fundAccount)) {
            finalUrl += ("&c_cf_fundaccount=" + fundAccount);
        }
        return finalUrl;
    }

    /**
     * 获取语言参数
     */
    private static String getLanguageParam() {
        int langType = Global.getAppLangType();
        if (langType == 1) {
            return "&language=zh-cn";
        } else if (langType == 3) {
            return "&language=en-us";
        } else {
            return "&language=zh-HK";
        }
    }
}

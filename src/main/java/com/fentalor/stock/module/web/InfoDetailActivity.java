/*
 * Opens a news or article page in the CommonWebViewActivity screen. Every start and launch
 * overload leads to the six-argument start, which ignores a null context or empty newsId. That
 * start launches with the url from buildUrl. buildUrl uses the article path for type 2 and the
 * news path for every other type, then appends newsId and, when present, algorithm and xtag.
 */
package com.fentalor.stock.module.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.yx.basic.common.HttpDomainPath;

/**
 * A news or article detail page. type 1 is a news item, type 2 an article; algorithm and track
 * tag tell the server where the reader came from.
 */
public class InfoDetailActivity extends CommonWebViewActivity {

    public static void start(Context context, String title, int type, String newsId) {
        start(context, title, type, newsId, null, null);
    }

    public static void start(Context context, String title, int type, String newsId, String algorithm) {
        start(context, title, type, newsId, algorithm, null);
    }

    public static void start(Context context, String title, int type, String newsId, String algorithm, String trackTag) {
        if (context == null || TextUtils.isEmpty(newsId)) {
            return;
        }
        Intent intent = new Intent(context, InfoDetailActivity.class);
        intent.putExtra(KEY_TITLE, title);
        intent.putExtra(KEY_URL, buildUrl(type, newsId, algorithm, trackTag));
        // Same new-task rule as CommonWebViewActivity.createIntent.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void startNewsDetail(Context context, String title, int type, String newsId, String algorithm) {
        start(context, title, type, newsId, algorithm, null);
    }

    public static void launch(Context context, String title, int type, String newsId, String algorithm) {
        start(context, title, type, newsId, algorithm, null);
    }

    public static void launch(Context context, String title, int type, String newsId, String algorithm, String trackTag) {
        start(context, title, type, newsId, algorithm, trackTag);
    }

    static String buildUrl(int type, String newsId, String algorithm, String trackTag) {
        StringBuilder sb = new StringBuilder(HttpDomainPath.buildWebUrl(
                type == 2 ? "/hqzx/news/article-detail.html" : "/hqzx/news/news-detail.html"));
        // Uses '&' when the base url already has a query. Example: type 1, newsId 42, algorithm
        // "a" gives .../news-detail.html?newsId=42&algorithm=a.
        sb.append(sb.indexOf("?") >= 0 ? '&' : '?').append("newsId=").append(newsId);
        if (!TextUtils.isEmpty(algorithm)) {
            sb.append("&algorithm=").append(algorithm);
        }
        if (!TextUtils.isEmpty(trackTag)) {
            sb.append("&xtag=").append(trackTag);
        }
        return sb.toString();
    }
}

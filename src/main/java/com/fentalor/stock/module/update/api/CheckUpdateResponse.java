package com.fentalor.stock.module.update.api;

import android.text.Html;
import android.text.TextUtils;

import java.io.Serializable;

/** Whether a newer app version is out, and how to get it. */
public class CheckUpdateResponse implements Serializable {

    /** A newer version is available. */
    public boolean update;
    /** The user is in mainland China, where the app store is not used. */
    public boolean mainland;
    /** 1 is a forced update (the dialog cannot be closed); any other value is optional. */
    public int updateMode;
    public String title;
    public String versionNo;
    /** What is new, as HTML. */
    public String content;
    /** The download link of the apk. */
    public String filePath;

    public CharSequence getContentSpan() {
        return TextUtils.isEmpty(content) ? "" : Html.fromHtml(content, Html.FROM_HTML_MODE_LEGACY);
    }
}

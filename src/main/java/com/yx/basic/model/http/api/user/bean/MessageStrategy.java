/*
 * Holds a notice's display and click settings as plain fields with getters and setters, with no
 * checks on values or ranges, so callers must interpret the integer codes themselves. @Keep stops
 * code shrinkers from removing or renaming the class, which keeps its field names as they are.
 */
package com.yx.basic.model.http.api.user.bean;

import androidx.annotation.Keep;

/**
 * How a notice behaves: close button (clickClose), what a click does (clickResult: 1 open jumpPageUrl...), lines shown, and the in-app link a push opens.
 */
@Keep
public class MessageStrategy {
    private int clickClose;
    private int clickResult;
    private int maxLine;
    private String content;
    private String jumpPageUrl;
    /**
     * This is the only field without a setter, so outside code can read it but cannot change it
     * through this class.
     */
    private String gotoNativeUrl;

    public int getClickClose() {
        return clickClose;
    }

    public void setClickClose(int clickClose) {
        this.clickClose = clickClose;
    }

    public int getClickResult() {
        return clickResult;
    }

    public void setClickResult(int clickResult) {
        this.clickResult = clickResult;
    }

    public int getMaxLine() {
        return maxLine;
    }

    public void setMaxLine(int maxLine) {
        this.maxLine = maxLine;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getJumpPageUrl() {
        return jumpPageUrl;
    }

    public void setJumpPageUrl(String jumpPageUrl) {
        this.jumpPageUrl = jumpPageUrl;
    }

    public String getGotoNativeUrl() {
        return gotoNativeUrl;
    }
}

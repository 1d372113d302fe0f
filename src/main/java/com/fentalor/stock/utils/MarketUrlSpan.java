package com.fentalor.stock.utils;

import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.View;

import router.AppRouter;

/**
 * 内嵌url
 */
public class MarketUrlSpan extends URLSpan {

    public MarketUrlSpan(String url) {
        super(url);
    }

    /**
     * A link containing "market=sg" does nothing on click. Every other link opens through
     * AppRouter.
     */
    @Override
    public void onClick(View widget) {
        String url = getURL();
        if (url.contains("market=sg")) {
            //新加坡市场链接不可点击
        } else {
            AppRouter.openUrl(widget.getContext(), url);
        }
    }

    /**
     * super is not called, so "market=sg" links get neither link color nor underline. Other links
     * get the link color without an underline.
     */
    @Override
    public void updateDrawState(TextPaint ds) {
        String url = getURL();
        if (url.contains("market=sg")) {
            //新加坡市场链接不可点击
        } else {
            ds.setColor(ds.linkColor);
            ds.setUnderlineText(false);
        }
    }
}

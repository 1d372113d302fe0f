/*
 * Renders one news item into the AI panel of StockCashFlowFragment when a daily or weekly tab is
 * clicked, reading the NewsItem stored as the clicked view's tag. It implements Kotlin's Function1
 * so the fragment can hand it to both tabs as a plain callback, and invoke casts its argument to
 * View before delegating to showNewsDetail. It reaches the fragment's views through the static
 * getAiBinding accessor, so it must only run once the AI stub has been inflated.
 */
package com.fentalor.stock.module.quote.stockquote;

import android.text.Html;
import android.text.Spanned;
import android.view.View;

import com.fentalor.stock.R;
import com.fentalor.stock.module.ai.bean.NewsItem;
import com.fentalor.stock.utils.ResUtils;
import com.yx.basic.utils.DateUtil;

import kotlin.jvm.functions.Function1;

import kotlin.Unit;

class NewsTagClickListener implements Function1 {
    final StockCashFlowFragment owner;

    NewsTagClickListener(StockCashFlowFragment owner) {
        this.owner = owner;
    }

    public Unit showNewsDetail(View v) {
        // Without a NewsItem tag that has non-empty content, the empty layout is shown instead.
        // Its time label uses the item's publish time, or the current time when that is also
        // missing.
        if (v.getTag() == null || !(v.getTag() instanceof NewsItem) || ((NewsItem) v.getTag()).getNews_content() == null
            || ((NewsItem) v.getTag()).getNews_content().isEmpty()) {
            StockCashFlowFragment.getAiBinding(owner).layoutNews.setVisibility(View.GONE);
            StockCashFlowFragment.getAiBinding(owner).layoutEmpty.setVisibility(View.VISIBLE);
            if (v.getTag() instanceof NewsItem && ((NewsItem) v.getTag()).getPublish_time() != null
                && !((NewsItem) v.getTag()).getPublish_time().isEmpty()) {
                StockCashFlowFragment.getAiBinding(owner).tvEmptyTime.setText(ResUtils.formatStringFromTop(R.string.update_datetime, ((NewsItem) v.getTag()).getPublish_time()));
            } else {
                StockCashFlowFragment.getAiBinding(owner).tvEmptyTime.setText(ResUtils.formatStringFromTop(R.string.update_datetime, DateUtil.getNowTime_yyyy_MM_dd_HH_mm_ss()));
            }
            return null;

        }
        StockCashFlowFragment.getAiBinding(owner).layoutNews.setVisibility(View.VISIBLE);
        StockCashFlowFragment.getAiBinding(owner).layoutEmpty.setVisibility(View.GONE);
        NewsItem data = (NewsItem) v.getTag();
        StockCashFlowFragment.getAiBinding(owner).tvNewsTitle.setText(data.getNews_title());
        StockCashFlowFragment.getAiBinding(owner).tvNewsTime.setText(ResUtils.formatStringFromTop(R.string.update_datetime, data.getPublish_time()));
        // The content is stored as HTML, so it is parsed into styled text before display.
        Spanned spanned = Html.fromHtml(data.getNews_content());
        StockCashFlowFragment.getAiBinding(owner).tvNewsContent.setText(spanned);
        return null;
    }

    @Override
    public Object invoke(Object view) {
        return showNewsDetail((View) view);
    }
}

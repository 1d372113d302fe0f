/*
 * Shows the first news title of a StockMarqueeNewsResponse in a single line that scrolls sideways.
 * onChanged replaces the text on each response.
 */
package com.fentalor.stock.module.quote.view.stockdetail;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.Observer;

import com.fentalor.stock.module.quote.stockquote.StockDetailViewModel;
import com.yx.basic.model.http.api.stock.news.response.StockMarqueeNewsResponse;

import java.util.List;

/** One scrolling line with the stock's latest news title. */
public class StockMarqueeNewsView extends AppCompatTextView implements Observer<StockMarqueeNewsResponse> {
    private StockDetailViewModel viewModel;

    public StockMarqueeNewsView(Context context) {
        this(context, null);
    }

    public StockMarqueeNewsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A marquee scrolls only on a single-line text view that is selected, hence the single
        // line and setSelected(true). A repeat limit of -1 repeats the scroll without end.
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setMarqueeRepeatLimit(-1);
        setSelected(true);
    }

    public StockDetailViewModel getViewModel() {
        return viewModel;
    }

    public void setViewModel(StockDetailViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void onChanged(StockMarqueeNewsResponse response) {
        List<StockMarqueeNewsResponse.NewsBean> list = response == null ? null : response.getList();
        // A null or empty list clears the text, and only the first title is ever shown.
        setText(list == null || list.isEmpty() ? "" : list.get(0).getTitle());
    }
}

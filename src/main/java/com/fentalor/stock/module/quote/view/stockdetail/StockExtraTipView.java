/*
 * Holds the optional tip areas below a quote as ViewStubs from view_stock_extra_tip. The
 * constructor finds each stub and attaches an inflate listener that stores the inflated view in a
 * field and hands child views the view model. The three observers write only into views that have
 * already been inflated, so updates that arrive before inflation are dropped. setViewModel must
 * come before a stub inflates for that child to get the model, because the listener reads the
 * field at inflation time.
 */
package com.fentalor.stock.module.quote.view.stockdetail;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.stockquote.StockDetailViewModel;
import com.fentalor.stock.module.quote.stockquote.views.SimpleHandicapLayout;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;
import com.yx.quote.domainmodel.model.quote.data.QuoteData;
import com.yx.quote.domainmodel.model.quote.data.secu.bean.ADRHStockData;
import com.yx.quote.domainmodel.model.quote.data.secu.bean.AHStockData;

import app.lorrerel.QuoteTextHelper;
import format.QuoteFormatter;

/**
 * The optional tips under the quote (A/H pair, ADR, post-fixed trading, market breadth, insight,
 * events, news, related stock, gold value). Each sits in a ViewStub the quote page shows as
 * needed; the matching field is set when its stub inflates.
 */
public class StockExtraTipView extends LinearLayout {
    /**
     * Public so the page can inflate or hide each tip itself.
     */
    public ViewStub ahTipStub, adrTipStub, adrHViewStub, postFixedStub, simpleHandicapStub, insightViewStub,
            eventStockViewStub, stockMarqueeNewStub, relatedStockViewStub, goldValueViewStub;
    public TextView ahTypeTv;
    public SimpleHandicapLayout simpleHandicapLayout;
    public GoldValueView goldValueView;
    public StockEventView stockEventView;
    public StockMarqueeNewsView stockNewsView;
    public InsightBriefView insightBriefView;
    public StockRelatedView stockRelatedView;
    /**
     * These stay null until their stubs inflate, and every write to them checks for that.
     */
    private TextView ahValueTv, adrTv, adrHTv, postFixedTv;
    private StockDetailViewModel viewModel;

    /**
     * Puts the other line's price, change, change rate and premium on one line, coloured by the
     * change sign.
     */
    public final Observer<AHStockData> ahObserver = data -> {
        if (ahValueTv != null && data != null) {
            ahValueTv.setText(QuoteTextHelper.getAhNowPriceText(data) + "  " + QuoteTextHelper.getAhChangeText(data) + "  "
                    + QuoteTextHelper.getAhRocText(data) + "  " + getContext().getString(R.string.ah_premium) + " " + QuoteTextHelper.getAhPremiumText(data));
            ahValueTv.setTextColor(QuoteTextHelper.getAhChangeSign(data));
        }
    };

    /** The other line's price and change (in its colour), this page's price against it (in that one's) and the Beijing time. */
    public final Observer<ADRHStockData> adrObserver = data -> {
        if (data == null) return;
        // The current quote of this page, or null without a view model. It is used for the
        // relative net change.
        QuoteInfo info = viewModel == null ? null : viewModel.getQuoteInfoLiveData().getValue();
        SpannableStringBuilder text = new SpannableStringBuilder(QuoteTextHelper.getAdrhTitle(data) + "  ");
        color(text, QuoteTextHelper.getNowPriceText2(data) + "  " + QuoteTextHelper.getRocPercentText(data), QuoteTextHelper.getChangeSign(data));
        color(text, "  " + QuoteTextHelper.getRelaNetChangeDisplay(info, data) + "  " + QuoteTextHelper.getRelaPctChangeText(data),
                QuoteTextHelper.getRelaNetChangeSign(data));
        // Appended after the coloured parts, so the time keeps the default colour.
        text.append("\n").append(QuoteTextHelper.getCnBjTimeText(data));
        // The same text goes to both ADR tips, whichever has been inflated.
        if (adrTv != null) adrTv.setText(text);
        if (adrHTv != null) adrHTv.setText(text);
    };

    public final Observer<QuoteInfo> quoteObserver = info -> {
        // Each part is skipped until its own stub has inflated, so a quote arriving earlier
        // updates nothing.
        if (postFixedTv != null) setPostData(info);
        if (simpleHandicapLayout != null) simpleHandicapLayout.setSimpleHandicap(info);
    };

    public StockExtraTipView(Context context) {
        this(context, null);
    }

    public StockExtraTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Attached to this view so findViewById below finds the stubs.
        LayoutInflater.from(context).inflate(R.layout.view_stock_extra_tip, this, true);
        ahTipStub = stub(R.id.stub_ah_tip, v -> {
            ahTypeTv = v.findViewById(R.id.tv_ah_type);
            ahValueTv = v.findViewById(R.id.tv_ah_value);
        });
        adrTipStub = stub(R.id.stub_adr_tip, v -> adrTv = (TextView) v);
        adrHViewStub = stub(R.id.stub_adrh_tip, v -> adrHTv = (TextView) v);
        postFixedStub = stub(R.id.stub_post_fixed, v -> postFixedTv = (TextView) v);
        simpleHandicapStub = stub(R.id.stub_simple_handicap, v -> simpleHandicapLayout = (SimpleHandicapLayout) v);
        insightViewStub = stub(R.id.stub_insight, v -> {
            insightBriefView = (InsightBriefView) v;
            // Reads viewModel at inflation time, not at construction time.
            insightBriefView.setViewModel(viewModel);
        });
        eventStockViewStub = stub(R.id.stub_event, v -> {
            stockEventView = (StockEventView) v;
            stockEventView.setViewModel(viewModel);
        });
        stockMarqueeNewStub = stub(R.id.stub_marquee_news, v -> {
            stockNewsView = (StockMarqueeNewsView) v;
            stockNewsView.setViewModel(viewModel);
        });
        relatedStockViewStub = stub(R.id.stub_related, v -> {
            stockRelatedView = (StockRelatedView) v;
            stockRelatedView.setViewModel(viewModel);
        });
        goldValueViewStub = stub(R.id.stub_gold_value, v -> {
            goldValueView = (GoldValueView) v;
            goldValueView.setViewModel(viewModel);
        });
    }

    private interface OnInflated {
        void onInflated(View view);
    }

    // A listener set later by the page replaces this one, so the page's listeners set the field too.
    private ViewStub stub(int id, OnInflated onInflated) {
        // Each id must exist in the inflated layout; otherwise stub is null and setting its
        // listener fails.
        ViewStub stub = findViewById(id);
        stub.setOnInflateListener((s, inflated) -> onInflated.onInflated(inflated));
        return stub;
    }

    private static void color(SpannableStringBuilder text, String part, int color) {
        // The start is taken before appending, so the span covers only the new part. With 10
        // characters already there and a 6-character part, the span runs from 10 to 16.
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text appended later out of the colour.
        int start = text.length();
        text.append(part).setSpan(new ForegroundColorSpan(color), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public StockDetailViewModel getViewModel() {
        return viewModel;
    }

    public void setViewModel(StockDetailViewModel viewModel) {
        this.viewModel = viewModel;
    }

    /** The post-close fixed price session: its volume and amount. */
    public void setPostData(QuoteInfo info) {
        QuoteData q = info == null ? null : info.getQuote_data();
        // Does nothing before the stub inflates or without quote data.
        if (postFixedTv == null || q == null) return;
        // A missing post-session volume or amount shows as "--".
        postFixedTv.setText(getContext().getString(R.string.post_fixed,
                q.getPost_volume() == null ? "--" : QuoteFormatter.formatCompactAmount(q.getPost_volume().doubleValue()),
                q.getPost_amount() == null ? "--" : QuoteFormatter.formatCompactAmount(q.getPost_amount())));
    }
}

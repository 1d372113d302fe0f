package com.fentalor.stock.module.quote.stockquote.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.fentalor.stock.R;

/** One line under the order book telling which US depth the user sees and how to get more. */
public class StallGuideView extends AppCompatTextView {
    public StallGuideView(Context context) {
        super(context);
    }

    public StallGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The user sees reference quotes only. */
    public void setReferQuoteTip() {
        setText(R.string.stall_guide_refer);
    }

    /** The stock has a deposit book (Arca) the user can add. */
    public void setDepositData() {
        setText(R.string.stall_guide_deposit);
    }
}

/*
 * On each refresh, builds one single-line tip for each market of the group whose quote permission
 * is 0 and places them in a ViewFlipper. The strip is shown only when at least one tip exists.
 */
package com.fentalor.stock.module.quote.optional.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.fentalor.stock.R;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.UserInfo;

/**
 * Tip strip above a watch list that names the markets of the group whose quotes are delayed
 * (level 0), flipping between them. Hidden when every market of the group has real-time quotes.
 */
public class OptionQuoteGuideView extends LinearLayout {

    private final ViewFlipper marquee;

    public OptionQuoteGuideView(Context context) {
        this(context, null);
    }

    public OptionQuoteGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        marquee = new ViewFlipper(context);
        // Each tip stays 3000 ms before the next one flips in.
        marquee.setFlipInterval(3000);
        addView(marquee, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setVisibility(GONE);
    }

    public ViewFlipper getMarquee() {
        return marquee;
    }

    public void resetFlip() {
        marquee.stopFlipping();
        marquee.removeAllViews();
    }

    /** Groups: 0 all, 1 HK, 2 US, 6 US options. */
    public void refresh(int groupId) {
        // Clearing first keeps repeated refreshes from stacking up tips.
        resetFlip();
        UserInfo user = SingleManager.getUserInfo();
        // Group 0 checks all three markets; any id other than 0, 1, 2 or 6 adds no tip and hides
        // the view.
        if ((groupId == 0 || groupId == 1) && user.getHKQuotePermission() == 0) {
            addTip(R.string.opt_guide_hk_delay);
        }
        if ((groupId == 0 || groupId == 2) && user.getUSQuotePermission() == 0) {
            addTip(R.string.opt_guide_us_delay);
        }
        if ((groupId == 0 || groupId == 6) && user.getUSOQuotePermission() == 0) {
            addTip(R.string.opt_guide_usoption_delay);
        }
        int count = marquee.getChildCount();
        setVisibility(count > 0 ? VISIBLE : GONE);
        // A single tip stays still. Example: group 0 with HK and US options at level 0 and US at
        // another level gives two tips, so the view shows and flips.
        if (count > 1) {
            marquee.startFlipping();
        }
    }

    private void addTip(int text) {
        TextView tip = new TextView(getContext());
        tip.setText(text);
        tip.setSingleLine();
        marquee.addView(tip);
    }
}

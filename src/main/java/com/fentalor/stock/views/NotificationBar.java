/*
 * Shows a network-error line and, below it, one notice at a time from a queue of notices. Notices
 * arrive as MarqueeItem lists or as server messages turned into items. Every change to the queue
 * or to the shown flag goes through notifyDataChanged, which draws the head of the queue. The
 * marquee row is visible only while it has been shown and the queue is not empty, so data can be
 * loaded while it is hidden. A tap on the text reports the head item to the listener; the close
 * mark removes the head, reports onClose when the listener is a MarqueeListener, and moves on to
 * the next item.
 */
package com.fentalor.stock.views;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.yx.basic.model.http.api.user.bean.MessageStrategy;
import com.yx.basic.model.http.api.user.response.MessageResponse;
import com.yx.basic.utils.UIUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A notice bar under a title: a network-state line and a rolling list of notices (one shown at a
 * time; a tap on it reports onClick, the close mark drops it and reports onClose).
 */
public class NotificationBar extends LinearLayout {

    /**
     * Listener for taps on the shown notice; position is always 0, since only the head of the
     * queue is ever shown.
     */
    public interface OnMarqueeListener<T> {
        void onClick(T item, int position);
    }

    /**
     * Adds close reports; the close mark calls onClose only when the registered listener is of
     * this type.
     */
    public interface MarqueeListener<T> extends OnMarqueeListener<T> {
        void onClose(T item, int position);

        /** Screens that only care about closing keep taps a no-op. */
        @Override
        default void onClick(T item, int position) {
        }
    }

    /** One notice: its text, type (what a tap or close means to the screen) and strategy. */
    public static class MarqueeItem {
        private String content;
        /**
         * Inside the bar only removeMarqueeDataFromType reads it; otherwise it travels with the
         * item back to the listener.
         */
        private int type;
        /**
         * Per-notice overrides read by notifyDataChanged (a positive line limit, and whether the
         * close mark is hidden); may be null.
         */
        private MessageStrategy strategy;

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        /**
         * Same as setContent.
         */
        public void setText(String text) {
            this.content = text;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        /**
         * Same as setType.
         */
        public void setShowType(int type) {
            this.type = type;
        }

        /**
         * Same as getType.
         */
        public int getMessageType() {
            return type;
        }

        public MessageStrategy getStrategy() {
            return strategy;
        }

        public void setStrategy(MessageStrategy strategy) {
            this.strategy = strategy;
        }

        /**
         * Same as setStrategy.
         */
        public void setMessageStrategy(MessageStrategy strategy) {
            this.strategy = strategy;
        }
    }

    /**
     * Queue of notices; index 0 is the one on screen, and closing removes it so the next takes its
     * place.
     */
    private final List<MarqueeItem> items = new ArrayList<>();
    private final TextView netView;
    private final LinearLayout marqueeLayout;
    private final TextView marqueeText;
    private final TextView closeView;
    private OnMarqueeListener<MarqueeItem> listener;
    /**
     * Line limit used when the shown item's strategy gives none above 0.
     */
    private int marqueeMaxLine = 1;
    /**
     * Set by show and dismiss; the row is visible only when this is true and the queue has items.
     */
    private boolean marqueeShown;

    public NotificationBar(Context context) {
        this(context, null);
    }

    public NotificationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int pad = UIUtil.dip2px(12);
        netView = new TextView(context);
        // Starts hidden; showNetNotification and dismissNetNotification toggle it independently of
        // the notices.
        netView.setText(R.string.network_error_try_again);
        netView.setPadding(pad, pad / 2, pad, pad / 2);
        netView.setVisibility(GONE);
        addView(netView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        marqueeLayout = new LinearLayout(context);
        marqueeLayout.setGravity(Gravity.CENTER_VERTICAL);
        marqueeLayout.setBackgroundColor(Color.parseColor("#CC3C78FA"));
        marqueeLayout.setVisibility(GONE);
        marqueeText = new TextView(context);
        marqueeText.setTextColor(Color.WHITE);
        marqueeText.setEllipsize(TextUtils.TruncateAt.END);
        marqueeText.setPadding(pad, pad / 2, pad, pad / 2);
        // Zero width with weight 1 lets the text fill the space the close mark leaves, so long
        // text ends in an ellipsis before the mark.
        marqueeLayout.addView(marqueeText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        closeView = new TextView(context);
        closeView.setText("\u00D7");
        closeView.setTextColor(Color.WHITE);
        closeView.setPadding(pad, 0, pad, 0);
        marqueeLayout.addView(closeView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(marqueeLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        marqueeText.setOnClickListener(v -> {
            if (listener != null && !items.isEmpty()) {
                listener.onClick(items.get(0), 0);
            }
        });
        closeView.setOnClickListener(v -> {
            if (items.isEmpty()) {
                return;
            }
            // Removing before reporting means onClose gets an item no longer in the queue, and the
            // refresh that follows shows the next item, or hides the row when none is left.
            MarqueeItem item = items.remove(0);
            if (listener instanceof MarqueeListener) {
                ((MarqueeListener<MarqueeItem>) listener).onClose(item, 0);
            }
            notifyDataChanged();
        });
        // Applies the default one-line limit to the text view as well as to the field.
        setMarqueeMaxLine(1);
    }

    @SuppressWarnings("unchecked")
    public void setOnMarqueeListener(OnMarqueeListener<? extends MarqueeItem> listener) {
        // Stored as a listener of MarqueeItem; the close handler checks at runtime whether it is
        // also a MarqueeListener.
        this.listener = (OnMarqueeListener<MarqueeItem>) listener;
    }

    public int getMarqueeMaxLine() {
        return marqueeMaxLine;
    }

    public void setMarqueeMaxLine(int maxLine) {
        marqueeMaxLine = maxLine;
        marqueeText.setMaxLines(maxLine);
    }

    public void setMarqueeBackgroundColor(int color) {
        marqueeLayout.setBackgroundColor(color);
    }

    public void setMarqueeDataList(List<MarqueeItem> list) {
        // Replaces the queue but leaves the shown flag as it was, so the row appears only if it
        // was already shown.
        items.clear();
        addMarqueeDataList(list);
    }

    public void addMarqueeDataList(List<MarqueeItem> list) {
        if (list != null) {
            items.addAll(list);
        }
        notifyDataChanged();
    }

    /** Adds server messages as notices of the given type. */
    public void addMarqueeDatasList(List<MessageResponse.ResponseMessage> messages, int type) {
        // Each server message becomes an item carrying its content, the given type and its custom
        // content as strategy.
        List<MarqueeItem> list = new ArrayList<>();
        if (messages != null) {
            for (MessageResponse.ResponseMessage message : messages) {
                MarqueeItem item = new MarqueeItem();
                item.setContent(message.getContent());
                item.setType(type);
                item.setStrategy(message.getCustomContent());
                list.add(item);
            }
        }
        addMarqueeDataList(list);
        // Unlike addMarqueeDataList, a non-empty queue here also turns the row on.
        if (!items.isEmpty()) {
            showMarqueeNotification();
        }
    }

    /** Replaces the notices with the given server messages (type 0). */
    public void setMarqueeDatasList(List<MessageResponse.ResponseMessage> messages) {
        items.clear();
        addMarqueeDatasList(messages, 0);
    }

    public void hideMarqueeNotification() {
        dismissMarqueeNotification();
    }

    /** Replaces the notices with server messages of the given type. */
    public void setMarqueeDatasList(List<MessageResponse.ResponseMessage> messages, int type) {
        items.clear();
        addMarqueeDatasList(messages, type);
    }

    public void removeMarqueeDataFromType(int type) {
        // Removes through the iterator so the list can change while it is walked; the row then
        // refreshes to the new head.
        for (Iterator<MarqueeItem> it = items.iterator(); it.hasNext(); ) {
            if (it.next().getType() == type) {
                it.remove();
            }
        }
        notifyDataChanged();
    }

    public void clearMarqueeList() {
        items.clear();
        notifyDataChanged();
    }

    public void showMarqueeNotification() {
        marqueeShown = true;
        notifyDataChanged();
    }

    public void dismissMarqueeNotification() {
        marqueeShown = false;
        notifyDataChanged();
    }

    /** Stops the marquee while the page is hidden; showMarqueeNotification starts it again. */
    public void stopMarqueeNotification() {
        dismissMarqueeNotification();
    }

    public void notifyDataChanged() {
        boolean show = marqueeShown && !items.isEmpty();
        marqueeLayout.setVisibility(show ? VISIBLE : GONE);
        if (show) {
            MarqueeItem item = items.get(0);
            marqueeText.setText(item.getContent());
            MessageStrategy strategy = item.getStrategy();
            // A strategy with a positive line limit overrides marqueeMaxLine for this item only;
            // with a limit of 3 the text shows up to three lines, and a next item without one goes
            // back to the default.
            if (strategy != null && strategy.getMaxLine() > 0) {
                marqueeText.setMaxLines(strategy.getMaxLine());
            } else {
                marqueeText.setMaxLines(marqueeMaxLine);
            }
            // The close mark shows when there is no strategy or its click-close value is 0; any
            // other value hides it, so the notice can then only be tapped.
            closeView.setVisibility(strategy == null || strategy.getClickClose() == 0 ? VISIBLE : GONE);
        }
    }

    public void showNetNotification() {
        netView.setVisibility(VISIBLE);
    }

    public void dismissNetNotification() {
        netView.setVisibility(GONE);
    }
}

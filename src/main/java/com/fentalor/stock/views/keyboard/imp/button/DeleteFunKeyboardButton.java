/*
 * Delete key for the keyboard that deletes once on press and keeps deleting while held. A touch
 * listener drives it, not a click listener: ACTION_DOWN posts a message to a main-looper Handler,
 * which calls the stored listener and schedules the next message, and ACTION_UP or ACTION_CANCEL
 * removes pending messages to end the chain. The setters override the parent's so that chained
 * calls keep this subclass type.
 */
package com.fentalor.stock.views.keyboard.imp.button;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

public class DeleteFunKeyboardButton extends FunKeyboardButton {

    /**
     * The handler calls this for each delete. The parent gets null, so a plain click never fires
     * it. If it is null, the handler neither deletes nor schedules repeats.
     */
    private View.OnClickListener mOnClickListener;
    /**
     * Message ids for the first delete and for each repeat after it.
     */
    private static final int WHAT_PENDING_DELETE_EVENT = 1;
    private static final int WHAT_PENDING_NEXT_DELETE_EVENT = 2;
    private static final long ACTION_INTERVAL_DELAY = 100;
    private static final long ACTION_NEXT_DELAY = 1000;
    // Repeats the delete click while pressed: first repeat after ACTION_NEXT_DELAY,
    // then every ACTION_INTERVAL_DELAY.
    private Handler mEventHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case WHAT_PENDING_DELETE_EVENT:
                    if (mOnClickListener != null) {
                        mOnClickListener.onClick(DeleteFunKeyboardButton.this);
                        mEventHandler.sendEmptyMessageDelayed(WHAT_PENDING_NEXT_DELETE_EVENT,
                                ACTION_NEXT_DELAY);
                    }
                    break;
                case WHAT_PENDING_NEXT_DELETE_EVENT:
                    if (mOnClickListener != null) {
                        mOnClickListener.onClick(DeleteFunKeyboardButton.this);
                        mEventHandler.sendEmptyMessageDelayed(WHAT_PENDING_NEXT_DELETE_EVENT,
                                ACTION_INTERVAL_DELAY);
                    }
                    break;
                default:
                    // Any other message goes through the Handler's normal dispatch.
                    super.dispatchMessage(msg);
                    break;
            }
        }
    };

    public DeleteFunKeyboardButton(Context context, View.OnClickListener onClickListener) {
        super(context, 101, null);
        mOnClickListener = onClickListener;

        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_DOWN:
                        // Both kinds of message are cleared first so a new press never overlaps a
                        // leftover chain. The first delete then runs at once. Held for 1250 ms,
                        // this gives deletes at 0, 1000, 1100 and 1200 ms.
                        mEventHandler.removeMessages(WHAT_PENDING_DELETE_EVENT);
                        mEventHandler.removeMessages(WHAT_PENDING_NEXT_DELETE_EVENT);
                        mEventHandler.sendEmptyMessage(WHAT_PENDING_DELETE_EVENT);
                        v.setPressed(true);
                        // Returning true consumes DOWN, so this view keeps receiving the later UP
                        // and CANCEL events.
                        return true;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        // Cancel is handled like up, so the repeat stops even when the gesture is
                        // taken away from the view.
                        mEventHandler.removeMessages(WHAT_PENDING_DELETE_EVENT);
                        mEventHandler.removeMessages(WHAT_PENDING_NEXT_DELETE_EVENT);
                        v.setPressed(false);
                        return true;
                }
                return false;
            }
        });
    }

    /**
     * These covariant overrides keep chained setters typed as the delete key.
     */
    @Override
    public DeleteFunKeyboardButton setBackgroundRes(Drawable drawable) {
        return (DeleteFunKeyboardButton) super.setBackgroundRes(drawable);
    }

    @Override
    public DeleteFunKeyboardButton setIcon(Drawable dr) {
        return (DeleteFunKeyboardButton) super.setIcon(dr);
    }

    @Override
    public DeleteFunKeyboardButton setLabel(CharSequence text) {
        return (DeleteFunKeyboardButton) super.setLabel(text);
    }

    @Override
    public DeleteFunKeyboardButton setLabel(CharSequence text, int textSize, int textColor,
                                            ColorStateList colorStateList) {
        return (DeleteFunKeyboardButton) super.setLabel(text, textSize, textColor,
                colorStateList);
    }
}

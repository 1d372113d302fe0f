/*
 * Done key for the keyboard with its own background, whose code follows the keyboard's state. It
 * starts with code 204 and the parent's click handling. updateState then switches the code between
 * 203 and 204 according to isDoneEnabled, and relabels the key the same way in both cases.
 */
package com.fentalor.stock.views.keyboard.imp.button;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.fentalor.stock.R;
import com.fentalor.stock.views.keyboard.KeyboardState;

import theme.ThemeManager;

public class DoneFunKeyboardButton extends FunKeyboardButton {
    public DoneFunKeyboardButton(Context context, View.OnClickListener onClickListener) {
        super(context, 204, onClickListener);
        setBackgroundRes(getResources().getDrawable(R.drawable
                .selector_keyboard_num_fun_done_btn_bg));
    }

    /**
     * The constructor sets no label, so the key shows text only after this runs. Only the code
     * differs between the branches. The text, the 20 sp size and the themed colour list are the
     * same in both.
     */
    public void updateState(KeyboardState keyboardState) {
        if (keyboardState.isDoneEnabled()) {
            setCode(203);
            setLabel(getContext().getString(R.string.common_ok), 20, Color.WHITE,
                    ThemeManager.getThemeColor(getContext(), R.color
                            .selector_done_text_color));
        } else {
            setCode(204);
            setLabel(getContext().getString(R.string.common_ok), 20, Color.WHITE,
                    ThemeManager.getThemeColor(getContext(), R.color
                            .selector_done_text_color));
        }
    }

    @Override
    public DoneFunKeyboardButton setBackgroundRes(Drawable drawable) {
        return (DoneFunKeyboardButton) super.setBackgroundRes(drawable);
    }

}

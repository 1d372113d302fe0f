/*
 * Formats the digits typed into the inherited edit text into space-separated groups as the user
 * types, and hands back the digits without spaces. setContentType picks the group sizes and, for
 * types 1 and 2, the keyboard. Until it is called with a known type the group list is empty and
 * the text is left as typed. The text watcher strips spaces, regroups, and writes back only when
 * the result differs.
 */
package com.fentalor.stock.views;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * An input for numbers read in groups, shown with spaces between the groups: type 1 a phone
 * number (3-4-4), 2 a card number (4-4-4-4...), 3 an identity number (6-8-4).
 */
public class NumberFormatView extends AuthInputView {
    private final TextView titleView;
    /**
     * Group sizes in order; the last size repeats for any digits past the listed groups.
     */
    private int[] groups = {};
    /**
     * Set while the watcher writes back, since replacing the text calls afterTextChanged again.
     */
    private boolean formatting;

    public NumberFormatView(Context context) {
        this(context, null);
    }

    public NumberFormatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        titleView = new TextView(context);
        addView(titleView, 0, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (formatting || groups.length == 0) {
                    return;
                }
                formatting = true;
                // With groups {3, 4, 4}, "13812345678" becomes "138 1234 5678".
                String formatted = format(s.toString().replace(" ", ""));
                if (!formatted.equals(s.toString())) {
                    s.replace(0, s.length(), formatted);
                }
                formatting = false;
            }
        });
    }

    private String format(String raw) {
        StringBuilder sb = new StringBuilder();
        int index = 0;
        int group = 0;
        while (index < raw.length()) {
            // Clamps the index to the last group: with {4}, "1234567890" is cut into 4, 4 and the
            // remaining 2 digits, giving "1234 5678 90".
            int size = groups[Math.min(group, groups.length - 1)];
            int end = Math.min(raw.length(), index + size);
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(raw, index, end);
            index = end;
            group++;
        }
        return sb.toString();
    }

    public void setContentType(int type) {
        switch (type) {
            case 1:
                groups = new int[]{3, 4, 4};
                getEditText().setInputType(InputType.TYPE_CLASS_PHONE);
                break;
            case 2:
                groups = new int[]{4};
                getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            case 3:
                // Type 3 keeps the edit text's current input type.
                groups = new int[]{6, 8, 4};
                break;
            default:
                groups = new int[]{};
                break;
        }
    }

    public void setTitleVisibility(int visibility) {
        titleView.setVisibility(visibility);
    }

    /** The number without the group spaces. */
    @Override
    public String getInputString() {
        return super.getInputString().replace(" ", "");
    }
}

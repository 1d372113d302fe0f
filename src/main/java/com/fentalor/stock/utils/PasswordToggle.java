/*
 * Flips a password field between input types 129 and 145, swaps the eye icon to match, and puts
 * the cursor back where it was.
 */
package com.fentalor.stock.utils;

import android.widget.EditText;
import android.widget.ImageView;

import com.fentalor.stock.R;

public abstract class PasswordToggle {

    public static void togglePasswordVisibility(EditText newPwd, ImageView checkIv) {

        int selection = newPwd.getSelectionStart();

        // Any input type other than 129 or 145 matches neither case, so the field and the icon
        // stay unchanged.
        switch (newPwd.getInputType()) {
            case 129:
                checkIv.setImageResource(R.drawable.pwd_see);
                newPwd.setInputType(145);
                break;
            case 145:
                checkIv.setImageResource(R.drawable.pwd_hide);
                newPwd.setInputType(129);
                break;
        }
        newPwd.setSelection(selection);
    }
}

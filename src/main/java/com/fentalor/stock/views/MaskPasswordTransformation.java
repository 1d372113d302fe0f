/*
 * Masks input by wrapping the source in a view whose every character is the first character of
 * text, while the length follows the source.
 */
package com.fentalor.stock.views;

import android.text.method.PasswordTransformationMethod;
import android.view.View;

public class MaskPasswordTransformation extends PasswordTransformationMethod {
    private String text;

    public MaskPasswordTransformation(String text) {
        super();
        this.text = text;
    }

    @Override
    public CharSequence getTransformation(CharSequence source, View view) {
        return new MaskedCharSequence(source);
    }

    /**
     * 使输入的每一位都只显示text的第一个字符
     */
    private class MaskedCharSequence implements CharSequence {
        private CharSequence source;

        public MaskedCharSequence(CharSequence source) {
            super();
            this.source = source; // Store char sequence
        }

        /**
         * 每一位都返回text的第一位
         */
        public char charAt(int index) {
            // Reads the outer instance's text on each call, so text must be non-null and non-empty
            // or this throws.
            return text.charAt(0);
        }

        public int length() {
            return source.length(); // Return default
        }

        /**
         * Returns the source's own characters, not mask characters.
         */
        public CharSequence subSequence(int start, int end) {
            return source.subSequence(start, end); // Return default
        }
    }
}

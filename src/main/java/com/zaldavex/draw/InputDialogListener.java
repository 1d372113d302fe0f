/*
 * Receives the result of a text input dialog: the entered text, or a cancel.
 */
package com.zaldavex.draw;

public interface InputDialogListener {
    void confirm(String input);

    void cancel();
}

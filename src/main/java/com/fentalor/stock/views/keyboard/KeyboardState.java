package com.fentalor.stock.views.keyboard;

/** The state of the number keyboard that its keys show: whether "done" may be pressed. */
public class KeyboardState {
    private boolean doneEnabled;

    public KeyboardState(boolean doneEnabled) {
        this.doneEnabled = doneEnabled;
    }

    public boolean isDoneEnabled() {
        return doneEnabled;
    }

    public void setDoneEnabled(boolean doneEnabled) {
        this.doneEnabled = doneEnabled;
    }
}

/*
 * Immutable event holding one int mode that is set at construction and read through getMode.
 */
package app.ui.event;

public final class OptListNameCodeModeEvent {

    private final int mode;

    public OptListNameCodeModeEvent(int mode) {
        this.mode = mode;
    }


    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof OptListNameCodeModeEvent)) return false;

        // Two events are equal exactly when their modes match, and hashCode returns that same
        // mode.
        return mode == ((OptListNameCodeModeEvent) obj).mode;
    }

    @Override
    public int hashCode() {
        return mode;
    }

    /** Returns the value of the property [mode]. */
    
    public final int getMode() {
        return mode;
    }

    @Override
    public String toString() {
        return "OptListNameCodeModeEvent(mode=" + mode + ')';
    }
}

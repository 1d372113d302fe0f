/*
 * Immutable event carrying one int mode, where equality compares only the mode, so two events with
 * the same mode are interchangeable.
 */
package app.ui.event;

/**
 * 自选mode编辑列表变化
 */
public final class OptListModeChangeEvent {

    private final int mode;

    public OptListModeChangeEvent(int mode) {
        this.mode = mode;
    }


    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof OptListModeChangeEvent)) return false;

        return mode == ((OptListModeChangeEvent) obj).mode;
    }

    @Override
    public int hashCode() {
        // Returning the mode itself keeps the hash consistent with equals.
        return mode;
    }

    /** Returns the value of the property [mode]. */
    
    public final int getMode() {
        return mode;
    }

    @Override
    public String toString() {
        return "OptListModeChangeEvent(mode=" + mode + ')';
    }
}

/*
 * Immutable event carrying one hide flag, readable through isHide.
 */
package app.ui.event;

public final class ShowStatusChange {

    private final boolean hide;

    public ShowStatusChange(boolean hide) {
        this.hide = hide;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof ShowStatusChange)) return false;

        // Equality depends only on the flag, so any two events with the same flag value are equal.
        return hide == ((ShowStatusChange) obj).hide;
    }

    @Override
    public int hashCode() {
        // Maps true to 1 and false to 0, matching equals.
        return hide ? 1 : 0;
    }

    /** Returns the value of the property [hide]. */
    
    public final boolean isHide() {
        return hide;
    }

    @Override
    public String toString() {
        return "ShowStatusChange(hide=" + hide + ')';
    }
}

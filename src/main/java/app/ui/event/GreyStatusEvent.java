/*
 * Immutable event carrying one boolean flag, which equals, hashCode and toString all derive from.
 */
package app.ui.event;

/**
 * grey状态变化通知
 */
public final class GreyStatusEvent {

    private final boolean hasGrey;

    public GreyStatusEvent(boolean hasGrey){
        this.hasGrey= hasGrey;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof GreyStatusEvent)) return false;

        return hasGrey == ((GreyStatusEvent) obj).hasGrey;
    }

    @Override
    public int hashCode() {
        // Maps true to 1 and false to 0, so equal events hash alike.
        return hasGrey ? 1 : 0;
    }

    @Override
    public String toString() {
        return "GreyStatusEvent(hasGrey=" + hasGrey + ')';
    }
}

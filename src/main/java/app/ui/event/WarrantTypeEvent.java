/*
 * Immutable event carrying one int type, where equality compares only the type and hashCode
 * returns it directly.
 */
package app.ui.event;

/**
 * 权证种类
 */
public final class WarrantTypeEvent {

    private final int type;

    public WarrantTypeEvent(int type) {
        this.type = type;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof WarrantTypeEvent)) return false;

        // Events with the same type compare equal, so they act as the same key in hashed
        // collections.
        return type == ((WarrantTypeEvent) obj).type;
    }

    @Override
    public int hashCode() {
        return type;
    }

    /** Returns the value of the property [type]. */
    
    public final int getType() {
        return type;
    }

    @Override
    public String toString() {
        return "WarrantTypeEvent(type=" + type + ')';
    }
}

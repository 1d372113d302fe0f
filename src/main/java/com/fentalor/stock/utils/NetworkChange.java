/*
 * Immutable value pairing a network availability flag with an integer network type. Equality and
 * hashing use both fields, so two instances holding the same pair compare equal and hash alike.
 */
package com.fentalor.stock.utils;

public final class NetworkChange {
    private final boolean isAvailable;
    private final int networkType;

    public NetworkChange(boolean isAvailable, int networkType) {
        this.isAvailable = isAvailable;
        this.networkType = networkType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof NetworkChange)) return false;
        NetworkChange that = (NetworkChange) o;
        if (isAvailable != that.isAvailable) return false;
        return networkType == that.networkType;
    }

    @Override
    public int hashCode() {
        // Example: available with type 1 hashes to 31 * 1 + 1 = 32, while unavailable with type 1
        // hashes to 1.
        int result = isAvailable ? 1 : 0;
        result = 31 * result + networkType;
        return result;
    }

    @Override
    public String toString() {
        return "NetworkChange(isAvailable=" + isAvailable + ", networkType=" + networkType + ")";
    }
}

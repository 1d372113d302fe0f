package math;

/** Small integer helpers for list sizes. */
public final class MathUtils {
    private MathUtils() {
    }

    /** How many rows to show: the wanted count, but never more than there are. */
    public static int minCount(int count, int size) {
        return Math.max(0, Math.min(count, size));
    }

    /** The value held within 0..limit. */
    public static int clamp(int limit, int value) {
        return minCount(limit, value);
    }
}

package sort;

/**
 * Column sort of the warrant list: the title's column index maps to the warrant list's sort type
 * and back. Columns: price, % change, turnover, volume, premium, leverage, outstanding ratio,
 * expiry date, net inflow. Sort type 3 (by code) belongs to no column.
 */
public final class StateMapper {
    private static final int[] WARRANT_TYPES = {1, 2, 4, 5, 6, 7, 8, 9, 21};

    private StateMapper() {
    }

    /** The column of a warrant sort type, -1 when no column sorts by it. */
    public static int fromWarrantType(int warrantType) {
        for (int i = 0; i < WARRANT_TYPES.length; i++) {
            if (WARRANT_TYPES[i] == warrantType) return i;
        }
        return -1;
    }

    /** The warrant sort type of a column; an unknown column sorts by code (3). */
    public static int toWarrantType(int column) {
        return column >= 0 && column < WARRANT_TYPES.length ? WARRANT_TYPES[column] : 3;
    }
}

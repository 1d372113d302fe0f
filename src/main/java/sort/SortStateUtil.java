package sort;

/**
 * Column sort of the rank lists with a sortable title row: the title's column index (its state)
 * maps to the rank stream's sort type and back. Columns: price, % change, margin ratio, change,
 * volume, turnover, turnover rate.
 */
public final class SortStateUtil {
    private static final int[] SORT_TYPES = {2, 1, 65, 4, 5, 12, 15};

    private SortStateUtil() {
    }

    /** The sort type of a column; an unknown column sorts by % change. */
    public static int stateToSortType(int state) {
        return state >= 0 && state < SORT_TYPES.length ? SORT_TYPES[state] : 1;
    }

    /** The column of a sort type, -1 when no column sorts by it. */
    public static int sortTypeToState(int sortType) {
        for (int i = 0; i < SORT_TYPES.length; i++) {
            if (SORT_TYPES[i] == sortType) {
                return i;
            }
        }
        return -1;
    }

    public static int getRankType(int index) {
        return stateToSortType(index);
    }

    public static int getIndex(int rankType) {
        return sortTypeToState(rankType);
    }

    /** For title rows whose column 0 is the name: column index from 1 on. */
    public static int toSortType(int index) {
        return stateToSortType(index - 1);
    }
}

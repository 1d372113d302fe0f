package dealstatics;

import java.util.List;

/**
 * A change of the direction filter told to the price section: the directions kept, the sorted
 * column it concerns and whether a filter is on (1 none, 2 filtered).
 */
public class LoadingDialog {
    private final List<Integer> directions;
    private final int stateCode;
    private final int flag;

    public LoadingDialog(List<Integer> directions, int stateCode, int flag) {
        this.directions = directions;
        this.stateCode = stateCode;
        this.flag = flag;
    }

    public List<Integer> getDirections() {
        return directions;
    }

    public int getStateCode() {
        return stateCode;
    }

    /** No text: the sort is cleared silently. */
    public String getMessage() {
        return null;
    }

    public int getFlag() {
        return flag;
    }
}

/*
 * Holds a start and end value; the one-argument constructor sets end to -1.
 */
package app.ui.event;

public class IntRange {
    private  int start;
    private  int end;

    public IntRange(int start) {
        this(start, -1);
    }

    public int getEnd() {
        return end;
    }

    public IntRange(int start, int end) {
        this.start = start;
        this.end = end;
    }
}

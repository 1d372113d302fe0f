/* Stand-in for androidx.databinding's ObservableInt (databinding-runtime is not served): an int holder. */
package androidx.databinding;

public class ObservableInt {
    private int value;

    public ObservableInt() {
    }

    public int get() {
        return value;
    }

    public void set(int value) {
        this.value = value;
    }
}

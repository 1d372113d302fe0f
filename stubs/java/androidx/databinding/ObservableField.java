/* Stand-in for androidx.databinding's ObservableField (databinding-runtime is not served): a value holder. */
package androidx.databinding;

public class ObservableField<T> {
    private T value;

    public ObservableField() {
    }

    public T get() {
        return value;
    }

    public void set(T value) {
        this.value = value;
    }
}

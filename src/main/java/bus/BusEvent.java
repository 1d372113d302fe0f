package bus;

/** An event posted on the app's bus, carrying data (e.g. an asset change message). */
public class BusEvent {
    private final Object data;

    public BusEvent(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }
}

package bus;

/**
 * An asset change posted on the app's bus, carrying its data (the change message); the lists
 * that reload on an {@link app.ui.event.AssetChangeEvent} take it as one.
 */
public class BusEvent extends app.ui.event.AssetChangeEvent {
    private final Object data;

    public BusEvent(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }
}

package quote.actions;

/**
 * A quote snapshot and where it came from: "request" for an answered request, "push" for a pushed
 * update.
 */
public class QuoteSourceData {
    private final String source;
    private final Object data;

    public QuoteSourceData(String source, Object data) {
        this.source = source;
        this.data = data;
    }

    public String getSource() {
        return source;
    }

    public Object getData() {
        return data;
    }
}

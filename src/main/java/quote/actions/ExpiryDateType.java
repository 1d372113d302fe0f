package quote.actions;

/**
 * A group header in a list of typed rows: just its title.
 */
public class ExpiryDateType {
    public final String title;

    public ExpiryDateType(String title) {
        this.title = title;
    }
}

package zenrotro;

/** One coloured text of an indicator chart's title row. */
public class TopTextItem {
    public final String text;
    public final int color;

    public TopTextItem(String text, int color) {
        this.text = text;
        this.color = color;
    }
}

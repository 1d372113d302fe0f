package pankou;

/**
 * One cell of the pankou grid: a field key, its label, its formatted value and the value's colour
 * (0 = the default text colour), plus an optional direction arrow shown after the value.
 */
public class PankouData {
    private final int key;
    private String name;
    private String value = "--";
    private int valueColor;
    private String arrow;
    private int visibility = android.view.View.VISIBLE;

    public PankouData(int key) {
        this.key = key;
    }

    public int getKey() { return key; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public String getValue() { return value; }

    public void setValue(String value) { this.value = value; }

    public int getValueColor() { return valueColor; }

    public void setValueColor(int valueColor) { this.valueColor = valueColor; }

    /** Same as setValueColor; the crypto pankou uses this name. */
    public void setColor(int color) { this.valueColor = color; }

    public String getArrow() { return arrow; }

    public void setArrow(String arrow) { this.arrow = arrow; }

    /** View.VISIBLE or View.GONE: whether the grid shows this cell. */
    public int getVisibility() { return visibility; }

    public void setVisibility(int visibility) { this.visibility = visibility; }
}

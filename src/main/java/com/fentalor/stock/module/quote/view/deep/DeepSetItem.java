package com.fentalor.stock.module.quote.view.deep;

/**
 * One switch of the depth settings pop-up: its type (0 price highlight, 1 order sizes, 2 merge,
 * 3 depth chart), its label and whether it is on. The pop-up toggles it as "selected"; the depth
 * view reads the same flag as "checked".
 */
public class DeepSetItem {
    private final int type;
    private final String text;
    private boolean checked;

    public DeepSetItem(int type, String text, boolean checked) {
        this.type = type;
        this.text = text;
        this.checked = checked;
    }

    public int getType() { return type; }

    public String getText() { return text; }

    public boolean getChecked() { return checked; }

    public void setChecked(boolean checked) { this.checked = checked; }

    public boolean isSelected() { return checked; }

    public void setSelected(boolean selected) { this.checked = selected; }
}

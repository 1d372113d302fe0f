package me;

import java.util.ArrayList;
import java.util.List;

/**
 * A group header of the stock picker's condition list: its key and title, the names of the
 * conditions chosen in it (one entry per choice, for the count badge) and whether it is folded.
 */
public class LoadingDialog {
    private final String key;
    private final String title;
    private final List<String> values = new ArrayList<>();
    private boolean open;

    public LoadingDialog(String key, String title) {
        this.key = key;
        this.title = title;
    }

    public String key() {
        return key;
    }

    public String title() {
        return title;
    }

    public List<String> values() {
        return values;
    }

    /** True when the group is folded: its conditions are hidden from the list. */
    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }
}

package me;

/** A chosen stock-picker condition in the summary panel: its group key, name, title and text. */
public class ContactItem {
    private final String key;
    private final String name;
    private final String title;
    private final String summary;

    public ContactItem(String key, String name, String title, String summary) {
        this.key = key;
        this.name = name;
        this.title = title;
        this.summary = summary;
    }

    public String key() {
        return key;
    }

    public String name() {
        return name;
    }

    public String title() {
        return title;
    }

    public String summary() {
        return summary;
    }
}

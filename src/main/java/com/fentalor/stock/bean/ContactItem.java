/*
 * Holds an integer code, a name and a title, set only in the constructor and read through getters,
 * with no setters.
 */
package com.fentalor.stock.bean;

public class ContactItem {
    private int code;
    private String name;
    private String title;

    public ContactItem(int code, String name, String title) {
        this.code = code;
        this.name = name;
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public int getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}

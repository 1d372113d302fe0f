package com.fentalor.stock.bean;

/** A row of a contact list: its kind (code), label (name) and value (title). */
public class ItemInfo extends ContactItem {
    public ItemInfo(int code, String name, String title) {
        super(code, name, title);
    }
}

package com.fentalor.stock.bean;

/** An entry of a user-sortable icon grid, identified by its item id. */
public interface ISortIconLabel {
    String getItemId();
}

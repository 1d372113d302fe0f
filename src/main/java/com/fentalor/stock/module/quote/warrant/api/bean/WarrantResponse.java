package com.fentalor.stock.module.quote.warrant.api.bean;

import java.util.ArrayList;
import java.util.List;

/** A page of the warrant list and the number of rows the whole list has. */
public class WarrantResponse {
    public int total;
    public List<WarrantStock> warrants = new ArrayList<>();
}

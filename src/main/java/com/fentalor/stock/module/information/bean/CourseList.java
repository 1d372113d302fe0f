package com.fentalor.stock.module.information.bean;

import java.util.List;

/** The courses of a category. */
public class CourseList {

    private List<CourseItem> list;

    public List<CourseItem> getList() {
        return list;
    }
}

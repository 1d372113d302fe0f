package com.fentalor.stock.module.information.bean;

import java.util.List;

/** The course categories, one tab each; each holds its sub-categories. */
public class CourseCategory {

    private List<Category> list;

    public List<Category> getList() {
        return list;
    }
}

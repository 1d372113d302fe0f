/*
 * A node of the course category tree whose sub-categories are also Category objects, so the whole
 * tree can be passed through a Parcel. Reading it back rebuilds the nested lists recursively.
 */
package com.fentalor.stock.module.information.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/** A course category (level 1) or sub-category (level 2). */
public class Category implements Parcelable {

    private String categoryId;
    private String parentId;
    private int level;
    private String categoryName;
    private int sort;
    private String icon;
    private String description;
    private List<Category> list;
    private String createTime;
    private String updateTime;
    private String createBy;
    private String updateBy;

    public Category(String categoryId, String parentId, int level, String categoryName, int sort, String icon,
                    String description, List<Category> list, String createTime, String updateTime,
                    String createBy, String updateBy) {
        this.categoryId = categoryId;
        this.parentId = parentId;
        this.level = level;
        this.categoryName = categoryName;
        this.sort = sort;
        this.icon = icon;
        this.description = description;
        this.list = list;
        this.createTime = createTime;
        this.updateTime = updateTime;
        this.createBy = createBy;
        this.updateBy = updateBy;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Changing the order on one
     * side but not the other shifts every later field.
     */
    protected Category(Parcel in) {
        categoryId = in.readString();
        parentId = in.readString();
        level = in.readInt();
        categoryName = in.readString();
        sort = in.readInt();
        icon = in.readString();
        description = in.readString();
        // Rebuilds the sub-categories through CREATOR, one level per nested call. writeToParcel
        // never writes a null list, so an unparceled Category has an empty list where the original
        // had null.
        list = in.createTypedArrayList(CREATOR);
        createTime = in.readString();
        updateTime = in.readString();
        createBy = in.readString();
        updateBy = in.readString();
    }

    /**
     * Used by Parcel to build a Category from the stream, and arrays of them.
     */
    public static final Creator<Category> CREATOR = new Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel in) {
            return new Category(in);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };

    public String getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    /** The sub-categories. */
    public List<Category> getList() {
        return list;
    }

    @Override
    public int describeContents() {
        // The object holds no file descriptors, so there are no special contents to flag.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(categoryId);
        dest.writeString(parentId);
        dest.writeInt(level);
        dest.writeString(categoryName);
        dest.writeInt(sort);
        dest.writeString(icon);
        dest.writeString(description);
        // A null list is written as an empty list, so the reader always finds a count and never a
        // null marker.
        dest.writeTypedList(list == null ? new ArrayList<>() : list);
        dest.writeString(createTime);
        dest.writeString(updateTime);
        dest.writeString(createBy);
        dest.writeString(updateBy);
    }
}

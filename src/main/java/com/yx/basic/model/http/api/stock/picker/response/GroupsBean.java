/*
 * A condition group that can cross Android component boundaries as a Parcelable. writeToParcel
 * writes key, name and items, and the Parcel constructor reads them back in that same order,
 * rebuilding each item with ItemsBean.CREATOR.
 */
package com.yx.basic.model.http.api.stock.picker.response;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of stock-picker conditions, e.g. key "range" (stock range) with its items.
 */
@Keep
public class GroupsBean implements Parcelable {
    private String key;
    private String name;
    /**
     * Starts as an empty list, so a new group can take items at once; setItems can still replace
     * it, even with null.
     */
    private List<ItemsBean> items = new ArrayList<>();

    public GroupsBean() {
    }

    /**
     * The reads must match writeToParcel field for field. A new field must be added to both, in
     * the same position.
     */
    protected GroupsBean(Parcel in) {
        key = in.readString();
        name = in.readString();
        items = in.createTypedArrayList(ItemsBean.CREATOR);
    }

    public static final Creator<GroupsBean> CREATOR = new Creator<GroupsBean>() {
        @Override
        public GroupsBean createFromParcel(Parcel in) {
            return new GroupsBean(in);
        }

        @Override
        public GroupsBean[] newArray(int size) {
            return new GroupsBean[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(name);
        dest.writeTypedList(items);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<ItemsBean> getItems() {
        return items;
    }

    public void setItems(List<ItemsBean> items) {
        this.items = items;
    }
}

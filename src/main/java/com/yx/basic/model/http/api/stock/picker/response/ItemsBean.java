/*
 * A single stock-picker condition that travels between Android components as a Parcelable.
 * writeToParcel writes key, name, queryType, unitType and the value lists, and the Parcel
 * constructor reads them back in that order. Each list is rebuilt through
 * QueryValueListBean.CREATOR, which in turn rebuilds its QueryValueItemBean entries.
 */
package com.yx.basic.model.http.api.stock.picker.response;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

/**
 * One stock-picker condition (or result column): its key, name, how it is chosen (queryType) and
 * its unit, and the values chosen.
 */
@Keep
public class ItemsBean implements Parcelable {
    /**
     * An unset unitType is 0, which equals neither UNIT_TYPE constant. An unset queryType is also
     * 0, which is the same value as QUERY_TYPE_EXACT.
     */
    public static final int QUERY_TYPE_EXACT = 0;
    public static final int UNIT_TYPE_RANGE = 1;
    public static final int UNIT_TYPE_MULTI = 2;

    private String key;
    private String name;
    private int queryType;
    private int unitType;
    /**
     * Starts as an empty list, but the Parcel constructor and setQueryValueList both replace it.
     */
    private List<QueryValueListBean> queryValueList = new ArrayList<>();

    public ItemsBean() {
    }

    /**
     * Leaves queryType and unitType at 0 and the value list empty.
     */
    public ItemsBean(String key, String name) {
        this.key = key;
        this.name = name;
    }

    protected ItemsBean(Parcel in) {
        key = in.readString();
        name = in.readString();
        queryType = in.readInt();
        unitType = in.readInt();
        queryValueList = in.createTypedArrayList(QueryValueListBean.CREATOR);
    }

    public static final Creator<ItemsBean> CREATOR = new Creator<ItemsBean>() {
        @Override
        public ItemsBean createFromParcel(Parcel in) {
            return new ItemsBean(in);
        }

        @Override
        public ItemsBean[] newArray(int size) {
            return new ItemsBean[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(name);
        // Two ints are written in a row here; swapping them here or in the reader would silently
        // exchange queryType and unitType.
        dest.writeInt(queryType);
        dest.writeInt(unitType);
        dest.writeTypedList(queryValueList);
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

    public int getQueryType() {
        return queryType;
    }

    public void setQueryType(int queryType) {
        this.queryType = queryType;
    }

    public int getUnitType() {
        return unitType;
    }

    public void setUnitType(int unitType) {
        this.unitType = unitType;
    }

    public List<QueryValueListBean> getQueryValueList() {
        return queryValueList;
    }

    public void setQueryValueList(List<QueryValueListBean> queryValueList) {
        this.queryValueList = queryValueList;
    }
}

/*
 * A single condition value that crosses Android components as a Parcelable, holding either a named
 * choice or a min and max range, plus a selection flag. The Parcel constructor reads the fields in
 * exactly the order writeToParcel writes them.
 */
package com.yx.basic.model.http.api.stock.picker.response;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

/**
 * A value of a condition: a named choice (key, name, value) or a custom range (min, max).
 */
@Keep
public class QueryValueItemBean implements Parcelable {
    private String key;
    private String name;
    private String value;
    /**
     * These are boxed so either bound can be null, which a primitive double could not hold.
     */
    private Double min;
    private Double max;
    private boolean isSelected;

    public QueryValueItemBean() {
    }

    protected QueryValueItemBean(Parcel in) {
        key = in.readString();
        name = in.readString();
        value = in.readString();
        // readValue with the class loader pairs with writeValue below, which tags each value with
        // its type, so a null bound comes back as null after the round trip.
        min = (Double) in.readValue(Double.class.getClassLoader());
        max = (Double) in.readValue(Double.class.getClassLoader());
        isSelected = in.readByte() != 0;
    }

    public static final Creator<QueryValueItemBean> CREATOR = new Creator<QueryValueItemBean>() {
        @Override
        public QueryValueItemBean createFromParcel(Parcel in) {
            return new QueryValueItemBean(in);
        }

        @Override
        public QueryValueItemBean[] newArray(int size) {
            return new QueryValueItemBean[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(name);
        dest.writeString(value);
        dest.writeValue(min);
        dest.writeValue(max);
        // The flag is written as a byte, 1 for true and 0 for false, and the reader treats any
        // non-zero byte as true.
        dest.writeByte((byte) (isSelected ? 1 : 0));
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

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Double getMin() {
        return min;
    }

    public void setMin(Double min) {
        this.min = min;
    }

    public Double getMax() {
        return max;
    }

    public void setMax(Double max) {
        this.max = max;
    }

    public boolean isSelected() {
        return isSelected;
    }

    /**
     * The selection travels through parceling, so a restored item keeps its checked state.
     */
    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}

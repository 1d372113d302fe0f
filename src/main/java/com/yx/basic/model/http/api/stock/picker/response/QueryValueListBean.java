/*
 * Wraps one list of condition values so it can cross Android components as a Parcelable.
 * writeToParcel writes the list as a typed list, and the Parcel constructor rebuilds it with
 * QueryValueItemBean.CREATOR.
 */
package com.yx.basic.model.http.api.stock.picker.response;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

/**
 * One list of values of a condition (a multi-stage condition has one list per stage).
 */
@Keep
public class QueryValueListBean implements Parcelable {
    /**
     * Starts empty; the Parcel constructor and setList replace the whole list rather than adding
     * to it.
     */
    private List<QueryValueItemBean> list = new ArrayList<>();

    public QueryValueListBean() {
    }

    protected QueryValueListBean(Parcel in) {
        list = in.createTypedArrayList(QueryValueItemBean.CREATOR);
    }

    public static final Creator<QueryValueListBean> CREATOR = new Creator<QueryValueListBean>() {
        @Override
        public QueryValueListBean createFromParcel(Parcel in) {
            return new QueryValueListBean(in);
        }

        @Override
        public QueryValueListBean[] newArray(int size) {
            return new QueryValueListBean[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(list);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public List<QueryValueItemBean> getList() {
        return list;
    }

    /**
     * Stores the given list itself, so later changes the caller makes to it show through here.
     */
    public void setList(List<QueryValueItemBean> list) {
        this.list = list;
    }
}

/*
 * Carries one industry between screens as a Parcelable. The Parcel constructor reads code, name,
 * pinyin and num in exactly the order writeToParcel writes them, so changing one side without the
 * other would read fields into the wrong members. getPinyinFirst derives the index letter used to
 * group industries.
 */
package com.fentalor.stock.module.quote.monitor.api.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One industry of a market: its code (market prefix first, e.g. "hk..."), name, pinyin and the
 * number of its stocks.
 */
public class Industry implements Parcelable {
    private String code;
    private String name;
    private String pinyin;
    /**
     * Has no setter; in the shown code only the Parcel constructor sets it.
     */
    private int num;

    public Industry() {
    }

    protected Industry(Parcel in) {
        code = in.readString();
        name = in.readString();
        pinyin = in.readString();
        num = in.readInt();
    }

    public static final Creator<Industry> CREATOR = new Creator<Industry>() {
        @Override
        public Industry createFromParcel(Parcel in) {
            return new Industry(in);
        }

        @Override
        public Industry[] newArray(int size) {
            return new Industry[size];
        }
    };

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    /** The upper-case first letter of the pinyin name, "#" when there is none. */
    public String getPinyinFirst() {
        // Example: "yinhang" gives "Y"; Locale.ROOT keeps the upper-casing the same whatever the
        // device language, and null or "" gives "#".
        return pinyin == null || pinyin.isEmpty() ? "#" : pinyin.substring(0, 1).toUpperCase(java.util.Locale.ROOT);
    }

    public int getNum() {
        return num;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeString(name);
        dest.writeString(pinyin);
        dest.writeInt(num);
    }
}

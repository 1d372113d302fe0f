package com.fentalor.stock.module.trade.views;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** A list of price or order types to choose from (mData holds OrderTypeBean rows). */
public class OrderType {
    protected final Context context;
    protected final List<Object> mData = new ArrayList<>();

    public OrderType(Context context) {
        this.context = context;
    }

    /** One type: its code and the name shown. */
    public static class OrderTypeBean {
        protected final String code;
        protected final String name;

        public OrderTypeBean(String code, String name) {
            this.code = code;
            this.name = name;
        }

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        /** Whether the type takes a price the user enters. */
        public boolean isLimit() {
            return false;
        }
    }
}

/*
 * Holds one order's numeric parameters (count, price, side, quantity, amount, ratio, limit price,
 * status, order id and timestamp) so they can be passed between Android components as a
 * Parcelable. Callers fill it through the setters, writeToParcel flattens every field, and CREATOR
 * rebuilds an instance through the protected Parcel constructor.
 */
package com.fentalor.stock.module.trade.order;

import android.os.Parcel;
import android.os.Parcelable;

public class OrderParams implements Parcelable {
    private int count;
    private double price;
    private int side;
    private double quantity;
    private double amount;
    private double ratio;
    private double limitPrice;
    private int status;
    /**
     * price, orderId and timestamp have no setter in this class, so apart from their zero defaults
     * they only get values when read back from a Parcel.
     */
    private long orderId;
    private long timestamp;

    public OrderParams() {
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setRatio(double ratio) {
        this.ratio = ratio;
    }

    public void setLimitPrice(double limitPrice) {
        this.limitPrice = limitPrice;
    }

    public void setSide(int side) {
        this.side = side;
    }

    public void setQuantity(double quantity) {
        this.quantity = quantity;
    }


    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcels carry no field names, so this sequence of five doubles, two ints, two longs and
        // a final int must match the reads in the Parcel constructor exactly; reordering either
        // side makes every later field read the wrong bytes.
        dest.writeDouble(this.price);
        dest.writeDouble(this.quantity);
        dest.writeDouble(this.limitPrice);
        dest.writeDouble(this.amount);
        dest.writeDouble(this.ratio);
        dest.writeInt(this.side);
        dest.writeInt(this.count);
        dest.writeLong(this.orderId);
        dest.writeLong(this.timestamp);
        dest.writeInt(this.status);
    }

    protected OrderParams(Parcel in) {
        this.price = in.readDouble();
        this.quantity = in.readDouble();
        this.limitPrice = in.readDouble();
        this.amount = in.readDouble();
        this.ratio = in.readDouble();
        this.side = in.readInt();
        this.count = in.readInt();
        this.orderId = in.readLong();
        this.timestamp = in.readLong();
        this.status = in.readInt();
    }

    public static final Parcelable.Creator<OrderParams> CREATOR = new Parcelable.Creator<OrderParams>() {
        @Override
        public OrderParams createFromParcel(Parcel source) {
            return new OrderParams(source);
        }

        @Override
        public OrderParams[] newArray(int size) {
            return new OrderParams[size];
        }
    };
}

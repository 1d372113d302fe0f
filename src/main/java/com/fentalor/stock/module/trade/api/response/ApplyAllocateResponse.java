/*
 * Carries a fund transfer result between screens through Android's Parcel mechanism: writeToParcel
 * writes the seven Strings, and CREATOR rebuilds the object through the Parcel constructor, which
 * reads them back in the same order. There are no setters.
 */
package com.fentalor.stock.module.trade.api.response;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

/** The result of a fund transfer between two accounts, passed on to the result screen. */
@Keep
public class ApplyAllocateResponse implements Parcelable {
    private String amount;
    private String feeAmount;
    private String moneyType;
    private String inAccountNo;
    private String inAccountType;
    private String outAccountNo;
    private String outAccountType;

    /**
     * Leaves all seven fields null; nothing in this class sets them afterwards.
     */
    public ApplyAllocateResponse() {
    }

    /**
     * Reads in exactly the order writeToParcel writes; a field added to one method but not the
     * other, or moved in one, shifts every later value into the wrong field.
     */
    protected ApplyAllocateResponse(Parcel in) {
        amount = in.readString();
        feeAmount = in.readString();
        moneyType = in.readString();
        inAccountNo = in.readString();
        inAccountType = in.readString();
        outAccountNo = in.readString();
        outAccountType = in.readString();
    }

    /**
     * Android looks up this static CREATOR field to rebuild a Parcelable; createFromParcel hands
     * the parcel to the Parcel constructor.
     */
    public static final Creator<ApplyAllocateResponse> CREATOR = new Creator<ApplyAllocateResponse>() {
        @Override
        public ApplyAllocateResponse createFromParcel(Parcel in) {
            return new ApplyAllocateResponse(in);
        }

        @Override
        public ApplyAllocateResponse[] newArray(int size) {
            return new ApplyAllocateResponse[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(amount);
        dest.writeString(feeAmount);
        dest.writeString(moneyType);
        dest.writeString(inAccountNo);
        dest.writeString(inAccountType);
        dest.writeString(outAccountNo);
        dest.writeString(outAccountType);
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    public String getAmount() {
        return amount;
    }

    public String getFeeAmount() {
        return feeAmount;
    }

    public String getMoneyType() {
        return moneyType;
    }

    public String getInAccountNo() {
        return inAccountNo;
    }

    public String getInAccountType() {
        return inAccountType;
    }

    public String getOutAccountNo() {
        return outAccountNo;
    }

    public String getOutAccountType() {
        return outAccountType;
    }
}

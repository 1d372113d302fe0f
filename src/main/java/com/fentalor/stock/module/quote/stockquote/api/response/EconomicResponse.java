package com.fentalor.stock.module.quote.stockquote.api.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Brokers holding a stock (CCASS): the top buyers and sellers of a period and every broker's
 * holding ratio (in hundredths of a percent), with the data's date (yyyyMMdd).
 */
public class EconomicResponse {
    private String latestTime;
    private int brokerCount;
    private int totalHoldRatio;
    private ArrayList<Economic> bList;
    private ArrayList<Economic> sList;

    public String getLatestTime() { return latestTime; }

    public int getBrokerCount() { return brokerCount; }

    public int getTotalHoldRatio() { return totalHoldRatio; }

    public ArrayList<Economic> getbList() { return bList; }

    public ArrayList<Economic> getsList() { return sList; }

    /** Parcelable so a screen can hand the broker list to the broker detail screen. */
    public static class Economic implements Parcelable {
        private String brokerCode;
        private int holdRatio;
        private long holdVolume;

        public static final Creator<Economic> CREATOR = new Creator<Economic>() {
            @Override
            public Economic createFromParcel(Parcel in) {
                Economic economic = new Economic();
                economic.brokerCode = in.readString();
                economic.holdRatio = in.readInt();
                economic.holdVolume = in.readLong();
                return economic;
            }

            @Override
            public Economic[] newArray(int size) {
                return new Economic[size];
            }
        };

        @Override
        public int describeContents() { return 0; }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(brokerCode);
            dest.writeInt(holdRatio);
            dest.writeLong(holdVolume);
        }

        public String getBrokerCode() { return brokerCode; }

        public int getHoldRatio() { return holdRatio; }

        public long getHoldVolume() { return holdVolume; }
    }
}

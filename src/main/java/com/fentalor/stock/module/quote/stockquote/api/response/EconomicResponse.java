package com.fentalor.stock.module.quote.stockquote.api.response;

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

    public static class Economic {
        private String brokerCode;
        private int holdRatio;
        private long holdVolume;

        public String getBrokerCode() { return brokerCode; }

        public int getHoldRatio() { return holdRatio; }

        public long getHoldVolume() { return holdVolume; }
    }
}

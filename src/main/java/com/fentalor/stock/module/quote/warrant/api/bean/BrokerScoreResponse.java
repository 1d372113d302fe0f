package com.fentalor.stock.module.quote.warrant.api.bean;

import java.util.List;

/** The warrant issuers' scores of a market, best first: overall score out of 100 and its parts. */
public class BrokerScoreResponse {
    public List<BrokerScore> list;

    public static class BrokerScore {
        public String name;
        public double score;
        public double liquidityScore;
        public double spreadScore;
    }
}

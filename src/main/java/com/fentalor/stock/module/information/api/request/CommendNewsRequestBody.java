package com.fentalor.stock.module.information.api.request;

/** Paging of the recommended news: the first page (top) or the page after lastScore. */
public class CommendNewsRequestBody {

    private boolean top;
    private Double lastScore;

    public CommendNewsRequestBody(boolean top) {
        this.top = top;
    }

    public boolean isTop() {
        return top;
    }

    public void setTop(boolean top) {
        this.top = top;
    }

    public Double getLastScore() {
        return lastScore;
    }

    public void setLastScore(Double lastScore) {
        this.lastScore = lastScore;
    }
}

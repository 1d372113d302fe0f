package com.fentalor.stock.module.ai.bean;

/** The AI summary of a news article (parsed by Gson). */
public class InformationSummaryResponse {

    /** The summary text, which NewsAiSummaryDialog shows. */
    private String content;

    public String getContent() {
        return content;
    }
}

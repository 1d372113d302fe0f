package com.fentalor.stock.module.ai.bean;

/** The AI summary of a news article (parsed by Gson). */
public class InformationSummaryResponse {
}

/*
 * Holds one issue record in snake_case fields, each read through a getter of the same name.
 * Nothing in the class sets a field, so an unset number stays 0 and an unset text stays null.
 */
package com.fentalor.stock.module.quote.stockquote.api.bean;

/**
 * A warrant's or CBBC's issue record, as the profile service returns it.
 */
public class StockWarrant {
    /**
     * Field names keep their underscores, and the getter names follow them unchanged.
     */
    private String secu_code;
    private String secu_name;
    private String issuer;
    private int warrant_character;
    private int settlement_mode;
    private double recovery_price;
    private double issue_vol;
    private double ent_ratio;
    private int days_remain;
    private String listed_date;
    private double price_floor;
    private double price_ceiling;

    /**
     * Getters only; the record is read-only to its users.
     */
    public String getSecu_code() { return secu_code; }

    public String getSecu_name() { return secu_name; }

    public String getIssuer() { return issuer; }

    public int getWarrant_character() { return warrant_character; }

    public int getSettlement_mode() { return settlement_mode; }

    public double getRecovery_price() { return recovery_price; }

    public double getIssue_vol() { return issue_vol; }

    public double getEnt_ratio() { return ent_ratio; }

    public int getDays_remain() { return days_remain; }

    public String getListed_date() { return listed_date; }

    public double getPrice_floor() { return price_floor; }

    public double getPrice_ceiling() { return price_ceiling; }
}

/*
 * Wraps the server's list of recent trading-day strings and turns it, on demand, into DateInfo
 * values that carry the original string, an MM/dd form and a short English weekday name.
 * getDateInfo builds a new list from tradeDataList on every call, so it reflects whatever the
 * field holds at that moment. DateInfo is an immutable value, and its paired getters return the
 * same fields.
 */
package com.fentalor.stock.module.quote.api.response;

import androidx.annotation.Keep;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** Recent trading days, newest first, as yyyy-MM-dd dates. */
@Keep
public class TradeDayResponse {
    private List<String> tradeDataList;

    public List<String> getTradeDataList() {
        return tradeDataList;
    }

    /** The days with their display forms; days that are not yyyy-MM-dd dates are left out. */
    public List<DateInfo> getDateInfo() {
        List<DateInfo> out = new ArrayList<>();
        // With no list at all, an empty list comes back rather than null, so callers can iterate
        // over the result directly.
        if (tradeDataList == null) {
            return out;
        }
        SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        for (String day : tradeDataList) {
            try {
                Calendar c = Calendar.getInstance();
                // A null entry makes parse throw NullPointerException and an unparsable one throws
                // ParseException; both are caught below, so that day is skipped and the rest are
                // kept in order.
                c.setTime(parser.parse(day));
                out.add(new DateInfo(day, new SimpleDateFormat("MM/dd", Locale.ENGLISH).format(c.getTime()),
                        new SimpleDateFormat("EEE", Locale.ENGLISH).format(c.getTime())));
            } catch (ParseException | NullPointerException ignored) {
                // not a date
            }
        }
        return out;
    }

    /** A trading day: its date (yyyy-MM-dd), short display date and weekday. */
    public static class DateInfo {
        private final String date;
        private final String displayDate;
        private final String weekLabel;

        public DateInfo(String date, String displayDate, String weekLabel) {
            this.date = date;
            this.displayDate = displayDate;
            this.weekLabel = weekLabel;
        }

        public String getDate() {
            return date;
        }

        public String getTradeDate() {
            return date;
        }

        public String getDisplayDate() {
            return displayDate;
        }

        public String getShowDate() {
            return displayDate;
        }

        public String getWeekLabel() {
            return weekLabel;
        }

        public String getWeekday() {
            return weekLabel;
        }
    }
}

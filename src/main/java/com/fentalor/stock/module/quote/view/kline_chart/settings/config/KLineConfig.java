/*
 * Holds the chart channel and the selected main indicator as one JSON object, {"channel": ...,
 * "indicator": ...}, in the store's core-config entry instead of under its key. The base
 * constructor resets the defaults and then parses what load() returns, so a missing or unreadable
 * save leaves "default" and "ma". setSelectedIndicator marks a change, and apply() writes the
 * whole object back.
 */
package com.fentalor.stock.module.quote.view.kline_chart.settings.config;

import android.text.TextUtils;

import com.yx.basic.utils.log.YXLog;

import org.json.JSONException;
import org.json.JSONObject;

import kline.settings.SettingsStore;

/**
 * The K-line chart's channel (which indicator set the chart offers: "default" or
 * "zaldavex_channel") and its selected main indicator.
 */
public class KLineConfig extends ConfigBase {
    private String channel;
    private String selectedIndicator;

    public KLineConfig() {
        super("kline");
    }

    @Override
    protected void resetDefaults() {
        channel = "default";
        selectedIndicator = "ma";
    }

    @Override
    protected void parseData(String str) {
        if (TextUtils.isEmpty(str)) return;
        try {
            JSONObject object = new JSONObject(str);
            // optString falls back to the current value, so a save that names only the indicator
            // still leaves channel at "default".
            channel = object.optString("channel", channel);
            selectedIndicator = object.optString("indicator", selectedIndicator);
        } catch (JSONException e) {
            YXLog.v(tag, e.toString());
        }
    }

    @Override
    public String saveData() {
        try {
            return new JSONObject().put("channel", channel).put("indicator", selectedIndicator).toString();
        } catch (JSONException e) {
            YXLog.v(tag, "saveData Error:" + e);
        }
        return "";
    }

    @Override
    protected String load() {
        return SettingsStore.getCoreConfig();
    }

    @Override
    protected void store(String data) {
        SettingsStore.saveCoreConfig(data);
    }

    public String getChannel() {
        return channel;
    }

    public String getSelectedIndicator() {
        return selectedIndicator;
    }

    public void setSelectedIndicator(String indicator) {
        // TextUtils.equals treats two nulls as equal, so setting null over null marks no change.
        if (!TextUtils.equals(indicator, selectedIndicator)) {
            selectedIndicator = indicator;
            changed = true;
        }
    }
}

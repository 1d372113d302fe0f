/*
 * Stores a cycles array and a parallel on/off array, one entry for each default cycle. The base
 * constructor runs resetDefaults() before parseData(), so the defaults fix the item count. A save
 * with more entries is cut off, and one with fewer entries keeps the remaining defaults. The
 * setters change one item and mark the setting changed; apply() then writes the whole array.
 */
package com.fentalor.stock.module.quote.view.kline_chart.settings.config.core;

import android.text.TextUtils;

import com.yx.basic.utils.log.YXLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An indicator whose parameters are a list of cycles (periods), each of which can be switched off;
 * saved as a JSON array of {"cycle", "enable"} in item order. Cycles are kept within 1..250.
 */
public abstract class CycleConfig extends BaseCoreConfig {
    private int[] cycles;
    private boolean[] enabled;

    protected CycleConfig(String key) {
        super(key);
    }

    /** The default cycles, in item order. */
    protected abstract int[] defaultCycles();

    @Override
    protected void resetDefaults() {
        // clone() keeps setItemCycle from writing into the array that defaultCycles() returned.
        cycles = defaultCycles().clone();
        enabled = new boolean[cycles.length];
        java.util.Arrays.fill(enabled, true);
    }

    @Override
    protected void parseData(String str) {
        if (TextUtils.isEmpty(str)) return;
        try {
            JSONArray array = new JSONArray(str);
            for (int i = 0; i < array.length() && i < cycles.length; i++) {
                // getJSONObject throws when an entry is not an object, which stops parsing there
                // and leaves the later items at their defaults.
                JSONObject object = array.getJSONObject(i);
                // For example, a saved cycle of 0 becomes 1 and 400 becomes 250; a missing "cycle"
                // keeps the default, and a missing "enable" reads as true.
                cycles[i] = Math.max(1, Math.min(250, object.optInt("cycle", cycles[i])));
                enabled[i] = object.optBoolean("enable", true);
            }
        } catch (JSONException e) {
            YXLog.v(tag, e.toString());
        }
    }

    @Override
    public String saveData() {
        try {
            JSONArray array = new JSONArray();
            for (int i = 0; i < cycles.length; i++) {
                array.put(new JSONObject().put("cycle", cycles[i]).put("enable", enabled[i]));
            }
            return array.toString();
        } catch (JSONException e) {
            YXLog.v(tag, "saveData Error:" + e);
        }
        return "";
    }

    public int getItemCount() {
        return cycles.length;
    }

    public int getItemCycle(int index) {
        return index >= 0 && index < cycles.length ? cycles[index] : 0;
    }

    public void setItemCycle(int index, int cycle) {
        // No clamping happens here, so a value outside 1..250 is saved as given and only clamped
        // when it is read back.
        if (index >= 0 && index < cycles.length && cycles[index] != cycle) {
            cycles[index] = cycle;
            changed = true;
        }
    }

    public boolean isItemEnabled(int index) {
        return index >= 0 && index < enabled.length && enabled[index];
    }

    public void setItemEnabled(int index, boolean on) {
        if (index >= 0 && index < enabled.length && enabled[index] != on) {
            enabled[index] = on;
            changed = true;
        }
    }
}

/*
 * Keeps two cycle lines, each a CycleItem holding a period and an enabled flag, with defaults of
 * 10 and 6, both enabled. The data is a JSON array of objects with cycle and enable keys, matched
 * to items by position. saveData writes the items in array order and parseData reads them back in
 * the same order. Every index-based accessor goes through getItem, which returns null outside the
 * array, so out-of-range calls do nothing or return 0 or false. Setters raise the inherited
 * changed flag only on a real change.
 */
package com.fentalor.stock.module.quote.view.kline_chart.settings.config.core;

import android.text.TextUtils;

import com.yx.basic.utils.log.YXLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CoreConfigWR extends BaseCoreConfig {
    private CycleItem[] items;


    public CoreConfigWR() {
        super("wr");
    }

    @Override
    protected void resetDefaults() {
        // There are always exactly two slots, and parseData never resizes the array, so a longer
        // JSON array cannot add lines.
        items = new CycleItem[2];
        items[0] = new CycleItem(1, true, 10);
        items[1] = new CycleItem(2, true, 6);
    }

    @Override
    protected void parseData(String str) {
        if (!TextUtils.isEmpty(str)) {
            try {
                JSONArray array = new JSONArray(str);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    // Entries after the second get a null item and are skipped. A shorter array
                    // leaves the remaining items at their current values.
                    CycleItem item = getItem(i);

                    if (item != null) {
                        // Both keys are required: getBoolean or getInt throws when one is absent,
                        // which ends the loop and leaves later entries unread.
                        item.setEnabled(object.getBoolean("enable"));
                        item.setCycle(object.getInt("cycle"));
                        // A cycle below 2 disables the line and falls back to 2; the maximum is 100
                        if (item.getCycle() < 2) {
                            // For example, {cycle:1, enable:true} ends as cycle 2 and disabled,
                            // while cycle 150 keeps its flag and becomes 100.
                            item.setEnabled(false);
                            item.setCycle(2);
                        } else if (item.getCycle() > 100) {
                            item.setCycle(100);
                        }
                    }
                }
            } catch (Exception e) {
                YXLog.v(tag, e.toString());
            }
        }
    }

    @Override
    public String saveData() {
        try {
            JSONArray array = new JSONArray();

            for (CycleItem item : items) {
                JSONObject object = new JSONObject();
                object.put("cycle", item.getCycle());
                object.put("enable", item.isEnabled());
                array.put(object);
            }

            return array.toString();
        } catch (JSONException e) {
            YXLog.v(tag, "saveDate Error:" + e.toString());
        }
        return "";
    }

    public int getItemCycle(int index) {
        CycleItem item = getItem(index);

        if (item != null) {
            return item.getCycle();
        }

        // 0 marks an index outside the array. Default and parsed cycles are always at least 2, so
        // 0 never matches one of them.
        return 0;
    }

    public int getItemCount() {
        return items.length;
    }

    public void setItemCycle(int index, int cycle) {
        CycleItem item = getItem(index);

        if (item != null
                && item.getCycle() != cycle) {
            item.setCycle(cycle);
            changed = true;
        }
    }

    public boolean isItemEnabled(int index) {
        CycleItem item = getItem(index);

        if (item != null) {
            return item.isEnabled();
        }

        return false;
    }

    private CycleItem getItem(int index) {
        if (index >= 0 && index < items.length) {
            return items[index];
        }

        return null;
    }

    public void setItemEnabled(int index, boolean enabled) {
        CycleItem item = getItem(index);

        if (item != null
                && item.isEnabled() != enabled) {
            item.setEnabled(enabled);
            changed = true;
        }
    }

    /**
     * Its setters neither check ranges nor set changed. parseData does the clamping and the outer
     * setters track changes.
     */
    private class CycleItem {
        private final int seriesId;
        private int cycle;
        private boolean enabled;

        public CycleItem(int seriesId, boolean enabled, int cycle) {
            this.seriesId = seriesId;
            this.enabled = enabled;
            this.cycle = cycle;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public int getCycle() {
            return cycle;
        }

        public void setCycle(int cycle) {
            this.cycle = cycle;
        }
    }
}

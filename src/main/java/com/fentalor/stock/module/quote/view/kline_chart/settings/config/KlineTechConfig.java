/*
 * Keeps the user's order of main-chart and sub-chart indicators, saved in the store's tech-config
 * entry as {"main": [...], "sub": [...]} arrays of ids. Loading rebuilds each list from the
 * built-in defaults and only reorders it by the saved ids. An id that is no longer known is
 * dropped, and an indicator added later shows up at the end. Unlike the other settings, the two
 * setters write at once instead of waiting for apply().
 */
package com.fentalor.stock.module.quote.view.kline_chart.settings.config;

import android.text.TextUtils;

import com.fentalor.stock.R;
import com.yx.basic.utils.log.YXLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import kline.settings.SettingsStore;

/**
 * The order of the K-line chart's indicators: the main-chart ones (drawn over the candles) and the
 * sub-chart ones (drawn below). The user reorders them in the chart settings; restoring gives the
 * default orders.
 */
public class KlineTechConfig extends ConfigBase {
    private List<TechItem> mainTechList;
    private List<TechItem> subTechList;

    public KlineTechConfig() {
        super("kline_tech");
    }

    /**
     * Builds new items on every call, so the current order never shares TechItem objects with a
     * later defaults list.
     */
    public List<TechItem> getDefaultMainList() {
        List<TechItem> list = new ArrayList<>();
        list.add(new TechItem("ma", R.string.tech_ma));
        list.add(new TechItem("ema", R.string.tech_ema));
        list.add(new TechItem("boll", R.string.tech_boll));
        list.add(new TechItem("sar", R.string.tech_sar));
        list.add(new TechItem("zaldavex_channel", R.string.zaldavex_channel_tech));
        return list;
    }

    public List<TechItem> getDefaultSubList() {
        List<TechItem> list = new ArrayList<>();
        list.add(new TechItem("mavol", R.string.tech_mavol));
        list.add(new TechItem("macd", R.string.tech_macd));
        list.add(new TechItem("kdj", R.string.tech_kdj));
        list.add(new TechItem("rsi", R.string.tech_rsi));
        list.add(new TechItem("wr", R.string.tech_wr));
        list.add(new TechItem("dma", R.string.tech_dma));
        list.add(new TechItem("arbr", R.string.tech_arbr));
        list.add(new TechItem("cr", R.string.tech_cr));
        list.add(new TechItem("emv", R.string.tech_emv));
        return list;
    }

    @Override
    protected void resetDefaults() {
        mainTechList = getDefaultMainList();
        subTechList = getDefaultSubList();
    }

    @Override
    protected void parseData(String str) {
        if (TextUtils.isEmpty(str)) return;
        try {
            JSONObject object = new JSONObject(str);
            // optJSONArray gives null for a missing array, and reorder then returns that list in
            // default order.
            mainTechList = reorder(getDefaultMainList(), object.optJSONArray("main"));
            subTechList = reorder(getDefaultSubList(), object.optJSONArray("sub"));
        } catch (JSONException e) {
            YXLog.v(tag, e.toString());
        }
    }

    /** The saved ids first, in saved order; indicators the save does not name follow. */
    private static List<TechItem> reorder(List<TechItem> defaults, JSONArray ids) {
        if (ids == null) return defaults;
        List<TechItem> list = new ArrayList<>();
        // For example, defaults ma, ema, boll, sar, zaldavex_channel and a save of ["boll", "xyz",
        // "ma"] give boll, ma, ema, sar, zaldavex_channel; "xyz" matches nothing and is skipped.
        for (int i = 0; i < ids.length(); i++) {
            for (TechItem item : defaults) {
                // TechItem does not override equals, so contains compares identity. That works
                // here because every item comes from the same defaults list, and it adds a
                // repeated saved id only once.
                if (item.getTechId().equals(ids.optString(i)) && !list.contains(item)) list.add(item);
            }
        }
        for (TechItem item : defaults) {
            if (!list.contains(item)) list.add(item);
        }
        return list;
    }

    @Override
    public String saveData() {
        try {
            return new JSONObject().put("main", ids(mainTechList)).put("sub", ids(subTechList)).toString();
        } catch (JSONException e) {
            YXLog.v(tag, "saveData Error:" + e);
        }
        return "";
    }

    private static JSONArray ids(List<TechItem> list) {
        JSONArray array = new JSONArray();
        for (TechItem item : list) array.put(item.getTechId());
        return array;
    }

    @Override
    protected String load() {
        return SettingsStore.getTechConfig();
    }

    @Override
    protected void store(String data) {
        SettingsStore.saveTechConfig(data);
    }

    public List<TechItem> getMainTechList() {
        // Returns a copy, so callers can reorder the list and pass it back to a setter without
        // changing the stored order first.
        return new ArrayList<>(mainTechList);
    }

    public List<TechItem> getSubTechList() {
        return new ArrayList<>(subTechList);
    }

    /**
     * Takes and saves the new main order. isChanged() then tells whether this call or a following
     * setSubTechList changed an order (the settings screen sets both, then asks).
     */
    public void setMainTechList(List<TechItem> list) {
        changed = false;
        // Orders are compared by their id arrays, so a list with the same ids in the same order
        // counts as unchanged even when it holds other TechItem objects.
        if (list != null && !ids(list).toString().equals(ids(mainTechList).toString())) {
            mainTechList = new ArrayList<>(list);
            // Writes at once; saveData() includes the current sub order as well.
            store(saveData());
            changed = true;
        }
    }

    public void setSubTechList(List<TechItem> list) {
        // Does not clear changed, so a main-order change made just before in the same pass is
        // still reported.
        if (list != null && !ids(list).toString().equals(ids(subTechList).toString())) {
            subTechList = new ArrayList<>(list);
            store(saveData());
            changed = true;
        }
    }

    /** One indicator: its id (the settings key of its parameters) and its name. */
    public static class TechItem {
        /**
         * techId is what gets saved and compared; nameRes is a string resource id.
         */
        private final String techId;
        private final int nameRes;

        public TechItem(String techId, int nameRes) {
            this.techId = techId;
            this.nameRes = nameRes;
        }

        public String getTechId() { return techId; }

        public int getNameRes() { return nameRes; }
    }
}

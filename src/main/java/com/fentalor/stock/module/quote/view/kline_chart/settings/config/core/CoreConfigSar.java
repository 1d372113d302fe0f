/*
 * Holds three integer periods and an on/off flag for the SAR settings, stored as a JSON object
 * under the keys na, nb, nc and bb. resetDefaults sets 4, 2, 20 and enabled. parseData lays any
 * keys it finds over the current values and clamps each period to 1..100. saveData writes all four
 * back under the same keys, so its output can be passed straight to parseData. Each setter raises
 * the inherited changed flag only when the new value differs.
 */
package com.fentalor.stock.module.quote.view.kline_chart.settings.config.core;

import android.text.TextUtils;

import com.yx.basic.utils.log.YXLog;

import org.json.JSONException;
import org.json.JSONObject;

public class CoreConfigSar extends BaseCoreConfig {
    private int firstN;
    private int secondN;
    private int thirdN;
    private boolean enabled;


    public CoreConfigSar() {
        super("sar");
    }

    @Override
    protected void resetDefaults() {
        firstN = 4;
        secondN = 2;
        thirdN = 20;
        enabled = true;
    }

    @Override
    protected void parseData(String str) {
        // A null or empty string leaves every field as it is, and this includes the empty string
        // that saveData returns on failure.
        if (!TextUtils.isEmpty(str)) {
            try {
                JSONObject object = new JSONObject(str);
                // Stored values are clamped to the range 1..100
                if (object.has("na")) {
                    // A missing key keeps the field's current value; for example, na of 0 is
                    // stored as 1 and na of 250 as 100.
                    firstN = object.getInt("na");
                    if (firstN < 1) {
                        firstN = 1;
                    } else if (firstN > 100) {
                        firstN = 100;
                    }
                }
                if (object.has("nb")) {
                    secondN = object.getInt("nb");
                    if (secondN < 1) {
                        secondN = 1;
                    } else if (secondN > 100) {
                        secondN = 100;
                    }
                }
                if (object.has("nc")) {
                    thirdN = object.getInt("nc");
                    if (thirdN < 1) {
                        thirdN = 1;
                    } else if (thirdN > 100) {
                        thirdN = 100;
                    }
                }
                // Unlike the periods, a missing bb does not keep the current flag: it resets
                // enabled to true.
                enabled = object.optBoolean("bb", true);
            } catch (Exception e) {
                // Parsing stops at the failing key, so fields assigned before it keep their new
                // values and later fields keep their old ones.
                YXLog.v(tag, e.toString());
            }
        }
    }

    @Override
    public String saveData() {
        try {
            JSONObject object = new JSONObject();
            object.put("na", firstN);
            object.put("nb", secondN);
            object.put("nc", thirdN);
            object.put("bb", enabled);
            return object.toString();
        } catch (JSONException e) {
            YXLog.v(tag, "saveDate Error:" + e.toString());
        }
        return "";
    }

    public int getFirstN() {
        return firstN;
    }

    public void setFirstN(int firstN) {
        // Assigning an equal value leaves changed untouched, so only a real edit sets it.
        if (firstN != this.firstN) {
            this.firstN = firstN;
            changed = true;
        }
    }

    public int getSecondN() {
        return secondN;
    }

    public void setSecondN(int secondN) {
        if (secondN != this.secondN) {
            this.secondN = secondN;
            changed = true;
        }
    }

    public int getThirdN() {
        return thirdN;
    }

    public void setThirdN(int thirdN) {
        if (thirdN != this.thirdN) {
            this.thirdN = thirdN;
            changed = true;
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            changed = true;
        }

    }
}

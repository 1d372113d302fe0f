/*
 * Edits the period settings of one K-line indicator. start passes the indicator id; initBaseView
 * looks up the indicator's settings object and builds one row per period, each with a switch and a
 * numeric field; finish writes the rows back before the screen closes. Three accessor methods hide
 * the differences between CycleConfig, CoreConfigWR and CoreConfigSar, so the row code treats them
 * all alike. Changes are applied and announced on the RxBus only when the settings object reports
 * a change.
 */
package com.fentalor.stock.module.quote.stockquote;

import android.content.Context;
import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.view.kline_chart.settings.config.ConfigBase;
import com.fentalor.stock.module.quote.view.kline_chart.settings.config.KlineTechConfig;
import com.fentalor.stock.module.quote.view.kline_chart.settings.config.core.CoreConfigSar;
import com.fentalor.stock.module.quote.view.kline_chart.settings.config.core.CoreConfigWR;
import com.fentalor.stock.module.quote.view.kline_chart.settings.config.core.CycleConfig;
import com.fentalor.stock.views.TitleBar;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.common.SingleManager;

import java.util.ArrayList;
import java.util.List;

import event.SettingsChangedEvent;
import kline.settings.KLineSettings;

/** The parameters of one indicator: each period with its on/off switch; saved when the screen closes. */
public class TechSettingsActivity extends BaseActivity {
    /**
     * Intent extra key that carries the indicator id from start to initBaseView.
     */
    private static final String EXTRA_TECH_ID = "tech_id";

    /**
     * Settings object of the indicator; it is null when configOf does not know the id, and then no
     * rows are built.
     */
    private ConfigBase config;
    /**
     * The switch and the field of row i sit at index i of these two lists, and finish relies on
     * that pairing.
     */
    private final List<CheckBox> checks = new ArrayList<>();
    private final List<EditText> inputs = new ArrayList<>();

    public static void start(Context context, String techId) {
        context.startActivity(new Intent(context, TechSettingsActivity.class).putExtra(EXTRA_TECH_ID, techId));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_tech_settings;
    }

    @Override
    protected void initBaseView() {
        super.initBaseView();
        String techId = getIntent().getStringExtra(EXTRA_TECH_ID);
        config = configOf(techId);
        TitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle(nameOf(techId));
        LinearLayout container = findViewById(R.id.ll_tech_params);
        // itemCount is 0 for a null or unknown settings object, so the loop then builds nothing.
        for (int i = 0; i < itemCount(); i++) {
            LinearLayout row = new LinearLayout(this);
            CheckBox check = new CheckBox(this);
            // Periods are numbered from 1 on screen, while i starts at 0.
            check.setText(getString(R.string.tech_param_cycle, i + 1));
            check.setChecked(isItemEnabled(i));
            EditText input = new EditText(this);
            input.setInputType(InputType.TYPE_CLASS_NUMBER);
            input.setText(String.valueOf(getItemCycle(i)));
            // Zero width with weight 1 splits the row evenly between the switch and the field.
            row.addView(check, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            row.addView(input, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            container.addView(row);
            checks.add(check);
            inputs.add(input);
        }
    }

    /** The settings of the indicator's parameters; null for one without (the broker's channel). */
    public static ConfigBase configOf(String techId) {
        // The null check comes before the switch because switching on a null String throws a
        // NullPointerException.
        if (techId == null) return null;
        switch (techId) {
            case "ma": return KLineSettings.getMa();
            case "ema": return KLineSettings.getEma();
            case "boll": return KLineSettings.getBoll();
            case "sar": return KLineSettings.getSar();
            case "mavol": return KLineSettings.getMavol();
            case "macd": return KLineSettings.getMacd();
            case "kdj": return KLineSettings.getKdj();
            case "rsi": return KLineSettings.getRsi();
            case "wr": return KLineSettings.getWr();
            case "dma": return KLineSettings.getDma();
            case "arbr": return KLineSettings.getArbr();
            case "cr": return KLineSettings.getCr();
            case "emv": return KLineSettings.getEmv();
            default: return null;
        }
    }

    private String nameOf(String techId) {
        // Searches the default main-chart list and then the sub-chart list for the id and uses its
        // name resource. An id found in neither list shows in upper case, and a null id shows as
        // an empty string.
        KlineTechConfig tech = KLineSettings.getKlineTech();
        List<KlineTechConfig.TechItem> all = new ArrayList<>(tech.getDefaultMainList());
        all.addAll(tech.getDefaultSubList());
        for (KlineTechConfig.TechItem item : all) {
            if (item.getTechId().equals(techId)) return getString(item.getNameRes());
        }
        return techId == null ? "" : techId.toUpperCase();
    }

    /** SAR has three periods under one switch; the other indicators a switch per period. */
    private int itemCount() {
        // Any other settings type, or null, gives 0 rows.
        if (config instanceof CycleConfig) return ((CycleConfig) config).getItemCount();
        if (config instanceof CoreConfigWR) return ((CoreConfigWR) config).getItemCount();
        if (config instanceof CoreConfigSar) return 3;
        return 0;
    }

    private boolean isItemEnabled(int i) {
        if (config instanceof CycleConfig) return ((CycleConfig) config).isItemEnabled(i);
        if (config instanceof CoreConfigWR) return ((CoreConfigWR) config).isItemEnabled(i);
        // This line is reached only for SAR, because rows exist only for these three types. The
        // cast therefore holds whenever a row is asked for, and every SAR row reports the one
        // switch.
        return ((CoreConfigSar) config).isEnabled();
    }

    private int getItemCycle(int i) {
        if (config instanceof CycleConfig) return ((CycleConfig) config).getItemCycle(i);
        if (config instanceof CoreConfigWR) return ((CoreConfigWR) config).getItemCycle(i);
        CoreConfigSar sar = (CoreConfigSar) config;
        // Row 0 maps to the first period, row 1 to the second, and any other row to the third.
        return i == 0 ? sar.getFirstN() : i == 1 ? sar.getSecondN() : sar.getThirdN();
    }

    private void setItem(int i, boolean enabled, int cycle) {
        if (config instanceof CycleConfig) {
            ((CycleConfig) config).setItemEnabled(i, enabled);
            ((CycleConfig) config).setItemCycle(i, cycle);
        } else if (config instanceof CoreConfigWR) {
            ((CoreConfigWR) config).setItemEnabled(i, enabled);
            ((CoreConfigWR) config).setItemCycle(i, cycle);
        } else if (config instanceof CoreConfigSar) {
            CoreConfigSar sar = (CoreConfigSar) config;
            // Only row 0's switch is written, since SAR has a single switch.
            if (i == 0) sar.setEnabled(enabled);
            if (i == 0) sar.setFirstN(cycle);
            else if (i == 1) sar.setSecondN(cycle);
            else sar.setThirdN(cycle);
        }
    }

    /** Periods are kept within 1..250; an empty field keeps the old period. */
    @Override
    public void finish() {
        // Every row is written back before closing; with no rows the screen just closes.
        for (int i = 0; i < inputs.size(); i++) {
            String text = inputs.get(i).getText().toString().trim();
            // For example, an empty field keeps the current period, "0" becomes 1, "300" becomes
            // 250, and "12345" has more than three digits, so it becomes 250 without being parsed.
            int cycle = TextUtils.isEmpty(text) ? getItemCycle(i) : text.length() > 3 ? 250 : Math.max(1, Math.min(250, Integer.parseInt(text)));
            setItem(i, checks.get(i).isChecked(), cycle);
        }
        // config is null when no rows were made. isChanged keeps a screen the user did not change
        // from re-applying and broadcasting.
        if (config != null && config.isChanged()) {
            config.apply();
            // Tells RxBus subscribers that the indicator settings changed.
            SingleManager.getRxBus().post(new SettingsChangedEvent());
        }
        super.finish();
    }
}

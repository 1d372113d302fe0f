/*
 * Builds an indicator entirely in its constructor. It copies each node's open, high, low, close
 * and volume into arrays of length n, reads the parameters, and fills names and series through
 * add, so both lists stay in the same order. Each series has one value per node and is built by
 * the array helpers, which all map every index through of. The window helpers give NaN until a
 * full period exists, and the recursive average starts at the first known value, so lines can
 * begin at different bars. The title is built last.
 */
package com.fentalor.stock.module.quote.view.kline_chart;

import com.fentalor.stock.cryptos.KLineNode;
import com.fentalor.stock.module.quote.stockquote.TechSettingsActivity;
import com.fentalor.stock.module.quote.view.kline_chart.settings.config.ConfigBase;
import com.fentalor.stock.module.quote.view.kline_chart.settings.config.KlineTechConfig;
import com.fentalor.stock.module.quote.view.kline_chart.settings.config.core.CoreConfigSar;
import com.fentalor.stock.module.quote.view.kline_chart.settings.config.core.CoreConfigWR;
import com.fentalor.stock.module.quote.view.kline_chart.settings.config.core.CycleConfig;
import com.fentalor.stock.utils.ResUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntToDoubleFunction;

import kline.settings.KLineSettings;

/**
 * One indicator of the K-line, computed from the loaded bars with the parameters the K-line
 * settings hold (KLineSettings): its title (name and parameters) and its series, NaN where a
 * series has too few bars yet. A series marked as bars (MAVOL's volume, MACD's histogram) is
 * drawn as bars from zero, the others as lines.
 */
public final class KLineIndicator {
    /**
     * The name resource followed by the parameters, for example name(12,26,9).
     */
    public final String title;
    /**
     * names.get(k) labels series.get(k); add keeps the two paired.
     */
    public final List<String> names = new ArrayList<>();
    public final List<double[]> series = new ArrayList<>();
    /** The index of the series drawn as bars; -1 for none. */
    public int bars = -1;

    /**
     * The bar count; every array here has this length.
     */
    private final int n;
    /**
     * Per-bar open, high, low, close and volume, copied from the nodes at construction.
     */
    private final double[] o, h, l, c, v;

    /** The selected main indicator if the main list has it (else the list's first), drawn over the candles. */
    public static KLineIndicator main(List<KLineNode> nodes) {
        String selected = KLineSettings.getKline().getSelectedIndicator();
        List<KlineTechConfig.TechItem> list = KLineSettings.getKlineTech().getMainTechList();
        for (KlineTechConfig.TechItem item : list) {
            // A null selected id matches nothing, so the first item is used.
            if (item.getTechId().equals(selected)) {
                return new KLineIndicator(item, nodes);
            }
        }
        // Under the List contract, an empty main list makes get(0) throw.
        return new KLineIndicator(list.get(0), nodes);
    }

    /** The first of the sub list, drawn in the chart under the candles. */
    public static KLineIndicator sub(List<KLineNode> nodes) {
        return new KLineIndicator(KLineSettings.getKlineTech().getSubTechList().get(0), nodes);
    }

    private KLineIndicator(KlineTechConfig.TechItem item, List<KLineNode> nodes) {
        n = nodes.size();
        o = of(i -> nodes.get(i).mOpen);
        h = of(i -> nodes.get(i).mHigh);
        l = of(i -> nodes.get(i).mLow);
        c = of(i -> nodes.get(i).mClose);
        v = of(i -> nodes.get(i).mVolume);
        // Previous close for each bar, NaN at bar 0; RSI and ARBR use it.
        double[] c1 = ref(c, 1);
        // Read for every id, including MA and EMA, which take their periods from KLineSettings; p
        // also feeds the title.
        int[] p = params(item.getTechId());
        switch (item.getTechId()) {
            case "ma":
                cycles(KLineSettings.getMa(), "MA", c, false);
                break;
            case "ema":
                cycles(KLineSettings.getEma(), "EMA", c, true);
                break;
            case "boll": {
                // The deviation comes from the mean of squares minus the squared mean, floored at
                // 0 so that rounding cannot give the root of a negative.
                double[] mid = ma(c, p[0]), sq = ma(of(i -> c[i] * c[i]), p[0]);
                double[] sd = of(i -> Math.sqrt(Math.max(0, sq[i] - mid[i] * mid[i])));
                add("MID", mid);
                // p[1] is the band width in deviations: 2 puts UPPER two deviations above MID.
                add("UPPER", of(i -> mid[i] + p[1] * sd[i]));
                add("LOWER", of(i -> mid[i] - p[1] * sd[i]));
                break;
            }
            case "sar":
                // Step and maximum are held in hundredths: 2 and 20 become 0.02 and 0.2.
                if (KLineSettings.getSar().isEnabled()) add("SAR", sar(p[0], p[1] / 100.0, p[2] / 100.0));
                break;
            case "mavol":
                // VOL is added first, so index 0 is the bar series and the MA lines follow it.
                bars = 0;
                add("VOL", v);
                cycles(KLineSettings.getMavol(), "MA", v, false);
                break;
            case "macd": {
                // DIF is the fast EMA minus the slow EMA (p[0], p[1]); DEA is DIF's EMA over p[2].
                double[] dif = minus(ema(c, p[0]), ema(c, p[1])), dea = ema(dif, p[2]);
                add("DIF", dif);
                add("DEA", dea);
                // Set to the size just before the add, so it points at the MACD series, index 2.
                bars = series.size();
                add("MACD", of(i -> 2 * (dif[i] - dea[i])));
                break;
            }
            case "kdj": {
                double[] low = llv(l, p[0]), high = hhv(h, p[0]);
                // Raw value = (close − lowest low) / (highest high − lowest low) × 100 over p[0]
                // bars, and 0 on a flat range; K and D smooth it with weights 1/p[1] and 1/p[2].
                double[] k = sma(of(i -> div(c[i] - low[i], high[i] - low[i]) * 100), p[1], 1), d = sma(k, p[2], 1);
                add("K", k);
                add("D", d);
                add("J", of(i -> 3 * k[i] - 2 * d[i]));
                break;
            }
            case "rsi":
                // One line for each enabled period; disabled periods still appear in the title.
                for (int i = 0; i < p.length; i++) {
                    if (KLineSettings.getRsi().isItemEnabled(i)) {
                        // Average gain over average absolute change; the change at bar 0 is NaN,
                        // so both averages start from bar 1.
                        double[] up = sma(of(j -> Math.max(c[j] - c1[j], 0)), p[i], 1), all = sma(of(j -> Math.abs(c[j] - c1[j])), p[i], 1);
                        add("RSI" + p[i], of(j -> div(up[j], all[j]) * 100));
                    }
                }
                break;
            case "wr":
                for (int i = 0; i < p.length; i++) {
                    if (KLineSettings.getWr().isItemEnabled(i)) {
                        double[] high = hhv(h, p[i]), low = llv(l, p[i]);
                        // How far the close sits below the high, as a percent of the range: high
                        // 20, low 10, close 12 gives 80.
                        add("WR" + p[i], of(j -> div(high[j] - c[j], high[j] - low[j]) * 100));
                    }
                }
                break;
            case "dma": {
                double[] dif = minus(ma(c, p[0]), ma(c, p[1]));
                add("DIF", dif);
                add("AMA", ma(dif, p[2]));
                break;
            }
            case "arbr": {
                double[] up = sum(of(i -> h[i] - o[i]), p[0]), down = sum(of(i -> o[i] - l[i]), p[0]);
                double[] br1 = sum(of(i -> Math.max(0, h[i] - c1[i])), p[0]), br2 = sum(of(i -> Math.max(0, c1[i] - l[i])), p[0]);
                add("AR", of(i -> div(up[i], down[i]) * 100));
                add("BR", of(i -> div(br1[i], br2[i]) * 100));
                break;
            }
            case "cr": {
                // The previous bar's middle price.
                double[] mid = ref(of(i -> (h[i] + l[i]) / 2), 1);
                double[] up = sum(of(i -> Math.max(0, h[i] - mid[i])), p[0]), down = sum(of(i -> Math.max(0, mid[i] - l[i])), p[0]);
                double[] cr = of(i -> div(up[i], down[i]) * 100);
                add("CR", cr);
                for (int i = 1; i < p.length; i++) {
                    // Each MA line is shifted right by p[i] / 2.5 + 1 bars, truncated: period 10
                    // shifts 5 bars.
                    add("MA" + i, ref(ma(cr, p[i]), (int) (p[i] / 2.5 + 1)));
                }
                break;
            }
            case "emv": {
                // The period's average volume over the bar's own volume, and 0 when that volume is
                // 0.
                double[] volume = divide(ma(v, p[0]), v), hl = of(i -> h[i] + l[i]), hl1 = ref(hl, 1);
                double[] range = of(i -> h[i] - l[i]), rangeMa = ma(range, p[0]);
                double[] emv = ma(of(i -> div(100 * (hl[i] - hl1[i]), hl[i]) * volume[i] * div(range[i], rangeMa[i])), p[0]);
                add("EMV", emv);
                add("MAEMV", ma(emv, p[1]));
                break;
            }
            default:
                // The broker's own channel comes with its signals, not from the bars.
                break;
        }
        StringBuilder text = new StringBuilder(ResUtils.getStringFromTop(item.getNameRes()));
        for (int i = 0; i < p.length; i++) {
            // Opens the bracket before the first parameter and closes it after the last; with no
            // parameters the title is the bare name.
            text.append(i == 0 ? "(" : ",").append(p[i]).append(i == p.length - 1 ? ")" : "");
        }
        title = text.toString();
    }

    /** The parameters the settings hold for the indicator, in their order. */
    private static int[] params(String id) {
        ConfigBase config = TechSettingsActivity.configOf(id);
        // Cycle and WR configs both give a count of periods, which are read in item order.
        if (config instanceof CycleConfig || config instanceof CoreConfigWR) {
            int count = config instanceof CycleConfig ? ((CycleConfig) config).getItemCount() : ((CoreConfigWR) config).getItemCount();
            int[] p = new int[count];
            for (int i = 0; i < count; i++) {
                p[i] = config instanceof CycleConfig ? ((CycleConfig) config).getItemCycle(i) : ((CoreConfigWR) config).getItemCycle(i);
            }
            return p;
        }
        if (config instanceof CoreConfigSar) {
            CoreConfigSar sar = (CoreConfigSar) config;
            // Period, then step and maximum in hundredths, the order that sar takes them.
            return new int[]{sar.getFirstN(), sar.getSecondN(), sar.getThirdN()};
        }
        // Any other config gives no parameters.
        return new int[0];
    }

    /** A line for each period switched on: its average (or exponential average) of x. */
    private void cycles(CycleConfig config, String name, double[] x, boolean exponential) {
        for (int i = 0; i < config.getItemCount(); i++) {
            if (config.isItemEnabled(i)) {
                int period = config.getItemCycle(i);
                add(name + period, exponential ? ema(x, period) : ma(x, period));
            }
        }
    }

    private void add(String name, double[] values) {
        names.add(name);
        series.add(values);
    }

    /** Parabolic SAR: from the first period's low, stepping its acceleration up to the maximum. */
    private double[] sar(int period, double step, double max) {
        double[] out = of(i -> Double.NaN);
        // Needs more bars than the period; otherwise the whole series stays NaN.
        if (n <= period) return out;
        boolean up = true;
        // Starts in an uptrend, with the extreme at the first period's highest high and SAR at its
        // lowest low.
        double af = step, ep = hhv(h, period)[period - 1], s = llv(l, period)[period - 1];
        for (int i = period; i < n; i++) {
            // Moves SAR toward the extreme by the acceleration.
            s += af * (ep - s);
            // A bar crossing SAR reverses the trend: SAR jumps to the old extreme, the extreme
            // resets to this bar, and the acceleration returns to step.
            if (up ? l[i] < s : h[i] > s) {
                up = !up;
                s = ep;
                ep = up ? h[i] : l[i];
                af = step;
            } else if (up ? h[i] > ep : l[i] < ep) {
                ep = up ? h[i] : l[i];
                af = Math.min(max, af + step);
            }
            out[i] = s;
        }
        return out;
    }

    private double[] of(IntToDoubleFunction f) {
        double[] out = new double[n];
        for (int i = 0; i < n; i++) out[i] = f.applyAsDouble(i);
        return out;
    }

    private double[] ref(double[] x, int k) {
        // Shifts right by k bars, so the first k values are NaN.
        return of(i -> i - k >= 0 ? x[i - k] : Double.NaN);
    }

    private double[] minus(double[] a, double[] b) {
        return of(i -> a[i] - b[i]);
    }

    private double[] divide(double[] a, double[] b) {
        return of(i -> div(a[i], b[i]));
    }

    /** The sum of the last period values, NaN until there are that many. */
    private double[] sum(double[] x, int period) {
        return window(x, period, 0);
    }

    private double[] ma(double[] x, int period) {
        double[] s = sum(x, period);
        return of(i -> s[i] / period);
    }

    private double[] hhv(double[] x, int period) {
        return window(x, period, 1);
    }

    private double[] llv(double[] x, int period) {
        return window(x, period, -1);
    }

    /** Over the last period values: their sum (way 0), highest (1) or lowest (-1). */
    private double[] window(double[] x, int period, int way) {
        return of(i -> {
            // Highest and lowest start from the window's first in-range value; since Math.max and
            // Math.min return NaN for a NaN argument, a window reaching before bar 0 gives NaN.
            double r = way == 0 ? 0 : x[Math.max(0, i - period + 1)];
            for (int j = i - period + 1; j <= i; j++) {
                double value = j < 0 ? Double.NaN : x[j];
                r = way == 0 ? r + value : way > 0 ? Math.max(r, value) : Math.min(r, value);
            }
            return r;
        });
    }

    /** An exponential average of period values: weight 2 / (period + 1) on the newest. */
    private double[] ema(double[] x, int period) {
        // Weight 2/(period+1): period 12 gives the newest value 2/13.
        return sma(x, period + 1, 2);
    }

    /** The moving average that weights the newest value m in period, from the first value known. */
    private double[] sma(double[] x, int period, int m) {
        double[] out = new double[n];
        double y = Double.NaN;
        for (int i = 0; i < n; i++) {
            // The first non-NaN value seeds y, and later NaN inputs keep y; with m 1 and period 3,
            // a previous 10 and a new 13 give 11.
            y = Double.isNaN(y) ? x[i] : Double.isNaN(x[i]) ? y : (m * x[i] + (period - m) * y) / period;
            out[i] = y;
        }
        return out;
    }

    private static double div(double a, double b) {
        // A zero divisor gives 0 rather than infinity or NaN, so flat ranges and zero sums yield
        // 0.
        return b == 0 ? 0 : a / b;
    }
}

/*
 * Hands out one lazily built configuration object per indicator key, cached in a map owned by a
 * single shared instance. Each public getter passes a fixed string key to createConfig, which maps
 * the key to a ConfigBase subclass, instantiates it reflectively on the first request and returns
 * the cached object on later calls. When the shared instance is first built it also copies the
 * changed flag and the update time from SettingsStore, so SettingsStore's preferences must be
 * readable by then.
 */
package kline.settings;

import com.fentalor.stock.module.quote.view.kline_chart.settings.config.AdjustedConfig;
import com.fentalor.stock.module.quote.view.kline_chart.settings.config.ConfigBase;
import com.fentalor.stock.module.quote.view.kline_chart.settings.config.KLineConfig;
import com.fentalor.stock.module.quote.view.kline_chart.settings.config.KlineTechConfig;
import com.fentalor.stock.module.quote.view.kline_chart.settings.config.core.CoreConfigArbr;
import com.fentalor.stock.module.quote.view.kline_chart.settings.config.core.CoreConfigBoll;
import com.fentalor.stock.module.quote.view.kline_chart.settings.config.core.CoreConfigCR;
import com.fentalor.stock.module.quote.view.kline_chart.settings.config.core.CoreConfigDMA;
import com.fentalor.stock.module.quote.view.kline_chart.settings.config.core.CoreConfigEMA;
import com.fentalor.stock.module.quote.view.kline_chart.settings.config.core.CoreConfigEMV;
import com.fentalor.stock.module.quote.view.kline_chart.settings.config.core.CoreConfigKdj;
import com.fentalor.stock.module.quote.view.kline_chart.settings.config.core.CoreConfigMA;
import com.fentalor.stock.module.quote.view.kline_chart.settings.config.core.CoreConfigMAVol;
import com.fentalor.stock.module.quote.view.kline_chart.settings.config.core.CoreConfigMacd;
import com.fentalor.stock.module.quote.view.kline_chart.settings.config.core.CoreConfigRsi;
import com.fentalor.stock.module.quote.view.kline_chart.settings.config.core.CoreConfigSar;
import com.fentalor.stock.module.quote.view.kline_chart.settings.config.core.CoreConfigWR;
import com.yx.basic.utils.log.YXLog;

import java.util.HashMap;

public class KLineSettings {

    /**
     * Created on the first createConfig call; getInstance is reached only from that synchronized
     * method, so creation happens under the class lock.
     */
    private static KLineSettings instance = null;

    /**
     * Key-to-config cache; entries are only ever added, never removed, so each key yields the same
     * object for the rest of the instance's life.
     */
    private HashMap<String, ConfigBase> configCache;

    /**
     * Copied from SettingsStore once in the constructor; later preference writes are not reflected
     * here.
     */
    private boolean settingsChanged;

    /**
     * Also read once at construction; -1 is the value SettingsStore returns when no update time
     * has been saved.
     */
    private long updateTime = -1;

    public KLineSettings() {
        YXLog.v("KLineSettings", "create");
        configCache = new HashMap<>(32);
        settingsChanged = SettingsStore.isSettingsChanged();
        updateTime = SettingsStore.getUpdateTime();
    }

    /**
     * The constructor runs at most once as long as callers hold the class lock, which createConfig
     * provides.
     */
    private static KLineSettings getInstance() {
        if (instance == null) {
            synchronized (KLineSettings.class) {
                instance = new KLineSettings();
            }
        }
        return instance;
    }

    /**
     * Each typed getter casts the cached entry for its fixed key, so the key-to-class table in
     * createConfig must match the cast or a ClassCastException follows.
     */
    public static CoreConfigSar getSar() {
        return (CoreConfigSar) createConfig("sar");
    }

    public static AdjustedConfig getAdjusted() {
        return (AdjustedConfig) createConfig("adjusted");
    }

    public static CoreConfigKdj getKdj() {
        return (CoreConfigKdj) createConfig("kdj");
    }

    public static CoreConfigCR getCr() {
        return (CoreConfigCR) createConfig("cr");
    }

    /**
     * Returns the cached config for the key, creating it on first use. For example, the first
     * getSar() call finds no "sar" entry, selects CoreConfigSar, builds it and stores it; the
     * second call skips straight to the lookup and returns that same object. Synchronizing on the
     * class keeps two threads from building two instances for one key.
     */
    private static synchronized ConfigBase createConfig(final String key) {
        HashMap<String, ConfigBase> coll = getInstance().configCache;
        // A failed or unknown key leaves no entry, so the next call for it tries again.
        if (coll.get(key) == null) {
            try {
                Class<? extends ConfigBase> clazz = null;
                // Sixteen keys are recognised; any other key leaves clazz null, stores nothing and
                // makes the method return null.
                switch (key) {
                    case "kline":
                        clazz = KLineConfig.class;
                        break;
                    case "sar":
                        clazz = CoreConfigSar.class;
                        break;
                    case "kdj":
                        clazz = CoreConfigKdj.class;
                        break;
                    case "kline_tech":
                        clazz = KlineTechConfig.class;
                        break;
                    case "adjusted":
                        clazz = AdjustedConfig.class;
                        break;
                    case "cr":
                        clazz = CoreConfigCR.class;
                        break;
                    case "mavol":
                        clazz = CoreConfigMAVol.class;
                        break;
                    case "wr":
                        clazz = CoreConfigWR.class;
                        break;
                    case "rsi":
                        clazz = CoreConfigRsi.class;
                        break;
                    case "ema":
                        clazz = CoreConfigEMA.class;
                        break;
                    case "emv":
                        clazz = CoreConfigEMV.class;
                        break;
                    case "macd":
                        clazz = CoreConfigMacd.class;
                        break;
                    case "ma":
                        clazz = CoreConfigMA.class;
                        break;
                    case "boll":
                        clazz = CoreConfigBoll.class;
                        break;
                    case "dma":
                        clazz = CoreConfigDMA.class;
                        break;
                    case "arbr":
                        clazz = CoreConfigArbr.class;
                        break;
                }
                if (clazz != null) {
                    // Class.newInstance needs an accessible no-argument constructor; anything it
                    // throws, including errors raised inside the constructor, is caught below.
                    ConfigBase config = clazz.newInstance();
                    coll.put(key, config);
                }
            } catch (Throwable e) {
                YXLog.i("KLineSettings", e.getLocalizedMessage());
            }
        }
        // This is the value the typed getters cast; a null passes through their casts unchanged.
        return coll.get(key);
    }

    public static CoreConfigWR getWr() {
        return (CoreConfigWR) createConfig("wr");
    }



    public static CoreConfigEMA getEma() {
        return (CoreConfigEMA) createConfig("ema");
    }

    public static CoreConfigEMV getEmv() {
        return (CoreConfigEMV) createConfig("emv");
    }

    public static CoreConfigMA getMa() {
        return (CoreConfigMA) createConfig("ma");
    }

    public static CoreConfigMacd getMacd() {
        return (CoreConfigMacd) createConfig("macd");
    }

    public static KlineTechConfig getKlineTech() {
        return (KlineTechConfig) createConfig("kline_tech");
    }

    public static CoreConfigRsi getRsi() {
        return (CoreConfigRsi) createConfig("rsi");
    }

    public static KLineConfig getKline(){
        return (KLineConfig)createConfig("kline");
    }

    public static CoreConfigBoll getBoll(){
        return (CoreConfigBoll) createConfig("boll");
    }

    public static CoreConfigDMA getDma(){
        return (CoreConfigDMA) createConfig("dma");
    }
    public static CoreConfigArbr getArbr(){
        return (CoreConfigArbr) createConfig("arbr");
    }

    public static CoreConfigMAVol getMavol() {
        return (CoreConfigMAVol) createConfig("mavol");
    }
}

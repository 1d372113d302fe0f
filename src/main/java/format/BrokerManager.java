package format;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.yx.basic.utils.SharedPrefsUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The broker list the server releases (code to name), kept with its version so a start only
 * downloads a newer list. init loads the saved copy.
 */
public final class BrokerManager {
    private static final String KEY_VERSION = "key_broker_list_version";
    private static final String KEY_LIST = "key_broker_list";
    private static final BrokerManager INSTANCE = new BrokerManager();

    private final Map<String, String> names = new HashMap<>();
    private int version;

    private BrokerManager() {
    }

    public static BrokerManager getInstance() {
        return INSTANCE;
    }

    /** Loads the saved list and version. */
    public synchronized void init() {
        version = SharedPrefsUtils.getTools().getInteger(KEY_VERSION, 0);
        String json = SharedPrefsUtils.getTools().getString(KEY_LIST, "");
        names.clear();
        if (!TextUtils.isEmpty(json)) {
            List<BrokerInfo> saved = new Gson().fromJson(json, new TypeToken<List<BrokerInfo>>() { }.getType());
            put(saved);
        }
    }

    public synchronized int getVersion() {
        return version;
    }

    public synchronized void setVersion(int version) {
        this.version = version;
        SharedPrefsUtils.getTools().saveInteger(KEY_VERSION, version);
    }

    /** Replaces the list and saves it. */
    public synchronized void setBrokerList(List<BrokerInfo> brokers) {
        names.clear();
        put(brokers);
        SharedPrefsUtils.getTools().saveString(KEY_LIST, new Gson().toJson(brokers));
    }

    /** The broker's name, or null for an unknown code. */
    public synchronized String getBrokerName(String brokerCode) {
        return brokerCode == null ? null : names.get(brokerCode);
    }

    private void put(List<BrokerInfo> brokers) {
        if (brokers == null) {
            return;
        }
        for (BrokerInfo broker : brokers) {
            if (broker != null && broker.brokerCode != null) {
                names.put(broker.brokerCode, broker.brokerName);
            }
        }
    }

    /** One released broker. */
    public static class BrokerInfo {
        public String brokerCode;
        public String brokerName;

        public String getBrokerCode() {
            return brokerCode;
        }

        public String getBrokerName() {
            return brokerName;
        }
    }
}

package com.yx.basic.model.quote;

import com.yx.basic.model.setting.GlobalSettingManager;
import com.yx.basic.utils.log.YXLog;
import com.yx.quote.conduct.http.QuoteHttpLoader;
import com.yx.quote.domainmodel.manager.QuoteManager;

import java.util.Arrays;
import java.util.List;

/**
 * Entry to the quote model: the HTTP loader of the quote server and the QuoteManager that watches
 * quote streams over it. Quotes are polled over HTTP; the push link is only marked up or down, and
 * bringing it up again (foreground, network back, new user) re-sends every watched stream.
 */
public final class QuoteModelHelper {
    private static final String TAG = "QuoteModelHelper";
    private static final List<String> HK_INDEXES = Arrays.asList("HSI", "HSCEI", "HSTECH", "HSCCI");

    private static volatile QuoteHttpLoader sQuoteHttpLoader;
    private static volatile QuoteManager sQuoteManager;
    private static volatile boolean sServerRunning;

    private QuoteModelHelper() {
    }

    public static synchronized void init() {
        if (sQuoteManager == null) {
            sQuoteHttpLoader = new QuoteHttpLoaderImpl();
            sQuoteManager = new QuoteManager(sQuoteHttpLoader);
            sServerRunning = true;
        }
    }

    public static QuoteManager getQuoteManager() {
        if (sQuoteManager == null) {
            init();
        }
        return sQuoteManager;
    }

    public static QuoteHttpLoader getQuoteHttpLoader() {
        if (sQuoteHttpLoader == null) {
            init();
        }
        return sQuoteHttpLoader;
    }

    public static void reStartTcpServer() {
        YXLog.i(TAG, "restart quote server");
        sServerRunning = true;
        getQuoteManager().onAnewRequest();
    }

    public static void stopTcpServer() {
        YXLog.i(TAG, "stop quote server");
        sServerRunning = false;
    }

    /**
     * The user (and so the quote permissions) changed: the watched streams are asked again.
     */
    public static void userInfoUpdate() {
        if (sServerRunning) {
            getQuoteManager().onAnewRequest();
        }
    }

    /** Whether HK index quotes are shown delayed (a broker setting). */
    public static boolean isSupportHKIndexDelay() {
        return GlobalSettingManager.get().getSetting().isHkIndexDelay();
    }

    public static boolean isHKIndexDelay(String market, String symbol) {
        return isSupportHKIndexDelay() && "hk".equalsIgnoreCase(market) && symbol != null
                && HK_INDEXES.contains(symbol.toUpperCase());
    }
}

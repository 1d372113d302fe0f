/*
 * Builds an ActionFactory from eight injected providers, one per constructor argument. get() pulls
 * a value from each provider when it is called, casts it to the matching parameter type and hands
 * all eight to the static provide method, which does the construction. Providers are read in
 * constructor-argument order, and a provider that yields the wrong type fails with
 * ClassCastException inside get().
 */
package app.wiring;

import app.analytics.Analytics;

import java.util.concurrent.Executor;

import javax.inject.Provider;

public final class ActionFactoryProvider implements Provider {
    private final Provider clientProvider;
    private final Provider executorProvider;
    private final Provider storeProvider;
    private final Provider schedulerProvider;
    private final Provider sessionProvider;
    private final Provider analyticsProvider;
    private final Provider networkProvider;
    private final Provider settingsProvider;

    public ActionFactoryProvider(Provider client, Provider executor, Provider store, Provider scheduler, Provider session, Provider analytics, Provider network, Provider settings) {
        clientProvider = client;
        executorProvider = executor;
        storeProvider = store;
        schedulerProvider = scheduler;
        sessionProvider = session;
        analyticsProvider = analytics;
        networkProvider = network;
        settingsProvider = settings;
    }

    /**
     * Static equivalent of the constructor; the argument order must match the ActionFactory
     * constructor order.
     */
    public static ActionFactoryProvider of(Provider client, Provider executor, Provider store, Provider scheduler, Provider session, Provider analytics, Provider network, Provider settings) {
        return new ActionFactoryProvider(client, executor, store, scheduler, session, analytics, network, settings);
    }

    public static ActionFactory provide(ApiClient client, Executor executor, LocalStore store, Scheduler scheduler, SessionManager session, Analytics analytics, NetworkClient network, SettingsStore settings) {
        return new ActionFactory(client, executor, store, scheduler, session, analytics, network, settings);
    }

    @Override
    public ActionFactory get() {
        // Resolves every dependency again on each call, so whether instances are shared depends on
        // the providers passed in.
        return provide((ApiClient) clientProvider.get(), (Executor) executorProvider.get(), (LocalStore) storeProvider.get(), (Scheduler) schedulerProvider.get(), (SessionManager) sessionProvider.get(), (Analytics) analyticsProvider.get(), (NetworkClient) networkProvider.get(), (SettingsStore) settingsProvider.get());
    }
}

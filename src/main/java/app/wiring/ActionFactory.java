/*
 * Keeps eight service references fixed at construction and combines them with a per-call target
 * and path to build each Action. The factory holds no other state, so every request it creates
 * shares the same service instances.
 */
package app.wiring;

import app.fetch.Action;

import app.analytics.ActionTarget;
import app.analytics.Analytics;

import java.util.concurrent.Executor;

public class ActionFactory {
    private final ApiClient client;
    private final Executor executor;
    private final LocalStore store;
    private final Scheduler scheduler;
    private final SessionManager session;
    private final Analytics analytics;
    private final NetworkClient network;
    private final SettingsStore settings;

    public ActionFactory(ApiClient client, Executor executor, LocalStore store, Scheduler scheduler, SessionManager session, Analytics analytics, NetworkClient network, SettingsStore settings) {
        this.client = client;
        this.executor = executor;
        this.store = store;
        this.scheduler = scheduler;
        this.session = session;
        this.analytics = analytics;
        this.network = network;
        this.settings = settings;
    }

    /**
     * Returns a new ActionRequest on each call; target and path are the only inputs that vary
     * between requests.
     */
    public Action newRequest(ActionTarget target, String path) {
        return new ActionRequest(client, executor, store, scheduler, session, analytics, network, settings, target, path);
    }
}

/*
 * Bundles one action's target and path with the dependencies it is built from. Every field is
 * final and set only in the constructor, so an instance cannot change once made.
 */
package app.wiring;

import java.util.concurrent.Executor;

import app.analytics.ActionTarget;
import app.analytics.Analytics;
import app.fetch.Action;

/** One request made by ActionFactory: its target and path with the shared dependencies. */
public class ActionRequest implements Action {
    private final ApiClient client;
    private final Executor executor;
    private final LocalStore store;
    private final Scheduler scheduler;
    private final SessionManager session;
    private final Analytics analytics;
    private final NetworkClient network;
    private final SettingsStore settings;
    private final ActionTarget target;
    private final String path;

    /**
     * Each argument is stored exactly as passed, with no null checks, so a null dependency stays
     * null in the request.
     */
    public ActionRequest(ApiClient client, Executor executor, LocalStore store, Scheduler scheduler, SessionManager session, Analytics analytics, NetworkClient network, SettingsStore settings, ActionTarget target, String path) {
        this.client = client;
        this.executor = executor;
        this.store = store;
        this.scheduler = scheduler;
        this.session = session;
        this.analytics = analytics;
        this.network = network;
        this.settings = settings;
        this.target = target;
        this.path = path;
    }
}

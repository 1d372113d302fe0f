package app.wiring;

import android.app.Application;

import java.util.concurrent.Executor;

/** The session of a host in the application, made by ClientProvider. */
public class SessionManager {
    private final ContextHost host;
    private final Application application;
    private final Executor executor;

    public SessionManager(ContextHost host, Application application, Executor executor) {
        this.host = host;
        this.application = application;
        this.executor = executor;
    }
}

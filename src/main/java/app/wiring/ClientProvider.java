/*
 * Supplies a SessionManager built from three injected providers. get() reads the host, the
 * application and an executor from them, casts each one, and passes them to the static provide
 * method.
 */
package app.wiring;

import android.app.Application;

import java.util.concurrent.Executor;

import javax.inject.Provider;

public final class ClientProvider implements Provider {
    private final Provider hostProvider;
    private final Provider applicationProvider;
    private final Provider configProvider;

    public ClientProvider(Provider host, Provider application, Provider config) {
        hostProvider = host;
        applicationProvider = application;
        configProvider = config;
    }

    public static ClientProvider of(Provider hostProvider, Provider applicationProvider, Provider configProvider) {
        return new ClientProvider(hostProvider, applicationProvider, configProvider);
    }

    public static SessionManager provide(ContextHost host, Application application, Executor executor) {
        return new SessionManager(host, application, executor);
    }

    @Override
    public SessionManager get() {
        // The third provider, held as configProvider, must yield an Executor; any other type
        // throws ClassCastException here.
        return provide((ContextHost) hostProvider.get(), (Application) applicationProvider.get(), (Executor) configProvider.get());
    }
}

/*
 * Produces PauseEvent objects for the injection framework from seven dependency providers. The
 * providers are stored at construction and not called until get runs, so each get asks every
 * provider for a value once and hands the seven results, in a fixed order, to createPauseEvent.
 * That static method builds a fresh PauseEvent and can also be called directly when the
 * dependencies are already in hand, while create is a static shortcut for the constructor.
 */
package app.fetch;

import java.util.concurrent.Executor;

import app.common.Configuration;
import app.factory.InstanceFactory;
import app.inject.InstanceProvider;
import app.wiring.ImageLoader;
import app.wiring.SettingsStore;
import app.wiring.ActionFactory;
import app.wiring.DataSource;
import app.wiring.AppState;

public final class PauseEventFactory implements InstanceFactory {
    private final InstanceProvider<AppState> appStateProvider;
    private final InstanceProvider<DataSource> dataSourceProvider;
    private final InstanceProvider<SettingsStore> settingsStoreProvider;
    private final InstanceProvider<Configuration> configurationProvider;
    private final InstanceProvider<ActionFactory> actionFactoryProvider;
    private final InstanceProvider<ImageLoader> imageLoaderProvider;
    private final InstanceProvider<Executor> executorProvider;

    /**
     * Only keeps the providers; no dependency is resolved here, so building the factory does not
     * call any of them.
     */
    public PauseEventFactory(InstanceProvider<AppState> appStateProvider, InstanceProvider<DataSource> dataSourceProvider,
                             InstanceProvider<SettingsStore> settingsStoreProvider, InstanceProvider<Configuration> configurationProvider,
                             InstanceProvider<ActionFactory> actionFactoryProvider, InstanceProvider<ImageLoader> imageLoaderProvider,
                             InstanceProvider<Executor> executorProvider) {
        this.appStateProvider = appStateProvider;
        this.dataSourceProvider = dataSourceProvider;
        this.settingsStoreProvider = settingsStoreProvider;
        this.configurationProvider = configurationProvider;
        this.actionFactoryProvider = actionFactoryProvider;
        this.imageLoaderProvider = imageLoaderProvider;
        this.executorProvider = executorProvider;
    }

    public static PauseEventFactory create(InstanceProvider<AppState> appStateProvider,
                                           InstanceProvider<DataSource> dataSourceProvider,
                                           InstanceProvider<SettingsStore> settingsStoreProvider,
                                           InstanceProvider<Configuration> configurationProvider,
                                           InstanceProvider<ActionFactory> actionFactoryProvider,
                                           InstanceProvider<ImageLoader> imageLoaderProvider,
                                           InstanceProvider<Executor> executorProvider) {
        // Equivalent to calling the constructor with the same arguments in the same order.
        return new PauseEventFactory(appStateProvider, dataSourceProvider, settingsStoreProvider, configurationProvider, actionFactoryProvider, imageLoaderProvider, executorProvider);
    }

    /**
     * Each call constructs a new PauseEvent from the given values; nothing is cached.
     */
    public static PauseEvent createPauseEvent(AppState appState, DataSource dataSource,
                                              SettingsStore settingsStore, Configuration configuration,
                                              ActionFactory actionFactory, ImageLoader imageLoader,
                                              Executor executor) {
        return new PauseEvent(appState, dataSource, settingsStore, configuration, actionFactory, imageLoader, executor);
    }

    @Override
    public PauseEvent get() {
        // Every call queries all seven providers again and yields a distinct PauseEvent, though
        // whether the dependencies inside are shared depends on what each provider returns.
        return createPauseEvent(
                appStateProvider.get(),
                dataSourceProvider.get(),
                settingsStoreProvider.get(),
                configurationProvider.get(),
                actionFactoryProvider.get(),
                imageLoaderProvider.get(),
                executorProvider.get()
        );
    }
}

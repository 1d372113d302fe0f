/*
 * Builds the only AppComponent implementation. A Builder collects modules, fills gaps with default
 * instances and hands all eleven to AppComponentImpl, whose constructor wires one tif.hui_2
 * provider per dependency. Each interface getter then calls get() on its provider and casts the
 * result. The exceptions are getRepository and getLogger, which call a module factory method on
 * every call. Providers are created in dependency order inside wireProviders, so each later
 * factory receives provider fields assigned above it. AppComponentImpl keeps fields only for
 * cacheModule and loaderModule; the other modules are used only as arguments during wiring.
 */
package app.component;

import android.app.Application;

import data.Repository;
import data.UuidGenerator_Factory;

import io.reactivex.flowables.ConnectableFlowable;

import java.util.concurrent.Executor;

import locale.LocaleProvider;

import logging.Logger;

import modules.ApiClientFactory_Factory;
import modules.ApiModule_ProvideApiFactory;
import modules.ApplicationModule_ProvideApplicationFactory;
import modules.ButtonVisibilityModule_ProvideButtonVisibilityFactory;
import modules.CacheConfigModule_ProvideCacheConfigFactory;
import modules.CacheModule;
import modules.ClockModule_ProvideClockFactory;
import modules.CoreModule;
import modules.DataModule;
import modules.DbConfigModule_ProvideDatabaseConfigFactory;
import modules.DomainModule;
import modules.ExecutorHolder;
import modules.ExecutorModule;
import modules.IoExecutorModule_ProvideCacheIoFactory;
import modules.LoadSignalModule_ProvideLoadSignalFactory;
import modules.LoaderModule;
import modules.LocaleModule_ProvideLocaleProviderFactory;
import modules.NetModule;
import modules.NetworkConfigModule_ProvideNetworkConfigFactory;
import modules.PolicyModule_ProvidePolicyFactory;
import modules.PreferencesModule_ProvidePreferencesFactory;
import modules.RepositoryModule_ProvideRepositoryFactory;
import modules.ResourceUtil_Factory;
import modules.SecurityUtil_Factory;
import modules.SessionFactory_Factory;
import modules.SessionModule;
import modules.SettingsModule_ProvideSessionsFactory;
import modules.SignalModule;
import modules.SpecModule_ProvideSpecFactory;
import modules.StateModule;
import modules.StateSignalModule_ProvideStateSignalFactory;
import modules.StorageModule_ProvideSessionsFactory;
import modules.UiExecutorModule_ProvideCacheUiFactory;

import session.Session;

import storage.Storage;

import app.wiring.ApiClient;
import wiring.ApiClientModule_ProvideDatabaseFactory;
import wiring.Bundle;
import wiring.BundleModule_ProvideBundleFactory;
import wiring.ClientProvider_Factory;
import wiring.Clock;
import app.wiring.LocalStore;
import wiring.LocalStoreModule_ProvideCacheLoaderFactory;
import wiring.Policy;
import app.wiring.Scheduler;
import wiring.SchedulerModule_ProvideNetworkFactory;
import app.wiring.SessionManager;
import wiring.Spec;

/**
 * AppComponent의 구현과 builder.
 */
public abstract class AppComponentFactory {

    /**
     * This is the only way to get a Builder, because its constructor is private; each call returns
     * a fresh builder with every module field null.
     */
    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Holds the eleven modules passed to AppComponentImpl. Only five have setters, so dataModule,
     * executorHolder, stateModule, sessionModule, cacheModule and loaderModule are always the
     * defaults created in build.
     */
    public static final class Builder {

        private DomainModule domainModule;

        private SignalModule signalModule;

        private StateModule stateModule;

        private NetModule netModule;

        private DataModule dataModule;

        private SessionModule sessionModule;

        private CacheModule cacheModule;

        private LoaderModule loaderModule;

        private CoreModule coreModule;

        private ExecutorHolder executorHolder;

        private ExecutorModule executorModule;

        private Builder() {
        }

        /**
         * Every setter passes its argument through nvn.irt_2.zfl, casts the result back to the
         * module type and returns this for chaining, and a second call keeps the later value.
         * domainModule is the only settable module that build would otherwise default.
         */
        public Builder setDomainModule(DomainModule domainModule) {
            this.domainModule = (DomainModule) nvn.irt_2.zfl(domainModule);
            return this;
        }

        public Builder setSignalModule(SignalModule signalModule) {
            this.signalModule = (SignalModule) nvn.irt_2.zfl(signalModule);
            return this;
        }

        /**
         * netModule feeds stateSignal and clock in wireProviders, and build creates no default for
         * it.
         */
        public Builder setNetModule(NetModule netModule) {
            this.netModule = (NetModule) nvn.irt_2.zfl(netModule);

            return this;
        }

        /**
         * coreModule supplies buttonVisibility, ioExecutor and uiExecutor.
         */
        public Builder setCoreModule(CoreModule coreModule) {
            this.coreModule = (CoreModule) nvn.irt_2.zfl(coreModule);

            return this;
        }

        /**
         * executorModule supplies localeProvider and session, so spec depends on it through
         * localeProvider.
         */
        public Builder setExecutorModule(ExecutorModule executorModule) {
            this.executorModule = (ExecutorModule) nvn.irt_2.zfl(executorModule);

            return this;
        }

        /**
         * Defaults are written into the builder's own fields, so a second build reuses the same
         * default instances. The first call creates a DataModule; the second finds dataModule
         * non-null and passes that same object to a new AppComponentImpl. The four modules without
         * defaults (signal, net, executor, core) are instead passed with their class to
         * nvn.irt_2.hui.
         */
        public AppComponent build() {
            if (dataModule == null) {
                this.dataModule = new DataModule();
            }
            if (executorHolder == null) {
                this.executorHolder = new ExecutorHolder();
            }
            nvn.irt_2.hui(signalModule, SignalModule.class);
            if (stateModule == null) {
                this.stateModule = new StateModule();
            }
            nvn.irt_2.hui(netModule, NetModule.class);
            if (domainModule == null) {
                this.domainModule = new DomainModule();
            }
            if (sessionModule == null) {
                this.sessionModule = new SessionModule();
            }
            if (cacheModule == null) {
                this.cacheModule = new CacheModule();
            }
            if (loaderModule == null) {
                this.loaderModule = new LoaderModule();
            }
            nvn.irt_2.hui(executorModule, ExecutorModule.class);
            nvn.irt_2.hui(coreModule, CoreModule.class);
            // Every constructor parameter has a distinct module type, so a mis-ordered argument
            // list fails to compile rather than wiring the wrong module.
            return new AppComponentImpl(dataModule, executorHolder, signalModule, stateModule, netModule,
                    domainModule, sessionModule, cacheModule,
                    loaderModule, executorModule, coreModule);
        }
    }

    /**
     * Provider fields are null until wireProviders assigns them, so their order inside
     * wireProviders is what keeps them non-null when used.
     */
    private static final class AppComponentImpl implements AppComponent {
        /**
         * Kept because getLogger passes it to a factory method on every call.
         */
        private final CacheModule cacheModule;

        /**
         * Kept because getRepository passes it to the repository factory method on every call.
         */
        private final LoaderModule loaderModule;

        private tif.hui_2 session;

        private tif.hui_2 application;

        private tif.hui_2 loadSignal;

        private tif.hui_2 stateSignal;

        /**
         * Feeds only localStore; getSettings is served from sessionManager instead.
         */
        private tif.hui_2 settings;

        private tif.hui_2 bundle;

        private tif.hui_2 buttonVisibility;

        private tif.hui_2 localStore;

        private tif.hui_2 policy;

        private tif.hui_2 scheduler;

        private tif.hui_2 clock;

        private tif.hui_2 spec;

        private tif.hui_2 storage;

        private tif.hui_2 localeProvider;

        private tif.hui_2 api;

        private tif.hui_2 database;

        private tif.hui_2 preferences;

        private tif.hui_2 dbConfig;

        private tif.hui_2 cacheConfig;

        private tif.hui_2 networkConfig;

        private tif.hui_2 apiClientFactory;

        /**
         * Built by ClientProvider_Factory from securityUtil, application and apiClientFactory, and
         * returned by getSettings.
         */
        private tif.hui_2 sessionManager;

        private tif.hui_2 securityUtil;

        private tif.hui_2 uuidGenerator;

        private tif.hui_2 uiExecutor;

        private tif.hui_2 ioExecutor;

        private tif.hui_2 resourceUtil;

        private final AppComponentImpl self = this;

        /**
         * Assigns every provider field so that each create call receives fields already assigned
         * above it. For example, bundle takes application, storage takes preferences, and
         * localStore takes dbConfig, cacheConfig and settings. Moving a line above the one that
         * assigns one of its inputs would pass a still-null field to the factory. Every result
         * except apiClientFactory is wrapped by nvn.hui_2.hui.
         */
        private void wireProviders(final DataModule dataModule, final ExecutorHolder executorHolder,
                                   final SignalModule signalModule, final StateModule stateModule,
                                   final NetModule netModule, final DomainModule domainModule,
                                   final SessionModule sessionModule, final CacheModule cacheModule,
                                   final LoaderModule loaderModule,
                                   final ExecutorModule executorModule, final CoreModule coreModule) {
            // application comes from signalModule and is an input to bundle, loadSignal,
            // securityUtil, sessionManager, api and resourceUtil, so it has to stay above all of
            // them.
            application =
                    nvn.hui_2.hui(ApplicationModule_ProvideApplicationFactory.create(signalModule));

            bundle = nvn.hui_2.hui(BundleModule_ProvideBundleFactory.create(application));

            preferences = nvn.hui_2.hui(PreferencesModule_ProvidePreferencesFactory.create(dataModule));

            storage = nvn.hui_2.hui(StorageModule_ProvideSessionsFactory.create(dataModule, preferences));

            dbConfig = nvn.hui_2.hui(DbConfigModule_ProvideDatabaseConfigFactory.create(executorHolder));

            cacheConfig = nvn.hui_2.hui(CacheConfigModule_ProvideCacheConfigFactory.create(executorHolder));

            settings = nvn.hui_2.hui(SettingsModule_ProvideSessionsFactory.create(executorHolder));

            localStore = nvn.hui_2.hui(LocalStoreModule_ProvideCacheLoaderFactory.create(
                    dbConfig, cacheConfig, settings));

            // loadSignal combines stateModule with the application provider, while stateSignal and
            // clock below both come from netModule alone.
            loadSignal = nvn.hui_2.hui(LoadSignalModule_ProvideLoadSignalFactory.create(stateModule, application));

            stateSignal = nvn.hui_2.hui(StateSignalModule_ProvideStateSignalFactory.create(netModule));

            clock = nvn.hui_2.hui(ClockModule_ProvideClockFactory.create(netModule));

            localeProvider = nvn.hui_2.hui(LocaleModule_ProvideLocaleProviderFactory.create(executorModule));

            // spec needs localeProvider, which is why localeProvider is assigned just above;
            // networkConfig in turn reads spec.
            spec = nvn.hui_2.hui(
                    SpecModule_ProvideSpecFactory.create(domainModule, localeProvider));

            networkConfig = nvn.hui_2.hui(NetworkConfigModule_ProvideNetworkConfigFactory.create(domainModule, spec));

            session = nvn.hui_2.hui(SessionFactory_Factory.create(executorModule));

            securityUtil = nvn.hui_2.hui(SecurityUtil_Factory.create(sessionModule, application));

            // apiClientFactory is shared by sessionManager and scheduler, so it is assigned before
            // both.
            apiClientFactory = ApiClientFactory_Factory.create(cacheModule);

            sessionManager =
                    nvn.hui_2.hui(
                            ClientProvider_Factory.create(
                                    securityUtil, application, apiClientFactory));
            // api takes the same two inputs as securityUtil and resourceUtil, sessionModule and
            // application; database is derived from api, so these two lines keep this order.
            api = nvn.hui_2.hui(
                    ApiModule_ProvideApiFactory.create(
                            sessionModule, application));
            database = nvn.hui_2.hui(
                    ApiClientModule_ProvideDatabaseFactory.create(api));

            uuidGenerator = nvn.hui_2.hui(UuidGenerator_Factory.create());

            resourceUtil = nvn.hui_2.hui(ResourceUtil_Factory.create(sessionModule, application));

            // scheduler needs resourceUtil from just above and the earlier apiClientFactory, and
            // getNetworkModule returns it.
            scheduler =
                    nvn.hui_2.hui(SchedulerModule_ProvideNetworkFactory.create(resourceUtil, apiClientFactory));

            buttonVisibility = nvn.hui_2.hui(ButtonVisibilityModule_ProvideButtonVisibilityFactory.create(coreModule));

            // policy reads buttonVisibility, which is built from coreModule on the preceding line.
            policy =
                    nvn.hui_2.hui(PolicyModule_ProvidePolicyFactory.create(signalModule, buttonVisibility));

            ioExecutor = nvn.hui_2.hui(IoExecutorModule_ProvideCacheIoFactory.create(coreModule));

            uiExecutor = nvn.hui_2.hui(UiExecutorModule_ProvideCacheUiFactory.create(coreModule));

        }

        @Override
        public ConnectableFlowable getLoadSignal() {
            // Each getter calls get() on its provider and casts. The cast must match what that
            // provider's factory yields, or the mismatch surfaces only at run time as a
            // ClassCastException.
            return (ConnectableFlowable) loadSignal.get();
        }

        @Override
        public ConnectableFlowable getStateSignal() {
            return (ConnectableFlowable) stateSignal.get();
        }

        @Override
        public Session getSession() {
            return (Session) session.get();
        }

        @Override
        public Clock getClock() {
            return (Clock) clock.get();
        }

        @Override
        public Application getApplication() {
            return (Application) application.get();
        }

        @Override
        public LocaleProvider getLocaleProvider() {
            return (LocaleProvider) localeProvider.get();
        }

        @Override
        public Repository getRepository() {
            // No stored provider here: every call invokes the repository factory method with
            // loaderModule directly.
            return RepositoryModule_ProvideRepositoryFactory.provideRepository(loaderModule);
        }

        @Override
        public Spec getSpec() {
            return (Spec) spec.get();
        }

        @Override
        public Executor getIoExecutor() {
            return (Executor) ioExecutor.get();
        }

        @Override
        public Executor getUiExecutor() {
            return (Executor) uiExecutor.get();
        }

        /**
         * The method name and the field differ: this serves the scheduler provider.
         */
        @Override
        public Scheduler getNetworkModule() {
            return (Scheduler) scheduler.get();
        }

        @Override
        public SessionManager getSettings() {
            return (SessionManager) sessionManager.get();
        }

        @Override
        public Bundle getBundle() {
            return (Bundle) bundle.get();
        }

        @Override
        public Policy getPolicy() {
            return (Policy) policy.get();
        }

        @Override
        public Storage getStorage() {
            return (Storage) storage.get();
        }

        /**
         * Serves the database provider, which is built from api.
         */
        @Override
        public ApiClient getDatabase() {
            return (ApiClient) database.get();
        }

        @Override
        public LocalStore getCacheLoader() {
            return (LocalStore) localStore.get();
        }

        @Override
        public Logger getLogger() {
            // Like getRepository, this calls a static factory method on each call, here with
            // cacheModule.
            return ApiClientFactory_Factory.provideLogger(cacheModule);
        }

        /**
         * Only cacheModule and loaderModule outlive construction as fields. The other modules are
         * used only as arguments inside wireProviders, which runs before the constructor returns.
         */
        private AppComponentImpl(DataModule dataModuleParam, ExecutorHolder executorHolderParam,
                                 SignalModule signalModuleParam, StateModule stateModuleParam,
                                 NetModule netModuleParam, DomainModule domainModuleParam,
                                 SessionModule sessionModuleParam, CacheModule cacheModuleParam,
                                 LoaderModule loaderModuleParam,
                                 ExecutorModule executorModuleParam, CoreModule coreModuleParam) {
            this.cacheModule = cacheModuleParam;
            this.loaderModule = loaderModuleParam;
            wireProviders(dataModuleParam, executorHolderParam, signalModuleParam, stateModuleParam,
                    netModuleParam, domainModuleParam, sessionModuleParam, cacheModuleParam,
                    loaderModuleParam, executorModuleParam, coreModuleParam);
        }
    }

}

/*
 * Assembles a FeatureComponent from five inputs given to a private Builder, which callers reach
 * only through the FeatureComponent.Builder interface. build passes every input to nvn.irt_2.hui
 * and then constructs FeatureComponentImpl, which wires a tif.hui_2 provider graph ending in
 * pauseEvent. Values owned by the parent come through small nested provider classes. Their
 * constructors only store the AppComponent, and their get() calls the matching parent getter each
 * time. Feature-local values come from module factories fed with dependencies, pageModule, the
 * feature module and the context, and getFeature returns what the pauseEvent provider yields.
 */
package app.component;

import android.app.Application;

import data.Repository;

import fetch.PauseEvent;
import fetch.PauseEvent_Factory;

import host.Context;

import io.reactivex.flowables.ConnectableFlowable;

import java.util.concurrent.Executor;

import locale.LocaleProvider;

import logging.Logger;

import modules.BookmarksModule_ProvideBookmarksFactory;
import modules.ButtonVisibility_Factory;
import modules.DataSourceModule_ProvideDataSourceFactory;
import modules.Dependencies;
import modules.NavigatorModule_ProvideNavigatorFactory;
import modules.PageModel_Factory;
import modules.PageModule;
import modules.PresenterModule_ProvidePresenterFactory;
import modules.ReaderModule_ProvideReaderFactory;
import modules.ResourceModule_ProvideResourcesFactory;
import modules.SequencerModule_ProvideSequencerFactory;

import session.Session;

import storage.Storage;

import wiring.ActionFactory_Factory;
import app.wiring.ApiClient;
import wiring.Bundle;
import wiring.Clock;
import wiring.FeatureModule;
import wiring.FetcherModule_ProvideFetcherFactory;
import app.wiring.LocalStore;
import wiring.PageSecurity_Factory;
import wiring.Policy;
import app.wiring.Scheduler;
import app.wiring.SessionManager;
import wiring.Spec;

/**
 * FeatureComponent의 구현과 builder.
 */
public abstract class FeatureComponentFactory {

    /**
     * Returns the private Builder typed as the interface, so callers see only the interface
     * setters.
     */
    public static FeatureComponent.Builder newBuilder() {
        return new Builder();
    }

    /**
     * Stores the five inputs, none of which gets a default, unlike AppComponentFactory's builder.
     * Each setter passes its argument through nvn.irt_2.zfl, casts it back and returns this for
     * chaining, and a later call replaces an earlier value.
     */
    private static final class Builder implements FeatureComponent.Builder {
        private Dependencies dependencies;

        private PageModule pageModule;

        private AppComponent appComponent;

        private Context context;

        private FeatureModule module;

        @Override
        public Builder setContext(Context context) {
            this.context = (Context) nvn.irt_2.zfl(context);
            return this;
        }

        /**
         * Each build creates a new FeatureComponentImpl over the same stored inputs, so two builds
         * from one builder share the same parent AppComponent, modules and context.
         */
        @Override
        public FeatureComponent build() {
            nvn.irt_2.hui(this.module, FeatureModule.class);
            nvn.irt_2.hui(this.dependencies, Dependencies.class);
            nvn.irt_2.hui(this.pageModule, PageModule.class);
            nvn.irt_2.hui(this.appComponent, AppComponent.class);
            nvn.irt_2.hui(this.context, Context.class);
            return new FeatureComponentImpl(dependencies, pageModule, appComponent, module, context);
        }

        @Override
        public Builder setDependencies(Dependencies dependencies) {
            this.dependencies = (Dependencies) nvn.irt_2.zfl(dependencies);
            return this;
        }

        @Override
        public Builder setPageModule(PageModule pageModule) {
            this.pageModule = (PageModule) nvn.irt_2.zfl(pageModule);
            return this;
        }

        @Override
        public Builder setAppComponent(AppComponent appComponent) {
            this.appComponent = (AppComponent) nvn.irt_2.zfl(appComponent);
            return this;
        }

        @Override
        public Builder setModule(FeatureModule module) {
            this.module = (FeatureModule) nvn.irt_2.zfl(module);
            return this;
        }

        private Builder() {
        }
    }

    /**
     * Provider fields start null and are each assigned once in wireFeature; reading one before its
     * assignment line would pass null to a factory.
     */
    private static final class FeatureComponentImpl implements FeatureComponent {

        private final Dependencies dependencies;

        /**
         * Holds the feature module wrapped by nvn.udr_2.hui rather than a factory result; fetcher
         * is its only consumer.
         */
        private tif.hui_2 featureModule;

        /**
         * Holds the context wrapped by nvn.udr_2.hui; only sequencer reads it.
         */
        private tif.hui_2 context;

        private tif.hui_2 loadSignal;

        private tif.hui_2 stateSignal;

        private tif.hui_2 sessionManager;

        private tif.hui_2 logger;

        private tif.hui_2 storage;

        private tif.hui_2 buttonVisibility;

        /**
         * Holds the provider built by PageSecurity_Factory from pageModel; presenter is its only
         * consumer.
         */
        private tif.hui_2 securityUtil;

        private tif.hui_2 pageModel;

        private tif.hui_2 presenter;

        private tif.hui_2 application;

        private tif.hui_2 bundle;

        private tif.hui_2 fetcher;

        private tif.hui_2 spec;

        private tif.hui_2 localStore;

        private tif.hui_2 apiClient;

        private tif.hui_2 scheduler;

        private tif.hui_2 repository;

        private tif.hui_2 reader;

        private tif.hui_2 navigator;

        private tif.hui_2 bookmarks;

        private tif.hui_2 dataSource;

        private tif.hui_2 session;

        private tif.hui_2 uiExecutor;

        private tif.hui_2 clock;

        private tif.hui_2 ioExecutor;

        private tif.hui_2 pauseEvent;

        private tif.hui_2 resources;

        private tif.hui_2 localeProvider;

        private tif.hui_2 policy;

        private tif.hui_2 sequencer;

        private tif.hui_2 actionFactory;

        private final FeatureComponentImpl self = this;

        private final AppComponent appComponent;

        /**
         * Parent-backed providers are created just before their first use, so every create call
         * below receives fields already assigned. For example, pageModel needs storage and
         * buttonVisibility, securityUtil needs pageModel, and presenter needs securityUtil,
         * application and bundle. Moving a line above an assignment it reads would hand a null
         * field to that factory.
         */
        private void wireFeature(Dependencies dependencies,
                                 final PageModule pageModule,
                                 final AppComponent appComponentParam,
                                 FeatureModule featureModuleParam,
                                 Context contextParam) {
            this.loadSignal = new LoadSignalProvider(appComponentParam);

            this.stateSignal = new StateSignalProvider(appComponentParam);

            this.sessionManager = new SessionManagerProvider(appComponentParam);

            this.logger = new LoggerProvider(appComponentParam);

            this.storage = new StorageProvider(appComponentParam);

            // buttonVisibility, navigator, reader, bookmarks, dataSource, resources and
            // actionFactory keep the value their create call returns. The other factory results
            // here are wrapped by nvn.hui_2.hui.
            this.buttonVisibility = ButtonVisibility_Factory.create(pageModule);

            this.pageModel = nvn.hui_2.hui(PageModel_Factory.create(pageModule, storage, buttonVisibility));

            this.securityUtil = nvn.hui_2.hui(PageSecurity_Factory.create(pageModel));

            this.application = new ApplicationProvider(appComponentParam);

            this.bundle = new BundleProvider(appComponentParam);

            // presenter draws on both sides: dependencies and the page-level securityUtil, plus
            // the parent's application and bundle.
            this.presenter = nvn.hui_2.hui(PresenterModule_ProvidePresenterFactory.create(dependencies, securityUtil, application, bundle));

            this.spec = new SpecProvider(appComponentParam);
            this.localStore = new LocalStoreProvider(appComponentParam);
            this.apiClient = new ApiClientProvider(appComponentParam);
            this.scheduler = new SchedulerProvider(appComponentParam);
            this.repository = new RepositoryProvider(appComponentParam);

            // navigator is shared by reader and dataSource, so it is assigned before both;
            // dataSource also needs the parent-backed session created just above it.
            this.navigator = NavigatorModule_ProvideNavigatorFactory.create(
                    dependencies);

            this.reader = ReaderModule_ProvideReaderFactory.create(dependencies, navigator);

            this.bookmarks =
                    BookmarksModule_ProvideBookmarksFactory.create(dependencies);

            this.session = new SessionProvider(appComponentParam);

            this.dataSource =
                    DataSourceModule_ProvideDataSourceFactory.create(dependencies, navigator, session);

            this.featureModule = nvn.udr_2.hui(featureModuleParam);

            this.uiExecutor = new UiExecutorProvider(appComponentParam);

            // fetcher takes fifteen providers. Ten come from the parent: both signals,
            // sessionManager, logger, spec, localStore, apiClient, scheduler, repository and
            // uiExecutor. Five are feature-level: presenter, reader, bookmarks, dataSource and
            // featureModule. All must already be assigned, which is why featureModule and
            // uiExecutor are set just above.
            this.fetcher = nvn.hui_2.hui(FetcherModule_ProvideFetcherFactory.create(
                    loadSignal, stateSignal, sessionManager, logger, presenter, spec, localStore,
                    apiClient, scheduler, repository, reader, bookmarks, dataSource, featureModule, uiExecutor));

            this.clock = new ClockProvider(appComponentParam);

            this.resources = ResourceModule_ProvideResourcesFactory.create(dependencies);

            this.context = nvn.udr_2.hui(contextParam);

            this.localeProvider = new LocaleProviderProvider(appComponentParam);

            this.policy = new PolicyProvider(appComponentParam);

            // sequencer needs resources, context, localeProvider and policy from the preceding
            // lines, plus the earlier bookmarks, logger and uiExecutor.
            this.sequencer = nvn.hui_2.hui(SequencerModule_ProvideSequencerFactory.create(
                    resources, context, localeProvider, bookmarks, logger, policy, uiExecutor));

            // actionFactory combines the parent-backed apiClient, logger, localStore, scheduler,
            // sessionManager and repository with the feature-level sequencer and dataSource.
            this.actionFactory = ActionFactory_Factory.create(apiClient, logger, localStore,
                    scheduler, sessionManager, repository, sequencer, dataSource);

            this.ioExecutor = new IoExecutorProvider(appComponentParam);

            // pauseEvent is the root of the graph and is assigned last because it reads fetcher,
            // actionFactory and the just-created ioExecutor; getFeature is its only reader.
            this.pauseEvent = nvn.hui_2.hui(PauseEvent_Factory.create(
                    fetcher, clock, dataSource, bookmarks, actionFactory, policy, ioExecutor));
        }

        @Override
        public PauseEvent getFeature() {
            return (PauseEvent) pauseEvent.get();
        }

        /**
         * Stores the parent and dependencies, then wires every provider before returning, so
         * pauseEvent is assigned on any instance that build hands out.
         */
        private FeatureComponentImpl(Dependencies dependenciesParam,
                                     final PageModule pageModule,
                                     final AppComponent appComponentParam,
                                     FeatureModule featureModuleParam,
                                     Context contextParam) {
            this.appComponent = appComponentParam;
            this.dependencies = dependenciesParam;
            wireFeature(dependenciesParam, pageModule, appComponentParam, featureModuleParam, contextParam);
        }

        /**
         * Each nested provider keeps only the parent AppComponent and calls its matching getter on
         * every get(), passing the result through nvn.irt_2.irt and casting it. The provider
         * itself holds no value, so each get() sees whatever the parent returns at that moment.
         */
        private static final class LoadSignalProvider implements tif.hui_2 {
            private final AppComponent appComponent;

            LoadSignalProvider(AppComponent appComponent) {
                this.appComponent = appComponent;
            }

            @Override
            public ConnectableFlowable get() {
                return (ConnectableFlowable) nvn.irt_2.irt(appComponent.getLoadSignal());
            }
        }

        /**
         * Both signal providers feed only fetcher.
         */
        private static final class StateSignalProvider implements tif.hui_2 {
            private final AppComponent appComponent;

            StateSignalProvider(AppComponent appComponent) {
                this.appComponent = appComponent;
            }

            @Override
            public ConnectableFlowable get() {
                return (ConnectableFlowable) nvn.irt_2.irt(appComponent.getStateSignal());
            }
        }

        /**
         * Maps to getSettings, which the parent serves from its sessionManager provider.
         */
        private static final class SessionManagerProvider implements tif.hui_2 {
            private final AppComponent appComponent;

            SessionManagerProvider(AppComponent appComponent) {
                this.appComponent = appComponent;
            }

            @Override
            public SessionManager get() {
                return (SessionManager) nvn.irt_2.irt(appComponent.getSettings());
            }
        }

        /**
         * The parent's getLogger calls its module factory method directly, so every get() here
         * reaches that method again.
         */
        private static final class LoggerProvider implements tif.hui_2 {
            private final AppComponent appComponent;

            LoggerProvider(AppComponent appComponent) {
                this.appComponent = appComponent;
            }

            @Override
            public Logger get() {
                return (Logger) nvn.irt_2.irt(appComponent.getLogger());
            }
        }

        /**
         * Only pageModel reads storage.
         */
        private static final class StorageProvider implements tif.hui_2 {
            private final AppComponent appComponent;

            StorageProvider(AppComponent appComponent) {
                this.appComponent = appComponent;
            }

            @Override
            public Storage get() {
                return (Storage) nvn.irt_2.irt(appComponent.getStorage());
            }
        }

        /**
         * Only presenter reads bundle.
         */
        private static final class BundleProvider implements tif.hui_2 {
            private final AppComponent appComponent;

            BundleProvider(AppComponent appComponent) {
                this.appComponent = appComponent;
            }

            @Override
            public Bundle get() {
                return (Bundle) nvn.irt_2.irt(appComponent.getBundle());
            }
        }

        /**
         * Backs the apiClient field by calling the parent's getDatabase.
         */
        private static final class ApiClientProvider implements tif.hui_2 {
            private final AppComponent appComponent;

            ApiClientProvider(AppComponent appComponent) {
                this.appComponent = appComponent;
            }

            @Override
            public ApiClient get() {
                return (ApiClient) nvn.irt_2.irt(appComponent.getDatabase());
            }
        }

        /**
         * Backs the scheduler field by calling the parent's getNetworkModule.
         */
        private static final class SchedulerProvider implements tif.hui_2 {
            private final AppComponent appComponent;

            SchedulerProvider(AppComponent appComponent) {
                this.appComponent = appComponent;
            }

            @Override
            public Scheduler get() {
                return (Scheduler) nvn.irt_2.irt(appComponent.getNetworkModule());
            }
        }

        /**
         * The parent's getRepository calls the repository factory method with loaderModule each
         * time, so every get() here does too.
         */
        private static final class RepositoryProvider implements tif.hui_2 {
            private final AppComponent appComponent;

            RepositoryProvider(AppComponent appComponent) {
                this.appComponent = appComponent;
            }

            @Override
            public Repository get() {
                return (Repository) nvn.irt_2.irt(appComponent.getRepository());
            }
        }

        /**
         * Only dataSource reads session.
         */
        private static final class SessionProvider implements tif.hui_2 {
            private final AppComponent appComponent;

            SessionProvider(AppComponent appComponent) {
                this.appComponent = appComponent;
            }

            @Override
            public Session get() {
                return (Session) nvn.irt_2.irt(appComponent.getSession());
            }
        }

        /**
         * Shared by fetcher and sequencer.
         */
        private static final class UiExecutorProvider implements tif.hui_2 {
            private final AppComponent appComponent;

            UiExecutorProvider(AppComponent appComponent) {
                this.appComponent = appComponent;
            }

            @Override
            public Executor get() {
                return (Executor) nvn.irt_2.irt(appComponent.getUiExecutor());
            }
        }

        /**
         * Only pauseEvent reads clock.
         */
        private static final class ClockProvider implements tif.hui_2 {
            private final AppComponent appComponent;

            ClockProvider(AppComponent appComponent) {
                this.appComponent = appComponent;
            }

            @Override
            public Clock get() {
                return (Clock) nvn.irt_2.irt(appComponent.getClock());
            }
        }

        /**
         * Only sequencer reads this.
         */
        private static final class LocaleProviderProvider implements tif.hui_2 {
            private final AppComponent appComponent;

            LocaleProviderProvider(AppComponent appComponent) {
                this.appComponent = appComponent;
            }

            @Override
            public LocaleProvider get() {
                return (LocaleProvider) nvn.irt_2.irt(appComponent.getLocaleProvider());
            }
        }

        /**
         * Shared by sequencer and pauseEvent.
         */
        private static final class PolicyProvider implements tif.hui_2 {
            private final AppComponent appComponent;

            PolicyProvider(AppComponent appComponent) {
                this.appComponent = appComponent;
            }

            @Override
            public Policy get() {
                return (Policy) nvn.irt_2.irt(appComponent.getPolicy());
            }
        }

        /**
         * Only pauseEvent reads this.
         */
        private static final class IoExecutorProvider implements tif.hui_2 {
            private final AppComponent appComponent;

            IoExecutorProvider(AppComponent appComponent) {
                this.appComponent = appComponent;
            }

            @Override
            public Executor get() {
                return (Executor) nvn.irt_2.irt(appComponent.getIoExecutor());
            }
        }

        /**
         * Backs the localStore field by calling the parent's getCacheLoader.
         */
        private static final class LocalStoreProvider implements tif.hui_2 {
            private final AppComponent appComponent;

            LocalStoreProvider(AppComponent appComponent) {
                this.appComponent = appComponent;
            }

            @Override
            public LocalStore get() {
                return (LocalStore) nvn.irt_2.irt(appComponent.getCacheLoader());
            }
        }

        /**
         * Only fetcher reads spec.
         */
        private static final class SpecProvider implements tif.hui_2 {
            private final AppComponent appComponent;

            SpecProvider(AppComponent appComponent) {
                this.appComponent = appComponent;
            }

            @Override
            public Spec get() {
                return (Spec) nvn.irt_2.irt(appComponent.getSpec());
            }
        }

        /**
         * Backs application, which presenter uses; the parent builds it from signalModule.
         */
        private static final class ApplicationProvider implements tif.hui_2 {
            private final AppComponent appComponent;

            ApplicationProvider(AppComponent appComponent) {
                this.appComponent = appComponent;
            }

            @Override
            public Application get() {
                return (Application) nvn.irt_2.irt(appComponent.getApplication());
            }
        }
    }
}

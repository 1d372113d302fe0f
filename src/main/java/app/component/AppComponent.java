/*
 * Declares the application-wide dependencies as parameterless getters. AppComponentFactory
 * implements them, and FeatureComponentFactory reads them back through one provider class per
 * getter. Both signal getters return a raw ConnectableFlowable, so callers cast what it emits.
 */
package app.component;

import android.app.Application;

import data.Repository;

import io.reactivex.flowables.ConnectableFlowable;

import java.util.concurrent.Executor;

import locale.LocaleProvider;

import logging.Logger;

import session.Session;

import storage.Storage;

import app.wiring.ApiClient;
import wiring.Bundle;
import wiring.Clock;
import app.wiring.LocalStore;
import wiring.Policy;
import app.wiring.Scheduler;
import app.wiring.SessionManager;
import wiring.Spec;

/**
 * Application 단위로 공유되는 의존성.
 */
public interface AppComponent {
    ConnectableFlowable getLoadSignal();

    ConnectableFlowable getStateSignal();

    Session getSession();

    Clock getClock();

    Application getApplication();

    LocaleProvider getLocaleProvider();

    Repository getRepository();

    Spec getSpec();

    Executor getIoExecutor();

    Executor getUiExecutor();

    Scheduler getNetworkModule();

    /**
     * Returns a SessionManager; the implementation serves it from its sessionManager provider, not
     * from its settings field.
     */
    SessionManager getSettings();

    Bundle getBundle();

    Policy getPolicy();

    Storage getStorage();

    ApiClient getDatabase();

    LocalStore getCacheLoader();

    Logger getLogger();
}

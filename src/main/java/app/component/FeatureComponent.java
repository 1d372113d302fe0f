/*
 * Declares a per-feature component whose one product is the PauseEvent from getFeature, built from
 * a parent AppComponent and feature-level inputs.
 */
package app.component;

import fetch.PauseEvent;

import host.Context;

import modules.Dependencies;
import modules.PageModule;

import wiring.FeatureModule;

/**
 * Feature 단위 component. AppComponent와 feature module로부터 PauseEvent를 구성한다.
 */
public interface FeatureComponent {

    PauseEvent getFeature();

    /**
     * FeatureComponentFactory's build passes all five setter values to nvn.irt_2.hui before
     * constructing.
     */
    interface Builder {

        Builder setPageModule(PageModule pageModule);

        Builder setAppComponent(AppComponent appComponent);

        Builder setContext(Context context);

        Builder setDependencies(Dependencies dependencies);

        FeatureComponent build();

        Builder setModule(FeatureModule module);
    }
}

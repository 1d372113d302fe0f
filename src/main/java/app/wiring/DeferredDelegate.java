package app.wiring;

import android.os.Bundle;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.firebase.analytics.connector.AnalyticsConnector;
import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;

// Forwards to the AnalyticsConnector once the deferred source resolves; until then calls are dropped and registrations queue their event names.
public class DeferredDelegate implements AnalyticsConnector {
    /**
     * Holds the Deferred until it resolves, then the AnalyticsConnector. Every method checks the
     * type to tell which state it is in.
     */
    private volatile Object delegate;
    public DeferredDelegate(Deferred source) {
        delegate = source;
        source.whenAvailable(d -> { onResolved(d); });
    }
    /**
     * Returns null until the source has resolved.
     */
    private AnalyticsConnector currentDelegate() {
        Object target = delegate;
        if (target instanceof AnalyticsConnector) {
            return (AnalyticsConnector) target;
        } else {
            return null;
        }
    }
    private void onResolved(Provider d) {
        this.delegate = d.get();
    }
    /**
     * Before resolution this hands back a placeholder that registers with the real connector once
     * the source is ready.
     */
    @Override
    public AnalyticsConnectorHandle registerAnalyticsConnectorListener(String origin, AnalyticsConnectorListener listener) {
        Object target = delegate;
        if (target instanceof AnalyticsConnector) {
            return ((AnalyticsConnector) target).registerAnalyticsConnectorListener(origin, listener);
        } else {
            return new PendingRegistration(origin, listener, (Deferred) target);
        }
    }
    /**
     * Conditional user properties are dropped, both before and after resolution.
     */
    @Override
    public void setConditionalUserProperty(ConditionalUserProperty property) {
        // ignore
    }
    /**
     * Always reports 0 and an empty list, even after the connector has resolved.
     */
    @Override
    public int getMaxUserProperties(String origin) {
        return 0;
    }
    @Override
    public Map getUserProperties(boolean includeInternal) {
        return Collections.emptyMap();
    }
    @Override
    public List getConditionalUserProperties(String origin, String propertyNamePrefix) {
        return Collections.emptyList();
    }
    /**
     * Calls made before resolution are discarded, not replayed later.
     */
    @Override
    public void setUserProperty(String origin, String name, Object value) {
        AnalyticsConnector target = currentDelegate();
        if (target != null) {
            target.setUserProperty(origin, name, value);
        }
    }
    @Override
    public void logEvent(String origin, String name, Bundle params) {
        AnalyticsConnector target = currentDelegate();
        if (target != null) {
            target.logEvent(origin, name, params);
        }
    }
    /**
     * Ignored, even after resolution.
     */
    @Override
    public void clearConditionalUserProperty(String userPropertyName, String clearEventName, Bundle clearEventParams) {
        // ignore
    }
    private static class PendingRegistration implements AnalyticsConnectorHandle {
        private static final Object RESOLVED_MARKER = new Object();
        private volatile Object delegate;
        /**
         * Guarded by this object's lock. resolve() drains it under the same lock.
         */
        private Set pendingEventNames = new HashSet();
        @Override
        public void registerEventNames(Set eventNames) {
            Object target = delegate;
            if (target == RESOLVED_MARKER) {
                return;
            }
            if (target != null) {
                ((AnalyticsConnectorHandle) target).registerEventNames(eventNames);
            } else {
                synchronized (this) {
                    pendingEventNames.addAll(eventNames);
                }
            }
        }
        @Override
        public void unregisterEventNames() {
            Object target = delegate;
            if (target != null && target != RESOLVED_MARKER) {
                ((AnalyticsConnectorHandle) target).unregisterEventNames();
            }
            synchronized (this) {
                pendingEventNames.clear();
            }
        }
        @Override
        public void unregister() {
            Object target = delegate;
            if (target != null && target != RESOLVED_MARKER) {
                ((AnalyticsConnectorHandle) target).unregister();
            }
            delegate = RESOLVED_MARKER;
        }
        private PendingRegistration(String origin, AnalyticsConnectorListener listener, Deferred source) {
            source.whenAvailable(d -> { resolve(origin, listener, d); });
        }
        private void resolve(String origin, AnalyticsConnectorListener listener, Provider d) {
            if (delegate == RESOLVED_MARKER) {
                return;
            }
            // The real registration is published before pending event names are drained, so later
            // registerEventNames calls skip the queue.
            AnalyticsConnectorHandle reg = ((AnalyticsConnector) d.get()).registerAnalyticsConnectorListener(origin, listener);
            this.delegate = reg;
            synchronized (this) {
                if (!pendingEventNames.isEmpty()) {
                    reg.registerEventNames(pendingEventNames);
                    pendingEventNames = new HashSet();
                }
            }
        }
    }
}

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

// Forwards to the channel once the deferred source resolves; until then calls are dropped and registrations queue their listeners.
public class DeferredDelegate implements AnalyticsConnector {
    /**
     * Holds the Deferred until it resolves, then the Channel. Every method checks the type to tell
     * which state it is in.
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
     * Before resolution this hands back a placeholder that registers with the real channel once
     * the source is ready.
     */
    @Override
    public AnalyticsConnectorHandle registerAnalyticsConnectorListener(String namespace, AnalyticsConnectorListener callback) {
        Object target = delegate;
        if (target instanceof AnalyticsConnector) {
            return ((AnalyticsConnector) target).registerAnalyticsConnectorListener(namespace, callback);
        } else {
            return new PendingRegistration(namespace, callback, (Deferred) target);
        }
    }
    /**
     * Observers are dropped, both before and after resolution.
     */
    @Override
    public void setConditionalUserProperty(ConditionalUserProperty observer) {
        // ignore
    }
    /**
     * Always reports 0 and an empty list, even after the channel has resolved.
     */
    @Override
    public int getMaxUserProperties(String namespace) {
        return 0;
    }
    @Override
    public Map getUserProperties(boolean internal) {
        return Collections.emptyMap();
    }
    @Override
    public List getConditionalUserProperties(String namespace, String type) {
        return Collections.emptyList();
    }
    /**
     * Calls made before resolution are discarded, not replayed later.
     */
    @Override
    public void setUserProperty(String namespace, String type, Object payload) {
        AnalyticsConnector target = currentDelegate();
        if (target != null) {
            target.setUserProperty(namespace, type, payload);
        }
    }
    @Override
    public void logEvent(String namespace, String type, Bundle metadata) {
        AnalyticsConnector target = currentDelegate();
        if (target != null) {
            target.logEvent(namespace, type, metadata);
        }
    }
    /**
     * Ignored, even after resolution.
     */
    @Override
    public void clearConditionalUserProperty(String namespace, String type, Bundle metadata) {
        // ignore
    }
    private static class PendingRegistration implements AnalyticsConnectorHandle {
        private static final Object RESOLVED_MARKER = new Object();
        private volatile Object delegate;
        /**
         * Guarded by this object's lock. resolve() drains it under the same lock.
         */
        private Set pendingListeners = new HashSet();
        @Override
        public void registerEventNames(Set listeners) {
            Object target = delegate;
            if (target == RESOLVED_MARKER) {
                return;
            }
            if (target != null) {
                ((AnalyticsConnectorHandle) target).registerEventNames(listeners);
            } else {
                synchronized (this) {
                    pendingListeners.addAll(listeners);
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
                pendingListeners.clear();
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
        private PendingRegistration(String namespace, AnalyticsConnectorListener callback, Deferred source) {
            source.whenAvailable(d -> { resolve(namespace, callback, d); });
        }
        private void resolve(String namespace, AnalyticsConnectorListener callback, Provider d) {
            if (delegate == RESOLVED_MARKER) {
                return;
            }
            // The real registration is published before pending listeners are drained, so later
            // addListeners calls skip the queue.
            AnalyticsConnectorHandle reg = ((AnalyticsConnector) d.get()).registerAnalyticsConnectorListener(namespace, callback);
            this.delegate = reg;
            synchronized (this) {
                if (!pendingListeners.isEmpty()) {
                    reg.registerEventNames(pendingListeners);
                    pendingListeners = new HashSet();
                }
            }
        }
    }
}

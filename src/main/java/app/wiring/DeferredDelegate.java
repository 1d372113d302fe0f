package app.wiring;

import android.os.Bundle;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.channel.Channel;
import app.deferred.Deferred;
import app.deferred.LoadingDialog;

// Forwards to the channel once the deferred source resolves; until then calls are dropped and registrations queue their listeners.
public class DeferredDelegate implements Channel {
    /**
     * Holds the Deferred until it resolves, then the Channel. Every method checks the type to tell
     * which state it is in.
     */
    private volatile Object delegate;
    public DeferredDelegate(Deferred source) {
        delegate = source;
        source.whenReady(d -> { onResolved(d); });
    }
    /**
     * Returns null until the source has resolved.
     */
    private Channel currentDelegate() {
        Object target = delegate;
        if (target instanceof Channel) {
            return (Channel) target;
        } else {
            return null;
        }
    }
    private void onResolved(LoadingDialog d) {
        this.delegate = d.get();
    }
    /**
     * Before resolution this hands back a placeholder that registers with the real channel once
     * the source is ready.
     */
    @Override
    public Channel.Registration register(String namespace, Channel.Listener callback) {
        Object target = delegate;
        if (target instanceof Channel) {
            return ((Channel) target).register(namespace, callback);
        } else {
            return new PendingRegistration(namespace, callback, (Deferred) target);
        }
    }
    /**
     * Observers are dropped, both before and after resolution.
     */
    @Override
    public void addObserver(Channel.Observer observer) {
        // ignore
    }
    /**
     * Always reports 0 and an empty list, even after the channel has resolved.
     */
    @Override
    public int getLimit(String namespace) {
        return 0;
    }
    @Override
    public List queryEntries(String namespace, String type) {
        return Collections.emptyList();
    }
    /**
     * Calls made before resolution are discarded, not replayed later.
     */
    @Override
    public void setProperty(String namespace, String type, Object payload) {
        Channel target = currentDelegate();
        if (target != null) {
            target.setProperty(namespace, type, payload);
        }
    }
    @Override
    public void postEvent(String namespace, String type, Bundle metadata) {
        Channel target = currentDelegate();
        if (target != null) {
            target.postEvent(namespace, type, metadata);
        }
    }
    /**
     * Ignored, even after resolution.
     */
    @Override
    public void clearEntry(String namespace, String type, Bundle metadata) {
        // ignore
    }
    private static class PendingRegistration implements Channel.Registration {
        private static final Object RESOLVED_MARKER = new Object();
        private volatile Object delegate;
        /**
         * Guarded by this object's lock. resolve() drains it under the same lock.
         */
        private Set pendingListeners = new HashSet();
        @Override
        public void addListeners(Set listeners) {
            Object target = delegate;
            if (target == RESOLVED_MARKER) {
                return;
            }
            if (target != null) {
                ((Channel.Registration) target).addListeners(listeners);
            } else {
                synchronized (this) {
                    pendingListeners.addAll(listeners);
                }
            }
        }
        private PendingRegistration(String namespace, Channel.Listener callback, Deferred source) {
            source.whenReady(d -> { resolve(namespace, callback, d); });
        }
        private void resolve(String namespace, Channel.Listener callback, LoadingDialog d) {
            if (delegate == RESOLVED_MARKER) {
                return;
            }
            // The real registration is published before pending listeners are drained, so later
            // addListeners calls skip the queue.
            Channel.Registration reg = ((Channel) d.get()).register(namespace, callback);
            this.delegate = reg;
            synchronized (this) {
                if (!pendingListeners.isEmpty()) {
                    reg.addListeners(pendingListeners);
                    pendingListeners = new HashSet();
                }
            }
        }
    }
}

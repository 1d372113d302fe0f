/*
 * Builds LazyValue wrappers that run an initializer on the first getValue and cache its result,
 * with locking chosen by mode. The one-argument overload uses SYNCHRONIZED.
 */
package app.log;

import kotlin.jvm.functions.Function0;

/** Lazy values computed once by an initializer, with the thread safety the mode names. */
abstract class LazyImpl {
    /**
     * Sentinel for a value not yet computed, so an initializer that returns null is still cached
     * and not run again.
     */
    private static final Object UNSET = new Object();

    public static LazyValue createLazy(Function0 initializer) {
        return createLazy(LazyInitMode.SYNCHRONIZED, initializer);
    }

    public static LazyValue createLazy(LazyInitMode mode, final Function0 initializer) {
        switch (mode) {
            case NONE:
                return new LazyValue() {
                    private Object value = UNSET;

                    @Override
                    public Object getValue() {
                        // With no locking, concurrent first calls may each run the initializer.
                        if (value == UNSET) {
                            value = initializer.invoke();
                        }
                        return value;
                    }
                };
            case PUBLICATION:
                return new LazyValue() {
                    private final java.util.concurrent.atomic.AtomicReference<Object> value =
                            new java.util.concurrent.atomic.AtomicReference<>(UNSET);

                    @Override
                    public Object getValue() {
                        Object v = value.get();
                        if (v == UNSET) {
                            // Several threads may run the initializer at once; only the first
                            // compareAndSet stores its result, and the re-read makes every caller
                            // return that stored value.
                            value.compareAndSet(UNSET, initializer.invoke());
                            v = value.get();
                        }
                        return v;
                    }
                };
            // SYNCHRONIZED and any mode other than NONE or PUBLICATION land here, using
            // double-checked locking. The volatile field lets the unlocked read see a fully
            // published value, and the second check inside the lock keeps the initializer to one
            // run.
            default:
                return new LazyValue() {
                    private volatile Object value = UNSET;

                    @Override
                    public Object getValue() {
                        Object v = value;
                        if (v == UNSET) {
                            synchronized (this) {
                                v = value;
                                if (v == UNSET) {
                                    v = initializer.invoke();
                                    value = v;
                                }
                            }
                        }
                        return v;
                    }
                };
        }
    }
}

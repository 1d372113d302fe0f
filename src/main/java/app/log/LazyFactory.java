/*
 * Static entry points that build a LazyValue from an initializer, passing an optional LazyInitMode
 * straight through to LazyImpl.createLazy.
 */
package app.log;

import kotlin.jvm.functions.Function0;

abstract public class LazyFactory extends LazyBase {

    public static LazyValue lazy(Function0 initializer) {
        return LazyImpl.createLazy(initializer);
    }

    public static LazyValue lazy(LazyInitMode mode, Function0 initializer) {
        return LazyImpl.createLazy(mode, initializer);
    }
}

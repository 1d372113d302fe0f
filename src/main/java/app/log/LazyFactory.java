package app.log;

import function.Initializer;

abstract public class LazyFactory extends LazyBase {

    /**
     * This overload passes no mode and leaves that choice to LazyImpl.createLazy.
     */
    public static LazyValue lazy(Initializer initializer) {
        return LazyImpl.createLazy(initializer);
    }

    public static LazyValue lazy(LazyInitMode mode, Initializer initializer) {
        return LazyImpl.createLazy(mode, initializer);
    }
}

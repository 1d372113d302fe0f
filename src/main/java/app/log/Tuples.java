package app.log;

import kotlin.Pair;

abstract public class Tuples {
    /**
     * A new ValuePair is created on every call; nothing is cached.
     */
    public static final Pair of(Object K, Object V) {
        return new Pair(K, V);
    }
}

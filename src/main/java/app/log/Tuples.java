package app.log;

import kotlin.Pair;

abstract public class Tuples {
    /**
     * A new Pair is created on every call; nothing is cached.
     */
    public static final Pair of(Object first, Object second) {
        return new Pair(first, second);
    }
}

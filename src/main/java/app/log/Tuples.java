package app.log;

abstract public class Tuples {
    /**
     * A new ValuePair is created on every call; nothing is cached.
     */
    public static final ValuePair of(Object K, Object V) {
        return new ValuePair(K, V);
    }
}

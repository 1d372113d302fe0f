package reflect;

public interface KCallableWrapper extends KMember, functions.Function0 {
    /**
     * Zero-argument read, matching the Function0 supertype.
     */
    Object get();
}

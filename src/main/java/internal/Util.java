package internal;

/** Null-safe equality for message fields. */
public final class Util {
    private Util() {
    }

    public static boolean equal(Object a, Object b) {
        return Internal.equals(a, b);
    }
}

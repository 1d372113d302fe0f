/*
 * Public static entry points for attaching a suppressed throwable and for rendering a stack trace
 * as text; both forward their arguments unchanged.
 */
package app.log;

/**
 * Static throwable helpers that delegate to ThrowableBase.
 */
public abstract class ThrowableHelper extends ThrowableBase {

    public static void addSuppressed(Throwable source, Throwable suppressed) {
        ThrowableBase.addSuppressed(source, suppressed);
    }

    public static String stackTraceToString(Throwable error) {
        return ThrowableBase.stackTraceToString(error);
    }
}

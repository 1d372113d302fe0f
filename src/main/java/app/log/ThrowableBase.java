/*
 * Static helpers for recording suppressed exceptions and rendering a stack trace as a string.
 */
package app.log;

import java.io.PrintWriter;
import java.io.StringWriter;

/** Throwable helpers: suppressed exceptions and the stack trace as text. */
public abstract class ThrowableBase {
    public static void addSuppressed(Throwable source, Throwable suppressed) {
        // Throwable.addSuppressed throws IllegalArgumentException when a throwable suppresses
        // itself, so that case is skipped.
        if (source != suppressed) {
            source.addSuppressed(suppressed);
        }
    }

    public static String stackTraceToString(Throwable error) {
        StringWriter out = new StringWriter();
        PrintWriter writer = new PrintWriter(out);
        error.printStackTrace(writer);
        // Flushes so buffered text reaches the StringWriter before it is read.
        writer.flush();
        return out.toString();
    }
}

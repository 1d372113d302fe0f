/*
 * Unchecked exception that only passes its message on to RuntimeException.
 */
package app.log;

public final class LibraryRuntime extends RuntimeException {
    public LibraryRuntime(String message) {
        super(message);
    }
}

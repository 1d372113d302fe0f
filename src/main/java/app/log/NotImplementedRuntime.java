/*
 * Unchecked exception type that adds nothing to RuntimeException and may be subclassed.
 */
package app.log;

public class NotImplementedRuntime extends RuntimeException {
}

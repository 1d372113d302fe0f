/*
 * Declares an unchecked exception type that adds no members to RuntimeException.
 */
package app.log;

final public class ImplementationRuntime extends RuntimeException {
}

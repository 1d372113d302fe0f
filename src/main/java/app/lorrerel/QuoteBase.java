/*
 * Empty abstract base type that declares no members.
 */
package app.lorrerel;

public abstract class QuoteBase {
}

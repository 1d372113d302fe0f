/*
 * Single-method contract for anything that hands back a value as Object.
 */
package app.log;

public interface LazyValue {

    Object getValue();
}

/*
 * Package-private abstract layer over LazyImpl that adds no members of its own.
 */
package app.log;

abstract class LazyBase extends LazyImpl {
}

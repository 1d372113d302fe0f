/*
 * Declares an abstract class with no members, so only subclasses can be instantiated.
 */
package app.ui.event;

public abstract class AbstractRecord {
}

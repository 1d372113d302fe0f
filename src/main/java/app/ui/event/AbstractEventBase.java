/*
 * Declares an empty abstract class, usable only through a subclass.
 */
package app.ui.event;

public abstract class AbstractEventBase {
}

/*
 * Declares a non-final class with no fields or methods.
 */
package app.ui.event;

public class EventToken {
}

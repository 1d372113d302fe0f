/*
 * Declares a non-final class with no members, open to subclassing.
 */
package app.ui.event;

public class MarkerEvent {
}

/*
 * Declares a final, memberless class that cannot be extended.
 */
package app.ui.event;

public final class PulseEvent {
}

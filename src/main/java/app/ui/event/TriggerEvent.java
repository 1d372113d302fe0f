package app.ui.event;

/**
 * Declares a final, memberless class that cannot be extended.
 */
public final class TriggerEvent {
}

package app.wiring;

/** The host that SessionManager is made for. Nothing in the app calls a member of it. */
public interface ContextHost {
}

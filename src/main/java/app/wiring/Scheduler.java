package app.wiring;

/** The scheduler dependency of ActionFactory. Nothing in the app calls a member of it. */
public interface Scheduler {
}

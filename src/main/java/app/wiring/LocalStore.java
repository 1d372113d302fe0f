package app.wiring;

/** The local store dependency of ActionFactory. Nothing in the app calls a member of it. */
public interface LocalStore {
}

package app.wiring;

/** The settings store dependency of ActionFactory. Nothing in the app calls a member of it. */
public interface SettingsStore {
}

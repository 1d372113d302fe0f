package app.wiring;

/** The network client dependency of ActionFactory. Nothing in the app calls a member of it. */
public interface NetworkClient {
}

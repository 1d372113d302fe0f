package app.wiring;

/** The API client dependency of ActionFactory. Nothing in the app calls a member of it. */
public interface ApiClient {
}

package app.fetch;

/** A request that ActionFactory builds; nothing in the app calls a member of it. */
public interface Action {
}

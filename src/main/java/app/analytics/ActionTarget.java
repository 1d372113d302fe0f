package app.analytics;

/** What a request built by ActionFactory is aimed at; nothing in the app calls a member of it. */
public interface ActionTarget {
}

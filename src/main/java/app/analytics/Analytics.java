package app.analytics;

/** The analytics dependency that ActionFactory hands to each request. */
public interface Analytics {
}

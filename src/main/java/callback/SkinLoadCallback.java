package callback;

/** Progress of a skin load. */
public interface SkinLoadCallback {
    void onStart();

    void onSuccess();

    void onFailed(String error);
}

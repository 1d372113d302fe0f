package app.update;

/** Asks the server whether an update is available. */
public interface Checker {

    void checkUpdate();
}

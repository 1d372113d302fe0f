package app.log;

final class VersionInfo {

    private VersionInfo() {}

    /**
     * Each call builds a new VersionNumber, so two results are never the same object.
     */
    public static final VersionNumber version() {
        return new VersionNumber(1, 9, 0);
    }

    public final static VersionInfo INSTANCE = new VersionInfo();
}

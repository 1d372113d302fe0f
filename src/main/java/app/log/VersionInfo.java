package app.log;

import kotlin.KotlinVersion;

final class VersionInfo {

    private VersionInfo() {}

    /**
     * Each call builds a new KotlinVersion, so two results are never the same object.
     */
    public static final KotlinVersion version() {
        return new KotlinVersion(1, 9, 0);
    }

    public final static VersionInfo INSTANCE = new VersionInfo();
}

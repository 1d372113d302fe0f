/*
 * Supplies a fixed build-number string through the BuildConfigTools interface.
 */
package app.shell;

import com.yx.basic.common.BuildConfigTools;

public final class BuildNumberConfig implements BuildConfigTools {

    @Override
    public String getBuildConfigJenkinsBuildNum() {
        return "627";
    }
}

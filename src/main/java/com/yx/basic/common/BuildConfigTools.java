package com.yx.basic.common;

/**
 * Build facts the app module supplies (see SingleManager.putBuildConfigTools).
 */
public interface BuildConfigTools {

    String getBuildConfigJenkinsBuildNum();
}

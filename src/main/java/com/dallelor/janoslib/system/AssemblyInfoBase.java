package com.dallelor.janoslib.system;

/**
 * the name, version, build time and release notes an application sets in its AssemblyInfo
 */
public class AssemblyInfoBase {
    protected static String NAME;
    protected static String VERSION;
    protected static String BUILD_TIME;
    protected static ReleaseInfo[] RELEASE_NOTES;

    public static String getName() {
        return NAME;
    }

    /**
     * the version with the marker characters removed
     */
    public static String getVersion() {
        return VERSION.replaceAll("[+/*]", "");
    }

    /**
     * the build time without its "build-time:" label
     */
    public static String getBuildTime() {
        return BUILD_TIME.substring(BUILD_TIME.indexOf(":") + 1);
    }
}

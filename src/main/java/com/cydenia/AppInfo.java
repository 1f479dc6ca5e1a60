package com.cydenia;

/**
 * The host app's details, filled by CoreInitializer.init.
 */
public final class AppInfo {

    public static String packageName = "";

    /**
     * The SDK's folder on external storage, ending in "/".
     */
    public static String external = "";

    private AppInfo() {
    }
}

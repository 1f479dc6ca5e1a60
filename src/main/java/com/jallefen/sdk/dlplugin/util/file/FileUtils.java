package com.jallefen.sdk.dlplugin.util.file;

public final class FileUtils {

    private FileUtils() {
    }

    /** The text after the last dot of the path's last part, "" where there is none. */
    public static String getExtension(String path) {
        if (path == null) {
            return "";
        }
        // Only the last path part counts, so a dot in a directory is never taken: "a.d/f" gives
        // "", "f.tar.gz" gives "gz" and "f." gives "".
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }
}

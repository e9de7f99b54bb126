/*
 * Holds a helper that turns a path into its file name.
 */
package com.tortador.f25.util;

public class StringUtil {

    /**
     * The file name of a path, extension included: "/sdcard/FVP/a.mp4" gives "a.mp4".
     */
    public static String getName(String path) {
        // With no '/' in the path, lastIndexOf gives -1, so the whole string is returned; a
        // trailing slash gives an empty name.
        return path.substring(path.lastIndexOf('/') + 1);
    }
}

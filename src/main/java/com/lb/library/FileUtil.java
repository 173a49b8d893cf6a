package com.lb.library;

import java.io.File;

/** File and path helpers. */
public final class FileUtil {

    private FileUtil() {
    }

    public static boolean delete(File file) {
        return file != null && file.delete();
    }

    /** The folder of a path in java.io.File's form (no trailing separator). */
    public static String getParentPath(String path) {
        return path == null ? null : new File(path).getParent();
    }

    public static String getFileName(String path) {
        return path == null ? "" : new File(path).getName();
    }

    public static String getNameWithoutExtension(String path) {
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /** The path in java.io.File's normal form. */
    public static String parsePath(String path) {
        return path == null ? "" : new File(path).getPath();
    }
}

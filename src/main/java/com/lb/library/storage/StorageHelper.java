/*
 * Lists storage volume roots. It starts from the primary external storage path, then takes the
 * app-specific files directory of each volume and cuts it back to the volume root.
 */
package com.lb.library.storage;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class StorageHelper {

    private StorageHelper() {
    }

    /** The mounted storage roots: the primary one first, then removable volumes. */
    public static List<String> getStoragePaths(Context context) {
        List<String> paths = new ArrayList<>();
        // Always added first, with no mount check.
        paths.add(Environment.getExternalStorageDirectory().getPath());
        File[] dirs = context.getExternalFilesDirs(null);
        if (dirs != null) {
            for (File dir : dirs) {
                // A null entry is a volume that is not available now.
                if (dir == null || !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(dir))) {
                    continue;
                }
                // .../Android/data/<package>/files -> the volume root
                String path = dir.getPath();
                int index = path.indexOf("/Android/data/");
                // index > 0 keeps the whole path when the marker is missing or starts it; for
                // example /storage/sdcard1/Android/data/pkg/files becomes /storage/sdcard1.
                if (index > 0) {
                    path = path.substring(0, index);
                }
                // Drops duplicates, such as a volume root that equals the primary path.
                if (!paths.contains(path)) {
                    paths.add(path);
                }
            }
        }
        return paths;
    }
}

// Stand-in for App Inventor's component runtime, which no registry serves: only what this extension uses.
package com.google.appinventor.components.runtime.util;

import android.os.Environment;

public final class FileUtil {
    private FileUtil() {
    }

    /** Throws when external storage is not mounted for writing. */
    public static void checkExternalStorageWriteable() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            throw new IllegalStateException("External storage is not writeable");
        }
    }
}

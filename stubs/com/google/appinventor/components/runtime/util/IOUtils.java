// Stand-in for App Inventor's component runtime, which no registry serves: only what this extension uses.
package com.google.appinventor.components.runtime.util;

import java.io.File;

public final class IOUtils {
    private IOUtils() {
    }

    /** Creates the folders that the file lies in. */
    public static void mkdirs(File file) {
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
    }
}

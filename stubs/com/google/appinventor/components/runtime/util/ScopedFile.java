// Stand-in for App Inventor's component runtime, which no registry serves: only what this extension uses.
package com.google.appinventor.components.runtime.util;

import android.os.Environment;

import com.google.appinventor.components.common.FileScope;
import com.google.appinventor.components.runtime.Form;

import java.io.File;

/** A file name and the scope it is looked up in. */
public class ScopedFile {
    private final FileScope scope;
    private final String fileName;

    public ScopedFile(FileScope scope, String fileName) {
        this.scope = scope;
        this.fileName = fileName;
    }

    /** A name starting with "/" is that path on external storage; any other lies in the scope's folder. */
    public File resolve(Form form) {
        if (fileName.startsWith("/")) {
            return new File(Environment.getExternalStorageDirectory(), fileName);
        }
        switch (scope) {
            case Private:
                return new File(form.getFilesDir(), fileName);
            case Cache:
                return new File(form.getCacheDir(), fileName);
            case Shared:
                return new File(Environment.getExternalStorageDirectory(), fileName);
            default:
                return new File(form.getExternalFilesDir(null), fileName);
        }
    }
}

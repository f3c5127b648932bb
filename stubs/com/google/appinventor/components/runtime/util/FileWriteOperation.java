// Stand-in for App Inventor's component runtime, which no registry serves: only what this extension uses.
package com.google.appinventor.components.runtime.util;

import android.util.Log;

import com.google.appinventor.components.common.FileScope;
import com.google.appinventor.components.runtime.Component;
import com.google.appinventor.components.runtime.Form;

import java.io.File;
import java.io.IOException;

/** Resolves a file name in its scope and hands it to processFile, which does the writing. */
public abstract class FileWriteOperation {
    private final Form form;
    private final String fileName;
    private final FileScope scope;
    private final boolean async;
    protected final String method;
    protected final boolean append;
    private File file;

    /**
     * The component argument is dropped here, unlike App Inventor's file operations, which keep
     * it.
     */
    public FileWriteOperation(Form form, Component component, String method, String fileName,
                              FileScope scope, boolean append, boolean async) {
        this.form = form;
        this.method = method;
        this.fileName = fileName;
        this.scope = scope;
        this.append = append;
        this.async = async;
    }

    /** Works on a background thread when async, otherwise before returning. */
    public void run() {
        final ScopedFile scopedFile = new ScopedFile(scope, fileName);
        file = scopedFile.resolve(form);
        Runnable work = new Runnable() {
            @Override
            public void run() {
                processFile(scopedFile);
            }
        };
        if (async) {
            new Thread(work).start();
        } else {
            work.run();
        }
    }

    public abstract void processFile(ScopedFile scopedFile);

    /** The resolved file. */
    public File getFile() {
        return file;
    }

    public void onError(IOException e) {
        Log.e("FileWriteOperation", method + ": " + file, e);
    }
}

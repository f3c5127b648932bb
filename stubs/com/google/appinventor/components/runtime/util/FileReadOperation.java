// Stand-in for App Inventor's component runtime, which no registry serves: only what this extension uses.
package com.google.appinventor.components.runtime.util;

import android.util.Log;

import com.google.appinventor.components.common.FileScope;
import com.google.appinventor.components.runtime.Component;
import com.google.appinventor.components.runtime.Form;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/** Reads a whole file, or with a "//" name a packaged asset, and hands its bytes to process. */
public abstract class FileReadOperation {
    private final Form form;
    private final String method;
    private final String fileName;
    private final FileScope scope;
    private final boolean async;

    /**
     * The component argument is dropped here, unlike App Inventor's file operations, which keep
     * it.
     */
    public FileReadOperation(Form form, Component component, String method, String fileName,
                             FileScope scope, boolean async) {
        this.form = form;
        this.method = method;
        this.fileName = fileName;
        this.scope = scope;
        this.async = async;
    }

    /** Reads on a background thread when async, otherwise before returning. */
    public void run() {
        Runnable work = new Runnable() {
            @Override
            public void run() {
                try (InputStream in = fileName.startsWith("//")
                        ? form.getAssets().open(fileName.substring(2))
                        : new FileInputStream(new ScopedFile(scope, fileName).resolve(form))) {
                    process(in.readAllBytes());
                } catch (IOException e) {
                    onError(e);
                }
            }
        };
        if (async) {
            new Thread(work).start();
        } else {
            work.run();
        }
    }

    public abstract boolean process(byte[] contents);

    public void onError(IOException e) {
        Log.e("FileReadOperation", method + ": " + fileName, e);
    }
}

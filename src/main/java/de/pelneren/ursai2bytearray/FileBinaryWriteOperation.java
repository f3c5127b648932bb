/*
 * Adapts the runtime's write operation to binary output. processFile opens a FileOutputStream on
 * the file that run resolved, appending or overwriting as append says, and passes it to the
 * subclass's process. The stream is closed when process returns or throws. An IOException from
 * opening, writing or closing goes to onError and not out of the call.
 */
package de.pelneren.ursai2bytearray;

import com.google.appinventor.components.common.FileScope;
import com.google.appinventor.components.runtime.Component;
import com.google.appinventor.components.runtime.Form;
import com.google.appinventor.components.runtime.util.FileWriteOperation;
import com.google.appinventor.components.runtime.util.ScopedFile;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes bytes to the resolved file, appending when asked. Subclasses write them in process;
 * an IOException goes to onError.
 */
public abstract class FileBinaryWriteOperation extends FileWriteOperation {

    public FileBinaryWriteOperation(Form form, Component component, String method, String fileName,
                                    FileScope scope, boolean append, boolean async) {
        super(form, component, method, fileName, scope, append, async);
    }

    @Override
    public void processFile(ScopedFile scopedFile) {
        try (OutputStream out = new FileOutputStream(getFile(), append)) {
            process(out);
        } catch (IOException e) {
            onError(e);
        }
    }

    public abstract boolean process(OutputStream out) throws IOException;
}

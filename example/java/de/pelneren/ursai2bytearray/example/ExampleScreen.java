/*
 * Builds the byte array component with its designer settings, runs a fixed sequence of blocks on
 * it, and records every event it is sent. Initialize appends values, logs what the read blocks
 * return, then starts an asynchronous write. dispatchEvent keeps the chain going: AfterFileWritten
 * for FILE clears the array and reads the file back. The AfterFileRead that follows logs the data,
 * deletes the file and reads ASSET synchronously. The events list is also read and trimmed by
 * ExampleLauncher.awaitEvent.
 */
package de.pelneren.ursai2bytearray.example;

import android.os.Bundle;
import android.util.Log;

import com.google.appinventor.components.common.FileScope;
import com.google.appinventor.components.runtime.Component;
import com.google.appinventor.components.runtime.Form;

import de.pelneren.ursai2bytearray.UrsAI2ByteArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * An example app's screen: it creates the byte array component, runs a few blocks on it and
 * logs what they return and each event it receives.
 */
public class ExampleScreen extends Form {
    static final String LOG_TAG = "Example";
    static final String FILE = "example.bin";
    /**
     * The leading "//" makes the file operations open a packaged asset instead of a file in a
     * scope.
     */
    static final String ASSET = "//greeting.txt";

    public UrsAI2ByteArray byteArray;
    /** Each event received: the component, the event's name, then its arguments. */
    public final List<List<Object>> events = new ArrayList<>();
    /**
     * Set only between the read-back request and its AfterFileRead, so that any AfterFileRead from
     * the later asset read does not restart the chain.
     */
    private boolean readingBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        byteArray = new UrsAI2ByteArray(this);
        // The designer properties.
        byteArray.MsbFirst(true);
        byteArray.HexPrefix("0x");
        byteArray.Base(1);
        byteArray.DefaulFiletScope(FileScope.App);
    }

    /** The app's blocks for the screen's Initialize event. */
    public void Initialize() {
        log("Version", byteArray.Version());
        byteArray.AddByte(65);
        byteArray.AddWord(0x1234);
        byteArray.AddDWord(0xDEADBEEFL);
        byteArray.AddUTF8String("äöü;");
        byteArray.AddASCIIString("end");
        log("Size", byteArray.Size());
        log("ToString", byteArray.ToString());
        log("CRC32", byteArray.CRC32());
        log("ReadByte", byteArray.ReadByte());
        log("ReadWord", byteArray.ToHex(byteArray.ReadWord(), 4));
        log("ReadDWord", byteArray.ToHex(byteArray.ReadDWord(), 8));
        log("ReadUTF8StringUntil", byteArray.ReadUTF8StringUntil(";"));
        log("ReadASCIIString", byteArray.ReadASCIIString());
        log("Available", byteArray.Available());
        // 256 is one past the byte range, so this raises ErrorOccurred with 17200 and adds
        // nothing, as addInByteOrder in the tests shows. The write below still runs.
        byteArray.AddByte(256);
        byteArray.WriteToFile(FILE, false);
    }

    /** The app's event handlers: the written file is read back, then deleted, then the asset read. */
    @Override
    public boolean dispatchEvent(Component component, String eventName, Object... args) {
        List<Object> event = new ArrayList<>(Arrays.asList(component, eventName));
        event.addAll(Arrays.asList(args));
        events.add(event);
        Log.i(LOG_TAG, "event " + eventName + " " + Arrays.toString(args));
        // args[0] is the written file's name, as writeToFile in the tests shows, so only the write
        // of FILE starts the read-back.
        if (eventName.equals("AfterFileWritten") && FILE.equals(args[0])) {
            readingBack = true;
            byteArray.Clear();
            byteArray.ReadFromFile(FILE);
        } else if (eventName.equals("AfterFileRead") && readingBack) {
            readingBack = false;
            log("read back", byteArray.ToString());
            byteArray.DeleteFile(FILE);
            byteArray.Clear();
            byteArray.ReadFromFileSync(ASSET);
            log("asset", byteArray.ReadASCIIString());
        }
        return true;
    }

    private static void log(String block, Object result) {
        Log.i(LOG_TAG, block + ": " + result);
    }
}

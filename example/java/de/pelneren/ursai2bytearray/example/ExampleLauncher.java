/*
 * Runs the example screen as a JUnit test and provides the two helpers the component tests share.
 * startScreen mounts external storage before the activity is built, so the screen's file blocks
 * have storage to write to. awaitEvent idles the main looper so that posted work reaches the
 * screen's events list. run sends the log to standard output, calls Initialize, then waits for the
 * first AfterFileRead, which the screen's handlers raise only after the write it started has
 * finished.
 */
package de.pelneren.ursai2bytearray.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/**
 * Starts the example app under Robolectric, the Android host here, with its log on the terminal:
 * mvn -q test -Dtest=ExampleLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleLauncher {

    @Test
    public void run() throws InterruptedException {
        ShadowLog.stream = System.out;
        ExampleScreen screen = startScreen();
        screen.Initialize();
        awaitEvent(screen, "AfterFileRead");
    }

    /** A device with external storage mounted, and the screen created on it. */
    public static ExampleScreen startScreen() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        return Robolectric.buildActivity(ExampleScreen.class).setup().get();
    }

    /**
     * Runs the main looper until the screen receives the named event, and takes that event from
     * its list; null when none comes within five seconds.
     */
    public static List<Object> awaitEvent(ExampleScreen screen, String eventName)
            throws InterruptedException {
        // 500 rounds with a 10 ms sleep each give the five-second limit. The looper is idled every
        // round because work posted with runOnUiThread, such as ErrorOccurred, runs only then.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (List<Object> event : screen.events) {
                if (event.get(1).equals(eventName)) {
                    // Removing the match lets a later call find the next event of the same name.
                    // Returning at once keeps the loop from going on over the changed list, which
                    // would throw ConcurrentModificationException.
                    screen.events.remove(event);
                    return event;
                }
            }
            Thread.sleep(10);
        }
        return null;
    }
}

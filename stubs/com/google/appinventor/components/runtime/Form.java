// Stand-in for App Inventor's component runtime, which no registry serves: only what this extension uses.
package com.google.appinventor.components.runtime;

import android.app.Activity;
import android.util.Log;

/** An App Inventor screen: an activity that contains its components. */
public class Form extends Activity implements Component, ComponentContainer {
    private static final String LOG_TAG = "Form";

    @Override
    public Form $form() {
        return this;
    }

    @Override
    public Form getDispatchDelegate() {
        return this;
    }

    /**
     * Runs the app's handler for a component's event; the screen of an app overrides this.
     * Returns whether a handler took the event.
     */
    public boolean dispatchEvent(Component component, String eventName, Object... args) {
        return false;
    }

    /** The screen's ErrorOccurred event; logged where the app has no handler for it. */
    public void ErrorOccurred(Component component, String functionName, int errorNumber, String message) {
        if (!EventDispatcher.dispatchEvent(this, "ErrorOccurred", component, functionName, errorNumber, message)) {
            // This stub only logs, where App Inventor shows the message in an alert when no
            // handler takes it.
            Log.e(LOG_TAG, functionName + ": error " + errorNumber + ": " + message);
        }
    }

    /** Raises ErrorOccurred on the UI thread, with a message made of the number and the arguments. */
    public void dispatchErrorOccurredEvent(final Component component, final String functionName,
                                           final int errorNumber, Object... args) {
        // App Inventor builds the message from its table of error texts, not as "Error N: args".
        StringBuilder message = new StringBuilder("Error ").append(errorNumber);
        for (Object arg : args) {
            message.append(": ").append(arg);
        }
        final String text = message.toString();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ErrorOccurred(component, functionName, errorNumber, text);
            }
        });
    }
}

// Stand-in for App Inventor's component runtime, which no registry serves: only what this extension uses.
package com.google.appinventor.components.runtime;

/** Hands a component's events to the app's handlers. */
public final class EventDispatcher {
    private EventDispatcher() {
    }

    /** Returns whether the app has a handler that took the event. */
    public static boolean dispatchEvent(Component component, String eventName, Object... args) {
        // Every event goes straight to the screen, unlike App Inventor, which calls only handlers
        // registered for that event.
        return component.getDispatchDelegate().dispatchEvent(component, eventName, args);
    }
}

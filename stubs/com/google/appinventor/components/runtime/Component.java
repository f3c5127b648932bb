// Stand-in for App Inventor's component runtime, which no registry serves: only what this extension uses.
package com.google.appinventor.components.runtime;

/** A block-programmable part of an app. */
public interface Component {
    /** The screen whose event handlers receive this component's events. */
    Form getDispatchDelegate();
}

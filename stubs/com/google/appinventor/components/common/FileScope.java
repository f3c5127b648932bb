// Stand-in for App Inventor's component runtime, which no registry serves: only what this extension uses.
package com.google.appinventor.components.common;

/** Where a file name without a leading "/" is looked up; see ScopedFile. */
public enum FileScope {
    /**
     * App Inventor's FileScope also has Asset and Legacy, which this stub leaves out.
     */
    App, Cache, Private, Shared
}

// Stand-in for App Inventor's component runtime, which no registry serves: only what this extension uses.
package com.google.appinventor.components.common;

/** The designer palette group of a component. */
public enum ComponentCategory {
    /**
     * App Inventor's enum has more palette groups, such as LAYOUT and MEDIA, but only EXTENSION is
     * here.
     */
    EXTENSION
}

// Stand-in for App Inventor's component runtime, which no registry serves: only what this extension uses.
package com.google.appinventor.components.annotations;

/** Where the designer lists a property. */
public enum PropertyCategory {
    /**
     * App Inventor's enum has more categories, such as APPEARANCE, but only BEHAVIOR is declared
     * here.
     */
    BEHAVIOR
}

// Stand-in for App Inventor's component runtime, which no registry serves: only what this extension uses.
package com.google.appinventor.components.runtime;

/** What a component is created in. */
public interface ComponentContainer {
    /**
     * Only $form is declared here. App Inventor's interface also has $context and methods for
     * placing children.
     */
    Form $form();
}

// Stand-in for App Inventor's component runtime, which no registry serves: only what this extension uses.
package com.google.appinventor.components.annotations;

public @interface SimpleObject {
    boolean external() default false;
}

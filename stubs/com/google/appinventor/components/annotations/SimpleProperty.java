// Stand-in for App Inventor's component runtime, which no registry serves: only what this extension uses.
package com.google.appinventor.components.annotations;

public @interface SimpleProperty {
    String description() default "";
    PropertyCategory category() default PropertyCategory.BEHAVIOR;
    boolean userVisible() default true;
}

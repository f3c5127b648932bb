// Stand-in for App Inventor's component runtime, which no registry serves: only what this extension uses.
package com.google.appinventor.components.annotations;

import com.google.appinventor.components.common.ComponentCategory;

public @interface DesignerComponent {
    int version();
    String versionName() default "";
    String dateBuilt() default "";
    ComponentCategory category();
    String description() default "";
    String helpUrl() default "";
    boolean nonVisible() default false;
    String iconName() default "";
}

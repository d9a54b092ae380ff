package org.kymjs.kjframe.ui;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for KJFrame's BindView (not served by Maven Central): marks an activity field that
 * KJActivity fills with findViewById(id) after setRootView; with click = true the view's clicks go
 * to KJActivity.widgetClick.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface BindView {
    int id();

    boolean click() default false;
}

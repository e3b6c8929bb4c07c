// Stand-in for React Native's @ReactProp (com.facebook.react.uimanager.annotations; `shared.ViewProp` in the
// first commit): marks a view manager's setter of the JS prop `name`.
package com.facebook.react.uimanager.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ReactProp {
    String name();

    boolean defaultBoolean() default false;
}

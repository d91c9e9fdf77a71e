/*
 * Runtime-retained class-level marker that gives a tool its required name and an optional
 * description, which defaults to empty text.
 */
package com.telbetix.kokos.sdk.tools.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface SdkTool {
    String name();
    String description() default "";
}

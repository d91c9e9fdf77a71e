package com.telbetix.kokos.sdk.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Documents the fun a service method answers: its component, its function and its INPUT keys.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface DocsServiceMethod {
    String component();
    String function();
    String description() default "";
    DocsServiceParam[] input() default {};
}

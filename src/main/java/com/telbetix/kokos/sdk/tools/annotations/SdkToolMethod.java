/*
 * Method-level annotation describing one tool operation: a description, the return type as text
 * (default "void"), and nested Param entries, each with a name, a description, a type as text
 * defaulting to "String" and optional ParamValue choices.
 */
package com.telbetix.kokos.sdk.tools.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface SdkToolMethod {
    String description() default "";
    Param[] params() default {};
    String returns() default "void";
    @Retention(RetentionPolicy.RUNTIME)
    @Target({})
    @interface Param {
        String name();
        String description() default "";
        String type() default "String";
        ParamValue[] allowedValues() default {};
    }
    @Retention(RetentionPolicy.RUNTIME)
    @Target({})
    @interface ParamValue {
        String value();
        String description() default "";
    }
}

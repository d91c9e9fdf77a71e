package com.telbetix.kokos.sdk.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Specification of DOPED_COPY FUN. All parameter DOPED_COPY are represented in key to value format.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface DocsDopedCopy {
    /**
     * The copy changed by the DOPED_COPY. It is mandatory.
     */
    String copy();
    /**
     * If true, this copy was modified by the FUN.
     */
    boolean changed();
    /**
     * Description of the FUN.
     */
    String description() default "";
    /**
     * All the parameters of the DOPED_COPY FUN. Each key element represents a key in the DOPED_COPY INPUT information.
     * Parameters values can be designed as strings, numeric or enum values.
     */
    Param[] params() default {};

    /**
     * Describes one key of the DOPED_COPY input; the empty target means it can only appear inside
     * the params array of this annotation.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target({ })
    @interface Param {
        String name();
        boolean mandatory();
        String description() default "";
        Type type() default Type.String;
        ParamValue[] allowedValues() default {};
        
        // Type constant names mirror Java type names, so inside this annotation the simple name
        // String refers to the field type only because the enum is qualified as Type.String.
        public enum Type {
            Numeric,
            String,
            Enum
        }
    }

    /**
     * One accepted value for a parameter, listed in allowedValues; the empty target restricts it
     * to use as an annotation member.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target({ })
    @interface ParamValue {
        String value();
        String description() default "";
    }
}

package com.telbetix.kokos.sdk.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * One INPUT key of a fun; the empty target allows it only inside {@link DocsServiceMethod#input()}.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ })
public @interface DocsServiceParam {
    String param();
    boolean optional();
    String description() default "";
}

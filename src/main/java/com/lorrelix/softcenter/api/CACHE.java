/*
 * Method annotation kept at run time, holding a boolean defaulting to true, a key, a duration of
 * 10 and the index list {-1}.
 */
package com.lorrelix.softcenter.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface CACHE {
    boolean value() default true;

    String key() default "";

    int duration() default 10;

    int[] paramIndexOfKeys() default {-1};
}

package com.tencent.calvaza.preferences;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** What a getter of a {@link Preference} interface answers while its key was never written. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface PrefDefault {
    boolean booleanValue() default false;

    int intValue() default 0;

    long longValue() default 0L;

    float floatValue() default 0f;

    String stringValue() default "";
}

package com.tencent.calvaza.preferences;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The key a getter or setter of a {@link Preference} interface reads or writes, and the mode the
 * preferences file is opened with (Context.MODE_PRIVATE unless told; 4 is MODE_MULTI_PROCESS, for
 * values shared with the push process).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface PrefKey {
    String value();

    int prefMode() default 0;
}

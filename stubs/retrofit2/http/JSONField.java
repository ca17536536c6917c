// Stand-in for the app's Retrofit fork's @JSONField (the fork is not served): names a parameter's field in the JSON
// body of a @JSONEncoded request.
package retrofit2.http;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.Target;

import static java.lang.annotation.ElementType.PARAMETER;
import static java.lang.annotation.RetentionPolicy.RUNTIME;

@Documented
@Target(PARAMETER)
@Retention(RUNTIME)
public @interface JSONField {
    String value() default "";

    /** The same as value: one caller names it so. */
    String name() default "";

    boolean encoded() default false;
}

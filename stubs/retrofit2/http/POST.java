// Stand-in for the app's Retrofit fork's @POST (the fork is not served): an HTTP POST of the given path (relative to the base URL, or absolute).
package retrofit2.http;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.Target;

import static java.lang.annotation.ElementType.METHOD;
import static java.lang.annotation.RetentionPolicy.RUNTIME;

@Documented
@Target(METHOD)
@Retention(RUNTIME)
public @interface POST {
    String value() default "";
}

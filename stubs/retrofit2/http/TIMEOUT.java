// Stand-in for the app's Retrofit fork's @TIMEOUT (the fork is not served): the call's own timeout in milliseconds.
package retrofit2.http;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.Target;

import static java.lang.annotation.ElementType.METHOD;
import static java.lang.annotation.RetentionPolicy.RUNTIME;

@Documented
@Target(METHOD)
@Retention(RUNTIME)
public @interface TIMEOUT {
    long value();
}

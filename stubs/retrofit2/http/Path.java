// Stand-in for the app's Retrofit fork's @Path (the fork is not served): replaces {name} in the method's path with the parameter (URL-encoded unless encoded).
package retrofit2.http;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.Target;

import static java.lang.annotation.ElementType.PARAMETER;
import static java.lang.annotation.RetentionPolicy.RUNTIME;

@Documented
@Target(PARAMETER)
@Retention(RUNTIME)
public @interface Path {
    String value();

    boolean encoded() default false;
}

// Stand-in for the app's Retrofit fork's @Field (the fork is not served): a field of a form-urlencoded request body.
package retrofit2.http;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.Target;

import static java.lang.annotation.ElementType.PARAMETER;
import static java.lang.annotation.RetentionPolicy.RUNTIME;

@Documented
@Target(PARAMETER)
@Retention(RUNTIME)
public @interface Field {
    String value();

    boolean encoded() default false;
}

// Stand-in for the app's Retrofit fork's @Body (the fork is not served): the parameter is the whole request body (a RequestBody as is, a byte array as octet-stream, else through the converter).
package retrofit2.http;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.Target;

import static java.lang.annotation.ElementType.PARAMETER;
import static java.lang.annotation.RetentionPolicy.RUNTIME;

@Documented
@Target(PARAMETER)
@Retention(RUNTIME)
public @interface Body {
}

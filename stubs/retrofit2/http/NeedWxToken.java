// Stand-in for the app's Retrofit fork's @NeedWxToken (the fork is not served): a call that needs the messenger's
// access token; a retry after a session error refreshes it (RetryError.isNeedWxToken).
package retrofit2.http;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.Target;

import static java.lang.annotation.ElementType.METHOD;
import static java.lang.annotation.RetentionPolicy.RUNTIME;

@Documented
@Target(METHOD)
@Retention(RUNTIME)
public @interface NeedWxToken {
}

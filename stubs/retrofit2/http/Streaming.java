// Stand-in for the app's Retrofit fork's @Streaming (the fork is not served): a ResponseBody result is handed over unread (not buffered in memory), for downloads.
package retrofit2.http;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.Target;

import static java.lang.annotation.ElementType.METHOD;
import static java.lang.annotation.RetentionPolicy.RUNTIME;

@Documented
@Target(METHOD)
@Retention(RUNTIME)
public @interface Streaming {
}

// Stand-in for the app's Retrofit fork's @Serial (the fork is not served): a call that must run while other calls
// are held back (the session refresh): RxJavaCallAdapterFactory composes its rx interceptors (the app's
// TransformerSerial, which holds calls between beginSerial and stopSerial) around every call but these.
package retrofit2.http;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.Target;

import static java.lang.annotation.ElementType.METHOD;
import static java.lang.annotation.RetentionPolicy.RUNTIME;

@Documented
@Target(METHOD)
@Retention(RUNTIME)
public @interface Serial {
}

// Stand-in for the app's Retrofit fork's @Part (the fork is not served): a part of a @Multipart body: a MultipartBody.Part as is (no name), else a form-data part of that name.
package retrofit2.http;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.Target;

import static java.lang.annotation.ElementType.PARAMETER;
import static java.lang.annotation.RetentionPolicy.RUNTIME;

@Documented
@Target(PARAMETER)
@Retention(RUNTIME)
public @interface Part {
    String value() default "";

    String encoding() default "binary";
}

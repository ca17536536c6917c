// Stand-in for the app's Retrofit fork (not served): Converter and Converter.Factory, turning response bodies
// into the methods' types and parameters into request bodies (the first commit's fastjson converter extends it).
package retrofit2;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import javax.annotation.Nullable;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

public interface Converter<F, T> {
    @Nullable
    T convert(F value) throws IOException;

    abstract class Factory {
        /** A converter from a response body to {@code type}, or null when this factory can't convert it. */
        public @Nullable Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations,
                Retrofit retrofit) {
            return null;
        }

        /** A converter from {@code type} to a request body (@Body, @Part), or null. */
        public @Nullable Converter<?, RequestBody> requestBodyConverter(Type type,
                Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
            return null;
        }

        /** A converter from {@code type} to a String (@Query, @Path, @Field), or null. */
        public @Nullable Converter<?, String> stringConverter(Type type, Annotation[] annotations,
                Retrofit retrofit) {
            return null;
        }

        protected static Type getParameterUpperBound(int index, java.lang.reflect.ParameterizedType type) {
            return Utils.getParameterUpperBound(index, type);
        }

        protected static Class<?> getRawType(Type type) {
            return Utils.getRawType(type);
        }
    }
}

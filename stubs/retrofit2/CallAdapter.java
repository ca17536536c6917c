// Stand-in for the app's Retrofit fork (not served): CallAdapter and CallAdapter.Factory, turning a Call into
// what a service method returns (the fork's RxJavaCallAdapterFactory answers rx.Observable).
package retrofit2;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import javax.annotation.Nullable;

public interface CallAdapter<R, T> {
    /** The type the response body is converted to (for Observable<Response<X>>, Response<X>). */
    Type responseType();

    T adapt(Call<R> call);

    abstract class Factory {
        /** An adapter for methods returning {@code returnType}, or null when this factory can't adapt it. */
        public abstract @Nullable CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit);

        protected static Type getParameterUpperBound(int index, ParameterizedType type) {
            return Utils.getParameterUpperBound(index, type);
        }

        protected static Class<?> getRawType(Type type) {
            return Utils.getRawType(type);
        }
    }
}

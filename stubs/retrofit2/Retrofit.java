// Stand-in for the app's Retrofit fork (not served): Retrofit and Retrofit.Builder over OkHttp 3.12. The fork
// takes its base URL from a UrlFactory (asked again for every request, so a changed endpoint applies at once);
// create(Service.class) answers a java.lang.reflect.Proxy whose methods build the request their annotations
// describe (see ServiceMethod), run it through the client, convert the body with the converter factories and
// hand the Call to the call adapter (the fork's RxJavaCallAdapterFactory answers rx.Observable).
package retrofit2;

import java.lang.annotation.Annotation;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

import javax.annotation.Nullable;

import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

public final class Retrofit {
    private final Map<Method, ServiceMethod> serviceMethodCache = new ConcurrentHashMap<>();

    final okhttp3.Call.Factory callFactory;
    final UrlFactory urlFactory;
    final List<Converter.Factory> converterFactories;
    final List<CallAdapter.Factory> callAdapterFactories;
    final @Nullable Executor callbackExecutor;

    Retrofit(okhttp3.Call.Factory callFactory, UrlFactory urlFactory, List<Converter.Factory> converterFactories,
            List<CallAdapter.Factory> callAdapterFactories, @Nullable Executor callbackExecutor) {
        this.callFactory = callFactory;
        this.urlFactory = urlFactory;
        this.converterFactories = Collections.unmodifiableList(converterFactories);
        this.callAdapterFactories = Collections.unmodifiableList(callAdapterFactories);
        this.callbackExecutor = callbackExecutor;
    }

    @SuppressWarnings("unchecked")
    public <T> T create(final Class<T> service) {
        if (!service.isInterface()) {
            throw new IllegalArgumentException("API declarations must be interfaces: " + service.getName());
        }
        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, @Nullable Object[] args) throws Throwable {
                        if (method.getDeclaringClass() == Object.class) {
                            // This stub answers equals, hashCode and toString itself, so equals is
                            // proxy identity. Retrofit instead invokes every Object method on the
                            // invocation handler, so there proxy.equals(proxy) is false.
                            switch (method.getName()) {
                                case "equals":
                                    return proxy == args[0];
                                case "hashCode":
                                    return System.identityHashCode(proxy);
                                case "toString":
                                    return service.getName() + " proxy";
                                default:
                                    return method.invoke(this, args);
                            }
                        }
                        Object[] arguments = args != null ? args : new Object[0];
                        if (method.isDefault()) {
                            return MethodHandles.privateLookupIn(method.getDeclaringClass(), MethodHandles.lookup())
                                    .unreflectSpecial(method, method.getDeclaringClass())
                                    .bindTo(proxy)
                                    .invokeWithArguments(arguments);
                        }
                        return loadServiceMethod(method).invoke(arguments);
                    }
                });
    }

    ServiceMethod loadServiceMethod(Method method) {
        ServiceMethod result = serviceMethodCache.get(method);
        if (result == null) {
            result = ServiceMethod.parse(this, method);
            serviceMethodCache.put(method, result);
        }
        return result;
    }

    public okhttp3.Call.Factory callFactory() {
        return callFactory;
    }

    public UrlFactory baseUrlFactory() {
        return urlFactory;
    }

    public @Nullable Executor callbackExecutor() {
        return callbackExecutor;
    }

    public List<Converter.Factory> converterFactories() {
        return converterFactories;
    }

    public List<CallAdapter.Factory> callAdapterFactories() {
        return callAdapterFactories;
    }

    /** The first call adapter factory that adapts {@code returnType}. */
    public CallAdapter<?, ?> callAdapter(Type returnType, Annotation[] annotations) {
        for (CallAdapter.Factory factory : callAdapterFactories) {
            CallAdapter<?, ?> adapter = factory.get(returnType, annotations, this);
            if (adapter != null) {
                return adapter;
            }
        }
        throw new IllegalArgumentException("Could not locate call adapter for " + returnType);
    }

    /** The first converter (built-in ones first: ResponseBody, Void, Unit) from a response body to {@code type}. */
    @SuppressWarnings("unchecked")
    public <T> Converter<ResponseBody, T> responseBodyConverter(Type type, Annotation[] annotations) {
        for (Converter.Factory factory : converterFactories) {
            Converter<ResponseBody, ?> converter = factory.responseBodyConverter(type, annotations, this);
            if (converter != null) {
                return (Converter<ResponseBody, T>) converter;
            }
        }
        throw new IllegalArgumentException("Could not locate ResponseBody converter for " + type);
    }

    /** The first converter from {@code type} to a request body (a RequestBody passes as is). */
    @SuppressWarnings("unchecked")
    public <T> Converter<T, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
            Annotation[] methodAnnotations) {
        for (Converter.Factory factory : converterFactories) {
            Converter<?, RequestBody> converter =
                    factory.requestBodyConverter(type, parameterAnnotations, methodAnnotations, this);
            if (converter != null) {
                return (Converter<T, RequestBody>) converter;
            }
        }
        throw new IllegalArgumentException("Could not locate RequestBody converter for " + type);
    }

    /** The first string converter for {@code type}, else toString(). */
    @SuppressWarnings("unchecked")
    public <T> Converter<T, String> stringConverter(Type type, Annotation[] annotations) {
        for (Converter.Factory factory : converterFactories) {
            Converter<?, String> converter = factory.stringConverter(type, annotations, this);
            if (converter != null) {
                return (Converter<T, String>) converter;
            }
        }
        return (Converter<T, String>) BuiltInConverters.ToStringConverter.INSTANCE;
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    public static final class Builder {
        private @Nullable okhttp3.Call.Factory callFactory;
        private @Nullable UrlFactory urlFactory;
        private final List<Converter.Factory> converterFactories = new ArrayList<>();
        private final List<CallAdapter.Factory> callAdapterFactories = new ArrayList<>();
        private @Nullable Executor callbackExecutor;

        public Builder() {
        }

        Builder(Retrofit retrofit) {
            callFactory = retrofit.callFactory;
            urlFactory = retrofit.urlFactory;
            for (Converter.Factory factory : retrofit.converterFactories) {
                if (!(factory instanceof BuiltInConverters)) converterFactories.add(factory);
            }
            for (CallAdapter.Factory factory : retrofit.callAdapterFactories) {
                if (!(factory instanceof DefaultCallAdapterFactory)) callAdapterFactories.add(factory);
            }
            callbackExecutor = retrofit.callbackExecutor;
        }

        public Builder client(OkHttpClient client) {
            if (client == null) throw new NullPointerException("client == null");
            this.callFactory = client;
            return this;
        }

        /** The base URL: asked of the factory for every request. */
        public Builder baseUrlFactory(UrlFactory urlFactory) {
            if (urlFactory == null) throw new NullPointerException("urlFactory == null");
            this.urlFactory = urlFactory;
            return this;
        }

        public Builder addConverterFactory(Converter.Factory factory) {
            if (factory == null) throw new NullPointerException("factory == null");
            converterFactories.add(factory);
            return this;
        }

        public Builder addCallAdapterFactory(CallAdapter.Factory factory) {
            if (factory == null) throw new NullPointerException("factory == null");
            callAdapterFactories.add(factory);
            return this;
        }

        /** Where Call.enqueue's callbacks run (by default OkHttp's dispatcher thread). */
        public Builder callbackExecutor(Executor executor) {
            if (executor == null) throw new NullPointerException("executor == null");
            this.callbackExecutor = executor;
            return this;
        }

        public Retrofit build() {
            if (urlFactory == null) {
                throw new IllegalStateException("Base URL factory required.");
            }
            okhttp3.Call.Factory factory = callFactory != null ? callFactory : new OkHttpClient();
            List<CallAdapter.Factory> adapters = new ArrayList<>(callAdapterFactories);
            adapters.add(new DefaultCallAdapterFactory(callbackExecutor));
            List<Converter.Factory> converters = new ArrayList<>(converterFactories.size() + 1);
            converters.add(new BuiltInConverters());
            converters.addAll(converterFactories);
            return new Retrofit(factory, urlFactory, converters, adapters, callbackExecutor);
        }
    }
}

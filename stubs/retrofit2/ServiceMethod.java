// Stand-in for the app's Retrofit fork (not served): one service method, read from its annotations once, and
// the OkHttp request it builds for each call:
// - @GET / @POST(path): the path is resolved against the UrlFactory's base URL (an absolute URL replaces it);
//   @Path("name") replaces {name} (URL-encoded unless encoded), @Query adds query parameters (null left out,
//   an Iterable or array adds one per item);
// - @JSONEncoded: the body is one JSON object (fastjson, "application/json; charset=utf-8") holding each
//   @JSONField parameter under its name (a null is left out; encoded = true takes a String as JSON text);
// - @Field: a form-urlencoded body; @Multipart + @Part: a multipart/form-data body (a MultipartBody.Part as is,
//   a RequestBody under the part's name, a String/number/boolean as a text field, anything else through the
//   request converter); @Body: the whole body (RequestBody as is, byte[] as octet-stream, else the converter);
//   a POST without any of these sends an empty body;
// - @TIMEOUT(ms): the whole call's time-out; @Streaming: a ResponseBody result is handed over unread.
// The return type goes to the call adapter; its response type to the converters.
package retrofit2;

import com.alibaba.fastjson.JSON;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.fastjson.JSONBody;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.GET;
import retrofit2.http.JSONEncoded;
import retrofit2.http.JSONField;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.TIMEOUT;

final class ServiceMethod {
    final Retrofit retrofit;
    final Method method;
    final String httpMethod;
    final String relativeUrl;
    final boolean hasBody;
    final boolean jsonEncoded;
    final boolean multipart;
    final boolean formEncoded;
    final boolean streaming;
    final long timeoutMs;
    final ParameterHandler[] handlers;
    final CallAdapter<Object, ?> callAdapter;
    final Converter<ResponseBody, ?> responseConverter;

    @SuppressWarnings("unchecked")
    private ServiceMethod(Retrofit retrofit, Method method) {
        this.retrofit = retrofit;
        this.method = method;
        Annotation[] methodAnnotations = method.getAnnotations();
        String verb = null;
        String path = "";
        boolean body = false;
        boolean json = false;
        boolean multi = false;
        boolean stream = false;
        long timeout = 0;
        // Only @GET and @POST give a verb here. When several are present the last one wins, where
        // Retrofit throws "Only one HTTP method is allowed". Retrofit's other method annotations,
        // such as @PUT, @DELETE or @Headers, are skipped, so a method carrying only one of them
        // fails below.
        for (Annotation annotation : methodAnnotations) {
            if (annotation instanceof GET) {
                verb = "GET";
                path = ((GET) annotation).value();
                body = false;
            } else if (annotation instanceof POST) {
                verb = "POST";
                path = ((POST) annotation).value();
                body = true;
            } else if (annotation instanceof JSONEncoded) {
                json = true;
            } else if (annotation instanceof Multipart) {
                multi = true;
            } else if (annotation instanceof Streaming) {
                stream = true;
            } else if (annotation instanceof TIMEOUT) {
                timeout = ((TIMEOUT) annotation).value();
            }
        }
        if (verb == null) {
            throw methodError("HTTP method annotation is required (e.g., @GET, @POST).");
        }
        this.httpMethod = verb;
        this.relativeUrl = path;
        this.hasBody = body;
        this.jsonEncoded = json;
        this.multipart = multi;
        this.streaming = stream;
        this.timeoutMs = timeout;

        Annotation[][] parameterAnnotations = method.getParameterAnnotations();
        Type[] parameterTypes = method.getGenericParameterTypes();
        handlers = new ParameterHandler[parameterTypes.length];
        boolean form = false;
        for (int i = 0; i < parameterTypes.length; i++) {
            handlers[i] = parameterHandler(i, parameterTypes[i], parameterAnnotations[i], methodAnnotations);
            if (handlers[i] instanceof FieldHandler) form = true;
        }
        // A form body follows from any @Field parameter in this stub. Retrofit instead requires
        // @FormUrlEncoded on the method and rejects @Field without it.
        this.formEncoded = form && !json && !multi;

        Type returnType = method.getGenericReturnType();
        callAdapter = (CallAdapter<Object, ?>) retrofit.callAdapter(returnType, methodAnnotations);
        Type responseType = callAdapter.responseType();
        if (responseType == okhttp3.Response.class || Utils.getRawType(responseType) == Response.class) {
            throw methodError("'" + responseType + "' is not a valid response body type.");
        }
        responseConverter = retrofit.responseBodyConverter(responseType, methodAnnotations);
    }

    static ServiceMethod parse(Retrofit retrofit, Method method) {
        return new ServiceMethod(retrofit, method);
    }

    Object invoke(Object[] args) {
        return callAdapter.adapt(new OkHttpCall<>(this, args));
    }

    Request toRequest(Object[] args) {
        HttpUrl base = retrofit.urlFactory.baseUrl();
        if (base == null) {
            throw new IllegalStateException("The UrlFactory answered no base URL for " + method.getName());
        }
        RequestBuilder builder = new RequestBuilder(this, base);
        for (int i = 0; i < handlers.length; i++) {
            handlers[i].apply(builder, i < args.length ? args[i] : null);
        }
        return builder.build();
    }

    private ParameterHandler parameterHandler(int index, Type type, Annotation[] annotations,
            Annotation[] methodAnnotations) {
        // Only the first recognised annotation of a parameter counts here. Retrofit throws
        // "Multiple Retrofit annotations found, only one allowed." when a parameter has more than
        // one.
        for (Annotation annotation : annotations) {
            if (annotation instanceof Query) {
                Query query = (Query) annotation;
                return new QueryHandler(query.value(), query.encoded());
            } else if (annotation instanceof Path) {
                Path p = (Path) annotation;
                return new PathHandler(p.value(), p.encoded());
            } else if (annotation instanceof JSONField) {
                JSONField field = (JSONField) annotation;
                return new JSONFieldHandler(field.value().isEmpty() ? field.name() : field.value(), field.encoded());
            } else if (annotation instanceof Field) {
                Field field = (Field) annotation;
                return new FieldHandler(field.value(), field.encoded());
            } else if (annotation instanceof Part) {
                Part part = (Part) annotation;
                Converter<Object, RequestBody> converter = null;
                Class<?> raw = Utils.getRawType(type);
                if (!MultipartBody.Part.class.isAssignableFrom(raw) && !isPlain(raw)) {
                    converter = retrofit.requestBodyConverter(type, annotations, methodAnnotations);
                }
                return new PartHandler(part.value(), part.encoding(), converter);
            } else if (annotation instanceof Body) {
                // Retrofit rejects @Body on a method without a body, such as @GET, while parsing.
                // This stub accepts it, and such a request then fails only when built, because
                // OkHttp's Request.Builder.method refuses a body for GET.
                Converter<Object, RequestBody> converter =
                        retrofit.requestBodyConverter(type, annotations, methodAnnotations);
                return new BodyHandler(converter);
            }
        }
        if (Utils.getRawType(type).getName().equals("kotlin.coroutines.Continuation")) {
            throw methodError("suspend service methods are not supported; return an rx.Observable.");
        }
        throw methodError("No Retrofit annotation found. (parameter #" + (index + 1) + ")");
    }

    private static boolean isPlain(Class<?> raw) {
        return raw == String.class || raw.isPrimitive() || Number.class.isAssignableFrom(raw)
                || raw == Boolean.class || raw == Character.class || CharSequence.class.isAssignableFrom(raw);
    }

    private IllegalArgumentException methodError(String message) {
        return new IllegalArgumentException(message + "\n    for method "
                + method.getDeclaringClass().getSimpleName() + "." + method.getName());
    }

    /** The parts of one request, filled in by the parameter handlers. */
    static final class RequestBuilder {
        final ServiceMethod serviceMethod;
        final HttpUrl base;
        String relativeUrl;
        final List<String[]> queries = new ArrayList<>();
        @Nullable JSONBody.Builder jsonBody;
        @Nullable FormBody.Builder formBody;
        @Nullable MultipartBody.Builder multipartBody;
        boolean hasParts;
        @Nullable RequestBody body;

        RequestBuilder(ServiceMethod serviceMethod, HttpUrl base) {
            this.serviceMethod = serviceMethod;
            this.base = base;
            this.relativeUrl = serviceMethod.relativeUrl;
            if (serviceMethod.jsonEncoded) {
                jsonBody = new JSONBody.Builder();
            } else if (serviceMethod.multipart) {
                multipartBody = new MultipartBody.Builder().setType(MultipartBody.FORM);
            } else if (serviceMethod.formEncoded) {
                formBody = new FormBody.Builder();
            }
        }

        Request build() {
            HttpUrl url = relativeUrl.isEmpty() ? base : base.resolve(relativeUrl);
            if (url == null) {
                throw new IllegalArgumentException("Malformed URL. Base: " + base + ", Relative: " + relativeUrl);
            }
            if (!queries.isEmpty()) {
                HttpUrl.Builder urlBuilder = url.newBuilder();
                for (String[] query : queries) {
                    if ("1".equals(query[2])) {
                        urlBuilder.addEncodedQueryParameter(query[0], query[1]);
                    } else {
                        urlBuilder.addQueryParameter(query[0], query[1]);
                    }
                }
                url = urlBuilder.build();
            }
            RequestBody requestBody = body;
            if (requestBody == null) {
                if (jsonBody != null) {
                    requestBody = jsonBody.build();
                } else if (multipartBody != null) {
                    if (!hasParts) {
                        throw new IllegalStateException("Multipart body must have at least one part.");
                    }
                    requestBody = multipartBody.build();
                } else if (formBody != null) {
                    requestBody = formBody.build();
                } else if (serviceMethod.hasBody) {
                    requestBody = RequestBody.create(null, new byte[0]);
                }
            }
            return new Request.Builder()
                    .url(url)
                    .method(serviceMethod.httpMethod, requestBody)
                    .build();
        }
    }

    abstract static class ParameterHandler {
        abstract void apply(RequestBuilder builder, @Nullable Object value);

        /** Calls {@code one} for a value, or for each item of an Iterable or array; nulls are skipped. */
        static void each(@Nullable Object value, java.util.function.Consumer<Object> one) {
            if (value == null) return;
            if (value instanceof Iterable) {
                for (Object item : (Iterable<?>) value) {
                    if (item != null) one.accept(item);
                }
            } else if (value.getClass().isArray()) {
                int n = java.lang.reflect.Array.getLength(value);
                for (int i = 0; i < n; i++) {
                    Object item = java.lang.reflect.Array.get(value, i);
                    if (item != null) one.accept(item);
                }
            } else {
                one.accept(value);
            }
        }
    }

    static final class QueryHandler extends ParameterHandler {
        final String name;
        final boolean encoded;

        QueryHandler(String name, boolean encoded) {
            this.name = name;
            this.encoded = encoded;
        }

        @Override
        void apply(RequestBuilder builder, @Nullable Object value) {
            each(value, item -> builder.queries.add(new String[]{name, String.valueOf(item), encoded ? "1" : "0"}));
        }
    }

    static final class PathHandler extends ParameterHandler {
        final String name;
        final boolean encoded;

        PathHandler(String name, boolean encoded) {
            this.name = name;
            this.encoded = encoded;
        }

        @Override
        void apply(RequestBuilder builder, @Nullable Object value) {
            if (value == null) {
                throw new IllegalArgumentException("Path parameter \"" + name + "\" value must not be null.");
            }
            String text = String.valueOf(value);
            // When the path has no {name}, this stub changes nothing and the value is silently
            // dropped. Retrofit checks at parse time that the relative URL contains {name} and
            // throws otherwise.
            builder.relativeUrl = builder.relativeUrl.replace("{" + name + "}", encoded ? text : encodeSegment(text));
        }

        private static String encodeSegment(String text) {
            StringBuilder out = new StringBuilder();
            for (byte b : text.getBytes(StandardCharsets.UTF_8)) {
                int c = b & 0xff;
                if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                        || c == '-' || c == '.' || c == '_' || c == '~') {
                    out.append((char) c);
                } else {
                    out.append('%').append(Character.toUpperCase(Character.forDigit(c >> 4, 16)))
                            .append(Character.toUpperCase(Character.forDigit(c & 0xf, 16)));
                }
            }
            return out.toString();
        }
    }

    static final class JSONFieldHandler extends ParameterHandler {
        final String name;
        final boolean encoded;

        JSONFieldHandler(String name, boolean encoded) {
            this.name = name;
            this.encoded = encoded;
        }

        @Override
        void apply(RequestBuilder builder, @Nullable Object value) {
            if (builder.jsonBody == null) {
                throw new IllegalArgumentException("@JSONField parameters can only be used with @JSONEncoded ("
                        + name + ").");
            }
            if (value == null) return;
            Object field = encoded && value instanceof String ? JSON.parse((String) value) : value;
            builder.jsonBody.addField(name, field);
        }
    }

    static final class FieldHandler extends ParameterHandler {
        final String name;
        final boolean encoded;

        FieldHandler(String name, boolean encoded) {
            this.name = name;
            this.encoded = encoded;
        }

        @Override
        void apply(RequestBuilder builder, @Nullable Object value) {
            if (builder.formBody == null) {
                throw new IllegalArgumentException("@Field parameters can't be used with @JSONEncoded or @Multipart ("
                        + name + ").");
            }
            FormBody.Builder form = builder.formBody;
            each(value, item -> {
                if (encoded) {
                    form.addEncoded(name, String.valueOf(item));
                } else {
                    form.add(name, String.valueOf(item));
                }
            });
        }
    }

    static final class PartHandler extends ParameterHandler {
        final String name;
        final String encoding;
        final @Nullable Converter<Object, RequestBody> converter;

        PartHandler(String name, String encoding, @Nullable Converter<Object, RequestBody> converter) {
            this.name = name;
            this.encoding = encoding;
            this.converter = converter;
        }

        @Override
        void apply(RequestBuilder builder, @Nullable Object value) {
            if (builder.multipartBody == null) {
                throw new IllegalArgumentException("@Part parameters can only be used with @Multipart (" + name + ").");
            }
            MultipartBody.Builder multipart = builder.multipartBody;
            each(value, item -> {
                if (item instanceof MultipartBody.Part) {
                    multipart.addPart((MultipartBody.Part) item);
                } else if (name.isEmpty()) {
                    throw new IllegalArgumentException("@Part without a name takes a MultipartBody.Part.");
                } else if (item instanceof RequestBody) {
                    multipart.addPart(partHeaders(), (RequestBody) item);
                } else if (converter == null) {
                    multipart.addFormDataPart(name, String.valueOf(item));
                } else {
                    try {
                        multipart.addPart(partHeaders(), converter.convert(item));
                    } catch (java.io.IOException e) {
                        throw new RuntimeException("Unable to convert " + item + " to RequestBody", e);
                    }
                }
                builder.hasParts = true;
            });
        }

        private Headers partHeaders() {
            return Headers.of("Content-Disposition", "form-data; name=\"" + name + "\"",
                    "Content-Transfer-Encoding", encoding);
        }
    }

    static final class BodyHandler extends ParameterHandler {
        final Converter<Object, RequestBody> converter;

        BodyHandler(Converter<Object, RequestBody> converter) {
            this.converter = converter;
        }

        @Override
        void apply(RequestBuilder builder, @Nullable Object value) {
            if (value == null) {
                throw new IllegalArgumentException("Body parameter value must not be null.");
            }
            try {
                builder.body = converter.convert(value);
            } catch (java.io.IOException e) {
                throw new RuntimeException("Unable to convert " + value + " to RequestBody", e);
            }
        }
    }
}

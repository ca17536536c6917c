// Stand-in for the app's Retrofit fork (not served): the converters Retrofit tries before the configured ones
// (a ResponseBody result as is, Void and Kotlin's Unit without reading; a RequestBody as is, a byte array as
// octet-stream).
package retrofit2;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import javax.annotation.Nullable;

import kotlin.Unit;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

final class BuiltInConverters extends Converter.Factory {
    private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");

    @Override
    public @Nullable Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations,
            Retrofit retrofit) {
        // This stub hands a ResponseBody result back unread. Retrofit instead reads the whole body
        // into memory first, unless the method carries @Streaming, so here the body stays open
        // until the caller consumes or closes it.
        if (type == ResponseBody.class) {
            return ResponseBodyConverter.INSTANCE;
        }
        if (type == Void.class) {
            return VoidConverter.INSTANCE;
        }
        if (type == Unit.class) {
            return UnitConverter.INSTANCE;
        }
        return null;
    }

    @Override
    public @Nullable Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
            Annotation[] methodAnnotations, Retrofit retrofit) {
        Class<?> raw = Utils.getRawType(type);
        if (RequestBody.class.isAssignableFrom(raw)) {
            return RequestBodyConverter.INSTANCE;
        }
        if (raw == byte[].class) {
            return BytesConverter.INSTANCE;
        }
        return null;
    }

    static final class ResponseBodyConverter implements Converter<ResponseBody, ResponseBody> {
        static final ResponseBodyConverter INSTANCE = new ResponseBodyConverter();

        @Override
        public ResponseBody convert(ResponseBody value) {
            return value;
        }
    }

    static final class VoidConverter implements Converter<ResponseBody, Void> {
        static final VoidConverter INSTANCE = new VoidConverter();

        @Override
        public Void convert(ResponseBody value) {
            value.close();
            return null;
        }
    }

    static final class UnitConverter implements Converter<ResponseBody, Unit> {
        static final UnitConverter INSTANCE = new UnitConverter();

        @Override
        public Unit convert(ResponseBody value) {
            value.close();
            return Unit.INSTANCE;
        }
    }

    static final class RequestBodyConverter implements Converter<RequestBody, RequestBody> {
        static final RequestBodyConverter INSTANCE = new RequestBodyConverter();

        @Override
        public RequestBody convert(RequestBody value) {
            return value;
        }
    }

    static final class BytesConverter implements Converter<byte[], RequestBody> {
        static final BytesConverter INSTANCE = new BytesConverter();

        @Override
        public RequestBody convert(byte[] value) {
            return RequestBody.create(OCTET_STREAM, value);
        }
    }

    static final class ToStringConverter implements Converter<Object, String> {
        static final ToStringConverter INSTANCE = new ToStringConverter();

        @Override
        public String convert(Object value) throws IOException {
            return value.toString();
        }
    }
}

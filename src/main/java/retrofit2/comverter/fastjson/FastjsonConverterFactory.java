/*
 * Supplies Retrofit converters backed by fastjson: each request type gets a
 * FastjsonRequestBodyConverter, and each response type gets a FastjsonResponseBodyConverter
 * sharing this factory's optional StreamConverter. The response converter may attach a
 * CommonErrorProcessor, which sees the JSON fields the target type does not map. Once it has seen
 * both "errcode" and "errmsg", it throws CommonErrorException. The converter then unwraps that
 * into the FastjsonRetrofit2Exception it carries.
 */
package retrofit2.comverter.fastjson;

import com.alibaba.fastjson.parser.deserializer.ExtraProcessor;
import com.alibaba.fastjson.util.TypeUtils;

import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import javax.annotation.Nullable;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Fastjson-based converter.
 */
public final class FastjsonConverterFactory extends Converter.Factory {
    /**
     * When null, response bytes are parsed exactly as the body delivers them.
     */
    @Nullable
    private StreamConverter mStreamConverter;

    /* key of error code */
    private static final String ERR_CODE_KEY = "errcode";
    /* key of error message */
    private static final String ERR_MSG_KEY = "errmsg";

    public FastjsonConverterFactory(@Nullable StreamConverter streamConverter) {
        this.mStreamConverter = streamConverter;
    }

    /**
     * create FastjsonConverterFactory.
     *
     * @return FastjsonConverterFactory instance.
     */
    public static FastjsonConverterFactory create() {
        return new FastjsonConverterFactory(null);
    }


    /**
     * create FastjsonConverterFactory.
     *
     * @param streamConverter StreamConverter instance
     * @return FastjsonConverterFactory instance.
     */
    public static FastjsonConverterFactory create(StreamConverter streamConverter) {
        return new FastjsonConverterFactory(streamConverter);
    }

    @Override
    public @Nullable
    Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                   Annotation[] methodAnnotations, Retrofit retrofit) {
        // Returns a converter whatever the type or annotations, never null, so this factory claims
        // every request body.
        return new FastjsonRequestBodyConverter<Object>();
    }

    @Override
    public @Nullable
    Converter<ResponseBody, ?> responseBodyConverter(
            Type type, Annotation[] annotations, Retrofit retrofit) {
        // Likewise claims every response type.
        return new FastjsonResponseBodyConverter<>(type, mStreamConverter);
    }

    /**
     * Holds state for one parse, so each conversion creates its own instance.
     */
    static class CommonErrorProcessor implements ExtraProcessor {
        /**
         * -1 marks that errcode has not been seen, so an errcode of -1 in the JSON looks the same
         * as an absent one.
         */
        int errCode = -1;
        String errMsg = null;

        @Override
        public void processExtra(Object object, String key, Object value) {
            // Null values are ignored, so "errmsg": null never counts as a message.
            if (value == null) {
                return;
            }

            if (ERR_CODE_KEY.equals(key)) {
                errCode = TypeUtils.castToInt(value);
            } else if (ERR_MSG_KEY.equals(key)) {
                errMsg = TypeUtils.castToString(value);
            }

            // Throwing inside the parser callback stops parsing at once; for
            // {"errcode":3,"errmsg":"x"} the throw happens at whichever of the two keys comes
            // second.
            if (errCode != -1 && errMsg != null) {
                throw new CommonErrorException(new FastjsonRetrofit2Exception(errMsg, errCode));
            }
        }

    }

    /**
     * Unchecked so it can escape the parser callback, which declares no checked exceptions.
     */
    static class CommonErrorException extends RuntimeException {
        final FastjsonRetrofit2Exception serviceException;

        private CommonErrorException(FastjsonRetrofit2Exception serviceException) {
            this.serviceException = serviceException;
        }
    }

    /**
     * If this returns null, the converter falls back to the body's own byte stream.
     */
    public interface StreamConverter {
        InputStream responseStreamConverter(ResponseBody responseBody);
    }
}

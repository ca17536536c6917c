package retrofit2.comverter.fastjson;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.parser.Feature;
import com.google.common.io.CharStreams;
import com.google.common.io.Closeables;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.charset.Charset;

import okhttp3.ResponseBody;

import retrofit2.Converter;

/**
 * Turns a response body into the Retrofit return type. It first picks the input stream, then reads
 * the whole stream as text in the platform default charset, and finally parses that text with
 * fastjson. Bodies shorter than 256 characters get a CommonErrorProcessor, so a short error
 * payload carrying errcode/errmsg becomes a FastjsonRetrofit2Exception instead of a partly filled
 * object; longer bodies skip this check. The chosen stream is closed in the finally block whatever
 * the outcome.
 */
public class FastjsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    private Type type;
    private FastjsonConverterFactory.StreamConverter streamConverter;

    public FastjsonResponseBodyConverter(Type type, FastjsonConverterFactory.StreamConverter streamConverter) {
        this.type = type;
        this.streamConverter = streamConverter;
    }

    @Override
    public T convert(ResponseBody responseBody) throws IOException {

        long st = System.currentTimeMillis();
        long parseTs = 0L;

        FastjsonConverterFactory.CommonErrorProcessor errorProcessor =
                null;

        InputStream responseBodyStream = null;
        T result;
        try {
            InputStream is;
            is = responseBody.byteStream();
            // A custom converter may replace the stream, for example to transform the bytes before
            // parsing.
            if (streamConverter != null) {
                is = streamConverter.responseStreamConverter(responseBody);
                if (is == null) {
                    is = responseBody.byteStream();
                }
            }
            // Stored outside the inner variable so the finally block can close whichever stream
            // was chosen.
            responseBodyStream = is;

            String content = CharStreams.toString(new InputStreamReader(is, Charset.defaultCharset()));

            // {"errcode":40001,"errmsg":"invalid"} is 35 characters and gets the processor, while
            // a 300-character body is parsed without it.
            if (content.length() < 256) { // short json
                errorProcessor = new FastjsonConverterFactory.CommonErrorProcessor();
            }

            if (!(type instanceof ParameterizedType)) {
                result = JSON.parseObject(content, type, errorProcessor, new Feature[0]);

                // Covers a body that carried errcode but no errmsg, which the processor does not
                // throw on; errMsg is then null.
                if (errorProcessor != null && errorProcessor.errCode != -1) {
                    throw new FastjsonRetrofit2Exception(errorProcessor.errMsg, errorProcessor.errCode);
                }

                return result;
            }


            // Reached for generic return types such as List<Foo> or Map<String, Foo>.
            ParameterizedType parameterizedType = (ParameterizedType) type;
            try {
                // Only when the first type argument object itself is Iterable is the body parsed
                // as an array of that argument.
                if (parameterizedType.getActualTypeArguments()[0] instanceof Iterable) {
                    Type compClass = parameterizedType.getActualTypeArguments()[0];

                    result = (T) JSON.parseArray(content, (Class<?>) compClass);

                } else {

                    // Passing the full generic type lets fastjson keep the type arguments when
                    // building nested values.
                    result = JSON.parseObject(content, type, errorProcessor, new Feature[0]);
                }

                if (errorProcessor != null && errorProcessor.errCode != -1) {
                    throw new FastjsonRetrofit2Exception(errorProcessor.errMsg, errorProcessor.errCode);
                }

            } catch (JSONException e) {
                // In this branch, fastjson syntax errors become a FastjsonRetrofit2Exception with
                // code -1; in the non-generic branch a JSONException propagates as is.
                throw new FastjsonRetrofit2Exception(e.getMessage(), -1);
            }


        } catch (FastjsonConverterFactory.CommonErrorException e) {
            // error fields found while parsing are reported as the service exception
            throw e.serviceException;
        } finally {
            // closeQuietly swallows close failures, so they cannot mask the parsed result or an
            // exception already thrown.
            Closeables.closeQuietly(responseBodyStream);
            parseTs = System.currentTimeMillis() - st;
        }

        return result;
    }
}

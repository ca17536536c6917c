/*
 * Sends asynchronous GET requests through one shared OkHttpClient that uses 5-second connect and
 * read timeouts and FastestDns. get2 adds the headers, builds a query string from params, appends
 * it to the URL and enqueues the call. The response or failure reaches the given callback on
 * OkHttp's thread.
 */
package app.http;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class HttpHelper {

    /**
     * Read only when the static initializer builds client, so changing it later has no effect on
     * that client.
     */
    public static int timeoutSeconds = 5;
    public static OkHttpClient client;

    static {
        client = new OkHttpClient().newBuilder().connectTimeout(timeoutSeconds, TimeUnit.SECONDS).readTimeout(timeoutSeconds, TimeUnit.SECONDS).dns(new FastestDns()).build();
    }

    public static void get2(String url, HashMap<String, String> headers, HashMap<String, String> params, Callback responseCallback) throws UnsupportedEncodingException {
        // Null or empty URLs are rejected, but null headers or params would fail later with a
        // NullPointerException.
        if (TextUtils.isEmpty(url)) throw new IllegalArgumentException();
        Request.Builder builder = new Request.Builder();
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            builder.addHeader(entry.getKey(), entry.getValue());
        }
        StringBuilder sb = new StringBuilder();
        // HashMap order is unspecified, so parameter order in the query may vary.
        ArrayList<String> list = new ArrayList<>(params.keySet());
        String value;
        for (int i = 0; i < list.size(); i++) {
            String key = list.get(i);
            value = params.get(key);
            // 这两个参数的值以逗号分隔，需拆成多个同名参数
            if (key.equals("bookId") || key.equals("strokeFilter")) {
                // For example, bookId "1,2" becomes "bookId=1&bookId=2". Keys are appended as they
                // are, and only values are URL-encoded.
                String[] split = value.split(",");
                for (int j = 0; j < split.length; j++) {
                    sb.append(key).append("=");
                    sb.append(URLEncoder.encode(split[j], "UTF-8")).append("&");
                }
            } else {
                sb.append(key).append("=");
                sb.append(URLEncoder.encode(value, "UTF-8")).append("&");
            }
        }
        if (sb.length() > 0) {
            // Drops the trailing '&' left by the loop.
            sb.deleteCharAt(sb.length() - 1);
        }
        // With no params the URL is sent unchanged, without a '?'.
        if (!TextUtils.isEmpty(sb.toString())) {
            url += "?" + sb.toString();
        }
        Request request = builder
                .url(url)
                .get()
                .build();
        client.newCall(request).enqueue(responseCallback);
    }

}

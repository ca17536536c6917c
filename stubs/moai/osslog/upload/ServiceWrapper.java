// Stand-in for the moai framework's osslog ServiceWrapper (the maker's, not served): written from the project's callers.
package moai.osslog.upload;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import retrofit2.HttpLoggingInterceptor;
import retrofit2.Retrofit;
import retrofit2.UrlFactory;
import retrofit2.adapter.rxjava.RxErrorHandler;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.comverter.fastjson.FastjsonConverterFactory;

/**
 * Builds the log server's Retrofit services: OkHttp with the given request interceptor and a
 * logging interceptor at the given level, Rx call adapter with the error handler, fastjson
 * bodies. {@link #getService(Class)} uses what {@link moai.osslog.Osslog#init} was given.
 */
public final class ServiceWrapper {

    /** The log server; the app's settings point it at the server the app talks to. */
    public static volatile String BASE_URL = "http://localhost:8080";

    private static volatile HttpLoggingInterceptor.Level sLevel = HttpLoggingInterceptor.Level.NONE;
    private static volatile RxErrorHandler sErrorHandler;
    private static volatile Interceptor sInterceptor;
    private static final ConcurrentHashMap<Class<?>, Object> SERVICES = new ConcurrentHashMap<>();

    private ServiceWrapper() {
    }

    /** What later getService calls build with. */
    public static void config(HttpLoggingInterceptor.Level level, RxErrorHandler errorHandler, Interceptor interceptor) {
        sLevel = level;
        sErrorHandler = errorHandler;
        sInterceptor = interceptor;
        SERVICES.clear();
    }

    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> service) {
        Object s = SERVICES.get(service);
        if (s == null) {
            s = createService(sLevel, sErrorHandler, sInterceptor, service);
            Object prior = SERVICES.putIfAbsent(service, s);
            if (prior != null) {
                s = prior;
            }
        }
        return (T) s;
    }

    public static <T> T createService(HttpLoggingInterceptor.Level level, RxErrorHandler errorHandler,
                                      Interceptor interceptor, Class<T> service) {
        OkHttpClient.Builder client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS);
        if (interceptor != null) {
            client.addInterceptor(interceptor);
        }
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                android.util.Log.d("OssService", message);
            }
        });
        logging.setLevel(level == null ? HttpLoggingInterceptor.Level.NONE : level);
        client.addInterceptor(logging);
        RxJavaCallAdapterFactory adapter = RxJavaCallAdapterFactory.createAsync();
        if (errorHandler != null) {
            adapter.setErrorHandler(errorHandler);
        }
        return new Retrofit.Builder()
                .baseUrlFactory(new UrlFactory() {
                    @Override
                    public HttpUrl baseUrl() {
                        return HttpUrl.parse(BASE_URL);
                    }
                })
                .client(client.build())
                .addCallAdapterFactory(adapter)
                .addConverterFactory(FastjsonConverterFactory.create())
                .build()
                .create(service);
    }
}

/*
 * Creates and caches HTTP service objects from one Retrofit instance built with shared
 * interceptors, a Fastjson converter and an RxJava call adapter. A plain interface with no
 * super-interfaces comes straight from Retrofit, and every other type gets a reflective proxy
 * backed by ServiceInvocationHandler. Nested classes are feature options for endpoint, scheme, log
 * level and TCP settings. The static SSL helpers send WebView certificate errors through a retry
 * Observable.
 */
package com.tencent.calvaza.network;

import android.net.http.SslError;
import android.util.Log;
import android.webkit.SslErrorHandler;

import com.tencent.calvaza.feature.network.FeatureSSLSocketFactory;
import com.tencent.calvaza.feature.network.Https;
import com.tencent.calvaza.feature.network.LogLevel;
import com.tencent.calvaza.feature.ServiceEndPoint;
import com.tencent.calvaza.feature.network.TCPOptimization;
import com.tencent.calvaza.network.intercept.Interceptor;
import com.tencent.calvaza.util.WRLog;
import com.tencent.calvaza.util.WRSchedulers;
import com.tencent.calvaza.util.rxutilies.TransformerSerial;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.SocketFactory;

import kotlin.Unit;

import moai.feature.Features;
import moai.proxy.Reflections;
import moai.rx.TransformerShareTo;

import retrofit2.HttpLoggingInterceptor;
import retrofit2.Retrofit;
import retrofit2.UrlFactory;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.comverter.fastjson.FastjsonConverterFactory;

import rx.Observable;

public class WRService {
	private static final String TAG = "WRService";

    /**
     * Handed to each new Retrofit by buildAdapter, so a replacement factory takes effect only
     * after the next rebuild.
     */
    public static UrlFactory urlFactory = new BaseUrlFactory();

	public static final NetworkLogEventListener NETWORK_LOG = new NetworkLogEventListener();
	public static final LoginStateInterceptor LOGIN_STATE_INTERCEPTOR = new LoginStateInterceptor();
	public static final WRRequestInterceptor REQUEST_INFO_INTERCEPTOR = new WRRequestInterceptor();
	public static final HttpLoggingInterceptor HTTP_LOG_INTERCEPTOR = new HttpLoggingInterceptor(new HttpLogger()).setLevelFactory(new LogLevelFactory());
	/**
	 * Built eagerly, and its constructor builds Retrofit. Static initialisers run in source order,
	 * so urlFactory and the interceptors must stay declared above this line or they would still be
	 * null.
	 */
	final static WRService instance = new WRService();

	public static <T> T of(Class<T> clazz) {
		return instance.getService(clazz);
	}

    private Retrofit mRetrofit;

    /**
     * Keyed by the requested type; cleared on rebuild so services bound to the old Retrofit are
     * not handed out again.
     */
    private ConcurrentHashMap<Class<?>, Object> mServiceMap = new ConcurrentHashMap<>();

    ConcurrentHashMap<Class<? extends Interceptor>, Interceptor> mInterceptBy = new ConcurrentHashMap<>();

    private WRService() {
        buildAdapter();
    }

    /**
     * Returns an unbuilt builder so callers can add settings before build(). Each call makes a new
     * HTTP client and a new response interceptor, while the other interceptors are shared statics.
     */
    public static Retrofit.Builder getRetrofit(UrlFactory urlFactory) {
		Retrofit.Builder builder = new Retrofit.Builder();
		builder.baseUrlFactory(urlFactory);
		builder.client(Networks.newHttpClientWithIntercept(
				LOGIN_STATE_INTERCEPTOR,
				VerifyAccountInterceptor.INSTANCE,
				REQUEST_INFO_INTERCEPTOR,
				new WRResponseInterceptor()
		));
		builder.callbackExecutor(WRSchedulers.background);
		builder.addConverterFactory(FastjsonConverterFactory.create());
		// Calls become Observables scheduled on the retrofit scheduler, with results delivered on
		// background. The shared error and retry handlers and a TransformerSerial are attached to
		// each call.
		builder.addCallAdapterFactory(RxJavaCallAdapterFactory
				.createWithScheduler(WRSchedulers.retrofit(), WRSchedulers.background())
				.setErrorHandler(new NetworkErrorHandler())
				.setRetryHandler(new WRRetryHandler())
				.addRxInterceptor(new TransformerSerial<>()));

		return builder;
    }

    /**
     * Synchronized so two rebuilds cannot interleave. The cache is cleared first so later
     * getService calls create services from the new Retrofit.
     */
    public synchronized void buildAdapter() {
        mServiceMap.clear();
        mRetrofit = getRetrofit(urlFactory).build();
    }

	private <T> T create(final Class<T> service) throws IOException {
		if (service.isInterface() && service.getInterfaces().length == 0) {
			return mRetrofit.create(service);
		}
		// classes or inherited interfaces get a proxy that dispatches to each interface's own service
		HashSet allInterfaces = Reflections.getAllInterfaces(service);
		return Reflections.proxy(service, new ServiceInvocationHandler(this, allInterfaces));
	}

    @SuppressWarnings("unchecked")
    final <T> T getService(final Class<T> clazz) {
        // Two threads may both create a service here; putIfAbsent makes every caller receive
        // whichever one was stored first.
        if (!mServiceMap.containsKey(clazz)) {
            try {
                T service = create(clazz);
                mServiceMap.putIfAbsent(clazz, service);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        return (T) mServiceMap.get(clazz);
    }

    public static interface FeatureSocketFactory {
		public Socket createSocket() throws IOException;

		public Socket createSocket(InetAddress host, int port) throws IOException;

		public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException;
	}

	/**
	 * Endpoint options: url() gives the host, and optionally the port, without a scheme, since
	 * BaseUrlFactory adds the scheme and ://.
	 */
	public static class Official implements ServiceEndPoint {

		@Override
		public String url() {
			return "api.reader.example";
		}

		@Override
		public String toString() {
			return "正式环境";
		}
	}

	public static class Beta implements ServiceEndPoint {
		@Override
		public String url() {
			return "beta.reader.example";
		}

		@Override
		public String toString() {
			return "测试环境";
		}
	}

    /**
     * Given as host:port; HttpsOn checks for this type to force plain http.
     */
    public static class NoLoginState implements ServiceEndPoint {
        @Override
        public String url() {
            return "100.118.3.253:8080";
        }

		@Override
		public String toString() {
			return "不校验登录态";
		}
	}

	/**
	 * Yields https except for the NoLoginState endpoint. In that case it sets the Https feature to
	 * false before returning http.
	 */
	public static class HttpsOn implements Https {
		@Override
		public String schema() {
			if (Features.of(ServiceEndPoint.class) instanceof NoLoginState) {
				Features.set(Https.class, false);
				return "http";
			}
			return "https";
		}
	}

	public static class HttpsOff implements Https {
		@Override
		public String schema() {
			return "http";
		}
	}

	/**
	 * Log-level options read by LogLevelFactory: BODY when verbose, BASIC otherwise.
	 */
	public static class VerboseLogOn implements LogLevel {

		@Override
		public HttpLoggingInterceptor.Level httpLevel() {
			return HttpLoggingInterceptor.Level.BODY;
		}
	}

	public static class VerboseLogOff implements LogLevel {

		@Override
		public HttpLoggingInterceptor.Level httpLevel() {
			return HttpLoggingInterceptor.Level.BASIC;
		}
	}

	private static class WebViewSslError extends RuntimeException {
		WebViewSslError(String detailMessage) {
			super(detailMessage);
		}
	}

	/**
	 * The feature value is unboxed, so it must be a non-null Boolean. When it is true, the page
	 * proceeds at once; otherwise the error goes through retryOnSSLError, which proceeds on any
	 * emission and cancels with a toast on error.
	 */
	public static void retryWebViewSSLError(SslError sslError, SslErrorHandler handler) {
		if ((Boolean) Features.get(FeatureSSLSocketFactory.class)) {
			handler.proceed();
		} else {
			retryOnSSLError(new WebViewSslError(String.format("errorCode %d errorUrl %s",
					sslError.getPrimaryError(), sslError.getUrl())))
					.subscribe(new SslProceedAction(handler),
							new SslCancelAction(handler));
		}
	}

	/**
	 * Logs immediately, but the watcher is reached only on subscription, after SslTraceAction runs
	 * through doOnSubscribe. The result then passes through TransformerShareTo keyed SSLError.
	 */
	public static Observable<? super Unit> retryOnSSLError(Throwable sslError) {
		WRLog.log(Log.ERROR, TAG, "retryOnSSLError", sslError);
		return Observable.unsafeCreate(new SslErrorOnSubscribe(sslError))
				.doOnSubscribe(new SslTraceAction())
				.compose(new TransformerShareTo<>("SSLError"));
	}

    /**
     * TCP options applied by SocketFactoryImpl to each new socket: TCP_NODELAY and SO_KEEPALIVE
     * are both on here and both off in TcpNoDelayOff.
     */
    public static class TcpNoDelay implements TCPOptimization {

        @Override
        public boolean tcpNoDelay() {
            return true;
        }

        @Override
        public boolean keepAlive() {
            return true;
        }
    }

    public static class TcpNoDelayOff implements TCPOptimization {

        @Override
        public boolean tcpNoDelay() {
            return false;
        }

        @Override
        public boolean keepAlive() {
            return false;
        }
    }

    public static class NoAccessTokenException extends Exception {
        public NoAccessTokenException(String msg) {
            super(msg);
        }
    }

    /**
     * Creates sockets from the platform default factory and sets the TCP options from the
     * TCPOptimization feature at creation, so a feature change affects only sockets made
     * afterwards.
     */
    public static class SocketFactoryImpl implements WRService.FeatureSocketFactory {

        public final static SocketFactoryImpl impl = new SocketFactoryImpl();

        /**
         * All three overloads get their socket from here, so overriding this replaces the
         * underlying factory for every one.
         */
        SocketFactory getWrappedFactory() {
            return SocketFactory.getDefault();
        }

        @Override
        public Socket createSocket() throws IOException {
            Socket socket = getWrappedFactory().createSocket();
            socket.setTcpNoDelay(Features.of(TCPOptimization.class).tcpNoDelay());
            socket.setKeepAlive(Features.of(TCPOptimization.class).keepAlive());
            return socket;
        }

        @Override
        public Socket createSocket(InetAddress host, int port) throws IOException {
            Socket socket = getWrappedFactory().createSocket(host, port);
            socket.setTcpNoDelay(Features.of(TCPOptimization.class).tcpNoDelay());
            socket.setKeepAlive(Features.of(TCPOptimization.class).keepAlive());
            return socket;
        }

        @Override
        public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
            Socket socket = getWrappedFactory().createSocket(address, port, localAddress, localPort);
            socket.setTcpNoDelay(Features.of(TCPOptimization.class).tcpNoDelay());
            socket.setKeepAlive(Features.of(TCPOptimization.class).keepAlive());
            return socket;
        }

    }

}

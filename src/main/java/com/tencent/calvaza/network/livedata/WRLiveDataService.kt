/*
 * Builds and caches service objects for Retrofit-style interfaces, and can wrap them in a
 * reflection proxy that may answer a call locally instead of over the network. getService keeps
 * one object per requested class and asks create to build it on first use. create returns a plain
 * Retrofit implementation, a constructed model or a plain instance when no inspected method
 * carries InterceptBy, and a proxy otherwise. The proxy sends Retrofit-annotated interface methods
 * to the cached service for that interface, optionally passing first through a shared Interceptor
 * on the background scheduler. buildAdapter clears the cache and rebuilds Retrofit, and it runs
 * once at construction.
 */
package com.tencent.calvaza.network.livedata

import com.tencent.calvaza.network.Networks
import com.tencent.calvaza.network.RetrofitInterFace
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.network.intercept.InterceptBy
import com.tencent.calvaza.network.intercept.InterceptField
import com.tencent.calvaza.network.intercept.Interceptor
import com.tencent.calvaza.scheduler.WRSchedulers
import java.io.IOException
import java.lang.reflect.InvocationHandler
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.util.concurrent.Callable
import java.util.concurrent.ConcurrentHashMap
import kotlin.reflect.KClass
import moai.proxy.ClassProxyBuilder
import moai.proxy.Reflections
import retrofit2.Retrofit
import retrofit2.UrlFactory
import retrofit2.comverter.fastjson.FastjsonConverterFactory
import rx.Observable

class WRLiveDataService {
    private var mRetrofit: Retrofit? = null
    /**
     * Keyed by the requested class; a cached value can be a Retrofit implementation, a constructed
     * model or a proxy.
     */
    private val mServiceMap = ConcurrentHashMap<Class<*>, Any>()
    /**
     * Keyed by interceptor class name, so each interceptor class is normally shared by every
     * proxied method that names it.
     */
    internal val mInterceptBy = ConcurrentHashMap<String, Interceptor>()

    private fun <T> create(c: Class<T>): T {
        val constructors = c.constructors
        // Picks the first public constructor whose single parameter is an interface, for example a
        // model class that wraps its service interface.
        val constructor = constructors.asSequence().filter {
            if( it.parameterTypes.size == 1) {
                return@filter it.parameterTypes[0].isInterface
            } else return@filter false
        }.toList().firstOrNull()

        // Methods are searched in this order: the constructor's interface parameter, then an
        // interface annotated RetrofitInterFace, then the first interface, and finally an empty
        // array.
        val declaredMethods = (constructor?.parameterTypes?.firstOrNull()?.declaredMethods ?: c.interfaces.firstOrNull {
            it.getAnnotation(RetrofitInterFace::class.java) != null
        }?.declaredMethods) ?: c.interfaces.firstOrNull()?.declaredMethods ?: arrayOf()

        // When none of these methods has InterceptBy, no proxy is built and create returns early.
        declaredMethods.firstOrNull { it.getAnnotation(InterceptBy::class.java) != null } ?: let {
            return if(constructor != null) {
                // The Retrofit implementation of the parameter interface is handed to the
                // constructor.
                return constructor.newInstance(getRetrofit(WRKotlinService.urlFactory).build().create(constructor.parameterTypes[0])) as T
            } else if(c.isInterface) {
                return getRetrofit(WRKotlinService.urlFactory).build().create(c)
            }else {
                try {
                    // Needs a no-arg constructor; any failure is rethrown with a hint about the
                    // required annotations.
                    c.newInstance()
                }catch ( e: Exception) {
                    throw RuntimeException("ProxyModel and InterceptBy should use together,or add @RetrofitInterFace to baseService", e)
                }
            }
        }

        // Collected once per created object, and every proxied call then searches these interfaces
        // in order.
        val allInterfaces = Reflections.getAllInterfaces(c)
        return Reflections.proxy(c, object : InvocationHandler {
            override fun invoke(o: Any?, method: Method, os: Array<out Any?>?): Any? {
                for (interfaze in allInterfaces) {
                    var findMethod: Method? = null
                    try {
                        // A lookup by name and parameter types; an interface that lacks the method
                        // is simply skipped.
                        findMethod = interfaze.getDeclaredMethod(method.getName(), *method.getParameterTypes())
                    } catch (e: NoSuchMethodException) {
                        // do nothing, just not found
                    }
                    // Only methods with an annotation from a package whose name contains
                    // "retrofit" are routed to a service.
                    if (findMethod != null && findMethod.annotations.any {
                                it.annotationClass.java.`package`?.name?.contains("retrofit") ?: false
                            }) {
                        // An interface that itself extends other interfaces is treated as a base
                        // service, and the call goes to the proxied class's own implementation.
                        if (interfaze.interfaces.isNotEmpty()) { // find if it's base service
                            return ClassProxyBuilder.callSuper(o, method, *(os ?: arrayOf()))
                        }
                        val annotation = findMethod.getAnnotation(InterceptBy::class.java)
                        // 如果有被注解，则可以插拔式植入相关拦截逻辑
                        if (annotation != null) {
                            val interceptorClass: KClass<*> = annotation.value
                            // Created lazily; if two threads race, putIfAbsent keeps the first
                            // stored instance, but this call still uses the one it created.
                            var interceptor: Interceptor? = mInterceptBy[interceptorClass.java.name]
                            if (interceptor == null) {
                                interceptor = interceptorClass.java.newInstance() as Interceptor
                                mInterceptBy.putIfAbsent(interceptorClass.java.name, interceptor)
                            }
                            // The callable returns null when nothing is intercepted, and that null
                            // triggers the real request below.
                            return Observable.fromCallable(Callable<Observable<*>> {
                                // 如果注解满足条件，则拦截，否则发起网络请求
                                if (interceptor!!.isNeedIntercept()) {
                                    val parameterAnnotations = method
                                            .parameterAnnotations
                                    val map = HashMap<String, Any?>()
                                    // Arguments whose parameter carries InterceptField are
                                    // collected by the annotation value; for example, an argument
                                    // 42 annotated InterceptField("id") gives {"id": 42}.
                                    for (i in parameterAnnotations.indices) {
                                        for (paramAnnotation in parameterAnnotations[i]) {
                                            if (paramAnnotation.annotationClass.java == InterceptField::class.java) {
                                                map.put((paramAnnotation as InterceptField).value, os!![i])
                                            }
                                        }
                                    }
                                    val result = interceptor!!.check(map)
                                    if (result.isResult) {
                                        return@Callable interceptor!!.intercept(result)
                                    }
                                }
                                null
                            })
                                    .subscribeOn(WRSchedulers.background())
                                    .flatMap { res ->
                                        if (res == null) {
                                            try {
                                                // Falls back to the cached service for this
                                                // interface and invokes the same method on it.
                                                val service = getService(interfaze)
                                                return@flatMap method.invoke(service, *(os ?: arrayOf())) as Observable<*>
                                            } catch (e: Exception) {
                                                // Unwraps reflection errors so that subscribers
                                                // receive the service's own exception.
                                                return@flatMap if (e is InvocationTargetException) {
                                                    Observable.error(e.cause)
                                                } else {
                                                    Observable.error(e)
                                                }
                                            }

                                        }
                                        // An interceptor may return an Observable or a plain
                                        // value; a plain value is wrapped with just.
                                        if (res is Observable<*>) {
                                            res
                                        } else {
                                            Observable.just(res)
                                        }
                                    }
                        } else {
                            try {
                                // Methods without InterceptBy are invoked on the service
                                // synchronously, with no scheduler switch.
                                return method.invoke(getService(interfaze), *(os ?: arrayOf()))
                            } catch (err: InvocationTargetException) {
                                // Rethrows the underlying cause, or a generic error when there is
                                // none.
                                throw err.cause ?: RuntimeException(TAG + " create failed")
                            }
                        }
                    }
                }
                // Reached when no interface declares the method with a Retrofit annotation, so the
                // class's own implementation runs.
                return ClassProxyBuilder.callSuper(o, method, *(os ?: arrayOf()))
            }
        })
    }

    private fun isRetrofitMethod(method: Method): Boolean {
        // True when any annotation comes from a package whose name contains "retrofit", the same
        // test used inside the proxy.
        return method.annotations.any { it.annotationClass.java.`package`?.name?.contains("retrofit") ?: false }
    }

    internal fun <T> getService(c: Class<T>) : T {
        // This check and the put are not atomic, so two threads may both call create; putIfAbsent
        // keeps the first result, and both callers return the stored value.
        if(!mServiceMap.containsKey(c)) {
            try {
                mServiceMap.putIfAbsent(c, create(c) as Any)
            }catch (e: IOException) {
                // Only IOException is wrapped here; other exceptions propagate unchanged.
                throw RuntimeException(e)
            }
        }
        return mServiceMap[c] as T
    }

    companion object {
        private val TAG = WRLiveDataService.javaClass.simpleName
        /**
         * The single shared instance that both of overloads use.
         */
        internal val instance = WRLiveDataService()


        @JvmStatic fun <T> of(clz: Class<T>): T {
            return instance.getService(clz)
        }

        @JvmStatic fun <T> of(className: String): T {
            // An unchecked cast; ClassNotFoundException from an unknown name propagates to the
            // caller.
            val c = Class.forName(className) as Class<T>
            return instance.getService(c)
        }

        fun getRetrofit(urlFactory: UrlFactory): Retrofit.Builder {
            val builder = Retrofit.Builder()
            // Every Retrofit built here uses an HTTP client with these four interceptors, in this
            // order.
            val client = Networks.newHttpClientWithIntercept(WRKotlinService.LOGIN_STATE_INTERCEPTOR,
                    WRKotlinService.VERIFY_ACCOUNT_INTERCEPTOR, WRKotlinService.REQUEST_INFO_INTERCEPTOR,
                    WRKotlinService.RESPONSE_INTERCEPTOR)
            // Callbacks run on the background executor, and bodies are converted with Fastjson.
            builder.baseUrlFactory(urlFactory).client(client).callbackExecutor(WRSchedulers.background)
                    .addConverterFactory(FastjsonConverterFactory.create())
                    .addCallAdapterFactory(LiveDataCallAdapterFactory())
            return builder
        }
    }

    /**
     * Synchronized so that two rebuilds cannot interleave; services are recreated lazily on the
     * next getService call after the cache is cleared.
     */
    @Synchronized
    fun buildAdapter() {
        mServiceMap.clear()
        mRetrofit = getRetrofit(WRKotlinService.urlFactory).build()
    }

    init {
        // Runs at construction, so the shared instance has a Retrofit before its first use.
        buildAdapter()
    }
}

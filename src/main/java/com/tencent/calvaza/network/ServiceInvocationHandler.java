/*
 * Proxy handler for service types that are classes or that extend other interfaces. Each call goes
 * to the first collected interface that declares the method. If that interface has
 * super-interfaces, the call goes to the proxy's super implementation. An InterceptBy method runs
 * on the background scheduler through InterceptFunc and then FallbackFunc. Any other method goes
 * to that interface's own Retrofit service, and undeclared methods go to the super implementation.
 */
package com.tencent.calvaza.network;

import android.util.Pair;

import com.tencent.calvaza.network.intercept.InterceptBy;
import com.tencent.calvaza.network.intercept.Interceptor;
import com.tencent.calvaza.util.WRSchedulers;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashSet;

import moai.proxy.ClassProxyBuilder;

import rx.Observable;

class ServiceInvocationHandler implements InvocationHandler {

	final WRService service;
	final HashSet interfaces;

	ServiceInvocationHandler(WRService service, HashSet interfaces) {
		this.service = service;
		this.interfaces = interfaces;
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		// HashSet order is unspecified, so if several interfaces declare the same signature, which
		// one handles the call is not fixed.
		for (Object interfaceObject : interfaces) {
			Class interfaze = (Class) interfaceObject;
			Method declaredMethod = null;
			try {
				declaredMethod = interfaze.getDeclaredMethod(method.getName(), method.getParameterTypes());
			} catch (NoSuchMethodException e) {
			}
			if (declaredMethod != null) {
				if (interfaze.getInterfaces().length != 0) {
					return ClassProxyBuilder.callSuper(proxy, method, args);
				}

				InterceptBy intercept = declaredMethod.getAnnotation(InterceptBy.class);
				if (intercept != null) {
					// Interceptors are cached per class on WRService; putIfAbsent keeps the first
					// stored instance when two threads create one at once.
					Interceptor interceptor = service.mInterceptBy.get(intercept.value());
					if (interceptor == null) {
						interceptor = intercept.value().newInstance();
						service.mInterceptBy.putIfAbsent(intercept.value(), interceptor);
					}

					return Observable.just(new Pair<>(declaredMethod, interceptor))
							.subscribeOn(WRSchedulers.background())
							.map(new InterceptFunc(this, args))
							.flatMap(new FallbackFunc(this, method,interfaze, args));
				}

				try {
					return method.invoke(service.getService(interfaze), args);
				} catch (InvocationTargetException e) {
					// Rethrows the target's own exception instead of the reflection wrapper.
					throw e.getCause();
				}
			}
		}
		return ClassProxyBuilder.callSuper(proxy, method, args);
	}
}
